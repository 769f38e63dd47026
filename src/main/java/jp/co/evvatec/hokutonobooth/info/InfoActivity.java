/*
 * Hosts the info screens in a ViewPager, with a back button that closes the activity and a credits
 * button that toggles pages. It also runs an icon ad loader over four IconCell views. The loader
 * is created in onCreate, then started in onResume and stopped in onPause, so it loads only while
 * the activity is in the foreground.
 */
package jp.co.evvatec.hokutonobooth.info;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import jp.co.evvatec.hokutonobooth.R;
import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;

public class InfoActivity extends FragmentActivity {

    private IconLoader<Integer> _adLoader;

    private ViewPager _viewPager;

    private final View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InfoActivity.this.finish();
        }
    };

    private final View.OnClickListener onCreditsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int current = _viewPager.getCurrentItem();

            // Page 0 goes to page 1, and any other page returns to 0. Pressing it on page 1
            // therefore goes back to page 0.
            switch (current) {
                case 0:
                    _viewPager.setCurrentItem(1);
                    break;
                default:
                    _viewPager.setCurrentItem(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info);

        ImageView backButton = (ImageView)findViewById(R.id.btn_back);
        backButton.setOnClickListener(onBackClickListener);

        ImageView creditButton = (ImageView)findViewById(R.id.btn_credits);
        creditButton.setOnClickListener(onCreditsClickListener);

        _viewPager = (ViewPager)findViewById(R.id.pager);
        _viewPager.setAdapter(new InfoStatePagerAdapter(getSupportFragmentManager()));

        // Runs after setContentView because it looks up the ad cells in the inflated layout.
        // onResume relies on _adLoader being set here.
        initializeAd();
    }

    @Override
    protected void onPause() {
        // Balances the startLoading call in onResume.
        _adLoader.stopLoading();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        _adLoader.startLoading();
    }

    private void initializeAd() {
        _adLoader = new IconLoader<Integer>(getString(R.string.ad_asta_media_cd), this);

        ((IconCell)findViewById(R.id.myCell1)).addToIconLoader(_adLoader);
        ((IconCell)findViewById(R.id.myCell2)).addToIconLoader(_adLoader);
        ((IconCell)findViewById(R.id.myCell3)).addToIconLoader(_adLoader);
        ((IconCell)findViewById(R.id.myCell4)).addToIconLoader(_adLoader);

        // Set once all four cells are registered with the loader.
        _adLoader.setRefreshInterval(60);
    }
}
