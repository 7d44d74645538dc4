package com.telsator.digimagkiosk;

import android.app.Activity;

import com.telsator.StorePresenter;
import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.downloads.IssueCallback;
import com.telsator.issuecallbacks.DownloadController;
import com.telsator.issuecallbacks.LibraryHost;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.issues.IssueManager;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.repositories.AppComponents;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.toolbar.ToolbarTab;

import java.util.Collection;

/**
 * Handles the download and/or open issue by id intent of the activity: the issue ("issueId") is opened when it is
 * installed, otherwise it is bought as the store buys it, which starts its download. With a "subscriptionEmail" this
 * is done as that subscriber. Works from its constructor; waits for the issue list when the issue is not known yet.
 */
public final class DMArgumentHandler implements IssueCallback {

	/** Keeps the handler that waits for the issue list: the issue collector holds its listeners weakly. */
	private static DMArgumentHandler waiting = null;

	private final Activity activity;
	private final ReaderContext reader;
	private final int issueId;

	public DMArgumentHandler(AppComponents repository, Activity activity) {
		this.activity = activity;
		// The activity must implement DownloadController, and later LibraryHost and a ToolbarBase
		// toolbar, or the casts throw ClassCastException.
		this.reader = (ReaderContext) ((DownloadController) activity).getReaderContext();
		// Defaults to -1 when the intent carries no issueId.
		this.issueId = activity.getIntent().getIntExtra("issueId", -1);
		String email = activity.getIntent().getStringExtra("subscriptionEmail");
		if (email != null) {
			// Set before the issue is handled, so opening or buying is done as that subscriber.
			reader.getSubscriptionManager().setEmail(email);
		}
		IssueCollector issues = reader.getIssueCollector();
		if (!handle(issues.getIssues())) {
			waiting = this;
			// The listener is added before load starts, so the reply cannot arrive unheard.
			issues.addListener(this);
			issues.load(true);
		}
	}

	/** Opens or buys the issue; false when the issue is not in the list. */
	private boolean handle(Collection<Issue> issues) {
		Issue issue = ExternalResourceManager.findIssueById(issueId, issues);
		if (issue == null) {
			return false;
		}
		if (issue.getDownloadState() == Issue.DownloadState.INSTALLED) {
			((LibraryHost) activity).openIssue(FlipViewer.issueDirectory(activity, issueId), null);
		} else if (issue.getType() == 0) {
			// A paid issue is bought in the store.
			((ToolbarBase) ((DownloadController) activity).getToolBarInterface()).selectTab(ToolbarTab.STORE);
		} else if (IssueManager.checkAppVersion(activity, issue)) {
			// Buys it as the store buys a free issue, which starts its download; no store page is shown for billing.
			StorePresenter store = new StorePresenter((DownloadController) activity, reader,
					(ToolbarBase) ((DownloadController) activity).getToolBarInterface());
			store.purchaseIssue(issue, issues);
			store.destroy();
		}
		// True whenever the issue was found, even when the version check fails and nothing is
		// done.
		return true;
	}

	private void stopWaiting() {
		// Runs on success and on both failures, so the handler hears only one reply and the static
		// reference is released.
		reader.getIssueCollector().removeListener(this);
		waiting = null;
	}

	@Override
	public void onIssuesReceived(Collection<Issue> results) {
		stopWaiting();
		// If the issue is still missing, nothing more is tried.
		handle(results);
	}

	@Override
	public void onIssuesFailed(RPCException e) {
		stopWaiting();
	}

	@Override
	public void onSubscriptionIssuesFailed(RPCException e) {
		stopWaiting();
	}

	/**
	 * Changes are ignored; only the first reply to the load counts.
	 */
	@Override
	public void onIssuesChanged(Collection<Issue> results) {
	}
}
