/*
 * Feeds a GridView with photo thumbnails kept in an insertion-ordered map keyed by photo id, so
 * re-adding an id replaces that entry where it stands instead of appending. Count and item lookup
 * come from the map, not the base adapter's list. Each cell reuses its view holder, binds only the
 * thumbnail, and tags its layout with the cell position. A click on the layout calls
 * performItemClick on the grid with that position, which is how the grid's item-click listeners
 * learn of taps.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.url_image_view.UrlImageView;

public class FacebookAlbumPhotoListAdapter extends ArrayAdapter<FacebookAlbumPhotoListItem> {
	private LinkedHashMap<String, FacebookAlbumPhotoListItem> _items = new LinkedHashMap<String, FacebookAlbumPhotoListItem>();
	private GridView _parent;
	private final View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			_parent.performItemClick(view, (Integer) view.getTag(), 0);
		}
	};
	
	
	class ViewHolder {
		LinearLayout photoLayout;
		UrlImageView photoImg;
	}

	
	public FacebookAlbumPhotoListAdapter(final GridView parent) {
		super(parent.getContext(), 0);
		_parent = parent;
	}

	@Override
	public void add(FacebookAlbumPhotoListItem item) {
		_items.put(item.getId(), item);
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
	public FacebookAlbumPhotoListItem getItem(final int position) {
		// Position indexes the key order: for ids p1, p2, position 0 gives p1. Out-of-range
		// positions throw ArrayIndexOutOfBoundsException.
		return(_items.get(_items.keySet().toArray(new String[0])[position]));
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final FacebookAlbumPhotoListItem row = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.album_photo_list_item, parent, false);
			holder = new ViewHolder();
			holder.photoLayout = (LinearLayout)convertView.findViewById(R.id.photo_layout);
			holder.photoImg	   = (UrlImageView)convertView.findViewById(R.id.photo_img);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The tag is null only before the first bind, so the listener is attached once per layout.
		if (holder.photoLayout.getTag() == null) {
			holder.photoLayout.setOnClickListener(rowClickListener);
		}
		// Set on every bind because a recycled cell now stands for a different position.
		holder.photoLayout.setTag(position);
		holder.photoImg.setImageUrl(row.getThumbnailUrl());
		return(convertView);
	}
}
