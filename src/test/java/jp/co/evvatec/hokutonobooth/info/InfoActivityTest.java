/*
 * Drives the info screen as the launcher opens it. It checks the two pager pages and that the
 * credits button toggles between them. It checks that each link button opens WebViewActivity, or a
 * VIEW intent for the Twitter link, with the matching URL resource. It also checks that the
 * suggest button lists the share targets and enables only installed apps. Started activities are
 * read from Robolectric's queue one at a time, so every click is followed by exactly one
 * getNextStartedActivity.
 */
package jp.co.evvatec.hokutonobooth.info;

import static jp.co.evvatec.hokutonobooth.info.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.util.WebViewActivity;

/** The info screen as the launcher's info button opens it. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	private InfoActivity activity;
	private ViewPager pager;

	@Before
	public void setUp() {
		TestSupport.resetDatabase();
		activity = Robolectric.buildActivity(InfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)).setup().get();
		// Runs posted main-thread work so both pager pages have built their views before the tests
		// read them.
		shadowOf(Looper.getMainLooper()).idle();
		pager = (ViewPager) activity.findViewById(R.id.pager);
	}

	private Fragment page(int position) {
		// Asks the pager's adapter for the page at a position. The tests use the returned
		// fragment's getView() at once, so they rely on getting the fragment whose view the pager
		// already built.
		return (Fragment) pager.getAdapter().instantiateItem(pager, position);
	}

	@Test
	public void infoPageShowsAndCreditsButtonSwitchesPages() {
		assertEquals(0, pager.getCurrentItem());
		assertTrue(page(0) instanceof InfoFragment);
		assertTrue(page(0).getView().findViewById(R.id.btn_faq).isShown());
		assertTrue(page(1) instanceof CreditFragment);

		View credits = activity.findViewById(R.id.btn_credits);
		// One button toggles the pages: from page 0 to 1, then back to 0.
		credits.performClick();
		assertEquals(1, pager.getCurrentItem());
		credits.performClick();
		assertEquals(0, pager.getCurrentItem());

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksOpenTheirPages() {
		View info = page(0).getView();
		// Each pair is a button id and the string resource of the URL that the button must load
		// inside the app.
		int[][] links = {
				{ R.id.btn_faq, R.string.url_faq },
				{ R.id.btn_revue, R.string.url_revue },
				{ R.id.btn_agreement, R.string.url_aggrement },
				{ R.id.btn_privacy_policy, R.string.url_privacy_policy },
				{ R.id.btn_hokuto_booth, R.string.url_hokuto_30th } };
		for (int[] link : links) {
			info.findViewById(link[0]).performClick();
			assertOpensWebView(activity.getString(link[1]));
		}

		// This link leaves the app through a plain ACTION_VIEW of its URL instead of going through
		// WebViewActivity.
		info.findViewById(R.id.btn_twitter).performClick();
		Intent twitter = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.url_twitter)), twitter.getData());

		View credit = page(1).getView();
		WebView creditWeb = (WebView) credit.findViewById(R.id.webView1);
		// The credit page loads its URL into its own WebView when it is built, with no click
		// needed.
		assertEquals(activity.getString(R.string.url_credit), shadowOf(creditWeb).getLastLoadedUrl());
		credit.findViewById(R.id.btn_hokuto_booth).performClick();
		assertOpensWebView(activity.getString(R.string.url_hokuto_30th));
	}

	private void assertOpensWebView(String url) {
		// Takes the next started intent from the queue, checks its target class and its
		// "targetURL" extra, then starts WebViewActivity with that intent. This shows the page
		// really loads the URL and that its back button finishes it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("targetURL"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		web.findViewById(R.id.btn_back).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void suggestListsInstalledAppsAndPostsTheLinkByLine() throws Exception {
		// Only the mail and LINE apps are installed, so the Facebook row must be listed but
		// disabled.
		install(MAIL);
		install(LINE);
		page(0).getView().findViewById(R.id.btn_suggest).performClick();

		ListView list = shownList();
		assertEquals(activity.getString(R.string.dlg_title_link_share),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertRows(list, new int[] { R.string.share_item_mail, R.string.share_item_line, R.string.share_item_facebook },
				true, true, false);

		tap(list, 1);
		Intent line = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, line.getAction());
		assertEquals("line://msg/text/" + activity.getString(R.string.share_link_message) + "\n"
				+ activity.getString(R.string.link_line), line.getDataString());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
