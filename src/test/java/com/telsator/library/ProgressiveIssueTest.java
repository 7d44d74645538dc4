package com.telsator.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.telsator.MainActivity;
import com.telsator.TestApp;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.digimagsolution.R;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.reader.ReaderTest;
import com.telsator.reader.pages.DownloadPage;
import com.telsator.reader.pages.IssueNavigator;
import com.telsator.toolbar.ToolbarAction;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The progressive sample: readable while its last story still downloads. */
@RunWith(RobolectricTestRunner.class)
public class ProgressiveIssueTest {

	/**
	 * Holding this file keeps story 1 from finishing, while the rest of the issue can arrive.
	 */
	private static final String STORY_1 = "/issues/107/progressive/page2.png";
	private static final String FILES = "/issues/107/progressive/files.plist";
	private static final String MAGAZINE = "/issues/107/progressive/magazine.xml";

	/**
	 * Finds only fields declared on the object's own class; a field of a superclass gives
	 * NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Gets the progressive sample, opens it once readable and goes to the page of its second story. */
	private static IssueNavigator openOnStoryOne(MainActivity activity, ReaderContext ctx) throws Exception {
		LibraryTest.tap(activity, "Progressive Sample", R.id.downloadingBackground);
		// Waits for the download to exist before casting it; the cast requires issue 107 to
		// download progressively.
		TestApp.await(() -> ctx.getIssueDownloadManager().getDownload(LibraryTest.issue(ctx, 107)) != null
				&& ((ProgressiveIssueDownloadInterface) ctx.getIssueDownloadManager().getDownload(LibraryTest.issue(ctx, 107))).isIssueReadable());
		LibraryTest.tap(activity, "Progressive Sample", R.id.cover);
		TestApp.settle();
		IssueNavigator issue = (IssueNavigator) field(ReaderTest.presenter(activity), "issue");
		// Moves from article 0 to article 1, the one whose file is held.
		issue.nextArticle();
		TestApp.settle();
		return issue;
	}

	@Test
	public void opensBeforeLastStoryAndShowsItsProgressThenItsPage() throws Exception {
		TestApp.cds().hold(STORY_1);
		try {
			MainActivity activity = LibraryTest.library(107);
			ReaderContext ctx = TestApp.services(activity);
			IssueNavigator issue = openOnStoryOne(activity, ctx);
			assertNotEquals(DownloadState.INSTALLED, LibraryTest.issue(ctx, 107).getDownloadState());
			DownloadPage page = (DownloadPage) issue.getArticle(1).getPage(0);
			TextView percentage = (TextView) activity.findViewById(R.id.percentageText);
			assertEquals(View.VISIBLE, percentage.getVisibility());
			assertTrue(percentage.getText().toString().endsWith("%"));
			assertEquals(activity.getString(R.string.progressive_download_downloading),
					((TextView) activity.findViewById(R.id.statusText)).getText().toString());
			// Bitmaps stay off while the story is missing, and they are awaited again after the
			// release.
			assertTrue(!page.isBitmapsEnabled());
			// The flip viewer's row of the story shows its progress; reused for the ready cover, it no longer does.
			shadowOf(activity).clickMenuItem(ToolbarAction.FLIPVIEW.ordinal());
			Gallery thumbs = (Gallery) activity.findViewById(R.id.flipViewerImgGallery);
			// Row 1, built fresh, shows the overlay. Passing it back as convertView for row 0 must
			// hide the overlay again, since a reused row keeps its old visibility.
			View row = thumbs.getAdapter().getView(1, null, thumbs);
			View overlay = (View) row.findViewById(R.id.flipview_statusText).getParent();
			assertEquals(View.VISIBLE, overlay.getVisibility());
			thumbs.getAdapter().getView(0, row, thumbs);
			assertEquals(View.GONE, overlay.getVisibility());

			TestApp.cds().release(STORY_1);
			TestApp.await(() -> LibraryTest.installed(ctx, 107));
			TestApp.await(page::isBitmapsEnabled);
		} finally {
			TestApp.cds().release(STORY_1);
		}
	}

	/** A story whose thumb comes with it (not with the initial load) shows its progress while it downloads. */
	@Test
	public void storyWithoutThumbYetShowsItsProgress() throws Exception {
		TestApp.cds().hold(STORY_1);
		// The file is read relative to the working directory, so the test must run from the
		// project root.
		TestApp.cds().replace(MAGAZINE, new String(Files.readAllBytes(Paths.get("stubs/cds-data/issues/107/content/magazine.xml")),
				StandardCharsets.UTF_8).replace("thumb2", "thumb3").getBytes(StandardCharsets.UTF_8));
		try {
			MainActivity activity = LibraryTest.library(107);
			ReaderContext ctx = TestApp.services(activity);
			openOnStoryOne(activity, ctx);
			assertEquals(activity.getString(R.string.progressive_download_downloading),
					((TextView) activity.findViewById(R.id.statusText)).getText().toString());
			TestApp.cds().release(STORY_1);
			TestApp.await(() -> LibraryTest.installed(ctx, 107));
		} finally {
			TestApp.cds().release(STORY_1);
			// Both changes are undone so later tests get the served content back.
			TestApp.cds().replace(MAGAZINE, null);
		}
	}

	@Test
	public void lostConnectionShowsConnectionLostAndRetryBringsThePage() throws Exception {
		TestApp.cds().hold(STORY_1);
		try {
			MainActivity activity = LibraryTest.library(107);
			ReaderContext ctx = TestApp.services(activity);
			DownloadPage page = (DownloadPage) openOnStoryOne(activity, ctx).getArticle(1).getPage(0);
			TestApp.cds().drop(STORY_1);
			// Looked up only once present; the status text beside it carries the message.
			TestApp.await(() -> activity.findViewById(R.id.retryButton) != null);
			View retry = activity.findViewById(R.id.retryButton);
			assertEquals(activity.getString(R.string.progressive_download_connection_lost),
					((TextView) ((View) retry.getParent()).findViewById(R.id.statusText)).getText().toString());

			retry.performClick();
			TestApp.await(page::isBitmapsEnabled);
			TestApp.await(() -> LibraryTest.installed(ctx, 107));
		} finally {
			TestApp.cds().release(STORY_1);
		}
	}

	@Test
	public void filesPlistWithoutStoryZeroIsRefusedAsCorrupt() throws Exception {
		// A single entry, of story 1: with no story 0 the download has to stop with the
		// corrupt-plist message.
		TestApp.cds().replace(FILES, ("<?xml version=\"1.0\"?><plist version=\"1.0\"><array><dict><key>directory</key><string></string>"
				+ "<key>filename</key><string>page2.png</string><key>filesize</key><integer>68</integer><key>story</key>"
				+ "<integer>1</integer></dict></array></plist>").getBytes(StandardCharsets.UTF_8));
		try {
			MainActivity activity = LibraryTest.library(107);
			LibraryTest.tap(activity, "Progressive Sample", R.id.downloadingBackground);
			TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(activity.getString(R.string.error_progdl_corrupt_plist),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			TestApp.cds().replace(FILES, null);
		}
	}
}
