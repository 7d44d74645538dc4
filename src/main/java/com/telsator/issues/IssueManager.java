package com.telsator.issues;

import android.app.Activity;
import android.content.Context;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.digimagsolution.R;
import com.telsator.events.DigitalMagazineDispatcher;
import com.telsator.events.FlagDispatcher;
import com.telsator.events.ReaderAnalytics;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.SettingsPageView;
import com.telsator.publisher.settings.DigiMagKioskSettings;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.reader.media.MediaController;
import com.telsator.reader.pages.PageComponent;
import com.telsator.reader.pages.SizeListener;
import com.telsator.repositories.AppComponents;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.util.ErrorDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Holds the objects that are used while reading issues, such as the activity, the toolbar,
 * the reader and the data source, and offers helpers for working with issues.
 * 
 */
public final class IssueManager
{
    /**
     * The controller of the reader. May be null until it is set.
     */
    private SizeListener readerController;
    private ToolbarBase toolbar;
    private PageComponent dataSource;
    private AppComponents repository;
    private Activity activity;
    private DigitalMagazineDispatcher dispatcher;
    private ReaderAnalytics analytics;
    private WeakReference<MediaController> playerRef;

    public IssueManager() {
    }

    /**
     * The reader controller, toolbar and data source start null and are set later through the
     * setters. The player and analytics are created on first use.
     */
    public IssueManager(AppComponents aRepository, DigitalMagazineDispatcher aDispatcher, Activity aActivity) {
       super();
       
        this.readerController = null;
        this.toolbar = null;
        this.dataSource = null;
        this.analytics = null;
        this.playerRef = null;
        
        repository = aRepository;
        activity = aActivity;
        dispatcher = aDispatcher;
    }

    /**
     * This method deletes an issue. Deleting is not possible while the issue is being
     * downloaded or installed.
     */
    public static void deleteIssue(ReaderContext aReader, Issue aIssue) {
        // A null issue is ignored without error.
        if (aIssue != null) {
            // Only these three states block deletion. Every other state, including a halted
            // download, is deleted.
            if (aIssue.getDownloadState() == DownloadState.DOWNLOAD_STARTING ||
                    aIssue.getDownloadState() == DownloadState.DOWNLOADING ||
                    aIssue.getDownloadState() == DownloadState.INSTALLING)
                throw new UnsupportedOperationException("Unsupported operation: deleteIssue() is not possible for an issue that is currently downloading or installing.");
            aReader.getIssueCollector().deleteIssue(aIssue);
        }    
    }

    /**
     * Starts the download of an issue again if its download was halted.
     * 
     */
    public static void restartHaltedDownload(ReaderContext aContext, int aId)
    {
        // An unknown id, or an issue in any state other than halted, leaves everything unchanged.
        Issue lIssue = ExternalResourceManager.findIssueById(aId, aContext.getIssueCollector().getIssues());
        //	Only a halted download is restarted.
        if ((lIssue != null) && (lIssue.getDownloadState() == DownloadState.DOWNLOAD_HALTED)) {
            // A halted issue with no download entry gets one started first. After that, every
            // halted issue is queued.
            if (aContext.getIssueDownloadManager().getDownload(lIssue) == null) {
                aContext.getIssueDownloadManager().startDownload(lIssue);
            }
            aContext.getIssueDownloadManager().queueDownload(lIssue);
        }
    }

	public static void sortIssues(List<Issue> aIssues) {
		// Sorts in place, so the list must be modifiable. See IssueComparator for the order.
		Collections.sort(aIssues, new IssueComparator());
	}

    /**
     * The player is held only weakly, so it can be collected once nothing else refers to it. With
     * aForce false this may return null.
     */
    public final MediaController getOrCreatePlayer(boolean aForce)
    {
        MediaController result = null;
        if (playerRef != null) {
            result = playerRef.get();
        }
        // If there is no player it is created, but only when asked to.
        if ((result == null) && (aForce) && (result == null)) {
            result = new MediaController(this);
            playerRef = new WeakReference<MediaController>(result);
        }
        return result;
    }

    /**
     * Returns the activity.
     * 
     * @return The activity used by this system
     */
    public final Activity getActivity()
    {
        return this.activity;
    }
    
    public final void setToolbar(ToolbarBase aToolbar)
    {
        this.toolbar = aToolbar;
    }
    
    public final void setReaderController(SizeListener aController)
    {
        this.readerController = aController;
    }
    
    public final void setDataSource(PageComponent aDataSource)
    {
        this.dataSource = aDataSource;
    }
    
    /**
     * Returns the settings provider of the repository.
     * 
     * @return The settings provider
     */
    public final SettingsPageView getConfig()
    {
        return this.repository.getSettings();
    }
    
    /**
     * Returns the resource manager of the repository.
     * 
     * @return The resource manager
     */
    public final ExternalResourceManager getResourceManager()
    {
        return this.repository.getAssetLoader();
    }
    
    /**
     * Always returns a player, creating a new one if the weak reference was cleared.
     */
    public final MediaController getPlayer()
    {
        return getOrCreatePlayer(true);
    }
    
    public final SizeListener getReaderController()
    {
        return this.readerController;
    }
    
    public final ToolbarBase getToolbar()
    {
        return this.toolbar;
    }
    
    /**
     * Returns a reference to the object that can load and run pages.
     * 
     * @return The data source of the pages.
     */
    public final PageComponent getDataSource()
    {
        return this.dataSource;
    }

    public final DigitalMagazineDispatcher getDispatcher() {
        return dispatcher;
    }
    
    public final FlagDispatcher getToolbarDispatcher() {
        return this.repository.getToolbarDispatcher();
    }
    
    /**
     * Created on first call; later calls return the same instance.
     */
    public final ReaderAnalytics getAnalytics()
    {
        if (this.analytics == null)
            this.analytics = new ReaderAnalytics(this.repository);
        
        return this.analytics;
    }
    
    /**
     *	Checks if this device can handle the app version of this issue.
     *  Issues with a higher app version need to be read by a newer version than this.
     * 
     * @param aIssue The Issue element that should be loaded in a moment
     * @return true if the issue may be loaded/opened and false if been warned and displayed on a dialog.
     * 
     */
    public static boolean checkAppVersion(Context aContext, Issue aIssue) {
        // Stays false unless the issue needs no newer app, so a too-old app returns false after
        // showing the dialog.
        boolean result = false;
        String issueAppVersion = aIssue.getMinApplicationVersion();
        String appVersion = DigiMagKioskSettings.DigiMag_ApplicationVersion;
        // A null minimum version means no requirement. An exact string match skips the numeric
        // comparison.
        if (issueAppVersion == null || issueAppVersion.equals(appVersion)) {
            result = true;
        }
        else {
            //	As the order of the names in the version numbers are important, we may end up with a
            //		comparison like 1.2 - 1.2.1 - 1.2.2.1 - 1.2.3 or like 2 - 2.1 - 2.3.1
            List<String> issueAppVerParts = new ArrayList<String>();
            // An empty version gives no parts, and the padding below turns it into all zeros.
            if (issueAppVersion.length() > 0) {
                issueAppVerParts = new ArrayList<String>(Arrays.asList(issueAppVersion.split("\\.")));
            }
            List<String> currentAppVerParts = new ArrayList<String>();
            if (appVersion.length() > 0) {
                currentAppVerParts = new ArrayList<String>(Arrays.asList(appVersion.split("\\.")));
            }
            //	In case they have a different number of parts, the shorter one is padded with zeros.
            for (int i = issueAppVerParts.size(); i < currentAppVerParts.size(); i++) {
                issueAppVerParts.add("0");
            }
            for (int i = currentAppVerParts.size(); i < issueAppVerParts.size(); i++) {
                currentAppVerParts.add("0");
            }
            //	Compare the parts as integers, one by one, until there is a mismatch or the last one
            //		has been checked. If there are no mismatches, the versions are the same.
            boolean versionTooLow = false;
            for (int i = 0; i < issueAppVerParts.size(); i++) {
                // Parts are compared as numbers, so "1.10" is higher than "1.9". A part that is
                // not an integer, such as "2b", throws NumberFormatException.
                int lPartA = Integer.parseInt(issueAppVerParts.get(i));
                int lPartB = Integer.parseInt(currentAppVerParts.get(i));
                //	No equality here. The loop continues on the next bit.
                if (lPartA != lPartB) {
                    //	Lower versions should simply be loaded. This is not a problem.
                    if (lPartA > lPartB) {
                        // The issue needs a higher version than this app has at the first
                        // differing part.
                        versionTooLow = true;
                        break;
                    }
                    else if (lPartA < lPartB) {
                        // The first lower part decides, and later parts are ignored: issue "1.2.9"
                        // against app "1.3.0" is allowed.
                        break;
                    }
                }
            }

            //	If this reader is too old to read the issue that the user wants to see, an 
            //		error popup is shown.
            if (versionTooLow) {
                CustomObjectsReader.logDebug("KioskTools", "This issue requires a newer version of the reader app. App version: " + appVersion + ", Issue version = " + issueAppVersion);
                // The dialog is shown here and false is returned, so the caller should not open
                // the issue.
                new ErrorDialog(aContext).showMessage(aContext.getString(R.string.error_app_version_too_low) );
            }
            else {
                result = true;
            }
        }

        return result;
    }

}
