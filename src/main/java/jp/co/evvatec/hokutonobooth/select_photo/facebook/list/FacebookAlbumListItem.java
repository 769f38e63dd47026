/*
 * Plain holder for one album's id, display name, thumbnail URL and full URL; the album adapter
 * keys its map on the id, so it must be set before add.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.list;

public class FacebookAlbumListItem {
	private String _id;
	private String _name;
	private String _thumbnailUrl;
	private String _url;
	
	
	public void setId(String value) {
		this._id = value;
	}

	public String getId() {
		return this._id;
	}

	public void setName(String value) {
		this._name = value;
	}

	public String getName() {
		return this._name;
	}

	public void setThumbnailUrl(String value) {
		this._thumbnailUrl = value;
	}

	public String getThumbnailUrl() {
		return this._thumbnailUrl;
	}

	public void setUrl(String value) {
		this._url = value;
	}

	public String getUrl() {
		return this._url;
	}
}
