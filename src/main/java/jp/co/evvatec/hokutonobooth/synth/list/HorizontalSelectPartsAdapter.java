/*
 * Supplies pages for HorizontalItemSelector from an insertion-ordered map of PartsItem keyed by
 * item DTO id. Callers add items and then call notifyDataSetChanged, which rebuilds every page and
 * re-applies the selector's centring margins. instantiateItem inflates one page per position and
 * sets its price, lock, marker and image from the item's DTO and flags. A tap on any item is
 * passed on to the pager as its own click.
 */
package jp.co.evvatec.hokutonobooth.synth.list;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;

import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;

/**
 * 横方向アイテムパーツ用アダプタークラス。
 * <br>PagerAdapterを継承します。
 *
 */
public class HorizontalSelectPartsAdapter extends PagerAdapter {

    /**
     * Keyed by item id, so adding an id that is already present replaces that item but keeps its
     * place in the order.
     */
    private LinkedHashMap<String, PartsItem> _items = new LinkedHashMap<String, PartsItem>();
    /**
     * Must be a HorizontalItemSelector, because notifyDataSetChanged casts it.
     */
    private ViewPager _parent;

    public HorizontalSelectPartsAdapter(ViewPager parent) {
        _parent = parent;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(_parent.getContext()).inflate(R.layout.head_parts_item, container, false);

        PartsItem item = getItemPosition(position);

        FrameLayout itemLayout = (FrameLayout) view.findViewById(R.id.item);
        itemLayout.setOnClickListener(onClickListener);

        FrameLayout itemPriceLayout = (FrameLayout) view.findViewById(R.id.item_price);
        ImageView itemLock = (ImageView) view.findViewById(R.id.item_lock);

        // The none head and face types show neither price nor lock.
        if (item.getItemViewDTO().getType().isNoneHead1()
                || item.getItemViewDTO().getType().isNoneFace1()
                || item.getItemViewDTO().getType().isNoneFace2()
                || item.getItemViewDTO().getType().isNoneFace3()
                || item.getItemViewDTO().getType().isNoneFace4()
                || item.getItemViewDTO().getType().isNoneFace5()) {
            itemPriceLayout.setVisibility(View.INVISIBLE);
            itemLock.setVisibility(View.INVISIBLE);

        } else {
            // A locked item shows its price and the lock icon; an unlocked one shows its price
            // only while not bought.
            if (item.getItemViewDTO().getLockFlg().isLock()) {
                itemPriceLayout.setVisibility(View.VISIBLE);
                TextView itemPrice = (TextView) view.findViewById(R.id.price);
                itemPrice.setText(String.valueOf(item.getItemViewDTO().getPt()));
                itemLock.setVisibility(View.VISIBLE);
            } else {
                TextView itemPrice = (TextView) view.findViewById(R.id.price);
                if (item.getItemViewDTO().getBuyFlg().isNotBuy()) {
                    itemPriceLayout.setVisibility(View.VISIBLE);
                    itemPrice.setText(String.valueOf(item.getItemViewDTO().getPt()));
                } else {
                    itemPriceLayout.setVisibility(View.INVISIBLE);
                    itemPrice.setText("");
                }
                itemLock.setVisibility(View.INVISIBLE);
            }
        }

        FrameLayout spItemMarker = (FrameLayout) view.findViewById(R.id.sp_item_marker);
        FrameLayout lockItemMarker = (FrameLayout) view.findViewById(R.id.lock_item_marker);

        // The lock marker wins: when both flags are set, only the lock marker shows.
        if (item.isLockSet()) {
            lockItemMarker.setVisibility(View.VISIBLE);
            spItemMarker.setVisibility(View.INVISIBLE);
        } else {
            lockItemMarker.setVisibility(View.INVISIBLE);

            if (item.isSpSet()) {
                spItemMarker.setVisibility(View.VISIBLE);
            } else {
                spItemMarker.setVisibility(View.INVISIBLE);
            }
        }

        ImageView itemImg = (ImageView) view.findViewById(R.id.item_img);
        // The first position always gets resource 0, which leaves it without an image whatever its
        // file name.
        if (position == 0) {
            itemImg.setImageResource(0);
        } else {
            itemImg.setImageResource(HokutoUtil.getDrawableResAtName(item.getItemViewDTO().getFileName()));
        }

        ((ViewPager) container).addView(view);
        return view;
    }

    public void add(PartsItem item) {
        _items.put(item.getItemViewDTO().getId(), item);
    }

    public int getCount() {
        return _items.size();
    }

    /**
     * Copies every key into an array on each call. A negative position gives null; a position at
     * or past the size throws ArrayIndexOutOfBoundsException.
     */
    public PartsItem getItemPosition(int position) {
        if (0 > position) {
            return null;
        }

        String[] keys = _items.keySet().toArray(new String[0]);
        return _items.get(keys[position]);
    }

    public PartsItem getItemById(String id) {
        return _items.get(id);
    }

    /**
     * Index of the id in insertion order, or -1 when absent; with keys a, b, c, the id c gives 2.
     */
    public int getItemIndex(String id) {
        int i = 0;
        for (String key : _items.keySet()) {
            if (key.equals(id)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on each change, so changed flags
     * are redrawn.
     */
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    /**
     * The margins are redone after the pager has been told of the change.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        ((HorizontalItemSelector) _parent).setPageMargin();
    }

    /**
     * One listener is shared by all pages; it reports the tap as a click on the pager, so the
     * pager's own listener handles it.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _parent.performClick();
        }
    };
}
