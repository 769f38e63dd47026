/*
 * A ViewPager that centres the item inside each page and pulls neighbouring pages in with a
 * negative page margin, so several items show side by side around the selected one. The centring
 * needs real widths, so it runs once on the first window-focus gain, and again each time
 * HorizontalSelectPartsAdapter calls setPageMargin after its data changes.
 */
package jp.co.evvatec.hokutonobooth.synth.list;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 横方向アイテム選択用クラス。
 * <br>ViewPagerを継承します。
 *
 */
public class HorizontalItemSelector extends ViewPager {

    /**
     * Set after the first focused pass, so later focus changes don't recompute the margins.
     */
    private boolean _isInitialize = false;

    public HorizontalItemSelector(Context context) {
        super(context);
    }

    public HorizontalItemSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps value pages on each side of the current one attached as children, so setPageMargin can
     * reach them.
     */
    public void setItemCount(int value) {
        setOffscreenPageLimit(value);
    }

    public void setSelectItem(int index) {
        setCurrentItem(index, true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !_isInitialize) {
            setPageMargin();
            _isInitialize = true;
        }
    }

    /**
     * Each page child must be a ViewGroup whose first child has MarginLayoutParams and an exact
     * pixel width. For example, a selector 1080 wide and an item 360 wide give 360 on each side
     * and a page margin of -720.
     */
    public void setPageMargin() {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup itemLayout = (ViewGroup) ((ViewGroup) getChildAt(i)).getChildAt(0);
            ViewGroup.MarginLayoutParams layoutMarginParam = (ViewGroup.MarginLayoutParams) itemLayout.getLayoutParams();
            layoutMarginParam.leftMargin = (getWidth() - itemLayout.getLayoutParams().width) / 2;
            layoutMarginParam.rightMargin = (getWidth() - itemLayout.getLayoutParams().width) / 2;

            // The page margin is taken from the first child, and only while it is still 0, so
            // later calls only redo the item margins.
            if (i == 0 && getPageMargin() == 0) {
                setPageMargin((getWidth() - itemLayout.getLayoutParams().width) * -1);
            }
        }
    }
}
