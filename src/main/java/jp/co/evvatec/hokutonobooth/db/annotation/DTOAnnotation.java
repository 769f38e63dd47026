/*
 * Marks a row class with its table name, kept at run time so reflection can read it.
 */
package jp.co.evvatec.hokutonobooth.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DTOAnnotation {
	String tableName();
}
