/*
 * Shows the credits page, built from two parts. An embedded WebView loads the credits address from
 * resources, and an image button opens another address in WebViewActivity. Each onCreateView
 * builds a fresh view and rewires both.
 */
package jp.co.evvatec.hokutonobooth.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.util.WebViewActivity;

public class CreditFragment extends Fragment {

    /**
     * Opens the page in WebViewActivity, passing the address under its TARGET_URL extra.
     */
    private final View.OnClickListener onHokutoBoothClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(CreditFragment.this.getActivity(), WebViewActivity.class);
            i.putExtra(WebViewActivity.TARGET_URL, getActivity().getResources().getString(R.string.url_hokuto_30th));
            startActivity(i);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the view is not attached here; the fragment manager adds
        // the returned view to its container.
        View view = inflater.inflate(R.layout.fragment_credit, null);

        ImageView hokutoBoothButton = (ImageView)view.findViewById(R.id.btn_hokuto_booth);
        hokutoBoothButton.setOnClickListener(onHokutoBoothClickListener);

        WebView myWebView = (WebView) view.findViewById(R.id.webView1);
        // A plain WebViewClient keeps links tapped inside the page loading in this WebView rather
        // than passing them to a browser app.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl(getActivity().getResources().getString(R.string.url_credit));
        return view;
    }
}
