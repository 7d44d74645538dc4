package com.telsator.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsator.MainActivity;
import com.telsator.TestApp;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.digimagsolution.R;
import com.telsator.downloads.task.DownloadController;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.ReaderTest;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.toolbar.ToolbarTab;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Library tab as a new user meets it, against the CDS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Tests hold, replace or drop this path on the shared server to steer the download of issue
	 * 106.
	 */
	static final String ZIP = "/issues/106/issue.zip";

	/** Buys the free issues (as the store marks them) and shows the Library tab. */
	static MainActivity library(int... ids) throws Exception {
		MainActivity activity = TestApp.start();
		ReaderContext ctx = TestApp.services(activity);
		// Issue 101 being listed is taken as the sign that the catalog has loaded; the given ids
		// are marked purchased only after that.
		ctx.getIssueCollector().load(true);
		TestApp.await(() -> issue(ctx, 101) != null);
		List<Issue> bought = new ArrayList<Issue>();
		for (int id : ids) {
			bought.add(issue(ctx, id));
		}
		ctx.getIssueCollector().markPurchased(bought);
		TestApp.select(activity, ToolbarTab.LIBRARY);
		return activity;
	}

	static Issue issue(ReaderContext ctx, int id) {
		return ExternalResourceManager.findIssueById(id, ctx.getIssueCollector().getIssues());
	}

	/** Installed and its download registered (so no registration is left on its way when the test ends). */
	static boolean installed(ReaderContext ctx, int id) {
		return issue(ctx, id).getDownloadState() == DownloadState.INSTALLED && ctx.getIssueDatabase().getDownloadingIssueIds().isEmpty();
	}

	static GridView grid(MainActivity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		// Measured and laid out at 1080x1920 so the grid creates its child tiles; tile() searches
		// only those children.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		return grid;
	}

	/** The tile showing the issue of this name, or null. */
	static View tile(MainActivity activity, String name) {
		GridView grid = grid(activity);
		// Only children created by the layout are searched, so an issue past the laid-out area is
		// not found.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView release = (TextView) grid.getChildAt(i).findViewById(R.id.release);
			if (name.equals(release.getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	static void tap(MainActivity activity, String name, int viewId) {
		// Throws NullPointerException when no tile shows the name.
		tile(activity, name).findViewById(viewId).performClick();
	}

	@Test
	public void tilesShowCoversAndNamesAndTapPausesAndResumesDownload() throws Exception {
		// Released in finally because the server is shared by every test of the run.
		TestApp.cds().hold(ZIP);
		try {
			MainActivity activity = library(101, 106);
			ReaderContext ctx = TestApp.services(activity);
			TestApp.await(() -> tile(activity, "Free Sample") != null && FlipViewer.coverFile(ctx.getContext(), 106, "cover_").isFile());
			TestApp.await(() -> ((ImageView) tile(activity, "Second Free Sample").findViewById(R.id.cover)).getDrawable() != null);

			// First tap starts the download, the second pauses it and the third resumes it. The
			// release comes after the pause, so the held request ends in the halted state.
			tap(activity, "Second Free Sample", R.id.downloadingBackground);
			TestApp.await(() -> issue(ctx, 106).getDownloadState() == DownloadState.DOWNLOADING);
			tap(activity, "Second Free Sample", R.id.downloadingBackground);
			TestApp.cds().release(ZIP);
			TestApp.await(() -> issue(ctx, 106).getDownloadState() == DownloadState.DOWNLOAD_HALTED);
			tap(activity, "Second Free Sample", R.id.downloadingBackground);
			TestApp.await(() -> installed(ctx, 106));
		} finally {
			TestApp.cds().release(ZIP);
		}
	}

	/** A zip entry naming a place outside the issue folder stops the install, and nothing is written there. */
	@Test
	public void zipEntryLeavingTheIssueFolderStopsTheInstall() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// "../x" resolves to the parent of the issue folder.
			zip.putNextEntry(new ZipEntry("../x"));
			zip.write(1);
		}
		TestApp.cds().replace(ZIP, bytes.toByteArray());
		try {
			MainActivity activity = library(106);
			ReaderContext ctx = TestApp.services(activity);
			tap(activity, "Second Free Sample", R.id.downloadingBackground);
			// Either end state ends the wait, so an install that completes is reported by the
			// asserts below instead of by a timeout.
			TestApp.await(() -> issue(ctx, 106).getDownloadState() == DownloadState.INSTALL_HALTED
					|| issue(ctx, 106).getDownloadState() == DownloadState.INSTALLED);
			assertFalse(new File(FlipViewer.issueDirectory(ctx.getContext(), 106), "../x").exists());
			assertEquals(DownloadState.INSTALL_HALTED, issue(ctx, 106).getDownloadState());
		} finally {
			// Null takes the replacement away again for the tests that follow.
			TestApp.cds().replace(ZIP, null);
		}
	}

	@Test
	public void restartMidDownloadResumesIt() throws Exception {
		TestApp.cds().hold(ZIP);
		try {
			MainActivity first = library(106);
			ReaderContext old = TestApp.services(first);
			tap(first, "Second Free Sample", R.id.downloadingBackground);
			TestApp.await(() -> issue(old, 106).getDownloadState() == DownloadState.DOWNLOADING);
			// The app is closed mid-download: its download dies with it, leaving the state saved as it was.
			DownloadController download = (DownloadController) old.getIssueDownloadManager().getDownload(issue(old, 106));
			// Both the manager's record and the running controller are cancelled, as closing the
			// app would; the saved download state is left.
			old.getIssueDownloadManager().cancelDownload(issue(old, 106));
			download.cancel();
			// Released before the restart so the resumed download can complete.
			TestApp.cds().release(ZIP);
			TestApp.settle();
			// A new activity with a new context has to take up the saved state and finish the
			// install.
			ReaderContext ctx = TestApp.services(TestApp.start());
			TestApp.await(() -> installed(ctx, 106));
		} finally {
			TestApp.cds().release(ZIP);
		}
	}

	@Test
	public void installedTileOpensReaderAndDeleteRemovesOnlyThatIssue() throws Exception {
		MainActivity activity = library(101, 106);
		ReaderContext ctx = TestApp.services(activity);
		TestApp.await(() -> tile(activity, "Free Sample") != null && tile(activity, "Second Free Sample") != null);
		tap(activity, "Second Free Sample", R.id.downloadingBackground);
		TestApp.await(() -> installed(ctx, 106));
		tap(activity, "Second Free Sample", R.id.cover);
		TestApp.settle();
		com.telsator.ReaderPresenter reader = ReaderTest.presenter(activity);
		assertEquals(0, reader.getCurrentArticle());
		assertEquals(0, reader.getCurrentPage());
		assertTrue(((ToolbarBase) activity.getToolBarInterface()).hasTab(ToolbarTab.READER));

		TestApp.select(activity, ToolbarTab.LIBRARY);
		File folder = new File(FlipViewer.issueDirectory(ctx.getContext(), 106));
		assertTrue(tile(activity, "Second Free Sample").findViewById(R.id.cover).performLongClick());
		// Item 0 of the long-press dialog is taken to be delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Only this issue's folder and tile go; the other tile and the loss of the Reader tab are
		// checked next.
		TestApp.await(() -> !folder.exists() && tile(activity, "Second Free Sample") == null);
		assertNotNull(tile(activity, "Free Sample"));
		assertFalse(((ToolbarBase) activity.getToolBarInterface()).hasTab(ToolbarTab.READER));
	}

	@Test
	public void longPressDuringDownloadOffersNoDelete() throws Exception {
		TestApp.cds().hold(ZIP);
		try {
			MainActivity activity = library(106);
			ReaderContext ctx = TestApp.services(activity);
			tap(activity, "Second Free Sample", R.id.downloadingBackground);
			TestApp.await(() -> issue(ctx, 106).getDownloadState() == DownloadState.DOWNLOADING);
			tile(activity, "Second Free Sample").findViewById(R.id.cover).performLongClick();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// The connection is lost: the download halts and leaves the active downloads; a tap resumes it.
			TestApp.cds().drop(ZIP);
			TestApp.await(() -> issue(ctx, 106).getDownloadState() == DownloadState.DOWNLOAD_HALTED);
			assertFalse(ctx.getIssueDownloadManager().getActiveIssues().contains(issue(ctx, 106)));
			tap(activity, "Second Free Sample", R.id.downloadingBackground);
			TestApp.await(() -> installed(ctx, 106));
		} finally {
			TestApp.cds().release(ZIP);
		}
	}

	@Test
	public void pickedFilterValueLeavesOnlyMatchingIssues() throws Exception {
		MainActivity activity = library(101, 106);
		TestApp.await(() -> tile(activity, "Free Sample") != null && tile(activity, "Second Free Sample") != null);
		// Tile count with no filter, compared again once Sport is unchecked.
		int all = grid(activity).getChildCount();
		// The user opens the library filter spinner and checks "Sport" in its drop-down list.
		android.widget.Spinner filter = (android.widget.Spinner) activity.findViewById(R.id.library_filter);
		filter.performClick();
		// Spinner keeps its drop-down in the private field mPopup. The list is read from it by
		// reflection.
		java.lang.reflect.Field popup = android.widget.Spinner.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		android.widget.ListView list = ((android.widget.ListPopupWindow) popup.get(filter)).getListView();
		pick(list, 600, 0, "Sport");
		assertEquals(1, grid(activity).getChildCount());
		assertNotNull(tile(activity, "Second Free Sample"));

		// Scrolled past "All issues": unchecking Sport checks "All issues" again, then News is picked alone.
		int row = list.getChildAt(0).getHeight() + list.getDividerHeight();
		pick(list, row * 2, row, "Sport");
		assertEquals(1, list.getFirstVisiblePosition());
		assertEquals(all, grid(activity).getChildCount());
		pick(list, row * 2, 0, "News");
		assertEquals(1, grid(activity).getChildCount());
		assertNotNull(tile(activity, "Free Sample"));
	}

	/** Lays the drop-down list out this high, scrolls it by so many pixels and taps the text of the row showing the value. */
	private static void pick(android.widget.ListView list, int height, int scroll, String value) throws Exception {
		list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 600, height);
		// Scrolled before the search, so only rows on screen after the scroll can be tapped.
		list.scrollListBy(scroll);
		// Every row showing the value is clicked, not only the first.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.textview1);
			if (value.equals(text.getText().toString())) {
				text.performClick();
			}
		}
		// Lets the grid take up the changed filter before the caller counts tiles.
		TestApp.settle();
	}

	@Test
	public void connectivityReturningSendsPendingRegistrations() throws Exception {
		MainActivity activity = library();
		ReaderContext ctx = TestApp.services(activity);
		// A download finished while the server could not be reached: its registration waits.
		int registered = TestApp.cds().getRegistrationCount(106);
		ctx.getIssueDatabase().incrementDownloadCount(106);
		// An earlier test of this run may have ended while its registration was on its way (a static flag).
		java.lang.reflect.Field running = com.telsator.issuedownload.IssueDownloadRegistrar.class.getDeclaredField("registering");
		running.setAccessible(true);
		// Cleared so the outcome does not rest on how an earlier test left the flag.
		running.set(null, false);
		activity.sendBroadcast(new android.content.Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Counted from the value read at the start, because the server keeps its counts across the
		// tests of the run.
		TestApp.await(() -> TestApp.cds().getRegistrationCount(106) == registered + 1 && ctx.getIssueDatabase().getDownloadingIssueIds().isEmpty());
	}
}
