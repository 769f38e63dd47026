/*
 * Holds one row of the save_item_select_status table, pairing a save_id with an item_id, both kept
 * as strings. Rows come from a Cursor through the DTO base constructor or from a two-element
 * array. The annotated setters name the column each value belongs to.
 */
package jp.co.evvatec.hokutonobooth.db;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;

@DTOAnnotation(tableName="save_item_select_status")
public class SaveItemSelectStatusDTO extends DTO {

	public SaveItemSelectStatusDTO() {
	}
	
	public SaveItemSelectStatusDTO(Cursor c) {
		super(c);
	}
	
	/**
	 * 配列の並び順（save_id, item_id）でカラム値を設定する。
	 * 
	 * @param columnDatas
	 */
	public SaveItemSelectStatusDTO(String[] columnDatas) {
		int row = 0;
		// The order is fixed: {"1","7"} sets save_id "1" and item_id "7". An array of fewer than
		// two elements throws ArrayIndexOutOfBoundsException.
		setSaveId(columnDatas[row++]);
		setItemId(columnDatas[row++]);
	}

	// -------------------------------------------------------------------

	public static final String SAVE_ID = "save_id";
	private String _saveId;
	@DTOColumnAnnotation(columnName=SAVE_ID)
	public void setSaveId(String saveId) {
		this._saveId = saveId;
	}
	public String getSaveId() {
		return this._saveId;
	}


	public static final String ITEM_ID = "item_id";
	private String _itemId;
	@DTOColumnAnnotation(columnName=ITEM_ID)
	public void setItemId(String itemId) {
		this._itemId = itemId;
	}
	public String getItemId() {
		return this._itemId;
	}
	
}
