/*
 * Holds one row of the sp_item_set table, linking an id to an item_id, both stored as strings.
 * Each setter carries a runtime-readable annotation naming its column.
 */
package jp.co.evvatec.hokutonobooth.db;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;

@DTOAnnotation(
		tableName="sp_item_set"
)
public class SpItemSetDTO extends DTO {
	
	public SpItemSetDTO() {
	}
	
	public SpItemSetDTO(Cursor c) {
		super(c);
	}
	
	/**
	 * 配列の並び順（id, item_id）でカラム値を設定する。
	 * 
	 * @param columnDatas
	 */
	public SpItemSetDTO(String[] columnDatas) {
		int row = 0;
		
		// The array order is id, then item_id, so {"3","12"} gives id "3" and item_id "12". An
		// array of fewer than two elements throws ArrayIndexOutOfBoundsException.
		setId(columnDatas[row++]);
		setItemId(columnDatas[row++]);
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
