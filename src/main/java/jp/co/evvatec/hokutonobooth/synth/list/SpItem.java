/*
 * Wraps a SpViewDTO for VerticalSelectSpAdapter and maps a plain new-or-not state onto the DTO's
 * NewFlg.
 */
package jp.co.evvatec.hokutonobooth.synth.list;

import jp.co.evvatec.hokutonobooth.db.view.SpViewDTO;
import jp.co.evvatec.hokutonobooth.flg.NewFlg;

/**
 * スペシャルアイテムリストのアイテムクラス。
 * <br>細かい項目は{@link SpViewDTO}で管理します。
 */
public class SpItem {

    private SpViewDTO _spViewDTO;

    public void setSpViewDTO(SpViewDTO value) {
        _spViewDTO = value;
    }

    public SpViewDTO getSpViewDTO() {
        return _spViewDTO;
    }

    /**
     * The DTO must be set first; this writes NEW or NOT_NEW into it.
     */
    public void isNew(boolean value) {
        if (value) {
            _spViewDTO.setNewFlg(NewFlg.NEW);
        } else {
            _spViewDTO.setNewFlg(NewFlg.NOT_NEW);
        }
    }

    /**
     * Gives false when the DTO or its flag is null; otherwise it compares the flag's id with the
     * id of NEW.
     */
    public boolean isNew() {
        boolean result = false;
        if (_spViewDTO != null) {
            result = _spViewDTO.getNewFlg() == null ? false : _spViewDTO.getNewFlg().getId().equals(NewFlg.NEW.getId());
        }
        return result;
    }
}
