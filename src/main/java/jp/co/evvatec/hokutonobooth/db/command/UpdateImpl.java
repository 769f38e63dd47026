/*
 * Updates the rows that match the caller's WHERE fragments, or inserts the DTO when no row
 * matches. Column values are gathered exactly as InsertImpl gathers them, from annotated setters
 * and their getters. The WHERE fragments are joined into " 1=1 and …" and reused both for a
 * FindImpl existence check and for the update. The method returns the number of rows updated on
 * the update path, or the new row id on the insert path.
 */
package jp.co.evvatec.hokutonobooth.db.command;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.evvatec.hokutonobooth.db.DTO;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;
import jp.co.evvatec.hokutonobooth.flg.IFlag;
import jp.co.evvatec.hokutonobooth.util.LogUtil;

/**
 * OR Mapper（更新クエリ発行）.
 * 
 */
public class UpdateImpl {
    /**
     * Typed String so that ContentValues.put(String, String) stores an SQL NULL.
     */
    private static final String NULL_VALUE = null;
    
    /** DTOクラス. */
    private Class<? extends DTO> _clz = null;
    
    /** DTO. */
    private DTO _dto = null;
    
    /** テーブル名. */
    private String _tableName = null;
    
    /** コンテキスト. */
    private Context _context = null;

    /** query where句 */
    private String[] _where = null;


    /**
     * コンストラクタ.
     */
    public UpdateImpl(Context context, Class<? extends DTO> clz, DTO dto, String[] where) {
	this._context = context;
	this._clz = clz;
        this._dto = dto;
        this._where = where;
        this._tableName = this._clz.getAnnotation(DTOAnnotation.class).tableName();
    }

    /**
     * クエリ実行.
     * 
     * @return long
     */
    public long execute() {
	HokutoDBHelper dbHelper = HokutoDBHelper.singleton(this._context.getApplicationContext());
	return this.execute(dbHelper.getWritableDatabase());
    }
    
    /**
     * クエリ実行（該当レコードがなければ登録）.
     * 
     * @return long
     */
    public long execute(SQLiteDatabase db) {
	ContentValues values = new ContentValues();
	
	for (Method method : this._clz.getMethods()) {
	    // Uses the same setter/getter pairing and value conversion as InsertImpl. A column whose
	    // getter fails is logged and left out of the update.
	    if (method.getName().startsWith("set")) {
		DTOColumnAnnotation annotation = method.getAnnotation(DTOColumnAnnotation.class);
		if (annotation != null) {
		    if (annotation.columnName() != null) {
			try {
			    Method getterMethod = this._dto.getClass().getMethod(method.getName().replaceFirst("set", "get"));
			    if (getterMethod.invoke(this._dto) == null) {
				values.put(annotation.columnName(), NULL_VALUE);
			    } else {
				Class<?> param = method.getParameterTypes()[0];
				if (param.getName().equals(Date.class.getName())) {
				    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				    values.put(annotation.columnName(), format.format(getterMethod.invoke(this._dto)));
				}
				else if (param.getSuperclass() != null && param.getSuperclass().equals(IFlag.class)){
				    values.put(annotation.columnName(), String.valueOf(((IFlag)getterMethod.invoke(this._dto)).getId()));
				}else{
				    values.put(annotation.columnName(), String.valueOf(getterMethod.invoke(this._dto)));
				}
			    }
			} catch (Exception e) {
			    LogUtil.e("UpdateImpl", e.toString());
			}
		    }
		}
	    }
	}
	
	StringBuilder sb = new StringBuilder();
	// With a null or empty where array this string stays empty, and SQLiteDatabase.update then
	// applies no WHERE. In that case, if the table has any row, every row is updated.
	if (this._where != null && this._where.length > 0) {
	    sb.append(" 1=1 ");
	    for (String w : this._where) {
		sb.append(" and ");
		sb.append(w);
	    }
	}

	long ret = 0;
	// The existence check uses FindImpl with the same fragments and limit 1, on the singleton
	// helper's readable database. It needs the DTOAnnotation and column annotations that FindImpl
	// needs.
	Cursor c = new FindImpl(this._context, this._clz, HokutoDBHelper.singleton(this._context.getApplicationContext()), this._where, null, 1, 0).execute();
	if (c.getCount() > 0) {
	    c.close();
	    // update returns the number of rows it changed; a negative result raises a SQLException.
	    ret = db.update(this._tableName, values, sb.toString(), null);
	    if (ret < 0) {
		throw new SQLException(String.format("db update error : %s", this._tableName));
	    }
	}else{
	    c.close();
	    // No matching row was found, so the DTO is inserted instead. The return value is then the
	    // new row id, and -1 raises a SQLException.
	    ret = db.insert(this._tableName, null, values);
	    if (ret < 0) {
		throw new SQLException(String.format("db update insert error : %s", this._tableName));
	    }
	}
	return ret;
    }
}
