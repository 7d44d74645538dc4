/*
 * Forwards analytics hits for download, subscriber, library, store and free-preview events to the
 * analytics manager taken from the shared AppComponents, and picks a toolbar implementation by
 * platform level. Each track method passes its parameter object straight through. Only the
 * download-issue hit is stamped with the purchase id held on the tracker, so setPurchaseId must
 * run before trackDownloadIssue for that hit to carry it. The tracker keeps no other state between
 * calls.
 */
package com.telsator.events;

import android.app.Activity;

import com.telsator.apis.analytics.parameters.HitDownloadIssueParameters;
import com.telsator.apis.analytics.parameters.HitDownloadReadyForReadingParameters;
import com.telsator.apis.analytics.parameters.HitExistingSubscriberParameters;
import com.telsator.apis.analytics.parameters.HitPauseDownloadParameters;
import com.telsator.apis.analytics.parameters.HitResumeDownloadParameters;
import com.telsator.apis.analytics.parameters.HitVisitFreePreviewPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToLibraryParameters;
import com.telsator.apis.analytics.parameters.HitVisitToStoreLandingPageParameters;
import com.telsator.repositories.AppComponents;
import com.telsator.toolbar.ActionBarToolbar;
import com.telsator.toolbar.FroyoToolbar;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.util.SdkVersion;

public final class AnalyticsTracker {

    /**
     * Supplies the analytics manager for every track call; only the one-argument constructor sets
     * it.
     */
    private AppComponents repository;

    /**
     * Holds the last value given to setPurchaseId, which is written into each download-issue hit;
     * it stays null until set.
     */
    private String purchaseId;

    public AnalyticsTracker() {
    }

    public AnalyticsTracker(AppComponents appComponents) {
        this.repository = appComponents;
    }

    /**
     * On Honeycomb or later the activity's action bar backs the toolbar; older platforms get the
     * FroyoToolbar variant instead.
     */
    public static ToolbarBase createToolbar(final Activity activity, final AppComponents appComponents) {
        if (SdkVersion.getHoneycombOrLater()) {
            return new ActionBarToolbar(activity.getActionBar(), appComponents, activity);
        }
        return new FroyoToolbar(appComponents, activity);
    }

    public final void trackDownloadIssue(final HitDownloadIssueParameters analyticsDownloadIssueInfo) {
        // The caller's parameter object is changed in place before firing, so any purchase id it
        // already carried is replaced, with null if none was set.
        analyticsDownloadIssueInfo.setPurchaseId(purchaseId);
        repository.getAnalyticsManager().fireHitDownloadIssue(analyticsDownloadIssueInfo);
    }

    public final void trackDownloadReadyForReading(HitDownloadReadyForReadingParameters analyticsDownloadReadyInfo) {
        repository.getAnalyticsManager().fireHitDownloadReadyForReading(analyticsDownloadReadyInfo);
    }

    public final void trackExistingSubscriber(HitExistingSubscriberParameters analyticsExistingSubInfo) {
        repository.getAnalyticsManager().fireHitExistingSubscriber(analyticsExistingSubInfo);
    }

    public final void trackPauseDownload(HitPauseDownloadParameters analyticsPauseDownloadInfo) {
        repository.getAnalyticsManager().fireHitPauseDownload(analyticsPauseDownloadInfo);
    }

    public final void trackResumeDownload(HitResumeDownloadParameters analyticsResumeDownloadInfo) {
        repository.getAnalyticsManager().fireHitResumeDownload(analyticsResumeDownloadInfo);
    }

    public final void trackVisitFreePreviewPage(HitVisitFreePreviewPageParameters analyticsVisitFreePageInfo) {
        repository.getAnalyticsManager().fireHitVisitFreePreviewPage(analyticsVisitFreePageInfo);
    }

    public final void trackVisitToLibrary(HitVisitToLibraryParameters analyticsVisitToLibraryInfo) {
        repository.getAnalyticsManager().fireHitVisitToLibrary(analyticsVisitToLibraryInfo);
    }

    public final void trackVisitToStoreLandingPage(HitVisitToStoreLandingPageParameters analyticsVisitToStoreInfo) {
        repository.getAnalyticsManager().fireHitVisitToStoreLandingPage(analyticsVisitToStoreInfo);
    }

    public final void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }
}
