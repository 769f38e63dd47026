/*
 * Reads rows from the app's SQLite database, either through a generic SELECT built from a DTO
 * class's annotations or through fixed queries for specific tables. The instance form takes its
 * table name and column list from the class annotations at construction, and execute() then adds
 * caller-supplied WHERE, ORDER BY, LIMIT and OFFSET parts. The static helpers pass each value
 * through DatabaseUtils.sqlEscapeString before formatting it into the SQL. Helpers that return a
 * Cursor leave it open for the caller to close. Helpers that return a DTO read only the first row,
 * close the cursor, and return null when nothing matches.
 */
package jp.co.evvatec.hokutonobooth.db.command;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evvatec.hokutonobooth.db.DTO;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.ItemDTO;
import jp.co.evvatec.hokutonobooth.db.ItemUnlockDTO;
import jp.co.evvatec.hokutonobooth.db.SaveDataDTO;
import jp.co.evvatec.hokutonobooth.db.SpShowDTO;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;
import jp.co.evvatec.hokutonobooth.db.view.SpViewDTO;
import jp.co.evvatec.hokutonobooth.flg.BuyFlg;
import jp.co.evvatec.hokutonobooth.flg.ItemTypeFlg;
import jp.co.evvatec.hokutonobooth.flg.LockFlg;
import jp.co.evvatec.hokutonobooth.flg.NewFlg;
import jp.co.evvatec.hokutonobooth.flg.ShowFlg;

/**
 * OR Mapper（検索クエリ発行）.
 * 
 */
public class FindImpl {
    
    /** DTOクラス. */
    private Class<? extends DTO> _clz = null;
    
    /** ヘルパ. */
    private HokutoDBHelper _dbHelper = null;
    
    /** queryパラメータ(where). */
    private String[] _where = null;
    
    /** queryパラメータ(order by). */
    private String[] _order = null;
    
    /** queryパラメータ(limit). */
    private long _limit = 0;
    
    /** queryパラメータ(offset). */
    private long _offset = 0;
    
    /** テーブル名 */
    private String _tableName = null;
    
    /** カラム名リスト */
    private String[] _columnNames = null;

    /**
     * コンストラクタ.
     */
    public FindImpl(Context context, Class<? extends DTO> clz, HokutoDBHelper dbHelper, String[] where, String[] order, long limit, long offset) {
	this._clz = clz;
        this._dbHelper = dbHelper;
        this._where = where;
        this._order = order;
        this._limit = limit;
        this._offset = offset;
        // The DTO class must carry DTOAnnotation; otherwise getAnnotation returns null and this
        // line throws a NullPointerException.
        this._tableName = this._clz.getAnnotation(DTOAnnotation.class).tableName();
        List<String> columnNames = new ArrayList<String>();
        // getMethods returns all public methods, inherited ones included, in no order that Java
        // guarantees, so the SELECT column order follows reflection order; a column name annotated
        // on two methods is added twice.
        for (Method method : clz.getMethods()) {
            DTOColumnAnnotation annotation = method.getAnnotation(DTOColumnAnnotation.class);
            if (annotation != null) {
        	columnNames.add(annotation.columnName());
            }
        }
        this._columnNames = columnNames.toArray(new String[0]);
    }

    /**
     * queryの実行.
     * 
     * @return Cursor
     */
    public Cursor execute() {
	SQLiteDatabase db = this._dbHelper.getReadableDatabase();

	StringBuilder sb = new StringBuilder();
	sb.append(" SELECT ");
	for (String columnName : this._columnNames) {
            sb.append(columnName);
            sb.append(",");
	}
	// Drops the trailing comma, so "a,b," becomes "a,b"; if no annotated columns were found there
	// is no comma, lastIndexOf returns -1 and deleteCharAt throws.
	sb.deleteCharAt(sb.lastIndexOf(","));
	sb.append(" FROM ");
	sb.append(this._tableName);

	if (this._where != null && this._where.length > 0) {
	    sb.append(" WHERE ");
	    // The constant "1=1" lets every fragment be prefixed with " and " the same way; for where
	    // {"id = '3'", "type = '1'"} the result is " WHERE  1=1  and id = '3' and type = '1'".
	    // Fragments are appended as given, so callers must quote their own values.
	    sb.append(" 1=1 ");
	    for (String w : this._where) {
		sb.append(" and ");
		sb.append(w);
	    }
	}

	// Order fragments are joined with commas; when none are given the rows are ordered by _id,
	// which the table must then have.
	if (this._order != null && this._order.length > 0) {
	    sb.append(" ORDER BY ");
	    for (String o : this._order) {
		sb.append(o);
		sb.append(",");
	    }
	    sb.deleteCharAt(sb.lastIndexOf(","));
	}else{
	    sb.append(" ORDER BY _id");
	}
	// A limit or offset of zero or less is left out. SQLite accepts OFFSET only after LIMIT, so a
	// caller that passes an offset must also pass a positive limit.
	if (this._limit > 0) {
	    sb.append(" limit ");
	    sb.append(this._limit);
	}
	if (this._offset > 0) {
	    sb.append(" offset ");
	    sb.append(this._offset);
	}
	sb.append(";");
	// The returned cursor is open and the caller must close it.
	return db.rawQuery(sb.toString(), null);
    }

    /**
     * 保存情報取得.
     * 
     * @param dbHelper HokutoDBHelper
     * @return Cursor
     */
    public static Cursor queryAllSaveData(HokutoDBHelper dbHelper){
	// The format string has no placeholders, so the "" argument is ignored. The BIGINT cast sorts
	// ids numerically rather than as text, so id "10" comes before "9" in this descending order.
	final String sql =
		String.format(
			" SELECT " +
			"     save_data.* " +
			"FROM " +
			"     save_data " +
			"ORDER BY " +
			"     cast(save_data.id AS BIGINT) DESC"
			, "");
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	return db.rawQuery(sql, null);
    }
    
    /**
     * 保存情報取得（最新）.
     * 
     * @param dbHelper HokutoDBHelper
     * @return SaveDataDTO（該当なしの場合null）
     */
    public static SaveDataDTO querySaveDataAtLast(HokutoDBHelper dbHelper){
	SaveDataDTO ret = null;
	// Uses the same numeric descending order as queryAllSaveData, so the first row is the save
	// with the largest numeric id.
	final String sql =
		String.format(
			" SELECT " +
			"     save_data.* " +
			"FROM " +
			"     save_data " +
			"ORDER BY " +
			"     cast(save_data.id AS BIGINT) DESC"
			, "");
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	Cursor c = db.rawQuery(sql, null);
	// When there are no rows the method returns null. Otherwise the DTO is built from the first
	// row while the cursor is still open, and the cursor is closed after that.
	if (c.getCount() <= 0) {
	    c.close();
	}else{
	    c.moveToFirst();
	    ret = new SaveDataDTO(c);
	    c.close();
	}
	return ret;
    }

    /**
     * 保存情報取得（ID指定）.
     * 
     * @param dbHelper HokutoDBHelper
     * @param id String
     * @return SaveDataDTO（該当なしの場合null）
     */
    public static SaveDataDTO querySaveDataById(HokutoDBHelper dbHelper, String id){
	SaveDataDTO ret = null;
	// sqlEscapeString turns the id into a quoted SQL literal, so it is compared as text; if
	// several rows match, only the first is returned.
	final String sql =
		String.format(
			" SELECT " +
			"     save_data.* " +
			"FROM " +
			"     save_data " +
			"WHERE " +
			"     save_data.id = %s "
			, DatabaseUtils.sqlEscapeString(id));
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	Cursor c = db.rawQuery(sql, null);
	if (c.getCount() <= 0) {
	    c.close();
	}else{
	    c.moveToFirst();
	    ret = new SaveDataDTO(c);
	    c.close();
	}
	return ret;
    }

    /**
     * セーブ時選択状態取得.
     * 
     * @param dbHelper HokutoDBHelper
     * @return Cursor
     */
    public static Cursor querySaveItemSelectStatusById(HokutoDBHelper dbHelper, String id){
	// Returns the selection rows of one save, ordered by item_id, as an open cursor.
	final String sql =
		String.format(
			" SELECT " +
			"     save_item_select_status.* " +
			"FROM " +
			"     save_item_select_status " +
			"WHERE " +
			"     save_item_select_status.save_id = %s " +
			"ORDER BY " +
			"     save_item_select_status.item_id"
			, DatabaseUtils.sqlEscapeString(id));
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	return db.rawQuery(sql, null);
    }
    
    /**
     * 衣装&アイテムのフラグのみ抽出.
     * 
     * @param dbHelper HokutoDBHelper
     * @return Cursor
     */
    public static Cursor queryAllSpView(HokutoDBHelper dbHelper){
	// Each sp row gets three derived flag columns. show_flg is SHOW when a matching sp_show row
	// exists, lock_flg is LOCK when no sp_unlock row exists, and new_flg is NEW when an sp_new row
	// exists. For example, an id found in sp_show and sp_unlock but not in sp_new gets SHOW,
	// UNLOCK and NOT_NEW. Each column holds the flag's id string.
	final String sql =
		String.format(
			" SELECT " +
			"     sp.id, " +
			"     CASE WHEN EXISTS(SELECT * FROM sp_show WHERE sp.id = sp_show.id) THEN %s ELSE %s END AS show_flg, " +
			"     CASE WHEN NOT EXISTS(SELECT * FROM sp_unlock WHERE sp.id = sp_unlock.id) THEN %s ELSE %s END AS lock_flg, " +
			"     CASE WHEN EXISTS(SELECT * FROM sp_new WHERE sp.id = sp_new.id) THEN %s ELSE %s END AS new_flg " +
			"FROM " +
			"     sp " +
			"ORDER BY " +
			"     sp.id"
			,
			DatabaseUtils.sqlEscapeString(ShowFlg.SHOW.getId()),
			DatabaseUtils.sqlEscapeString(ShowFlg.NOT_SHOW.getId()),
			DatabaseUtils.sqlEscapeString(LockFlg.LOCK.getId()),
			DatabaseUtils.sqlEscapeString(LockFlg.UNLOCK.getId()),
			DatabaseUtils.sqlEscapeString(NewFlg.NEW.getId()),
			DatabaseUtils.sqlEscapeString(NewFlg.NOT_NEW.getId())
			);
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	return db.rawQuery(sql, null);
    }

    /**
     * 衣装フラグ取得.
     * 
     * @param dbHelper HokutoDBHelper
     * @param spId String
     * @return SpViewDTO
     */
    public static SpViewDTO querySpViewBySpId(HokutoDBHelper dbHelper, String spId){
	SpViewDTO ret = null;
	// Runs the same flag derivation as queryAllSpView for a single sp id, and returns null when
	// the id is absent from sp.
	final String sql =
		String.format(
			" SELECT " +
			"     sp.id, " +
			"     CASE WHEN EXISTS(SELECT * FROM sp_show WHERE sp.id = sp_show.id) THEN %s ELSE %s END AS show_flg, " +
			"     CASE WHEN NOT EXISTS(SELECT * FROM sp_unlock WHERE sp.id = sp_unlock.id) THEN %s ELSE %s END AS lock_flg, " +
			"     CASE WHEN EXISTS(SELECT * FROM sp_new WHERE sp.id = sp_new.id) THEN %s ELSE %s END AS new_flg " +
			"FROM " +
			"     sp " +
			"WHERE " +
			"     sp.id = %s"
			,
			DatabaseUtils.sqlEscapeString(ShowFlg.SHOW.getId()),
			DatabaseUtils.sqlEscapeString(ShowFlg.NOT_SHOW.getId()),
			DatabaseUtils.sqlEscapeString(LockFlg.LOCK.getId()),
			DatabaseUtils.sqlEscapeString(LockFlg.UNLOCK.getId()),
			DatabaseUtils.sqlEscapeString(NewFlg.NEW.getId()),
			DatabaseUtils.sqlEscapeString(NewFlg.NOT_NEW.getId()),
			DatabaseUtils.sqlEscapeString(spId)
			);
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	Cursor c = db.rawQuery(sql, null);
	if (c.getCount() <= 0) {
	    c.close();
	}else{
	    c.moveToFirst();
	    ret = new SpViewDTO(c);
	    c.close();
	}
	return ret;
    }

    /**
     * アイテム全件取得.
     * 
     * @param dbHelper HokutoDBHelper
     * @return Cursor
     */
    public static Cursor queryAllItem(HokutoDBHelper dbHelper){
	// Orders by disp_order, and by id where disp_order values are equal.
	final String sql =
		String.format(
			" SELECT " +
			"     item.* " +
			"FROM " +
			"     item " +
			"ORDER BY " +
			"     item.disp_order, item.id"
			, "");
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	return db.rawQuery(sql, null);
    }

    /**
     * アイテム抽出.
     * @param dbHelper HokutoDBHelper
     * @param id String
     * @return ItemDTO（該当なしの場合null）
     */
    public static ItemDTO queryItemById(HokutoDBHelper dbHelper, String id){
	ItemDTO ret = null;
	// Returns the first item whose id equals the escaped literal, or null when there is none.
	final String sql =
		String.format(
			" SELECT " +
			"     item.* " +
			"FROM " +
			"     item " +
			"WHERE " +
			"     item.id = %s " +
			"ORDER BY " +
			"     item.disp_order, item.id"
			, DatabaseUtils.sqlEscapeString(id));
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	Cursor c = db.rawQuery(sql, null);
	if (c.getCount() <= 0) {
	    c.close();
	}else{
	    c.moveToFirst();
	    ret = new ItemDTO(c);
	    c.close();
	}
	return ret;
    }

    /**
     * アイテム+購入状態 取得.
     * 
     * @param dbHelper HokutoDBHelper
     * @return Cursor
     */
    public static Cursor queryItemViewByItemType(HokutoDBHelper dbHelper, ItemTypeFlg... types){
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	StringBuilder params = new StringBuilder();
	if (types.length <= 0) {// type条件指定なし
	    for (ItemTypeFlg flg : ItemTypeFlg.values()) {
		params.append(DatabaseUtils.sqlEscapeString(flg.getId()));
		params.append(",");
	    }
	}else{
	    for (ItemTypeFlg flg : types) {
		params.append(DatabaseUtils.sqlEscapeString(flg.getId()));
		params.append(",");
	    }
	}
	// Guards the trim so deleteCharAt is not called when no id was appended.
	if (params.length() > 0) {
	    params.deleteCharAt(params.lastIndexOf(","));
	}

	// Selects item columns by name and adds two derived flags. buy_flg is BUY when an item_buy row
	// with the same id exists. lock_flg is LOCK when no item_unlock row exists. Only items whose
	// type is in the built list are returned.
	final String sql =
		String.format(
			" SELECT " +
			"     item.id, " +
			"     item.type, " +
			"     item.pt, " +
			"     item.anim_type, " +
			"     item.star_pt, " +
			"     item.file_name, " +
			"     item.disp_order, " +
			"     CASE WHEN EXISTS(SELECT * FROM item_buy WHERE item.id = item_buy.id) THEN %s ELSE %s END AS buy_flg, " +
			"     CASE WHEN NOT EXISTS(SELECT * FROM item_unlock WHERE item.id = item_unlock.id) THEN %s ELSE %s END AS lock_flg " +
			"FROM " +
			"     item " +
			"WHERE " +
			"     type IN(%s) " +
			"ORDER BY " +
			"     item.disp_order, item.id"
			,
			DatabaseUtils.sqlEscapeString(BuyFlg.BUY.getId()),
			DatabaseUtils.sqlEscapeString(BuyFlg.NOT_BUY.getId()),
			DatabaseUtils.sqlEscapeString(LockFlg.LOCK.getId()),
			DatabaseUtils.sqlEscapeString(LockFlg.UNLOCK.getId()),
			params.toString()
			);
	return db.rawQuery(sql, null);
    }

    /**
     * アイテム解除情報取得.
     * 
     * @param dbHelper HokutoDBHelper
     * @param id String
     * @return ItemUnlockDTO
     */
    public static ItemUnlockDTO queryItemUnlock(HokutoDBHelper dbHelper, String id) {
	ItemUnlockDTO ret = null;
	// Returns the first item_unlock row for the id, or null when the item has none.
	final String sql =
		String.format(
			" SELECT " +
			"     item_unlock.* " +
			"FROM " +
			"     item_unlock " +
			"WHERE " +
			"     item_unlock.id = %s " +
			"ORDER BY " +
			"     item_unlock.id"
			, DatabaseUtils.sqlEscapeString(id));
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	Cursor c = db.rawQuery(sql, null);
	if (c.getCount() <= 0) {
	    c.close();
	}else{
	    c.moveToFirst();
	    ret = new ItemUnlockDTO(c);
	    c.close();
	}
	return ret;
    }    

    /**
     * アイテム抽出（衣装単位）.
     * 
     * @param dbHelper HokutoDBHelper
     * @param spId String
     * @return Cursor
     */
    public static Cursor queryItemBySp(HokutoDBHelper dbHelper, String spId) {
	// The implicit join returns the items listed in sp_item_set under the given sp id, ordered by
	// disp_order and then id.
	final String sql =
		String.format(
			" SELECT " +
			"     item.* " +
			"FROM " +
			"     item, " +
			"     sp_item_set " +
			"WHERE " +
			"     item.id = sp_item_set.item_id " +
			"AND " +
			"     sp_item_set.id = %s " +
			"ORDER BY " +
			"     item.disp_order, item.id"
			, DatabaseUtils.sqlEscapeString(spId));
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	return db.rawQuery(sql, null);
    }
    
    /**
     * 表示アイテム抽出.
     * @param dbHelper HokutoDBHelper
     * @param spId String
     * @return SpShowDTO
     */
    public static SpShowDTO querySpShowBySp(HokutoDBHelper dbHelper, String spId){
	// Returns the first sp_show row for the id, or null when there is none.
	SpShowDTO ret = null;
	final String sql =
		String.format(
			" SELECT " +
			"     sp_show.* " +
			"FROM " +
			"     sp_show " +
			"WHERE " +
			"     sp_show.id = %s " +
			"ORDER BY " +
			"     sp_show.id"
			, DatabaseUtils.sqlEscapeString(spId));
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	Cursor c = db.rawQuery(sql, null);
	if (c.getCount() <= 0) {
	    c.close();
	}else{
	    c.moveToFirst();
	    ret = new SpShowDTO(c);
	    c.close();
	}
	return ret;
    }
    
    /**
     * （複数）表示アイテム抽出.
     * @param dbHelper HokutoDBHelper
     * @param spId String
     * @return Cursor
     */
    public static Cursor querySpShowBySp(HokutoDBHelper dbHelper, String... spId){
	// Java picks the single-String overload above for a call with exactly one argument, so this
	// varargs form runs for zero or several ids. Each id is escaped and joined with commas into
	// the IN list.
	StringBuilder spIdParams = new StringBuilder();
	for (String id : spId) {
	    spIdParams.append(DatabaseUtils.sqlEscapeString(id));
	    spIdParams.append(",");
	}
	if (spIdParams.length() > 0) {
	    spIdParams.deleteCharAt(spIdParams.lastIndexOf(","));
	}
	
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	final String sql =
		String.format(
			" SELECT " +
			"     sp_show.* " +
			"FROM " +
			"     sp_show " +
			"WHERE " +
			"     sp_show.id IN(%s) " +
			"ORDER BY " +
			"     sp_show.id"
			, spIdParams);
	// The cursor is returned open and holds the sp_show rows for all the given ids.
	return db.rawQuery(sql, null);
    }
    
    /**
     * アニメーション抽出.
     * @param dbHelper HokutoDBHelper
     * @param partsId String
     * @return Cursor
     */
    public static Cursor queryAnimationByPartsId(HokutoDBHelper dbHelper, String partsId) {
	// Ordered numerically by casting the id, so id "2" comes before "10".
	final String sql =
		String.format(
			" SELECT " +
			"     animation.* " +
			"FROM " +
			"     animation " +
			"WHERE " +
			"     animation.parts_id = %s " +
			"ORDER BY " +
			"     cast(animation.id AS BIGINT)"
			, DatabaseUtils.sqlEscapeString(partsId));
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	return db.rawQuery(sql, null);
    }
    
    /**
     * KPIデータ取得.
     * @param dbHelper HokutoDBHelper
     * @return Cursor
     */
    public static Cursor queryAllKPIData(HokutoDBHelper dbHelper){
	// Returns every kpi row in _id order as an open cursor.
	final String sql =
		String.format(
			" SELECT " +
			"     kpi.* " +
			"FROM " +
			"     kpi " +
			"ORDER BY " +
			"     kpi._id"
			, "");
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	return db.rawQuery(sql, null);
    }
    
    /**
     * デイリーポイント加算済みか判定する
     * 
     * @param dbHelper DBアクセス用ヘルパ
     * @param currentMillis 現在ミリ秒
     * @return 加算済みの場合true
     */
    public static boolean queryDailyPointAdded(HokutoDBHelper dbHelper, long currentMillis) {
	boolean ret = false;
	// Calendar.getInstance uses the default time zone, so the window follows the device's local
	// day. The lower bound is currentMillis with hour, minute and second set to 0.
	Calendar cal = Calendar.getInstance();
	cal.setTimeInMillis(currentMillis);
	// 加算日時時分秒は0固定
	cal.set(Calendar.HOUR_OF_DAY, 0);
	cal.set(Calendar.MINUTE, 0);
	cal.set(Calendar.SECOND, 0);
	// 明日分もあらかじめ用意
	Calendar nextCal = Calendar.getInstance();
	nextCal.setTimeInMillis(currentMillis);
	// 加算日時時分秒は0固定
	nextCal.add(Calendar.DAY_OF_MONTH, 1);
	nextCal.set(Calendar.HOUR_OF_DAY, 0);
	nextCal.set(Calendar.MINUTE, 0);
	nextCal.set(Calendar.SECOND, 0);
	final String sql =
		String.format(
			" SELECT " +
			"     daily_point.* " +
			"FROM " +
			"     daily_point " +
			"WHERE " +
			"     add_date_millis >= %d " +
			"AND " +
			"     add_date_millis < %d"
			, cal.getTimeInMillis(), nextCal.getTimeInMillis());
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	Cursor c = db.rawQuery(sql, null);
	// Returns true when at least one daily_point row falls in [lower bound, next-day bound). The
	// cursor is closed on both branches.
	if (c.getCount() <= 0) {
	    c.close();
	}else{
	    c.close();
	    ret = true;
	}
	return ret;
    }
    
    /**
     * デイリーポイント加算テーブルの件数を取得する
     * 
     * @param dbHelper DBアクセス用ヘルパ
     * @return 件数
     */
    public static int queryPointAddedNum(HokutoDBHelper dbHelper) {
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	final String sql = "SELECT daily_point.* FROM daily_point";
	Cursor c = db.rawQuery(sql, null);
	// The row count comes from the cursor's getCount over every daily_point row.
	int ret = c.getCount();
	c.close();
	return ret;
    }
    
    /**
     * デイリーポイント加算テーブルの内容をログ出力する
     * 
     * @param dbHelper DBアクセス用ヘルパ
     */
    public static void queryPointAddedTable(HokutoDBHelper dbHelper) {
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	final String sql = "SELECT daily_point.* FROM daily_point";
	Cursor c = db.rawQuery(sql, null);
	// Walks every row and logs its columns joined with ", ". moveToFirst returns false on an empty
	// table, so nothing is logged in that case.
	boolean hasItem = c.moveToFirst();
	while(hasItem){
	    // 結果を取得
	    String item = "";
	    for ( int i=0 ; i < c.getColumnCount() ; i++ ){
		item += c.getString(i) + ", ";
	    }
	    Log.d("FindImpl", "ポイント加算テーブル内容：" + item);
	    hasItem = c.moveToNext();
	}
	c.close();
    }
}
