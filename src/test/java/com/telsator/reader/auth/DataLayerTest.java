package com.telsator.reader.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.telsator.TestApp;
import com.telsator.communication.rpc.GetDownloadInfoResponse;
import com.telsator.communication.rpc.RPCCallback;
import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.database.IssueDatabase;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.FlipViewer;
import com.telsator.resources.ExternalResourceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data layer as joined by ReaderContext, against the CDS stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static ReaderContext readerContext() throws Exception {
        return TestApp.services(TestApp.start());
    }

    private static Issue loadIssues(ReaderContext ctx) throws InterruptedException {
        ctx.getSettings();
        ctx.getIssueCollector().load(true);
        // Issue 103 showing up is taken as the end of the load. Issue 101 is returned for the
        // tests to use.
        TestApp.await(() -> ExternalResourceManager.findIssueById(103, ctx.getIssueCollector().getIssues()) != null);
        return ExternalResourceManager.findIssueById(101, ctx.getIssueCollector().getIssues());
    }

    @Test
    public void loadFetchesTheServersIssuesIntoTheDatabase() throws Exception {
        ReaderContext ctx = readerContext();
        loadIssues(ctx);
        // The issues are persisted before their count is compared with the database's.
        ctx.getIssueCollector().persistIssues();
        assertEquals(ctx.getIssueCollector().getIssues().size(), ctx.getIssueDatabase().loadIssues().size());
        // The toolbar items from the settings include the Library tab.
        assertTrue(SettingsPageView.getStringList(Setting.NAVIGATION_TOOLBARITEMS).contains("Library"));
    }

    @Test
    public void freeIssueDownloadEndsInstalledAndRegistered() throws Exception {
        ReaderContext ctx = readerContext();
        Issue issue = loadIssues(ctx);
        ctx.getIssueDownloadManager().startDownload(issue);
        ctx.getIssueDownloadManager().queueDownload(issue);
        // Waits until the issue is registered exactly once and no download is left in the
        // database.
        TestApp.await(() -> TestApp.cds().getRegistrationCount(101) == 1 && ctx.getIssueDatabase().getDownloadingIssueIds().isEmpty());
        assertEquals(DownloadState.INSTALLED, issue.getDownloadState());
        assertTrue(new File(FlipViewer.issueDirectory(ctx.getContext(), 101), "magazine.xml").isFile());
        // A finished download is dropped from the manager.
        assertNull(ctx.getIssueDownloadManager().getDownload(issue));
    }

    @Test
    public void unknownIssueIdComesBackAsRpcError() throws Exception {
        // An array lets the anonymous callback hand the error out.
        final Exception[] error = new Exception[1];
        // 99999 is an issue id the server does not know.
        readerContext().getCdsConnector().requestDownload(99999, true, new RPCCallback<GetDownloadInfoResponse>() {
            @Override
            public void onSuccess(GetDownloadInfoResponse response) {
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
            }
        });
        TestApp.await(() -> error[0] != null);
        assertEquals(4040, ((RPCException) error[0]).getCode());
    }

    @Test
    public void startRestoresHaltedStatesAndDropsUnpurchasedIssuesMissingFromReply() throws Exception {
        IssueDatabase db = readerContext().getIssueDatabase();
        Issue downloading = new Issue();
        downloading.setId(106);
        downloading.setPurchaseState(Issue.PurchaseState.PURCHASED);
        downloading.setDownloadState(DownloadState.DOWNLOADING);
        // A purchased issue saved as DOWNLOADING counts as a halted download on the next start.
        db.saveIssue(downloading);
        Issue gone = new Issue();
        gone.setId(555);
        // Saved without a purchase state set.
        db.saveIssue(gone);
        // A second start reads what the first one saved.
        ReaderContext ctx = readerContext();
        Issue restored = ExternalResourceManager.findIssueById(106, ctx.getIssueCollector().getIssues());
        // The start restarts the halted download (IssueManager.restartHaltedDownload).
        TestApp.await(() -> restored.getDownloadState() == DownloadState.INSTALLED && ctx.getIssueDatabase().getDownloadingIssueIds().isEmpty());
        // Only once the server's list is loaded is issue 555, missing from it, dropped.
        loadIssues(ctx);
        assertNull(ExternalResourceManager.findIssueById(555, ctx.getIssueCollector().getIssues()));
    }
}
