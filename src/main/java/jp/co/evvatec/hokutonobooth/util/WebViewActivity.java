/*
 * Shows one web page without a title bar: the URL arrives as a String extra under TARGET_URL and
 * loads into the layout's WebView, and a plain WebViewClient keeps link taps inside that view. The
 * hardware back key steps back through the WebView's history first and falls through to the
 * default handling only when there is none; the on-screen back image finishes the activity at
 * once.
 */
package jp.co.evvatec.hokutonobooth.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import jp.co.evvatec.hokutonobooth.R;

/**
 * WebViewを表示するActivity
 *
 */
public class WebViewActivity extends Activity {

	/** 表示するURLを受け渡すIntentのキー */
	public static final String TARGET_URL = "targetURL";

	// ローカルWebView
	WebView		myWebView			= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        // タイトルバー消す
        requestWindowFeature(Window.FEATURE_NO_TITLE);

	    setContentView(R.layout.activity_webview);

	    // Intentの受け取り
	    Intent paramIntent = this.getIntent();

	    final String targetURL = paramIntent.getStringExtra(TARGET_URL);

	    myWebView = (WebView)findViewById(R.id.webView1);
	    // 1画面内でリンク先をロードする
	    myWebView.setWebViewClient(new WebViewClient());
	    // WebViewでコンテンツに応じたURLをロードする
	    myWebView.loadUrl(targetURL);

	    // javascriptを有効にする
	    myWebView.getSettings().setJavaScriptEnabled(true);
	    // ブラウザ上にスクロールバーを表示
	    myWebView.setVerticalScrollbarOverlay(true);
	    // 画面にズームコントローラを表示する。フリックで表示・非表示する。
	    myWebView.getSettings().setBuiltInZoomControls(true);
	    // Viewのサイズに合わせてWebの内容を拡大・縮小して表示するか否か	高負荷になる
	    myWebView.getSettings().setUseWideViewPort(true);
	    // 横幅いっぱいにコンテンツをズームするか否か	 高負荷になる
	    myWebView.getSettings().setLoadWithOverviewMode(true);

	    // 戻るボタンの設定
	    ImageView backButton = (ImageView)findViewById(R.id.btn_back);
	    backButton.setOnClickListener(onBackClickListener);
	}

	/**
	 * 戻るボタン押下時イベント
	 */
	private final View.OnClickListener onBackClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	// 元の画面に戻る
        	finish();
        }
    };


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only when BACK was consumed by going back a page; every other key, and BACK
		// with no history, goes to super.onKeyDown.
		boolean returnCode = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(myWebView.canGoBack()){
					myWebView.goBack();
					returnCode = true;
				}
			}
		}
		if(!returnCode){
			returnCode = super.onKeyDown(keyCode, event);
		}
		return returnCode;
	}

}
