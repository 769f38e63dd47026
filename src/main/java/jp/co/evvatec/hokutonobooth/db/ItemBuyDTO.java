/*
 * Holds one item_buy row, which is a single id. The table name is declared on the class and the
 * column on the annotated setter. An instance can be built empty, from a Cursor through the DTO
 * base class, or from one split CSV line during seeding.
 */
package jp.co.evvatec.hokutonobooth.db;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;

/**
 * ItemBuyテーブルデータクラス
 */
@DTOAnnotation(tableName = "item_buy")
public class ItemBuyDTO extends DTO {

    public static final String ID = "id";
    private String _id = null;

    /*
      * コンストラクタ
      */
    public ItemBuyDTO() {
    }

    /**
     * コンストラクタ
     *
     * @param cursor カーソル
     */
    public ItemBuyDTO(Cursor cursor) {
        super(cursor);
    }

    /**
     * コンストラクタ
     *
     * @param columnDatas データ配列
     */
    public ItemBuyDTO(String[] columnDatas) {
        // Only the first field is read, and any extra fields are ignored. An empty array throws
        // ArrayIndexOutOfBoundsException.
        int idx = 0;
        this.setId(columnDatas[idx++]);
    }

    /**
     * The column name here must match the id column created for item_buy in HokutoDBHelper.
     */
    @DTOColumnAnnotation(columnName = ItemBuyDTO.ID)
    public void setId(String id) {
        this._id = id;
    }

    public String getId() {
        return this._id;
    }
}
