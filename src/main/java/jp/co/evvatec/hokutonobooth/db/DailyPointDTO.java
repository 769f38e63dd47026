/*
 * Holds one row of the daily_point table: the day it was earned as epoch milliseconds, and its
 * point total. Rows come from a two-element String array in millis-then-point order, or from a
 * Cursor through DTO, whose reflection finds the two annotated setters.
 */
package jp.co.evvatec.hokutonobooth.db;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;

/**
 * 日付毎ポイント.
 */
@DTOAnnotation(tableName="daily_point")
public class DailyPointDTO extends DTO {
	
	/** 取得日付をミリ秒数で保有するカラム名. */
	public final static String ADD_DATE_MILLIS = "add_date_millis";
	
	/** ポイントカラム名. */
	public final static String POINT = "point";
	
	/** 取得日付のミリ秒数. */
	private long _addDateMillis;
	
	/** ポイント */
	private long _point;
	
	/**
	 * Default constructor.
	 */
	public DailyPointDTO(){
		super();
	}
	
	/**
	 * 指定のString配列からのコンストラクター.
	 * @param datas String配列
	 */
	public DailyPointDTO(String[] datas){
		int i = 0;
		//取得日付のミリ秒数が0番目
		setAddDateMillis(Long.valueOf(datas[i++]));
		//ポイントが1番目
		setPoint(Integer.valueOf(datas[i++]));
	}
	
	/**
	 * Cursorの現在行からのコンストラクタ.
	 * @param cursor カーソル
	 */
	public DailyPointDTO(Cursor cursor){
		// Both setters take long, so DTO reads each column with cursor.getLong; a null cell leaves
		// the field at 0.
		super(cursor);
	}
	
	/**
	 * addDateMillisをセットします.
	 * @param addDateMillis 取得日付のミリ秒数
	 */
	@DTOColumnAnnotation(columnName = "add_date_millis")
	public void setAddDateMillis(long addDateMillis) {
		this._addDateMillis = addDateMillis;
	}
	
	/**
	 * addDateMillisを取得します.
	 * @return addDateMillis
	 */
	public long getAddDateMillis() {
		return this._addDateMillis;
	}
	
	/**
	 * pointをセットします.
	 * @param point ポイント
	 */
	@DTOColumnAnnotation(columnName = "point")
	public void setPoint(long point) {
		this._point = point;
	}
	
	/**
	 * pointを取得します.
	 * @return point
	 */
	public long getPoint() {
		return this._point;
	}
	
	@Override
	public String toString() {
		return "DailyPointDTO [_addDateMillis=" + _addDateMillis + ", _point=" + _point + "]";
	}
	
}
