package jp.co.evvatec.hokutonobooth.select_photo.facebook.async;

import android.content.Context;

import com.facebook.Session;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Facebook APIの結果を読み取るクラス
 */
public abstract class FacebookAPIResultReader
{
	/**
	 * データを取得する
	 * @param context コンテキスト
	 * @param url 接続先URL
	 * @param fql FQL
	 * @throws Exception 失敗発生の場合に送出
	 */
	public void getData(Context context, String url, String fql) throws Exception
	{
		HttpClient objHttp = new DefaultHttpClient();

		// Connect TimeOut
		HttpParams httpParams = objHttp.getParams();
		// Both the connect timeout and the socket read timeout are 60 * 1000 ms, one minute each.
		HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);

		StringBuilder paramGet = new StringBuilder();

		// Only the query text is URL-encoded, and url is put in front of it unchanged, so url must
		// already end with its parameter name, e.g. "...&query=".
		paramGet.append(URLEncoder.encode(fql, "UTF-8"));
		paramGet.append("&");
		paramGet.append("access_token=");
		// The token is appended after "&access_token=" without encoding. An active session must
		// exist here.
		paramGet.append(Session.getActiveSession().getAccessToken());

		InputStream objStream = null;
		InputStreamReader objReader = null;
		BufferedReader objBuf = null;

		try
		{
			HttpGet objGet = new HttpGet(String.format("%s%s", url, paramGet.toString()));
			HttpResponse objResponse = objHttp.execute(objGet);

			// Any status below 400 counts as success, including 3xx.
			if (objResponse.getStatusLine().getStatusCode() < 400)
			{
				objStream = objResponse.getEntity().getContent();

				objReader = new InputStreamReader(objStream);
				objBuf = new BufferedReader(objReader);

				StringBuilder objJson = new StringBuilder();

				String line = null;
				// readLine drops line breaks, so the lines are joined with no separator. JSON does
				// not depend on them.
				while ((line = objBuf.readLine()) != null)
				{
					objJson.append(line);
				}

				onFinish(objJson.toString());
			}
			else
			{
				throw new Exception(String.format("サーバーからエラーが返却された(%d)", objResponse.getStatusLine().getStatusCode()));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// The response stream is closed and the client shut down. Exceptions from the request
			// or from onFinish still go through this block and are then rethrown.
			if (objStream != null)
			{
				objStream.close();
			}
			objHttp.getConnectionManager().shutdown();
		}
	}

	/**
	 * Facebookに接続したのち
	 * @param jsonData JSONデータ
	 * @throws Exception 失敗発生の場合に送出
	 */
	public abstract void onFinish(String jsonData) throws Exception;
}
