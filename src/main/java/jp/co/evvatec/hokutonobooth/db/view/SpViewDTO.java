/*
 * Holds one row of sp_view: a string id plus show, lock and new flags, each held as its flag type.
 * Each setter is tied by DTOColumnAnnotation to the column named by the matching constant. The
 * Cursor constructor passes the row to DTO's constructor, and the no-argument constructor leaves
 * all four fields null.
 */
package jp.co.evvatec.hokutonobooth.db.view;

import android.database.Cursor;

import jp.co.evvatec.hokutonobooth.db.DTO;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOAnnotation;
import jp.co.evvatec.hokutonobooth.db.annotation.DTOColumnAnnotation;
import jp.co.evvatec.hokutonobooth.flg.LockFlg;
import jp.co.evvatec.hokutonobooth.flg.NewFlg;
import jp.co.evvatec.hokutonobooth.flg.ShowFlg;

@DTOAnnotation(tableName="sp_view")
public class SpViewDTO extends DTO {
    public static final String ID = "id";
    public static final String SHOW_FLG = "show_flg";
    /**
     * ItemViewDTO uses this same column name, and both classes map it to LockFlg.
     */
    public static final String LOCK_FLG = "lock_flg";
    public static final String NEW_FLG = "new_flg";

    private String _id;
    private ShowFlg _showFlg;
    private LockFlg _lockFlg;
    private NewFlg _newFlg;

    public SpViewDTO() {
        super();
    }
    public SpViewDTO(Cursor cursor) {
        super(cursor);
    }

    @DTOColumnAnnotation(columnName=ID)
    public void setId(String value) {
        _id = value;
    }
    public String getId() {
        return _id;
    }

    @DTOColumnAnnotation(columnName=SHOW_FLG)
    public void setShowFlg(ShowFlg value) {
        _showFlg = value;
    }
    public ShowFlg getShowFlg() {
        return _showFlg;
    }

    @DTOColumnAnnotation(columnName=LOCK_FLG)
    public void setLockFlg(LockFlg value) {
        _lockFlg = value;
    }
    public LockFlg getLockFlg() {
        return _lockFlg;
    }

    @DTOColumnAnnotation(columnName=NEW_FLG)
    public void setNewFlg(NewFlg value) {
        _newFlg = value;
    }
    public NewFlg getNewFlg() {
        return _newFlg;
    }
}
