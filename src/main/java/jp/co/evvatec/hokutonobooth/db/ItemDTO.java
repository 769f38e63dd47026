/*
 * Holds one item row with its seven data columns. Each annotated setter names the column it fills,
 * and the class annotation names the table. Instances come from a Cursor through the DTO base
 * class, or from a CSV line during seeding. In the CSV case, the type is wrapped in ItemTypeFlg
 * and the three numeric fields are parsed as integers. Getters return the stored values unchanged.
 */
package jp.co.evvatec.hokutonobooth.db;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;
import jp.co.evvatec.hokutonobooth.flg.ItemTypeFlg;

/**
 * Itemテーブルデータクラス
 */
@DTOAnnotation(tableName = "item")
public class ItemDTO extends DTO {

    /**
     * These constants are the column names used both by the setter annotations and by the item
     * table's CREATE statement, so renaming one must keep the two in step.
     */
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String PT = "pt";
    public static final String ANIM_TYPE = "anim_type";
    public static final String STAR_PT = "star_pt";
    public static final String FILE_NAME = "file_name";
    public static final String DISP_ORDER = "disp_order";

    private String _id;
    private ItemTypeFlg _type;
    private int _pt;
    private String _animType;
    private int _starPt;
    private String _fileName;
    private int _dispOrder;


    /*
      * コンストラクタ
      */
    public ItemDTO() {
    }

    /**
     * コンストラクタ
     *
     * @param cursor カーソル
     */
    public ItemDTO(Cursor cursor) {
        super(cursor);
    }

    /**
     * コンストラクタ
     *
     * @param columnDatas データ配列
     */
    public ItemDTO(String[] columnDatas) {
        // Fields are taken strictly by position. For example, "I1,1,100,a,3,,5" yields id I1, type
        // from "1", pt 100, anim_type a, star_pt 3, file_name "" and disp_order 5. Fewer than
        // seven fields throw ArrayIndexOutOfBoundsException.
        int idx = 0;
        this.setId(columnDatas[idx++]);
        // The raw text is handed to the ItemTypeFlg constructor unparsed.
        this.setType(new ItemTypeFlg(columnDatas[idx++]));
        // Integer.valueOf throws NumberFormatException on an empty or non-numeric field, and the
        // result is unboxed into the int setter.
        this.setPt(Integer.valueOf(columnDatas[idx++]));
        this.setAnimType(columnDatas[idx++]);
        this.setStarPt(Integer.valueOf(columnDatas[idx++]));
        this.setFileName(columnDatas[idx++]);
        // Fields past the seventh are ignored.
        this.setDispOrder(Integer.valueOf(columnDatas[idx++]));
    }

    @DTOColumnAnnotation(columnName = ItemDTO.ID)
    public void setId(String id) {
        this._id = id;
    }

    public String getId() {
        return this._id;
    }

    @DTOColumnAnnotation(columnName = ItemDTO.TYPE)
    public void setType(ItemTypeFlg type) {
        this._type = type;
    }

    public ItemTypeFlg getType() {
        return this._type;
    }

    @DTOColumnAnnotation(columnName = ItemDTO.PT)
    public void setPt(int pt) {
        this._pt = pt;
    }

    public int getPt() {
        return this._pt;
    }

    @DTOColumnAnnotation(columnName = ItemDTO.ANIM_TYPE)
    public void setAnimType(String animType) {
        this._animType = animType;
    }

    public String getAnimType() {
        return this._animType;
    }

    @DTOColumnAnnotation(columnName = ItemDTO.STAR_PT)
    public void setStarPt(int starPt) {
        this._starPt = starPt;
    }

    public int getStarPt() {
        return this._starPt;
    }

    @DTOColumnAnnotation(columnName = ItemDTO.FILE_NAME)
    public void setFileName(String fileName) {
        this._fileName = fileName;
    }

    public String getFileName() {
        return this._fileName;
    }

    @DTOColumnAnnotation(columnName = ItemDTO.DISP_ORDER)
    public void setDispOrder(int dispOrder) {
        this._dispOrder = dispOrder;
    }

    public int getDispOrder() {
        return this._dispOrder;
    }
}
