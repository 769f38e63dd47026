/*
 * Maps one row of the kpi table to an object with three string columns: logger, timestamp and
 * itemid. An instance starts empty, is filled from a Cursor through the DTO base constructor, or
 * is filled from a string array in column order. Each setter carries a runtime column annotation
 * naming the column it fills.
 */
package jp.co.evvatec.hokutonobooth.db;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;

@DTOAnnotation(
		tableName="kpi"
)
public class KpiDTO extends DTO{
	
	public KpiDTO() {
	}
	
	public KpiDTO(Cursor c) {
		super(c);
	}
	
	/**
	 * 配列の並び順（logger, timestamp, itemid）でカラム値を設定する。
	 * 
	 * @param columnDatas
	 */
	public KpiDTO(String[] columnDatas) {
		// The index moves on once per setter, so {"a","b","c"} gives logger "a", timestamp "b" and
		// itemid "c". An array shorter than three throws ArrayIndexOutOfBoundsException, and extra
		// entries are ignored.
		int row = 0;
		setLogger(columnDatas[row++]);
		setTimestamp(columnDatas[row++]);
		setItemId(columnDatas[row++]);
	}
	
	// -------------------------------------------------------------------
	
	public static final String LOGGER = "logger";
	private String _logger;
	@DTOColumnAnnotation(columnName=LOGGER)
	public void setLogger(String logger) {
		this._logger = logger;
	}
	public String getLogger() {
		return this._logger;
	}
	
	public static final String TIMESTAMP = "timestamp";
	private String _timestamp;
	@DTOColumnAnnotation(columnName=TIMESTAMP)
	public void setTimestamp(String timestamp) {
		this._timestamp = timestamp;
	}
	public String getTimestamp() {
		return this._timestamp;
	}
	
	public static final String ITEMID = "itemid";
	private String _itemId;
	@DTOColumnAnnotation(columnName=ITEMID)
	public void setItemId(String itemId) {
		this._itemId = itemId;
	}
	public String getItemId() {
		return this._itemId;
	}
	
	@Override
	public String toString() {
		return "KpiDTO [_logger=" + _logger + ", _timestamp=" + _timestamp
				+ ", _itemId=" + _itemId + "]";
	}

}
