/*
 * Holds one row of the save_data table, a single string id column. It starts empty, is filled from
 * a Cursor through the DTO base constructor, or takes its id from the first element of a string
 * array.
 */
package jp.co.evvatec.hokutonobooth.db;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;

@DTOAnnotation(
		tableName="save_data"
)
public class SaveDataDTO extends DTO{
	
	public static final String FIRST_ID = "0";

	
	public SaveDataDTO() {
	}
	
	public SaveDataDTO(Cursor c) {
		super(c);
	}
	
	/**
	 * 配列の並び順（id）でカラム値を設定する。
	 * 
	 * @param columnDatas
	 */
	public SaveDataDTO(String[] columnDatas) {
		int row = 0;
		// Only element 0 is read; an empty array throws ArrayIndexOutOfBoundsException.
		setId(columnDatas[row++]);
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
