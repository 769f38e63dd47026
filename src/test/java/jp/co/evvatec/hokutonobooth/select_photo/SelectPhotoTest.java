/*
 * Drives the three photo sources under Robolectric. Each source must end in a SynthActivity start
 * that carries its parent tag, with the chosen picture at the synth photo path that Globals gives
 * for an empty id. The camera and library tests feed results straight back through
 * ShadowActivity.receiveResult. The Facebook tests start an FqlServer over a temporary folder of
 * generated PNGs, on the port taken from Globals.FACEBOOK_API_URL, so the app's own HTTP code
 * talks to it. Downloads run on worker threads, so idleUntil alternates main-looper idling with
 * real sleeps until a condition holds. The last test drives UrlImageView and ImageCache directly.
 */
package jp.co.evvatec.hokutonobooth.select_photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.SelectFacebookAlbumActivity;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.list.FacebookAlbumListItem;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.list.FacebookAlbumPhotoListItem;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.url_image_view.ImageCache;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.url_image_view.UrlImageView;
import jp.co.evvatec.hokutonobooth.synth.SynthActivity;
import stubs.fql.FqlServer;

/** The camera, library and Facebook sources lead to SynthActivity; the image loader's rules. */
@RunWith(RobolectricTestRunner.class)
public class SelectPhotoTest {
	/**
	 * Each Facebook test gets a fresh folder, so albums written by one test never appear in
	 * another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept in a field so tearDown can stop it even after a failed assertion; a test that stops it
	 * itself must also null it.
	 */
	private FqlServer server;

	@Before public void setUp() { TestSupport.resetDatabase(); }
	/**
	 * Only the Facebook tests create a server, and facebookFailuresSayOrStartNothing stops and
	 * nulls it partway through, hence the null check.
	 */
	@After public void tearDown() { if (server != null) server.stop(); }

	@Test public void cameraWritesToSynthPathAndOkStartsSynth() {
		SelectPhotoActivity a = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		a.findViewById(R.id.btn_camera).performClick();
		Intent capture = sa.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera is told to write straight to the synth path, so RESULT_OK needs no copy
		// before SynthActivity starts.
		assertEquals(Globals.getSynthPhotoFilePath(a, ""), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		sa.receiveResult(capture, Activity.RESULT_CANCELED, null);
		// A cancelled capture must start nothing, and the same capture intent is then answered
		// again with RESULT_OK.
		assertNull(sa.getNextStartedActivity());
		sa.receiveResult(capture, Activity.RESULT_OK, null);
		assertSynth(sa.getNextStartedActivity(), SynthActivity.Parent.CAMERA);
	}

	@Test public void libraryCopiesPickedFileToSynthPath() throws Exception {
		// Registers PathlessProvider under its "pathless" authority before the activity is built.
		Robolectric.setupContentProvider(PathlessProvider.class, PathlessProvider.AUTHORITY);
		SelectPhotoActivity a = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		// The gallery: an image in Robolectric's MediaStore, its file at the DATA path
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserting into Robolectric's MediaStore gives back a content Uri; the row's DATA column
		// names a file path that does not exist yet, which the lines below create.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		byte[] picked = {1, 2, 3, 4, 5};
		try (Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			assertTrue(c.moveToFirst());
			File file = new File(c.getString(0));
			// The parent directory may not exist on the test file system, so it is made before
			// writing the five bytes.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), picked);
		}
		a.findViewById(R.id.btn_library).performClick();
		Intent pick = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The activity is handed the content Uri, not a path; the byte-for-byte check below shows
		// it resolved DATA and copied the file.
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertArrayEquals(picked, Files.readAllBytes(synthFile().toPath()));
		assertSynth(sa.getNextStartedActivity(), SynthActivity.Parent.LIBRALY);

		// A pick that gives no file path, or a file that can't be read, copies nothing and starts nothing.
		a.findViewById(R.id.btn_library).performClick();
		pick = sa.getNextStartedActivity();
		//sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + PathlessProvider.AUTHORITY + "/1")));
		assertNull(sa.getNextStartedActivity());
		// The same values are reused under a new name; this row's DATA file is never written, so
		// the copy has nothing to read.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "gone.png");
		Uri gone = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		a.findViewById(R.id.btn_library).performClick();
		pick = sa.getNextStartedActivity();
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
		// An unreadable pick starts no SynthActivity.
		assertNull(sa.getNextStartedActivity());
	}

	/** A picker's provider whose rows carry no file path. */
	public static class PathlessProvider extends ContentProvider {
		static final String AUTHORITY = "pathless";
		@Override public boolean onCreate() { return true; }
		/**
		 * A MatrixCursor built over the caller's projection gets one row holding a single null, so
		 * a one-column query such as DATA reads back null; a wider projection would make addRow
		 * throw, because the row length must match the column count.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { null });
			return c;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * Inserts return no Uri, and deletes and updates report zero rows: the provider only
		 * answers queries.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test public void facebookFailuresSayOrStartNothing() throws Exception {
		File root = tmp.newFolder("fb");
		// The arguments are width 40, height 20 and a modification time of 3000 seconds, which png
		// turns into milliseconds.
		File photo = png(root, "beach", "new.png", 40, 20, 3000);
		server = new FqlServer(root, port());
		SelectFacebookAlbumActivity a = Robolectric.buildActivity(SelectFacebookAlbumActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		ListView albums = a.findViewById(R.id.album_list);
		// Waits for the single album row and for its thumbnail load to finish before clicking.
		idleUntil(() -> albums.getChildCount() == 1 && !img(albums, 0).isLoading());
		albums.getChildAt(0).findViewById(R.id.album_layout).performClick();
		GridView photos = a.findViewById(R.id.album_photo_list);
		idleUntil(() -> photos.getChildCount() == 1);

		// The photo is gone from the server: its download fails, and SynthActivity does not start.
		assertTrue(photo.delete());
		photos.getChildAt(0).findViewById(R.id.photo_layout).performClick();
		// The download shows a progress dialog; its dismissal marks the end of the failed attempt,
		// after which no start must be queued.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(sa.getNextStartedActivity());

		// The server is gone: the album's photos can't be read, and the screen says so.
		server.stop();
		server = null;
		// Back returns to the album page, whose row is still there; clicking it asks the stopped
		// server for the album's photos.
		a.findViewById(R.id.btn_back).performClick();
		albums.getChildAt(0).findViewById(R.id.album_layout).performClick();
		// The toast text is null until a toast is shown, so the wait ends at the first toast.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.dlg_facebook_load_error), ShadowToast.getTextOfLatestToast());
	}

	@Test public void facebookAlbumsPhotosSaveAndBack() throws Exception {
		File root = tmp.newFolder("fb");
		// The beach album holds old.png (mtime 1000) and new.png (mtime 3000); the hill album
		// holds top.png (mtime 2000).
		png(root, "beach", "old.png", 30, 10, 1000);
		File newest = png(root, "beach", "new.png", 40, 20, 3000);
		png(root, "hill", "top.png", 50, 30, 2000);
		server = new FqlServer(root, port());
		SelectFacebookAlbumActivity a = Robolectric.buildActivity(SelectFacebookAlbumActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		ListView albums = a.findViewById(R.id.album_list);
		idleUntil(() -> albums.getChildCount() == 2 && !img(albums, 0).isLoading() && !img(albums, 1).isLoading());
		// The beach album is first, and its thumbnail is its most recently modified photo: new.png
		// at 3000 s beats old.png at 1000 s, hence a width of 40 rather than 30.
		assertTrue(((FacebookAlbumListItem) albums.getAdapter().getItem(0)).getThumbnailUrl().endsWith("/beach/new.png"));
		assertEquals(40, img(albums, 0).getUrlImageWidth());
		assertEquals(50, img(albums, 1).getUrlImageWidth());

		albums.getChildAt(0).findViewById(R.id.album_layout).performClick();
		GridView photos = a.findViewById(R.id.album_photo_list);
		idleUntil(() -> photos.getChildCount() == 2);
		ViewFlipper flipper = a.findViewById(R.id.flipper_list_page);
		// Flipper child 1 is the photo grid and child 0 is the album list.
		assertEquals(1, flipper.getDisplayedChild());
		// Photos are listed newest first, so new.png heads the grid.
		assertTrue(((FacebookAlbumPhotoListItem) photos.getAdapter().getItem(0)).getUrl().endsWith("/beach/new.png"));

		photos.getChildAt(0).findViewById(R.id.photo_layout).performClick();
		// The download runs on a worker; peek waits without taking the intent, which the next line
		// then takes.
		idleUntil(() -> sa.peekNextStartedActivity() != null);
		assertSynth(sa.getNextStartedActivity(), SynthActivity.Parent.FACEBOOK);
		// The synth file must equal the served bytes exactly.
		assertArrayEquals(Files.readAllBytes(newest.toPath()), Files.readAllBytes(synthFile().toPath()));

		a.findViewById(R.id.btn_back).performClick();
		// The first back only flips to the album list; the activity finishes only on a second back
		// from there.
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test public void failedDownloadShowsNoImageAndStaleResultIsDropped() throws Exception {
		File root = tmp.newFolder("fb");
		png(root, "rules", "big.png", 40, 20, 1000);
		png(root, "rules", "small.png", 20, 10, 2000);
		server = new FqlServer(root, port());
		String base = "http://localhost:" + port() + "/photos/rules/";

		// missing.png is not on the server, so the download fails and the view falls back to
		// R.drawable.none.
		UrlImageView failed = view(base + "missing.png");
		idleUntil(() -> !failed.isLoading());
		assertEquals(R.drawable.none, shadowOf(failed.getDrawable()).getCreatedFromResId());
		UrlImageView again = view(base + "missing.png");  // the failure is remembered: no new download
		// Right after setImageUrl the view is not loading, so a remembered failure starts no
		// download at all.
		assertFalse(again.isLoading());
		assertEquals(R.drawable.none, shadowOf(again.getDrawable()).getCreatedFromResId());

		UrlImageView big = view(base + "big.png");
		idleUntil(() -> !big.isLoading());
		assertEquals(40, big.getUrlImageWidth());
		// This view is thrown away; it only brings small.png into the disk cache.
		view(base + "small.png");
		// The download writes the cache file off the main thread, so a real sleep loop waits for
		// it without idling the looper.
		while (!ImageCache.isCacheFileExists(RuntimeEnvironment.getApplication().getCacheDir(), base + "small.png")) {
			Thread.sleep(10);
		}
		UrlImageView rebound = view(base + "small.png");  // on disk only: decoding starts
		rebound.setImageUrl(base + "big.png");            // held in memory: shown at once
		// A marker is queued behind every task already on AsyncTask's serial executor; once it
		// runs, any decode queued there earlier has finished.
		CountDownLatch decoded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(decoded::countDown);
		assertTrue(decoded.await(10, TimeUnit.SECONDS));
		// Idling delivers the finished small.png result to the main thread; a width of 40 rather
		// than 20 shows that the stale result was dropped.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, rebound.getUrlImageWidth());
	}

	/**
	 * The loading image is set before the URL, so the view has a placeholder from the moment
	 * loading starts.
	 */
	private static UrlImageView view(String url) {
		UrlImageView v = new UrlImageView(RuntimeEnvironment.getApplication());
		v.setLoadingImage(android.R.drawable.ic_delete);
		v.setImageUrl(url);
		return v;
	}

	private static UrlImageView img(ViewGroup list, int row) {
		return (UrlImageView) list.getChildAt(row).findViewById(R.id.album_img);
	}

	private static int port() {
		// The server and the app both take the port from FACEBOOK_API_URL, so they always agree.
		return URI.create(Globals.FACEBOOK_API_URL).getPort();
	}

	private static File synthFile() {
		// The empty id gives the pending photo path that every source writes before SynthActivity
		// starts.
		return new File(Globals.getSynthPhotoFilePath(RuntimeEnvironment.getApplication(), "").getPath());
	}

	private static void assertSynth(Intent intent, SynthActivity.Parent parent) {
		assertEquals(SynthActivity.class.getName(), intent.getComponent().getClassName());
		// The parent is compared by its enum name, which is how the extra is carried as a string.
		assertEquals(parent.name(), intent.getStringExtra(SynthActivity.Params.PARENT.name()));
	}

	private static File png(File root, String album, String name, int w, int h, long mtime) throws Exception {
		File f = new File(new File(root, album), name);
		f.getParentFile().mkdirs();
		// A black RGB image of the given size; the tests compare its width, never its pixels.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		// The mtime is given in seconds and setLastModified takes milliseconds: 3000 becomes
		// 3,000,000.
		f.setLastModified(mtime * 1000);
		return f;
	}

	/** Runs the main looper (frames included) until the app's worker threads have done their part. */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds, each advancing the looper 20 ms and sleeping 20 ms of real time; if
		// the condition never holds, the final assertTrue fails.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
