/*
 * Feeds a ListView with album rows kept in an insertion-ordered map keyed by item id, so adding an
 * id that is already present replaces that entry where it stands instead of appending a duplicate.
 * getCount and getItem read this map rather than the base adapter's own list. getView inflates or
 * reuses a row, binds its thumbnail and name, and tags the row layout with its position. A click
 * on that layout is forwarded to the ListView through performItemClick with that position, so the
 * list's item-click listeners fire.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;

import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.url_image_view.UrlImageView;

public class FacebookAlbumListAdapter extends ArrayAdapter<FacebookAlbumListItem> {
	private LinkedHashMap<String, FacebookAlbumListItem> _items = new LinkedHashMap<String, FacebookAlbumListItem>();
	private ListView _parent;
	private final View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The position comes from the tag set in getView; the id argument is always passed as
			// 0.
			_parent.performItemClick(view, (Integer) view.getTag(), 0);
		}
	};
	
	
	class ViewHolder {
		LinearLayout albumLayout;
		UrlImageView albumImg;
		TextView albumName;
	}

	
	public FacebookAlbumListAdapter(final ListView parent) {
		super(parent.getContext(), 0);
		_parent = parent;
	}

	@Override
	public void add(FacebookAlbumListItem item) {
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
	public FacebookAlbumListItem getItem(final int position) {
		// The key set is copied to an array on every call, so lookup is linear: with ids a, b, c,
		// position 1 resolves to b. A position outside 0..count-1 throws
		// ArrayIndexOutOfBoundsException.
		return(_items.get(_items.keySet().toArray(new String[0])[position]));
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final FacebookAlbumListItem row = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.album_list_item, parent, false);
			holder = new ViewHolder();
			holder.albumLayout = (LinearLayout)convertView.findViewById(R.id.album_layout);
			holder.albumImg	   = (UrlImageView)convertView.findViewById(R.id.album_img);
			holder.albumName   = (TextView)convertView.findViewById(R.id.album_name);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The tag is still null only before this layout's first bind, so the shared listener is
		// attached once per layout and kept on reuse.
		if (holder.albumLayout.getTag() == null) {
			holder.albumLayout.setOnClickListener(rowClickListener);
		}
		// Must be refreshed on every bind, because a recycled row now stands for a different
		// position.
		holder.albumLayout.setTag(position);
		holder.albumImg.setImageUrl(row.getThumbnailUrl());
		holder.albumName.setText(row.getName());
		return(convertView);
	}
}
