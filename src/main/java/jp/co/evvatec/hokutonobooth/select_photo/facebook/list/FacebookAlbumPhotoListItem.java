/*
 * Plain holder for one photo's id, thumbnail URL and full URL; the photo adapter keys on the id,
 * and its cells show only the thumbnail.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.list;

public class FacebookAlbumPhotoListItem {
	private String _id;
	private String _thumbnailUrl;
	private String _url;
	
	
	public void setId(String value) {
		this._id = value;
	}

	public String getId() {
		return this._id;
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
