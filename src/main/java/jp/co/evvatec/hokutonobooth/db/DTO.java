/*
 * Base class for row objects that fill themselves from the current row of an Android Cursor by
 * reflection. The cursor constructor walks the class's public methods and keeps the setters that
 * carry a column name annotation. For each one it reads that column, converts the value to the
 * setter's parameter type and invokes the setter. A subclass only annotates its setters and calls
 * super(cursor); a column that fails is logged and skipped, so the other fields still load.
 */
package jp.co.evvatec.hokutonobooth.db;

import android.database.Cursor;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;

import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;
import jp.co.evvatec.hokutonobooth.flg.IFlag;
import jp.co.evvatec.hokutonobooth.util.LogUtil;

/**
 * データ転送オブジェクト
 *
 */
public class DTO {

	/**
	 * Default constructor.
	 */
	public DTO(){
	}

	/**
	 * Cursorの現在行からのコンストラクタ.
	 * @param cursor カーソル
	 */
	public DTO(Cursor cursor){
		Method[] methods = getClass().getMethods();
		int ii = 0;
		while(ii < methods.length){
			if(!methods[ii].getName().startsWith("set")){
				ii ++;
				continue;
			}
			DTOColumnAnnotation columnAnnotation = methods[ii].getAnnotation(DTOColumnAnnotation.class);
			if(columnAnnotation == null || columnAnnotation.columnName() == null){
				ii ++;
				continue;
			}
			try{
				int index = cursor.getColumnIndex(columnAnnotation.columnName());
				// A null cell skips the setter, so the field keeps its default, such as null for a
				// String or 0 for a long.
				if(cursor.getString(index) != null){
					Class<?> clazz = methods[ii].getParameterTypes()[0];
					if(clazz.getName().equals(String.class.getName())){
						methods[ii].invoke(this, cursor.getString(index));
					}else if(clazz.getName().equals(Date.class.getName())){
						// The text is parsed with the default locale's date format, and text it
						// cannot parse throws ParseException, which is caught below.
						methods[ii].invoke(this, DateFormat.getDateInstance().parse(cursor.getString(index)));
					}else if(clazz.getName().equals(BigDecimal.class.getName())){
						methods[ii].invoke(this, new BigDecimal(cursor.getString(index)));
					}else if(clazz.getName().equals(double.class.getName())){
						methods[ii].invoke(this, cursor.getDouble(index));
					}else if(clazz.getName().equals(float.class.getName())){
						methods[ii].invoke(this, cursor.getFloat(index));
					}else if(clazz.getName().equals(long.class.getName())){
						methods[ii].invoke(this, cursor.getLong(index));
					}else if(clazz.getName().equals(int.class.getName())){
						methods[ii].invoke(this, cursor.getInt(index));
					}else if(clazz.getName().equals(short.class.getName())){
						methods[ii].invoke(this, cursor.getShort(index));
					}else if(clazz.getSuperclass() != null && clazz.getSuperclass().equals(IFlag.class)){
						IFlag constantField = (IFlag) clazz.getConstructor(new Class<?>[]{String.class}).newInstance(cursor.getString(index));
						methods[ii].invoke(this, constantField);
					}else{
						methods[ii].invoke(this, cursor.getString(index));
					}
				}
			}catch(Exception e){
				// Any failure, including reflection errors, is only logged, and the counter below
				// still advances to the next method.
				LogUtil.e("", e.toString());
			}
			ii ++;
		}
	}

}
