/*
 * Deletes rows from the table named by a row class's DTOAnnotation. The constructor resolves the
 * table name once. execute() gets a writable database from the HokutoDBHelper singleton and passes
 * it to execute(SQLiteDatabase), which joins the condition strings and calls
 * SQLiteDatabase.delete.
 */
package jp.co.evvatec.hokutonobooth.db.command;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.evvatec.hokutonobooth.db.DTO;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;

/**
 * DTO クラスの DTOAnnotation で指定されたテーブルから、条件に合う行を削除する。
 */
public class DeleteImpl {
	
	private Context _context;
	private Class<? extends DTO> _clz;
	private String[] _where;
	private String _tableName;
	
	/**
	 * 
	 * @param context
	 * @param clz
	 * @param where [カラム名] [比較演算子] [値]
	 */
	public DeleteImpl(Context context, Class<? extends DTO> clz, String[] where) {
		_context = context;
		_clz = clz;
		_where = where;
		
		// If clz has no DTOAnnotation, getAnnotation returns null and this line throws
		// NullPointerException.
		_tableName = _clz.getAnnotation(DTOAnnotation.class).tableName();
	}
	
	/**
	 * トランザクションなし。
	 * 
	 * @return 削除した行数
	 * @throws SQLException
	 */
	public int execute() throws SQLException {
		HokutoDBHelper dbHelper = HokutoDBHelper.singleton(_context.getApplicationContext());
		
		return execute( dbHelper.getWritableDatabase() );
	}

	/**
	 * 接続状態、トランザクション状態は呼び出し元に依存する。<br/>
	 * where 条件は and で連結される。
	 * 
	 * @param db
	 * @return 削除した行数
	 * @throws SQLException
	 */
	public int execute(SQLiteDatabase db) throws SQLException {
		int result = 0;
		StringBuilder builder = new StringBuilder();
		
		if (_where != null && _where.length > 0) {
			
			// The always-true 1=1 lets every condition take the same " and " prefix, so {"id =
			// '3'","item_id = '5'"} becomes " 1=1  and id = '3' and item_id = '5'". With a null or
			// empty where, the clause stays empty.
			builder.append(" 1=1 ");
			
			for (String w : _where) {
				
				builder.append(" and ");
				builder.append(w);
			}
		}
		
		// Values are written straight into the clause text, so null is passed as the selection
		// arguments.
		result = db.delete(_tableName, builder.toString(), null);
		
		if( result < 0 ){
			throw new SQLException( String.format("db delete error : %s", _tableName) );
		}
		
		return result;
	}

}
