/*
 * Holds one selectable part: its ItemViewDTO plus two display flags that both parts adapters read.
 * When the lock flag is set, the adapters show the lock marker and hide the special marker.
 */
package jp.co.evvatec.hokutonobooth.synth.list;

import jp.co.evvatec.hokutonobooth.db.view.ItemViewDTO;

/**
 * パーツアイテムクラス。
 * <br>細かい項目は{@link ItemViewDTO}で管理します。
 */
public class PartsItem {

    private ItemViewDTO _itemViewDTO;
    private boolean _isSpSet;
    private boolean _isLockSet;

    public void setItemViewDTO(ItemViewDTO value) {
        _itemViewDTO = value;
    }

    public ItemViewDTO getItemViewDTO() {
        return _itemViewDTO;
    }

    /**
     * A setter despite its is- name; the overload below reads the flag.
     */
    public void isSpSet(boolean value) {
        _isSpSet = value;
    }

    public boolean isSpSet() {
        return _isSpSet;
    }

    public void isLockSet(boolean value) {
        _isLockSet = value;
    }

    public boolean isLockSet() {
        return _isLockSet;
    }
}
