/*
 * Names the table column that a setter fills, kept at run time so reflection can look it up.
 */
package jp.co.evvatec.hokutonobooth.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DTOColumnAnnotation {
	String columnName();
}
