/*
 * Feeds a WheelView with PartsItem rows for vertical part selection, held in an insertion-ordered
 * map keyed by item DTO id. getItem reuses a recycled row through its ViewHolder and applies the
 * same price, lock and marker rules as the horizontal parts adapter. The first position shows no
 * image. Callers add items and then call notifyDataSetChanged, which fires the wheel adapter's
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
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * 縦方向アイテムパーツ用アダプタークラス。
 * <br>AbstractWheelAdapterを継承します。
 *
 */
public class VerticalSelectPartsAdapter extends AbstractWheelAdapter {

    private WheelView _parent;
    /**
     * Adding an id that is already present replaces the item in its original place.
     */
    private LinkedHashMap<String, PartsItem> _items;

    public VerticalSelectPartsAdapter(WheelView parent) {
        _items = new LinkedHashMap<String, PartsItem>();
        _parent = parent;
    }

    @Override
    public int getItemsCount() {
        return _items.size();
    }

    /**
     * Copies the keys on each call; a position outside 0 to size-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public PartsItem getSelectItem(int position) {
        String[] keys = _items.keySet().toArray(new String[0]);
        return _items.get(keys[position]);
    }

    public PartsItem getSelectItem(String itemId) {
        return _items.get(itemId);
    }

    /**
     * Index in insertion order, or -1 when the id is absent; with keys a, b, c, the id b gives 1.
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

    public void add(PartsItem value) {
        _items.put(value.getItemViewDTO().getId(), value);
    }

    @Override
    public View getItem(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;
        PartsItem row = getSelectItem(position);

        // Views are looked up only when a row is first inflated; a recycled row brings its holder
        // as its tag.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_parts_item, parent, false);
            holder = new ViewHolder();
            holder.item = (FrameLayout) view.findViewById(R.id.item);
            holder.itemImg = (ImageView) view.findViewById(R.id.item_img);
            holder.itemPriceLayout = (FrameLayout) view.findViewById(R.id.item_price);
            holder.itemPrice = (TextView) view.findViewById(R.id.price);
            holder.itemLock = (ImageView) view.findViewById(R.id.item_lock);
            holder.spItemMarker = (FrameLayout) view.findViewById(R.id.sp_item_marker);
            holder.lockItemMarker = (FrameLayout) view.findViewById(R.id.lock_item_marker);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Each branch sets every visibility again, because a recycled row still holds the state of
        // its previous item.
        if (row.getItemViewDTO().getType().isNoneHead1()
                || row.getItemViewDTO().getType().isNoneFace1()
                || row.getItemViewDTO().getType().isNoneFace2()
                || row.getItemViewDTO().getType().isNoneFace3()
                || row.getItemViewDTO().getType().isNoneFace4()
                || row.getItemViewDTO().getType().isNoneFace5()) {
            holder.itemLock.setVisibility(View.INVISIBLE);
            holder.itemPriceLayout.setVisibility(View.INVISIBLE);

        } else {
            // Locked: price and lock icon. Unlocked: price only while not bought, and the text is
            // cleared otherwise.
            if (row.getItemViewDTO().getLockFlg().isLock()) {
                holder.itemPriceLayout.setVisibility(View.VISIBLE);
                holder.itemPrice.setText(String.valueOf(row.getItemViewDTO().getPt()));
                holder.itemLock.setVisibility(View.VISIBLE);
            } else {
                if (row.getItemViewDTO().getBuyFlg().isNotBuy()) {
                    holder.itemPriceLayout.setVisibility(View.VISIBLE);
                    holder.itemPrice.setText(String.valueOf(row.getItemViewDTO().getPt()));
                } else {
                    holder.itemPriceLayout.setVisibility(View.INVISIBLE);
                    holder.itemPrice.setText("");
                }
                holder.itemLock.setVisibility(View.INVISIBLE);
            }
        }

        // The lock marker takes priority over the special marker.
        if (row.isLockSet()) {
            holder.lockItemMarker.setVisibility(View.VISIBLE);
            holder.spItemMarker.setVisibility(View.INVISIBLE);
        } else {
            holder.lockItemMarker.setVisibility(View.INVISIBLE);
            if (row.isSpSet()) {
                holder.spItemMarker.setVisibility(View.VISIBLE);
            } else {
                holder.spItemMarker.setVisibility(View.INVISIBLE);
            }
        }

        // Resource 0 clears any image a recycled row still shows, so the first position always
        // appears empty.
        if (position == 0) {
            holder.itemImg.setImageResource(0);
        } else {
            holder.itemImg.setImageResource(HokutoUtil.getDrawableResAtName(row.getItemViewDTO().getFileName()));
        }

        return view;
    }

    /**
     * Fires the wheel adapter's data-changed event so the wheel redraws from the current map.
     */
    public void notifyDataSetChanged() {
        notifyDataChangedEvent();
    }

    /**
     * Caches a row's child views so getItem can skip findViewById when a row is reused.
     */
    class ViewHolder {
        FrameLayout item;
        ImageView itemImg;
        FrameLayout itemPriceLayout;
        TextView itemPrice;
        ImageView itemLock;
        FrameLayout spItemMarker;
        FrameLayout lockItemMarker;
    }
}
