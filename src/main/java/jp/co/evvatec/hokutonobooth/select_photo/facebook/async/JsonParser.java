/*
 * Turns the JSON array text returned by the FQL queries into the list item types used by the async
 * tasks. The two list methods parse every array element and key the resulting items by id in a
 * LinkedHashMap, keeping array order. toFacebookAlbumImage reads only the first element. Missing
 * fields become empty strings through optString.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.async;

import java.util.LinkedHashMap;

import jp.co.evvatec.hokutonobooth.select_photo.facebook.list.FacebookAlbumListItem;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.list.FacebookAlbumPhotoListItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONから各リストアイテムを生成するクラス
 */
public class JsonParser
{
	public static LinkedHashMap<String, FacebookAlbumListItem> toFacebookAlbumList(String jsonData)
		throws Exception
	{
		LinkedHashMap<String, FacebookAlbumListItem> results = new LinkedHashMap<String, FacebookAlbumListItem>();

		JSONArray dataArrays = new JSONArray(jsonData);
		// For a repeated id, the later element replaces the earlier value, but the key keeps its
		// first position in the map.
		for (int i = 0; i < dataArrays.length(); i++)
		{
			// Each element must be a JSON object; any other element fails this cast with a
			// ClassCastException, which reaches the caller's catch block.
			JSONObject data = (JSONObject)dataArrays.opt(i);
			FacebookAlbumListItem row = toFacebookAlbumListItem(data);
			results.put(row.getId(), row);
		}

		return results;
	}

	public static LinkedHashMap<String, FacebookAlbumPhotoListItem> toFacebookAlbumPhotoList(String jsonData)
		throws Exception
	{
		LinkedHashMap<String, FacebookAlbumPhotoListItem> results = new LinkedHashMap<String, FacebookAlbumPhotoListItem>();

		JSONArray dataArrays = new JSONArray(jsonData);
		for (int i = 0; i < dataArrays.length(); i++)
		{
			// Photo rows are keyed by pid, so each distinct photo appears once.
			JSONObject data = (JSONObject)dataArrays.opt(i);
			FacebookAlbumPhotoListItem row = toFacebookAlbumPhotoListItem(data);
			results.put(row.getId(), row);
		}

		return results;
	}

	public static FacebookAlbumListItem toFacebookAlbumImage(String jsonData)
		throws Exception
	{
		JSONArray dataArrays = new JSONArray(jsonData);
		// Only element 0 is read; the album photo query asks for at most one row, the album's
		// newest photo.
		JSONObject data = (JSONObject)dataArrays.opt(0);

		return toFacebookAlbumListItem(data);
	}

	/**
	 * Serves both the album query (aid, name) and the photo query (aid, src, src_big); fields
	 * absent from a row become "". For example, {"aid":"7","src":"s","src_big":"b"} gives id 7, an
	 * empty name, thumbnail s and url b.
	 */
	private static FacebookAlbumListItem toFacebookAlbumListItem(JSONObject data)
	{
		FacebookAlbumListItem result = new FacebookAlbumListItem();

		result.setId(data.optString("aid"));
		result.setName(data.optString("name"));
		result.setThumbnailUrl(data.optString("src"));
		result.setUrl(data.optString("src_big"));

		return result;
	}

	private static FacebookAlbumPhotoListItem toFacebookAlbumPhotoListItem(JSONObject data)
	{
		FacebookAlbumPhotoListItem result = new FacebookAlbumPhotoListItem();

		result.setId(data.optString("pid"));
		result.setThumbnailUrl(data.optString("src"));
		result.setUrl(data.optString("src_big"));

		return result;
	}
}
