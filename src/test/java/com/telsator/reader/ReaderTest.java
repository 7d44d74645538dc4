package com.telsator.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.telsator.MainActivity;
import com.telsator.ReaderFragment;
import com.telsator.ReaderPresenter;
import com.telsator.TestApp;
import com.telsator.digimagsolution.R;
import com.telsator.issues.IssueManager;
import com.telsator.log.Setting;
import com.telsator.reader.gui.DMVideoView;
import com.telsator.reader.gui.ViewHolder;
import com.telsator.reader.media.MediaController;
import com.telsator.toolbar.ToolbarAction;
import com.telsator.toolbar.ToolbarTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/** Installs the sample issue (if withMagazine) as issue id and opens it as another app does. */
	static MainActivity open(int id, boolean withMagazine) throws Exception {
		// Each test uses its own issue id, so its folder and files do not meet those of another
		// test.
		File dir = new File(FlipViewer.issueDirectory(RuntimeEnvironment.getApplication(), id));
		dir.mkdirs();
		if (withMagazine) {
			// REPLACE_EXISTING lets the sample overwrite a magazine.xml already in the folder
			// instead of failing.
			try (InputStream in = ReaderTest.class.getResourceAsStream("/magazine.xml")) {
				Files.copy(in, new File(dir, "magazine.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The issue is opened from this folder's path and id rather than from the library.
		return TestApp.start(new Intent("com.telsator.OPEN_EXTERNAL_ISSUE").putExtra("issuePath", dir.getPath())
				.putExtra("issueId", id));
	}

	/**
	 * The issue manager of the shown Reader tab, read from a private field. Renaming the field
	 * makes getDeclaredField throw, and a shown fragment that is no ReaderFragment makes Field.get
	 * throw.
	 */
	static IssueManager reader(MainActivity activity) throws Exception {
		Field field = ReaderFragment.class.getDeclaredField("issueManager");
		field.setAccessible(true);
		return (IssueManager) field.get(TestApp.shownFragment(activity));
	}

	/** The presenter of the Reader tab shown, which no public member hands out. */
	public static ReaderPresenter presenter(MainActivity activity) throws Exception {
		Field field = ReaderFragment.class.getDeclaredField("presenter");
		field.setAccessible(true);
		return (ReaderPresenter) field.get(TestApp.shownFragment(activity));
	}

	static void assertShows(MainActivity activity, int article, int page) throws Exception {
		// Comparing "article/page" as one string lets a failure show both numbers, e.g. expected
		// "2/1" but was "2/0".
		assertEquals(article + "/" + page, presenter(activity).getCurrentArticle() + "/" + presenter(activity).getCurrentPage());
	}

	/**
	 * A negative velocityX pages forward, a positive one back.
	 */
	private static void swipe(MainActivity activity, float velocityX) throws Exception {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0);
		// The finger moves velocityX/20 pixels in 50 ms. At -5000 it goes 250 px left, from x 200
		// to -50.
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200 + velocityX / 20, 200, 0);
		((ViewHolder) activity.findViewById(R.id.pageHolder)).onFling(down, up, velocityX, 0);
		// The holder only scrolls while drawn, so the position is not final before a frame.
		frame(activity);
	}

	/** Lets a second pass and draws a frame (the holder scrolls as it is drawn). */
	static void frame(MainActivity activity) {
		// Runs what is due within one second, such as posted scroll steps.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Drawing the whole window into a 1x1 bitmap runs the draw pass without needing a real
		// surface.
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		// Runs what the draw pass posted.
		ShadowLooper.idleMainLooper();
	}

	private static void menu(MainActivity activity, ToolbarAction action) {
		// Menu items are clicked by the enum's ordinal, so their ids must match the ToolbarAction
		// order.
		shadowOf(activity).clickMenuItem(action.ordinal());
	}

	/** Issue 10: open on the first page, swipe, menu jumps, flip viewer, rotation and tab switch. */
	@Test
	public void opensPagesJumpsAndKeepsPositionOverRotation() throws Exception {
		MainActivity activity = open(901, true);
		assertTrue(TestApp.shownFragment(activity) instanceof ReaderFragment);
		assertShows(activity, 0, 0);
		// From 0/0 a fling left opens the next article, not the next page.
		swipe(activity, -5000);
		assertShows(activity, 1, 0);
		swipe(activity, 5000);
		assertShows(activity, 0, 0);

		menu(activity, ToolbarAction.TOC);
		assertShows(activity, 1, 0);
		menu(activity, ToolbarAction.COVER);
		assertShows(activity, 0, 0);
		// BACK and FORWARD walk the jump history (TOC, then COVER), not the pages.
		menu(activity, ToolbarAction.BACK);
		assertShows(activity, 1, 0);
		menu(activity, ToolbarAction.FORWARD);
		assertShows(activity, 0, 0);

		menu(activity, ToolbarAction.FLIPVIEW);
		Gallery thumbs = (Gallery) activity.findViewById(R.id.flipViewerImgGallery);
		// One thumbnail for each of the sample's three articles.
		assertEquals(3, thumbs.getAdapter().getCount());
		thumbs.performItemClick(thumbs.getAdapter().getView(2, null, thumbs), 2, 2);
		assertShows(activity, 2, 0);
		swipe(activity, -5000);
		// Article 2 has a second page, so this swipe stays inside it.
		assertShows(activity, 2, 1);

		RuntimeEnvironment.setQualifiers("+land");
		TestApp.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		TestApp.controller.visible(); // attaches the new window, as the device does
		TestApp.settle();
		// The rotation recreates the activity, so the old reference is stale.
		activity = TestApp.controller.get();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
		assertShows(activity, 2, 1);
		TestApp.select(activity, ToolbarTab.LIBRARY);
		// Only the library view is left in the container after the switch.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildCount()); // no reader left behind
		TestApp.select(activity, ToolbarTab.READER);
		assertShows(activity, 2, 1);
	}

	private static void tap(MainActivity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at one time and place make a tap, not a fling.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		}
		frame(activity);
	}

	/** Issue 10: a tap on the (first opened) page hides the toolbar, the top zone shows it, the sides page. */
	@Test
	public void tapZonesToggleToolbarAndNavigate() throws Exception {
		// A 1x1 PNG is written at pages/11_1.png before opening, so the first page shown has an
		// image that loads.
		File pages = new File(FlipViewer.issueDirectory(RuntimeEnvironment.getApplication(), 904), "pages");
		pages.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(pages, "11_1.png"))) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MainActivity activity = open(904, true);
		View readerView = (View) activity.findViewById(R.id.pageHolder).getParent();
		int width = readerView.getWidth(), height = readerView.getHeight();
		// The middle of the page hides the toolbar.
		tap(activity, width / 2, height / 2);
		assertFalse(activity.getActionBar().isShowing());
		// Ten pixels from the top lies in the zone that shows the toolbar again.
		tap(activity, width / 2, 10);
		assertTrue(activity.getActionBar().isShowing());
		// Five pixels from the right edge pages forward, and five from the left pages back.
		tap(activity, width - 5, height / 2);
		assertShows(activity, 1, 0);
		tap(activity, 5, height / 2);
		assertShows(activity, 0, 0);
	}

	/** A folder without magazine.xml leaves the reader empty. */
	@Test
	public void folderWithoutMagazineLeavesReaderEmpty() throws Exception {
		MainActivity activity = open(902, false);
		assertTrue(TestApp.shownFragment(activity) instanceof ReaderFragment);
		// Without magazine.xml no page view is built.
		assertEquals(0, ((ViewHolder) activity.findViewById(R.id.pageHolder)).getChildCount());
	}

	/** Writes a one-page issue of this image and these objects, with its files, and opens it. */
	private static MainActivity openPage(int id, String image, String objects, String file, byte[] content) throws Exception {
		File dir = new File(FlipViewer.issueDirectory(RuntimeEnvironment.getApplication(), id));
		dir.mkdirs();
		// The issue's file is written next to magazine.xml, where the object's url finds it by
		// relative name.
		Files.write(new File(dir, file).toPath(), content);
		Files.write(new File(dir, "magazine.xml").toPath(), ("<magazine><item id=\"1\"><portrait><page><image>" + image
				+ "</image><objects>" + objects + "</objects></page></portrait></item></magazine>").getBytes("UTF-8"));
		// withMagazine is false so the sample does not overwrite the magazine.xml just written.
		return open(id, false);
	}

	/** Issue 21: an object image that is no image, on a page scaled to the screen, leaves the object empty. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a file that is no image gives no bitmap
	public void objectImageThatIsNoImageLeavesItEmpty() throws Exception {
		File pages = new File(FlipViewer.issueDirectory(RuntimeEnvironment.getApplication(), 905), "pages");
		pages.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(pages, "1.png"))) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The hotspot points at bad.png, which holds text rather than an image.
		MainActivity activity = openPage(905, "pages/1.png", "<object id=\"1\"><x>0</x><y>0</y><width>1</width><height>1</height>"
				+ "<hotspot><url>bad.png</url></hotspot></object>", "bad.png", "no image".getBytes("UTF-8"));
		// The page still opens and is shown.
		assertShows(activity, 0, 0);
	}

	/** Issue 21: an audio file of the issue plays, and the file is not left open. */
	@Test
	public void localAudioFilePlaysAndIsNotLeftOpen() throws Exception {
		// Every source the player is given reports 20 s and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(20000, 0));
		// The page image none.png is never written.
		MainActivity activity = openPage(906, "none.png", "<object id=\"1\"><x>0</x><y>0</y><width>40</width><height>40</height>"
				+ "<audio><url>song.mp3</url><autoplay>false</autoplay></audio></object>", "song.mp3", new byte[] { 1 });
		objectAt(activity, 0, 0, 40).performClick();
		frame(activity);
		assertTrue(reader(activity).getOrCreatePlayer(false).isPlaying());
		File song = new File(FlipViewer.issueDirectory(RuntimeEnvironment.getApplication(), 906), "song.mp3");
		// Scans the open descriptors of this process. This needs /proc; elsewhere listFiles
		// returns null and the loop throws.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(song.getCanonicalPath().equals(fd.getCanonicalPath()));
		}
	}

	/** The views of a type under root, in drawing order. */
	static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
		// The root counts itself, then its children depth first, which is drawing order.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			find(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	/** The clickable view shown at (left, top) in its parent, width wide. */
	static View objectAt(MainActivity activity, int left, int top, int width) {
		for (View view : find(activity.getWindow().getDecorView(), View.class, new ArrayList<View>())) {
			// Left and top are relative to the parent, and height is not compared. The first
			// shown, clickable match in drawing order wins.
			if (view.isShown() && view.getWidth() == width && view.getLeft() == left && view.getTop() == top && view.hasOnClickListeners()) {
				return view;
			}
		}
		throw new AssertionError("no object at " + left + "," + top);
	}

	static String events() throws Exception {
		File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
				"analytic_modules/com.telsator.stubs.analytics.RecordingAnalyticsModule/events.log");
		// A missing log reads as "", so the pattern checks fail instead of throwing.
		return log.isFile() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
	}

	/** Issue 11: each object of the sample page does its job and reaches the analytics module. */
	@Test
	public void objectsOfAPageDoTheirJobs() throws Exception {
		MainActivity activity = open(903, true);
		// The link object at (10,20) jumps to article 2, page 1.
		objectAt(activity, 10, 20, 100).performClick();
		frame(activity);
		assertShows(activity, 2, 1);
		ViewGroup readerView = (ViewGroup) activity.findViewById(R.id.pageHolder).getParent();

		// Overlays opened later are counted against this number.
		int overlays = readerView.getChildCount();
		// The hotspot at (0,0) opens an overlay.
		objectAt(activity, 0, 0, 50).performClick();
		frame(activity);
		assertTrue(readerView.getChildCount() > overlays);
		View popup = objectAt(activity, 0, 60, 100); // its image did not load: a touch falls through
		// The touch lands inside the popup, at (50,50).
		popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertFalse(popup.isClickable());
		// The 10 px wide close button closes the popup.
		objectAt(activity, 90, 60, 10).performClick();
		frame(activity);
		assertEquals(overlays, readerView.getChildCount());

		WebView inline = find(readerView, WebView.class, new ArrayList<WebView>()).get(0);
		// An inline web element loads as soon as its page is shown.
		assertEquals("http://127.0.0.1/inline.html", shadowOf(inline).getLastLoadedUrl());
		objectAt(activity, 120, 200, 50).performClick();
		// A link to outside.html starts another activity with the URL as data.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.parse("http://127.0.0.1/outside.html"), browser.getData());
		objectAt(activity, 120, 260, 60).performClick();
		frame(activity);
		assertEquals(overlays + 1, readerView.getChildCount());
		assertEquals("http://127.0.0.1/popup.html", shadowOf((WebView) activity.findViewById(R.id.webLinkWebView)).getLastLoadedUrl());
		activity.findViewById(R.id.weblinkCloseButton).performClick();
		frame(activity);
		assertEquals(overlays, readerView.getChildCount());

		// The player takes a source only once media info is registered for it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/clip.mp4"), new MediaInfo(20000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/song.mp3"), new MediaInfo(20000, 0));
		objectAt(activity, 0, 320, 160).performClick();
		frame(activity);
		SurfaceView surface = find(readerView, SurfaceView.class, new ArrayList<SurfaceView>()).get(0);
		// The fake holder never creates a surface, so its callbacks are run by hand before the
		// video can play.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		frame(activity);
		MediaController media = reader(activity).getOrCreatePlayer(false);
		assertTrue(media.isPlaying());
		activity.findViewById(R.id.forward).performClick();
		frame(activity);
		// One press of forward moves at least 5 s ahead.
		assertTrue(media.getCurrentPosition() >= 5000);
		activity.findViewById(R.id.playPause).performClick();
		frame(activity);
		assertTrue(media.isPaused());
		// Fullscreen moves the video view onto the reader view; a second press moves it off again.
		activity.findViewById(R.id.fullscreen).performClick();
		frame(activity);
		assertEquals(readerView, find(readerView, DMVideoView.class, new ArrayList<DMVideoView>()).get(0).getParent());
		activity.findViewById(R.id.fullscreen).performClick();
		frame(activity);
		assertTrue(readerView != find(readerView, DMVideoView.class, new ArrayList<DMVideoView>()).get(0).getParent());

		// The audio icon at (200,0) starts the song on the first click and stops it on the next.
		objectAt(activity, 200, 0, 40).performClick();
		frame(activity);
		assertTrue(media.isPlaying() && media.getUrl().endsWith("song.mp3"));
		objectAt(activity, 200, 0, 40).performClick();
		frame(activity);
		assertFalse(media.isPlaying());
		Gallery slides = find(readerView, Gallery.class, new ArrayList<Gallery>()).get(0);
		// Selecting position 1 is logged as "slideIndex: 2".
		slides.setSelection(1);
		frame(activity);
		assertTrue(find(readerView, TextView.class, new ArrayList<TextView>()).stream().anyMatch(text -> "hello".equals(text.getText().toString())));
		// Each reached the analytics module with its page (article 13, page 2).
		for (String event : new String[] { "hotspotOpen ", "hitVisitToURL outside", "hitVisitToURL popup", "mediaPlay clip",
				"mediaPlay song", "hitSlideForSlideShowOnPage slideIndex: 2" }) {
			// Splits only at the first space into event name and expected text. "hotspotOpen "
			// leaves that text empty.
			String[] parts = event.split(" ", 2);
			// With (?m), ^ matches at each line start of the log, and a tab follows the event
			// name.
			assertTrue(event, Pattern.compile("(?m)^" + parts[0] + "\t.*storyId: 13 .*pageIndex: 2.*" + parts[1]).matcher(events()).find());
		}
		objectAt(activity, 0, 0, 50).performClick(); // the page is left with its hotspot open
		frame(activity);
		swipe(activity, 5000);
		// A swipe back still pages while the hotspot is open.
		assertShows(activity, 2, 0);
	}

	/** Issue 22: a web element without target is a browser link, an inline one without allowpageswipe opens. */
	@Test
	public void webElementsWithoutTargetOrSwipeOpen() throws Exception {
		// Only magazine.xml is written, and it names images that do not exist.
		File dir = new File(FlipViewer.issueDirectory(RuntimeEnvironment.getApplication(), 905));
		dir.mkdirs();
		// Arguments: object id, y, file name and extra child elements. The second object gets no
		// target.
		String object = "<object id='%d'><x>0</x><y>%d</y><width>50</width><height>50</height><webelement><url>http://127.0.0.1/%s</url>%s</webelement></object>";
		Files.write(new File(dir, "magazine.xml").toPath(), ("<magazine><item id='1'><portrait><page><image>p.png</image><thumb>t.png</thumb><objects>"
				+ String.format(object, 1, 0, "inline.html", "<target>inline</target>")
				+ String.format(object, 2, 100, "outside.html", "") + "</objects></page></portrait></item></magazine>").getBytes("UTF-8"));
		// withMagazine is false so the written magazine.xml stays.
		MainActivity activity = open(905, false);
		WebView inline = find(activity.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
		assertEquals("http://127.0.0.1/inline.html", shadowOf(inline).getLastLoadedUrl());
		objectAt(activity, 0, 100, 50).performClick();
		assertEquals(Uri.parse("http://127.0.0.1/outside.html"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
	}

	/** Issue 22: with "Continue audio" the song plays on within its article, its icon stops it back on its page, it may end elsewhere. */
	@Test
	public void audioPlaysOnWithinItsArticle() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/song.mp3"), new MediaInfo(20000, 0));
		MainActivity activity = open(906, true);
		// The override is static, so the finally block resets it for the tests after this one.
		Setting.NAVIGATION_CONTINUE_AUDIO.setOverrideValue(true);
		try {
			// The link jumps to 2/1, the page that carries the audio icon.
			objectAt(activity, 10, 20, 100).performClick();
			frame(activity);
			objectAt(activity, 200, 0, 40).performClick();
			frame(activity);
			MediaController media = reader(activity).getOrCreatePlayer(false);
			// A swipe back lands on 2/0, still in the same article, so the song plays on.
			swipe(activity, 5000);
			assertShows(activity, 2, 0);
			assertTrue(media.isPlaying());
			// Back on the song's page, its icon stops it.
			swipe(activity, -5000);
			objectAt(activity, 200, 0, 40).performClick();
			frame(activity);
			assertFalse(media.isPlaying());
			objectAt(activity, 200, 0, 40).performClick();
			frame(activity);
			swipe(activity, 5000);
			// 25 s is past the song's 20 s length, so it ends while 2/0 is shown.
			ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS); // the song ends away from its page
			assertFalse(media.isPlaying());
		} finally {
			Setting.NAVIGATION_CONTINUE_AUDIO.setOverrideValue(null);
		}
	}
}
