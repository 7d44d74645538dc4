package com.telsator.digimagkiosk.issue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsator.apis.analytics.parameters.HitDownloadIssueParameters;
import com.telsator.apis.analytics.parameters.HitPauseDownloadParameters;
import com.telsator.apis.analytics.parameters.HitResumeDownloadParameters;
import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.communication.rpc.jsonobjects.Issue.PurchaseState;
import com.telsator.digimagsolution.R;
import com.telsator.downloads.DownloadMarker;
import com.telsator.downloads.queue.DownloadPriority;
import com.telsator.downloads.queue.IssueDownloadManager;
import com.telsator.downloads.task.DownloadController;
import com.telsator.events.IssueDownloadListener;
import com.telsator.issuecallbacks.LibraryHost;
import com.telsator.issues.IssueManager;
import static com.telsator.log.CustomObjectsReader.logDebug;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.resources.ResourceCallback;

import java.io.File;
import java.text.DecimalFormat;

/***************************************************************************
 * View holder to track the view and download state of an issue.
 ***************************************************************************/
public class IssueViewHolder implements View.OnClickListener, View.OnLongClickListener, DownloadListener, IssueDownloadListener, ResourceCallback
{

	
	/*******************************************************************************
	 * Members
	 ******************************************************************************/
	
	private static final String TAG = IssueViewHolder.class.getSimpleName();
	
	// Number formatter for displaying progress percent
	static final DecimalFormat percentFormat = new DecimalFormat("0.0");
	
	// The current issue this IssueViewHolder represents
	Issue issue;
	
	ReaderContext readerContext;
	
	// Progress for issues with non-progressive downloads. Only set while the
	// progressiveListener object is null.
	private DownloadProgressListener fileListener;
	
	// Progress for issues with progressive downloads. Only set while the fileListener
	// object is null.
	private ProgressiveDownloadListener progressiveListener;
	
	// Callback to open a readable issue
	private LibraryHost issueOpener;
	
	// The view that is managed by this object
	private View view;
	
	// @formatter: off
	private ImageView coverView;					// The ImageView in which the cover is shown
	private TextView releaseView, issueNumberView;	// The text shown at the bottom of the View
	ProgressBar progressBar;						// Progress bar that shows the download progress
	TextView progressText;							// Text to display download progress
	private ImageView downloadButton;				// Icon for the download, pause or resume action
	private LinearLayout downloadingBackground;		// Layout to hold the progress info and the downloadButton
	View disabledBackground;						// Can't download or view this issue
	// @formatter:on
	
	/**
	 * Download of the cover image running in the background.
	 */
	private DownloadInformation coverDownload;
	
	
	
	/*******************************************************************************
	 * Methods
	 ******************************************************************************/
	
	/**
	 * Constructor. 
	 * 
	 * @param context Context of the reader.
	 * @param downloader {@link LibraryHost} used to open readable issues.
	 * @param issueView {@link View} object to be managed by this object.
	 */
	public IssueViewHolder(final ReaderContext context, final LibraryHost downloader, final View issueView)
	{
		super();
		
		this.readerContext = context;
		this.issueOpener = downloader;
		this.view = issueView;
		
		coverView = (ImageView) issueView.findViewById(R.id.cover);
		releaseView = (TextView) issueView.findViewById(R.id.release);
		issueNumberView = (TextView) issueView.findViewById(R.id.issue);
		progressBar = (ProgressBar) issueView.findViewById(R.id.progressBar);
		progressText = (TextView) issueView.findViewById(R.id.progressText);
		downloadButton = (ImageView) issueView.findViewById(R.id.downloadImageButton);
		downloadingBackground = (LinearLayout) issueView.findViewById(R.id.downloadingBackground);
		disabledBackground = issueView.findViewById(R.id.disabledBackground);
		
		// Enable short click listener to open the issue
		coverView.setOnClickListener(this);

		// Enable long press listener to show options
		coverView.setOnLongClickListener(this);
		
		// Enable click listener for download button
		downloadingBackground.setOnClickListener(this);
		
		// Receives state events for every issue. The handlers keep only events whose issue is the
		// same object as the bound one.
		context.getEventBus().addIssueDownloadListener(this);
	}

	/**
	 * Get a File object for the cached cover image file.
	 * 
	 * @param id ID of the issue for which to return the File.
	 * @param prefix Prefix of the cover file name.
	 * @return the cover image file.
	 */
	private File coverFile(final int id, final String prefix)
	{
		// The file name is appended to the directory string as is, with no separator added here.
		return new File(FlipViewer.coverDirectory(readerContext.getContext()) + FlipViewer.coverFileName(id, prefix));
	}
	
	/**
	 * Update the view to the current state.
	 */
	private void updateViews()
	{
		// Requires a non-null issue. Callers reach this only after setIssue bound one, or from an
		// event for that same issue.
		releaseView.setText(issue.getName());
		issueNumberView.setText(issue.findCustomAttribute("number"));
		
		// Try to load the actual cover
		loadCover();
		
		// Hide everything that is part of the downloading overlay
		progressBar.setProgress(0);
		// Views are recycled, so the whole overlay is hidden first. Otherwise the previous issue's
		// state would stay visible.
		progressBar.setVisibility(View.GONE);
		progressText.setText("");
		progressText.setVisibility(View.GONE);
		downloadButton.setVisibility(View.GONE);
		downloadingBackground.setVisibility(View.GONE);
		disabledBackground.setVisibility(View.GONE);
		
		// DOWNLOADING and DOWNLOAD_STARTING show progress with the pause icon. INSTALLING shows
		// progress with the installing label and no button. NONE shows the download icon.
		// INSTALLED shows no overlay. Any other state shows progress with the refresh icon.
		DownloadState state = issue.getDownloadState();
		if(state != DownloadState.DOWNLOADING && state != DownloadState.DOWNLOAD_STARTING)
		{
			
			if(state == DownloadState.INSTALLING)
			{
				float percent = getProgressPercent();
				disabledBackground.setVisibility(View.VISIBLE);
				progressText.setText(progressText.getContext().getString(R.string.installing) + " " + percentFormat.format(percent) + "%");
				progressText.setVisibility(View.VISIBLE);
				progressBar.setProgress((int) percent);
				progressBar.setVisibility(View.VISIBLE);
				downloadingBackground.setVisibility(View.VISIBLE);
			}
			else if(state != DownloadState.INSTALLED)
			{
				if(state == DownloadState.NONE)
				{
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setImageResource(R.drawable.librarydownload);
					downloadingBackground.setVisibility(View.VISIBLE);
					disabledBackground.setVisibility(View.VISIBLE);
				}
				else
				{
					float percent = getProgressPercent();
					progressText.setText(percentFormat.format(percent) + "%");
					progressText.setVisibility(View.VISIBLE);
					progressBar.setProgress((int) percent);
					progressBar.setVisibility(View.VISIBLE);
					downloadButton.setImageResource(R.drawable.librarydownloadrefresh);
					downloadButton.setVisibility(View.VISIBLE);
					downloadingBackground.setVisibility(View.VISIBLE);
					// The greyed-out cover stays unless part of a progressive download is already
					// readable.
					if(!isReadable())
						disabledBackground.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			float percent = getProgressPercent();
			progressText.setText(percentFormat.format(percent) + "%");
			progressText.setVisibility(View.VISIBLE);
			progressBar.setProgress((int) percent);
			progressBar.setVisibility(View.VISIBLE);
			downloadButton.setImageResource(R.drawable.librarydownloadpause);
			downloadButton.setVisibility(View.VISIBLE);
			downloadingBackground.setVisibility(View.VISIBLE);
			if(!isReadable())
				disabledBackground.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Expects the download manager to hold a download for this issue. A total of -1 means unknown
	 * size and yields 0. Example: 3,000,000 of 12,000,000 bytes gives 25.0.
	 */
	private float getProgressPercent()
	{
		final IssueDownloadManager downloadManager = readerContext.getIssueDownloadManager();
		float percent;
		if(issue.isProgressive())
		{
			final ProgressiveIssueDownloadInterface pidi = (ProgressiveIssueDownloadInterface) downloadManager.getDownload(issue);
			percent = pidi.getIssueSize() != -1L ? (float) pidi.getIssueDownloadedSize() / (float) pidi.getIssueSize() * 100F : 0.0F;
		}
		else
		{
			final DownloadController downloadController = (DownloadController) downloadManager.getDownload(issue);
			percent = downloadController.getTotalLength() != -1L ? (float) downloadController.getFileLength() / (float) downloadController.getTotalLength() * 100F : 0.0F;
		}
		return percent;
	}
	
	/**
	 * A non-progressive issue is readable only once installed. A progressive one also counts as
	 * readable while its running download says so.
	 */
	private boolean isReadable()
	{
		if(issue.getDownloadState() == DownloadState.INSTALLED)
			return true;
		if(issue.isProgressive() && issue.getDownloadState() != DownloadState.NONE)
			return ((ProgressiveIssueDownloadInterface) readerContext.getIssueDownloadManager().getDownload(issue)).isIssueReadable();
		else
			return false;
	}

	/**
	 * Request the issue cover file to be loaded into the {@link ImageView}
	 * object.
	 */
	private void loadCover()
	{
		// A cached cover file is loaded asynchronously. Otherwise an existing queue download is
		// joined, or a new one is started at high priority. onCompleted then calls this again to
		// load the finished file.
		int id = issue.getId();
		
		File cover = coverFile(id, "cover_");
		
		// Check if the cover file exists already
		if(cover.exists())
			readerContext.getImageLoader().loadBitmap(cover.toString(), 1F, 1F, this);
		else if(coverDownload == null)
		{	// It doesn't exist yet
			// Cleared so a recycled view does not keep showing the previous issue's cover.
			coverView.setImageDrawable(null);	// Not the cover of an issue shown earlier
			
			// Need to download the cover: get a marker
			String path = FlipViewer.coverDirectory(readerContext.getContext());
			String name = FlipViewer.coverFileName(id, "cover_");

			// The queue is looked up by path and name, so holders showing the same issue share one
			// cover download.
			coverDownload = readerContext.getDownloadQueue().getDownload(path, name);
			if(coverDownload == null)
			{	// It's not already downloading so give cover download high priority
				String url = issue.findCustomAttribute("cover_small");
				// Add the new download to the queue since we want the cover to download as soon as possible
				coverDownload = readerContext.getDownloadQueue() .addDownload(path, name, url, null, DownloadPriority.HIGH, this);
			}
			else
			{	// It's already downloading.
				
				// Attach callback to the already downloading cover
				readerContext.getDownloadQueue().addListener(coverDownload, this);
			}
		}
	}
	
	/**
	 * Start listening to all available downloads for the Issue this IssueView
	 * is linked to.
	 */
	private void startListening()
	{
		// Listeners are attached only in these two states. Every other state detaches them,
		// DOWNLOAD_STARTING included.
		if(issue.getDownloadState() == DownloadState.DOWNLOADING || issue.getDownloadState() == DownloadState.INSTALLING)
		{
			logDebug(TAG, "issueState == DOWNLOADING || INSTALLING");
			// At most one listener is attached at a time. Repeated events must not register it
			// twice.
			if(progressiveListener == null && fileListener == null)
			{
				DownloadMarker marker = readerContext.getIssueDownloadManager().getDownload(issue);
				// The marker type picks the listener. A missing marker, or one of neither type,
				// gets no listener.
				if(marker == null || !(marker instanceof ProgressiveIssueDownloadInterface))
				{
					if(marker != null && (marker instanceof DownloadController))
					{
						fileListener = new DownloadProgressListener(this);
						((DownloadController) marker).addListener(fileListener);
					}
				}
				else
				{
					progressiveListener = new ProgressiveDownloadListener(this);
					((ProgressiveIssueDownloadInterface) marker).registerListener(progressiveListener);
				}
			}
		}
		else
			stopListening();
	}
	
	/**
	 * Stop listening to all download tasks for the issue this IssueView object
	 * is linked to.
	 */
	private void stopListening()
	{
		// Unregisters from whichever download type was listened to.
		DownloadMarker downloadMarker = readerContext.getIssueDownloadManager().getDownload(issue);
		if(downloadMarker != null)
			if(progressiveListener != null)
			{
				((ProgressiveIssueDownloadInterface) downloadMarker).unregisterListener(progressiveListener);
				progressiveListener = null;
			}
			else
				if(fileListener != null)
				{
					((DownloadController) downloadMarker).removeListener(fileListener);
					fileListener = null;
				}
		// The download may be gone already (finished): the next one needs new listeners
		progressiveListener = null;
		fileListener = null;
	}

	/**
	 * Get the view that is managed by this object.
	 * 
	 * @return the managed view.
	 */
	public final View getItemView()
	{
		return view;
	}

	/**
	 * Called when the purchase state of an issue changes. Starts listening to download
	 * progress and updates the views to show the progressbar.
	 */
	@Override
	public final void onPurchaseStateChanged(final Issue issue)
	{
		// Identity comparison, so events for other issues are ignored. Listening starts before the
		// views are refreshed.
		if(this.issue == issue)
		{
			startListening();
			updateViews();
		}
	}

	@Override
	public final void onLoadFailed(final String path)
	{
		logDebug(TAG, "Failed to load cover: " + path);
	}
	
	@Override
	public final void onLoaded(final String path, final Object content)
	{
		final Bitmap bitmap = (Bitmap) content;
		// Bitmaps load asynchronously and the holder may have been rebound or cleared since. The
		// path check drops a bitmap that belongs to an earlier issue.
		if(issue != null)
		{
			File cover = coverFile(issue.getId(), "cover_");
			if(cover.toString().equals(path))
			{
				coverView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Called on download state updates of an issue. Disables the download
	 * button while the download is starting.
	 */
	@Override
	public final void onDownloadStateChanged(final Issue issue)
	{
		if(this.issue == issue)
		{
			startListening();
			updateViews();
			// Disabled while starting so a second click cannot trigger another start request.
			if(issue.getDownloadState() == DownloadState.DOWNLOAD_STARTING)
				downloadingBackground.setEnabled(false);
			else
				downloadingBackground.setEnabled(true);
		}
	}

	/**
	 * Set the Issue object for which this handle manages the View.
	 * 
	 * @param issue the Issue that is listed in this View.
	 */
	public final void setIssue(final Issue issue)
	{
		// Only do this if it's actually a new issue
		if(this.issue != issue)
		{
			// Unbind all current download listeners
			stopListening();
			// Detached first so that a cover finishing for the old issue does not run loadCover
			// for the new one.
			if(coverDownload != null)
			{
				readerContext.getDownloadQueue().removeListener(coverDownload, this);
				coverDownload = null;
			}

			this.issue = issue;
			// A null issue leaves the holder unbound. The views keep their old content until the
			// next setIssue.
			if(issue != null)
			{	// A new issue is attached
				
				// Attach download listeners to the issue download
				startListening();
				
				// Set the new data
				updateViews();
			}
		}
	}

	@Override
	public void onCanceled(final DownloadInformation downloadMarker)
	{
		logDebug(TAG, "Downloading of the cover canceled: " + downloadMarker.getFullPath());
		// Only the tracked cover download is cleared. A later loadCover may then start a new one.
		if(coverDownload == downloadMarker)
		{
			coverDownload = null;
		}
	}

	@Override
	public void onClick(final View view)
	{
		if(issue != null)
		{
			if(view == coverView)
			{
				// If the issue is readable open the flipviewer, passing the
				// running download if the issue is not installed yet
				if(isReadable())
				{
					ProgressiveIssueDownloadInterface pidi;
					// An installed issue opens from disk with no download passed. Otherwise the
					// running progressive download is handed over.
					if(issue.getDownloadState() != DownloadState.INSTALLED)
						pidi = (ProgressiveIssueDownloadInterface) readerContext.getIssueDownloadManager() .getDownload(issue);
					else
						pidi = null;
					issueOpener.openIssue( FlipViewer.issueDirectory(readerContext.getContext(), issue.getId()), pidi);
				}
			}
			else if((view == downloadingBackground) && issue.getDownloadState() != DownloadState.INSTALLING && IssueManager.checkAppVersion(readerContext.getContext(), issue))
			{
				// Overlay clicks are ignored while installing or when checkAppVersion fails.
				IssueDownloadManager downloadManager = readerContext.getIssueDownloadManager();
				// The state is captured before acting, so the analytics below use the state at
				// click time.
				DownloadState state = issue.getDownloadState();
				switch(state)
				{
				case NONE:
					downloadManager.startDownload(issue);
				case INSTALL_HALTED:
				case DOWNLOAD_HALTED:
					downloadManager.queueDownload(issue);
					break;
				// A click while downloading is a pause. Progressive downloads are stopped and file
				// downloads are canceled.
				case DOWNLOADING:	// The issue is being downloaded, so this is a halt request
					DownloadMarker download = downloadManager.getDownload(issue);
					if(download != null)
						if(download instanceof ProgressiveIssueDownloadInterface)
						{
							((ProgressiveIssueDownloadInterface) download).stopDownload();
						}
						else
						if(download instanceof DownloadController)
							((DownloadController)download).cancel();
					break;
				default: break;
				}
				
				// Pause and resume hits report the progress percent at the moment of the click.
				if(state == DownloadState.DOWNLOADING)
				{
					readerContext.getAnalytics() .fireHitPauseDownload(new HitPauseDownloadParameters(issue.getProductId(), getProgressPercent()));
				}
				else if(state == DownloadState.DOWNLOAD_HALTED)
				{
					readerContext.getAnalytics() .fireHitResumeDownload(new HitResumeDownloadParameters(issue.getProductId(), getProgressPercent()));
				}
				else if(state == DownloadState.NONE)
				{
					// Only types 2 and 3 that are not NOT_PURCHASED send a download hit, so
					// autoDownload is true whenever it is sent.
					if(((issue.getType() == 2 || issue.getType() == 3)) && (issue.getPurchaseState() != PurchaseState.NOT_PURCHASED))
					{
						boolean autoDownload;
						if(issue.getType() == 2 || issue.getType() == 3)
							autoDownload = true;
						else
							autoDownload = false;
						readerContext.getAnalytics() .fireHitDownloadIssue(new HitDownloadIssueParameters(issue.getProductId(), null, 0F, null, autoDownload));
					}
				}
			}
		}
	}

// Cover download handling 
//-----------------------------------------------------------------------------
	
	@Override
	public void onCompleted(final DownloadInformation downloadMarker)
	{
		// The finished cover is loaded from the cache file, which now exists.
		if(coverDownload == downloadMarker)
		{
			coverDownload = null;
			loadCover();
		}
	}

	@Override
	public void onFailed(final DownloadInformation downloadMarker, final int errorCode, final String errorText)
	{
		logDebug(TAG, "Downloading of the cover failed: " + downloadMarker.getFullPath());
		if(coverDownload == downloadMarker)
		{
			coverDownload = null;
		}
	}

	@Override
	public boolean onLongClick(final View view)
	{
		// No options while downloading, installing or starting.
		if(issue.getDownloadState() != DownloadState.DOWNLOADING && issue.getDownloadState() != DownloadState.INSTALLING && issue.getDownloadState() != DownloadState.DOWNLOAD_STARTING)
		{
			// A child not yet downloaded can be deleted unless it is type 2 or 3 with a logged-in
			// user, and only if no sibling with the same parent id has left NONE. Any other issue
			// can be deleted when downloaded, when the user is logged out, or when it is not type
			// 2 or 3.
			boolean enableDeleteOption;
			if(issue.getDownloadState() == DownloadState.NONE && issue.isChild())
			{
				if((issue.getType() != 2 && issue.getType() != 3) || !readerContext.getSubscriptionManager().isLoggedIn())
				{
					// Only offer deletion if no sibling of this child issue has been downloaded
					enableDeleteOption = true;
					for(Issue other : readerContext.getIssueCollector().getIssues())
					{
						if(other.getId() != issue.getId() && other.getParentId() == issue.getParentId() && other.getDownloadState() != DownloadState.NONE)
						{
							enableDeleteOption = false;
							break;
						}
					}
				}
				else
					enableDeleteOption = false;
			}
			else
				enableDeleteOption = issue.getDownloadState() != DownloadState.NONE || !readerContext.getSubscriptionManager().isLoggedIn() || (issue.getType() != 2 && issue.getType() != 3);
			if(enableDeleteOption)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(readerContext.getContext());
				builder.setTitle(readerContext.getContext() .getString(R.string.issue_options));
				final String menuItems[] = {
					readerContext.getContext().getString(R.string.delete_issue)
				};
				builder.setItems(menuItems, new IssueOptionsListener(this));
				builder.create().show();
			}
		}
		// The long click is always consumed, even when no dialog is shown, so no short click
		// follows.
		return true;
	}

	@Override
	public void onProgress(final DownloadInformation downloadMarker, final long downloaded, final long total)
	{
	}

}
