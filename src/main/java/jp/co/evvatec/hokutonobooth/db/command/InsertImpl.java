/*
 * Inserts one DTO as a row, in the table named by the DTO class's DTOAnnotation. Column values
 * come from reflection: each public setter with a DTOColumnAnnotation is paired with the getter of
 * the same name, and that getter's value is converted to a String. execute() uses the app-wide
 * helper's writable database, and execute(SQLiteDatabase) writes to whatever database the caller
 * passes in. A failed insert is reported as a SQLException.
 */
package jp.co.evvatec.hokutonobooth.db.command;

import android.content.ContentValues;
import android.content.Context;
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
 * OR Mapper（登録クエリ発行）.
 * 
 */
public class InsertImpl {
    /**
     * The constant is typed String so that ContentValues.put(String, String) is chosen, which
     * stores an SQL NULL.
     */
    private static final String NULL_VALUE = null;
    
    /** コンテキスト. */
    private Context _context = null;

    /** DTOクラス. */
    private Class<? extends DTO> _clz = null;

    /** DTO. */
    private DTO _dto = null;

    /** テーブル名. */
    private String _tableName = null;

    /**
     * コンストラクタ.
     */
    public InsertImpl(Context context, Class<? extends DTO> clz, DTO dto) {
	this._context = context;
	this._clz = clz;
        this._dto = dto;
        this._tableName = this._clz.getAnnotation(DTOAnnotation.class).tableName();
    }

    /**
     * クエリ実行.
     * 
     * @return long
     */
    public long execute() throws SQLException{
	HokutoDBHelper dbHelper = HokutoDBHelper.singleton(_context.getApplicationContext());
	return this.execute(dbHelper.getWritableDatabase());
    }

    /**
     * クエリ実行.
     * 
     * @return long
     */
    public long execute(SQLiteDatabase db) throws SQLException{
	ContentValues values = new ContentValues();

	for (Method method : this._clz.getMethods()) {
	    // Only setters are scanned. The getter name comes from replacing the first "set", so
	    // setItemId reads getItemId. A missing getter throws inside the try, and that column is
	    // left out of the row.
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
				// Date values are stored as text like "2020/01/05 13:04:09". IFlag values are
				// stored as their id only when IFlag is the parameter type's direct superclass.
				// Every other value uses String.valueOf.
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
			    LogUtil.e("InsertImpl", e.toString());
			}
		    }
		}
	    }
	}
	
	// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that failure is turned
	// into a SQLException here.
	long ret = db.insert(this._tableName, null, values);
	if (ret < 0) {
	    throw new SQLException(String.format("db insert error : %s", this._tableName));
	}
	return ret;
    }

}
