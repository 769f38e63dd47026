/*
 * Holds one share-dialog entry: its label, whether it can be chosen, and its icon. A new row
 * starts disabled, with a null name and icon.
 */
package jp.co.evvatec.hokutonobooth.info;

import android.graphics.drawable.Drawable;

public class ShareRow {
    private String _name;
    private boolean _isEnable;
    private Drawable _icon;

    public void setName(String value) {
        _name = value;
    }
    public String getName() {
        return _name;
    }

    /**
     * Setter despite its is-prefix; it overloads the boolean getter below by parameter count.
     */
    public void isEnable(boolean value) {
        _isEnable = value;
    }
    public boolean isEnable() {
        return _isEnable;
    }

    public void setIcon(Drawable value) {
        _icon = value;
    }
    public Drawable getIcon() {
        return _icon;
    }
}
