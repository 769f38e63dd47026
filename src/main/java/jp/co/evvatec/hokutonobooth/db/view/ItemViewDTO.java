/*
 * Holds one row of item_view as typed fields: a string id, an ItemTypeFlg type, a long pt, the
 * animation type, an int star pt, the file name, the display order, and the buy and lock flags.
 * Each setter carries a DTOColumnAnnotation whose column name is the matching public constant. The
 * Cursor constructor hands the row to DTO's constructor. The no-argument one leaves every field at
 * its Java default (null or zero) until a setter runs.
 */
package jp.co.evvatec.hokutonobooth.db.view;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.DTO;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;
import jp.co.evvatec.hokutonobooth.flg.BuyFlg;
import jp.co.evvatec.hokutonobooth.flg.ItemTypeFlg;
import jp.co.evvatec.hokutonobooth.flg.LockFlg;

@DTOAnnotation(tableName="item_view")
public class ItemViewDTO extends DTO {
    /**
     * These constants are the column names the setter annotations point to, so changing one
     * retargets that setter to a different column.
     */
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String PT = "pt";
    public static final String ANIM_TYPE = "anim_type";
    public static final String STAR_PT = "star_pt";
    public static final String FILE_NAME = "file_name";
    public static final String DISP_ORDER = "disp_order";
    public static final String BUY_FLG = "buy_flg";
    public static final String LOCK_FLG = "lock_flg";

    private String _id;
    /**
     * Flag columns are held as flag objects rather than raw strings, and stay null until their
     * setter runs.
     */
    private ItemTypeFlg _type;
    /**
     * pt is a long, while star pt and display order are ints.
     */
    private long _pt;
    private String _animType;
    private int _starPt;
    private String _fileName;
    private int _dispOrder;
    private BuyFlg _buyFlg;
    private LockFlg _lockFlg;

    public ItemViewDTO() {
        super();
    }
    public ItemViewDTO(Cursor cursor) {
        super(cursor);
    }

    @DTOColumnAnnotation(columnName=ID)
    public void setId(String value) {
        _id = value;
    }
    public String getId() {
        return _id;
    }

    @DTOColumnAnnotation(columnName=TYPE)
    public void setType(ItemTypeFlg value) {
        _type = value;
    }
    public ItemTypeFlg getType() {
        return _type;
    }

    @DTOColumnAnnotation(columnName=PT)
    public void setPt(long value) {
        _pt = value;
    }
    public long getPt() {
        return _pt;
    }

    @DTOColumnAnnotation(columnName=ANIM_TYPE)
    public void setAnimType(String value) {
        _animType = value;
    }
    public String getAnimType() {
        return _animType;
    }

    @DTOColumnAnnotation(columnName=STAR_PT)
    public void setStarPt(int value) {
        _starPt = value;
    }
    public int getStarPt() {
        return _starPt;
    }

    @DTOColumnAnnotation(columnName=FILE_NAME)
    public void setFileName(String value) {
        _fileName = value;
    }
    public String getFileName() {
        return _fileName;
    }

    @DTOColumnAnnotation(columnName=DISP_ORDER)
    public void setDispOrder(int value) {
        _dispOrder = value;
    }
    public int getDispOrder() {
        return _dispOrder;
    }

    @DTOColumnAnnotation(columnName=BUY_FLG)
    public void setBuyFlg(BuyFlg value) {
        _buyFlg = value;
    }
    public BuyFlg getBuyFlg() {
        return _buyFlg;
    }

    @DTOColumnAnnotation(columnName=LOCK_FLG)
    public void setLockFlg(LockFlg value) {
        _lockFlg = value;
    }
    public LockFlg getLockFlg() {
        return _lockFlg;
    }
}
