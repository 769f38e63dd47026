/*
 * Feeds a WheelView with SpItem rows keyed by SpViewDTO id in insertion order. getItem reuses rows
 * through a ViewHolder, chooses each image from the numeric id, and toggles the lock and new
 * badges from the DTO. Callers add items and then call notifyDataSetChanged to fire the wheel's
 * data-changed event.
 */
package jp.co.evvatec.hokutonobooth.synth.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;

import jp.co.evvatec.hokutonobooth.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * 縦方向スペシャルアイテム用アダプタークラス。
 * <br>AbstractWheelAdapterを継承します。
 *
 */
public class VerticalSelectSpAdapter extends AbstractWheelAdapter {

    private WheelView _parent;
    /**
     * Adding an id that is already present replaces that entry and keeps its place.
     */
    private LinkedHashMap<String, SpItem> _items;

    public VerticalSelectSpAdapter(WheelView parent) {
        _items = new LinkedHashMap<String, SpItem>();
        _parent = parent;
    }

    @Override
    public int getItemsCount() {
        return _items.size();
    }

    /**
     * Copies the keys on each call; a position out of range throws ArrayIndexOutOfBoundsException.
     */
    public SpItem getSelectItem(int position) {
        String[] keys = _items.keySet().toArray(new String[0]);
        return _items.get(keys[position]);
    }

    public SpItem getSelectItem(String itemId) {
        return _items.get(itemId);
    }

    /**
     * Index in insertion order, or -1 when the id is absent.
     */
    public int getItemIdIndex(String itemId) {
        int i = 0;
        for (String key : _items.keySet()) {
            if (key.equals(itemId)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public void add(SpItem value) {
        _items.put(value.getSpViewDTO().getId(), value);
    }

    @Override
    public View getItem(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;
        SpItem row = getSelectItem(position);

        // This inflates with the wheel's context, and attaches only on first use; later rows come
        // back recycled with their holder as tag.
        if (convertView == null) {
            view = LayoutInflater.from(_parent.getContext()).inflate(R.layout.sp_item, parent, false);
            holder = new ViewHolder();
            holder.item = (FrameLayout) view.findViewById(R.id.item);
            holder.itemStatus = (TextView) view.findViewById(R.id.item_status);
            holder.itemImg = (ImageView) view.findViewById(R.id.item_img);
            holder.spLock = (ImageView) view.findViewById(R.id.sp_lock);
            holder.spNew = (ImageView) view.findViewById(R.id.sp_new);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The id must parse as an integer, or Integer.valueOf throws NumberFormatException; the
        // DTO's show flag must be non-null.
        holder.itemImg.setImageResource(getSpResourceId(row.getSpViewDTO().getId(), row.getSpViewDTO().getShowFlg().isShow()));

        // GONE takes the badge out of the layout, and both branches set it because rows are
        // recycled.
        if (row.getSpViewDTO().getLockFlg().isLock()) {
            holder.spLock.setVisibility(View.VISIBLE);
        } else {
            holder.spLock.setVisibility(View.GONE);
        }

        // isNew is false when the DTO has no flag, so the badge is hidden.
        if (row.isNew()) {
            holder.spNew.setVisibility(View.VISIBLE);
        } else {
            holder.spNew.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Ids 1 to 7 map to their drawables and any other number gives 0, which clears the image; for
     * example "3" gives sp3 and "9" gives 0.
     */
    private int getSpResourceId(String id, boolean isShow) {
        int result = 0;
        switch (Integer.valueOf(id)) {
            case 1:
                result = R.drawable.sp1;
                break;
            case 2:
                result = R.drawable.sp2;
                break;
            case 3:
                result = R.drawable.sp3;
                break;
            case 4:
                result = R.drawable.sp4;
                break;
            case 5:
                result = R.drawable.sp5;
                break;
            case 6:
                result = R.drawable.sp6;
                break;
            case 7:
                result = R.drawable.sp7;
                break;
            default:
                break;
        }
        return result;
    }

    public void notifyDataSetChanged() {
        notifyDataChangedEvent();
    }

    /**
     * Caches a row's child views for reuse across getItem calls.
     */
    class ViewHolder {
        FrameLayout item;
        TextView itemStatus;
        ImageView itemImg;
        ImageView spLock;
        ImageView spNew;
    }
}
