/*
 * Backs the save grid with a map from save ID to item instead of ArrayAdapter's own list, so the
 * order is insertion order and removal is by ID. add, remove and clear only change the map and
 * never notify, so callers must call notifyDataSetChanged. Each cell's clickable layout is tagged
 * with its position and forwards clicks to the GridView, so the grid's item click listener
 * receives them.
 */
package jp.co.evvatec.hokutonobooth.select_synth.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.LinkedHashMap;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;

/**
 * セーブ一覧用カスタムアダプタ
 */
public class SaveListAdapter extends ArrayAdapter<SaveListItem> {

	private GridView _parent;
	/**
	 * Putting an existing ID replaces the item but keeps its first position.
	 */
	private LinkedHashMap<String, SaveListItem> _items = new LinkedHashMap<String, SaveListItem>();

	public SaveListAdapter(GridView parent) {
		// Resource 0 because getView inflates its own layout.
		super(parent.getContext(), 0);
		_parent = parent;
	}

	@Override
	public void add(SaveListItem item) {
		_items.put(item.getSaveId(), item);
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public void clear() {
		_items.clear();
	}

	@Override
	public SaveListItem getItem(int position) {
		// Copies the keys on each call; with keys 0, 5 and 7, position 1 returns the item for 5.
		return _items.get(_items.keySet().toArray(new String[0])[position]);
	}

	public void remove(String saveId) {
		_items.remove(saveId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//現在参照しているリストの一行分のデータ
		SaveListItem row = getItem(position);
		//現在利用しているセルのViewオブジェクト
		View rowView;
		//再利用するViewHolder
		ViewHolder holder;

		if (convertView == null) {
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.save_list_item, parent, false);
			holder = new ViewHolder();
			holder.saveItem = (LinearLayout)rowView.findViewById(R.id.save_item);
			holder.saveImg = (ImageView)rowView.findViewById(R.id.save_img);
			rowView.setTag(holder);
		} else {
			//Tagから行・画像View取得
			rowView = convertView;
			holder = (ViewHolder)rowView.getTag();
		}

		// The tag is null only on a freshly inflated cell, so the listener is attached once;
		// recycled cells keep it and just get the new position tag.
		if (holder.saveItem.getTag() == null) {
			holder.saveItem.setOnClickListener(rowClickListener);
		}
		holder.saveItem.setTag(position);

		File file = new File(Globals.getSynthThumbFilePath(_parent.getContext(), row.getSaveId()).getPath());
		if(file.exists()) {
			// Setting null first forces a reload, because ImageView skips reloading when it gets
			// an equal URI again.
			holder.saveImg.setImageURI(null);
			holder.saveImg.setImageURI(Globals.getSynthThumbFilePath(_parent.getContext(), row.getSaveId()));
		} else {
			// Placeholder used when no thumbnail file exists for the save.
			holder.saveImg.setImageResource(R.drawable.none);
		}
        return rowView;
    }

	/**
	 * リスト行クリック時のリスナ
	 * GridViewのonClickを行で実行するためのラップ指定
	 */
	private final View.OnClickListener rowClickListener =
		new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // The tag is the position set in getView; 0 is passed as the row id.
	            _parent.performItemClick(
	                    v,
	                    (Integer) v.getTag(),
	                    0);
	        }
	    };

	class ViewHolder {
		LinearLayout saveItem;
		ImageView saveImg;
	}
}
