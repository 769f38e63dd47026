/*
 * Holds one row of the sp_new table, a single string id column. Unlike the other row classes here,
 * it can only be built empty or from a Cursor through the DTO base constructor.
 */
package jp.co.evvatec.hokutonobooth.db;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;

@DTOAnnotation(
		tableName="sp_new"
)
public class SpNewDTO extends DTO {

	public SpNewDTO() {
	}
	
	public SpNewDTO(Cursor c) {
		super(c);
	}
	
	// -------------------------------------------------------------------
	
	public static final String ID = "id";
	private String _id;
	@DTOColumnAnnotation(columnName=ID)
	public void setId(String id) {
		this._id = id;
	}
	public String getId() {
		return this._id;
	}
}
