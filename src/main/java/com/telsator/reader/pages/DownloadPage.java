package com.telsator.reader.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.digimagsolution.R;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.gui.PageScrollView;
import com.telsator.util.DisplayUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * An implementation of PageItem that shows the page bitmap, or a download progress
 * placeholder while bitmaps are disabled.
 */
public final class DownloadPage implements PageItem {

	/**
	 * Always two decimals: a progress of 42.5 shows as "42.50".
	 */
	private static final DecimalFormat percentFormat = new DecimalFormat("0.00");

	private IssueManager host;
	private ArrayList<DMObject> pageDecorators;
	private String imageId;
	private String imagePath;
	/**
	 * Package-private so ImageLoadCallback can fill them in when they are still zero. Both are
	 * pixels after any setScale.
	 */
	int width;
	int height;
	private float scaleX = 1;
	private float scaleY = 1;

	/**
	 * Package-private for RetryClickListener. While null, the retry button does nothing.
	 */
	ProgressiveIssueDownloadInterface downloadInterface = null;
	private boolean bitmapsEnabled = true;
	/**
	 * RetryClickListener clears this directly and then rebinds, bypassing setError.
	 */
	boolean error = false;
	private float progress = 0;
	private boolean downloading = false;
	private boolean selected = false;

	/**
	 * Root layout from the last createView. It is null before creation and after recycling, and
	 * then rebinds and progress updates are skipped.
	 */
	private ViewGroup container = null;

	public DownloadPage(IssueManager host) {
		this.host = host;
		pageDecorators = new ArrayList<DMObject>();
	}

	/**
	 * Update all the informational components of the view for the 
	 * provided progress value.
	 */
	private void updateProgress(PageHolder holder, float progress) {
		// The bar gets the truncated value: 42.9 becomes 42. The text keeps the fraction.
		holder.progressBar.setProgress((int) progress);
		holder.percentageText.setText(percentFormat.format(progress) + "%");
		// Bar and percentage are shown only while downloading. Otherwise only the waiting status
		// text is visible.
		if (downloading) {
			if (holder.percentageText.getVisibility() != View.VISIBLE)
				holder.percentageText.setVisibility(View.VISIBLE);
			if (holder.progressBar.getVisibility() != View.VISIBLE)
				holder.progressBar.setVisibility(View.VISIBLE);
			holder.statusText.setText(R.string.progressive_download_downloading);
		} else {
			if (holder.percentageText.getVisibility() != View.INVISIBLE)
				holder.percentageText.setVisibility(View.INVISIBLE);
			if (holder.progressBar.getVisibility() != View.INVISIBLE)
				holder.progressBar.setVisibility(View.INVISIBLE);
			holder.statusText.setText(R.string.progressive_download_waiting);
		}
	}

	/**
	 * Rebind the current page view, if any, to the current set of page properties.
	 * If selectView is true, the page selects this view afterwards.
	 */
	void refreshPage(boolean selectView) {
		// Without a live view there is nothing to rebind. The current state is applied by the next
		// createView.
		if (container!=null) {
			bindPage(container);
			if (selectView)
				onSelected(container);
		}
	}

	/** Empty block method. */
	public static void noOp() {}

	/**
	 * Returns the page content layer stored in the holder of the given page layout.
	 */
	public static ViewGroup getContentLayer(ViewGroup container) {
		// Only valid while the tag holds a PageHolder. After onRecycled the tag is null and this
		// throws a NullPointerException.
		return ((PageHolder)container.getTag()).contentLayer;
	}

	/**
	 * Rebuilds the child views of the page layout, either the bitmap content layer
	 * or the download progress placeholder.
	 */
	private void bindPage(ViewGroup layout) {
		// References are cleared first so the mode not bound stays null. setProgress relies on a
		// null progressBar to know the placeholder is absent.
		PageHolder holder = (PageHolder) layout.getTag();
		// Empty all pointers to children views
		holder.contentLayer = null;
		holder.progressBar = null;
		holder.percentageText = null;
		holder.statusText = null;
		// This also drops an error overlay left by an earlier bind.
		holder.container.removeAllViews();
		if (bitmapsEnabled) {
			Context context = layout.getContext();
			FrameLayout contentLayer = new FrameLayout(context);
			FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(width, height);
			contentLayer.setLayoutParams(contentLayoutParams);
			// Try to load the bitmap.
			host.getResourceManager().loadBitmap(imagePath, scaleX, scaleY, new ImageLoadCallback(this, contentLayer));
			holder.contentLayer = contentLayer;
			// Decorators attach to the fresh layer before it is added, while the bitmap may still
			// be loading.
			for (DMObject decorator : pageDecorators) {
				decorator.onPageLoad(contentLayer);
			}
			holder.container.addView(contentLayer);
		} else {
			Context context = layout.getContext();
			FrameLayout container = holder.container;
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflate the layout.
			View inflatedLayout = inflater.inflate(R.layout.progressive_download_progress, container, false);
			// Determine scale so the placeholder is as big as the issue page.
			Pair<Integer, Integer> imageSize = this.host.getResourceManager().getBitmapSize(imageId);
			// Example: a page 600 wide and a stored image 200 wide give a scale of 3. An unknown
			// size gives 1.
			final float preferredImageScaleX = imageSize != null ? (float) width / imageSize.first : 1;
			final float preferredImageScaleY = imageSize != null ? (float) height / imageSize.second : 1;
			// Set the preferred width and height on the placeholder layout to match the page.
			ViewGroup.LayoutParams params = inflatedLayout.getLayoutParams();
			// The params exist because the layout was inflated against container with attachToRoot
			// false.
			params.width = width;
			params.height = height;
			inflatedLayout.setLayoutParams(params);
			this.host.getResourceManager().loadBitmap(imageId, preferredImageScaleX, preferredImageScaleY, new ViewImageCallback(inflatedLayout));
			// Place the progress view at 30% of the device height.
			Map<String, Integer> metrics = DisplayUtils.getDeviceMetrics(this.host.getActivity());
			int deviceHeight = metrics.get("height");
			FrameLayout progressView = (FrameLayout) inflatedLayout.findViewById(R.id.progressView);

			FrameLayout.LayoutParams flparams = (FrameLayout.LayoutParams)progressView.getLayoutParams();
			// Example: a device height of 1920 puts the progress view 576 pixels down.
			flparams.topMargin = (int) (deviceHeight * 0.3);
			progressView.setLayoutParams(flparams);
			// Set references to the texts so we can edit them later.
			holder.percentageText = (TextView) inflatedLayout.findViewById(R.id.percentageText);
			holder.progressBar = (ProgressBar) inflatedLayout.findViewById(R.id.progressBar);
			holder.statusText = (TextView) inflatedLayout.findViewById(R.id.statusText);
			// Force apply style on progress bar.
			host.getActivity().getResources().getDrawable(R.drawable.download_progress);
			Drawable progressDrawable = host.getActivity().getResources().getDrawable(R.drawable.download_progress);
			if (progressDrawable!=null) {
				holder.progressBar.setProgressDrawable(progressDrawable);
			}
			// Update the progress in the view.
			updateProgress(holder, progress);
			// Add the view to holder.
			holder.container.addView(inflatedLayout);
			// If there was an error downloading, show that on top.
			if (error) {
				// Added after the placeholder, so it draws on top of it.
				View errorLayout = View.inflate(layout.getContext(), R.layout.progressive_download_error, null);
				TextView statusText = (TextView)errorLayout.findViewById(R.id.statusText);
				ImageView retryButton = (ImageView)errorLayout.findViewById(R.id.retryButton);
				ProgressBar waitSpinner = (ProgressBar)errorLayout.findViewById(R.id.waitSpinner);
				retryButton.setOnClickListener(new RetryClickListener(this));
				// Force apply style on progress bar.
				host.getActivity().getResources().getDrawable(R.drawable.download_progress_disabled);
				Drawable progressDrawableDisabled = host.getActivity().getResources().getDrawable(R.drawable.download_progress_disabled);
				if (progressDrawableDisabled!=null) {
					holder.progressBar.setProgressDrawable(progressDrawableDisabled);
				}
				// Set text.
				statusText.setText(R.string.progressive_download_connection_lost);
				// Set visible/invisible retry views
				retryButton.setVisibility(ProgressBar.VISIBLE);
				waitSpinner.setVisibility(ProgressBar.GONE);
				// Add to layout holder.
				holder.container.addView(errorLayout);
				// Grey out text
				int disabledColor = host.getActivity().getResources().getColor(R.color.progressive_downloads_disabled);
				holder.percentageText.setTextColor(disabledColor);
				holder.statusText.setTextColor(disabledColor);
			}
		}
	}

	/**
	 * Generate a new view for this page and bind its content.
	 */
	@Override
	public final View createView(Context context) {
		CustomObjectsReader.logDebug("Page", "getView()");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout pageLayout = new RelativeLayout(context);
		pageLayout.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		PageScrollView scrollView = new PageScrollView(context);
		scrollView.setLayoutParams(scrollViewParams);
		scrollView.setVerticalFadingEdgeEnabled(false);
		pageLayout.addView(scrollView);
		// Uses the current width and height, so size and scale must be set before this call.
		FrameLayout.LayoutParams pageParams = new FrameLayout.LayoutParams(width, height);
		FrameLayout contentLayer = new FrameLayout(context);
		contentLayer.setLayoutParams(pageParams);
		scrollView.addView(contentLayer);
		PageHolder holder = new PageHolder();
		holder.scrollView = scrollView;
		holder.container = contentLayer;
		// Every lifecycle method reads the holder from this tag. It stays set until onRecycled.
		pageLayout.setTag(holder);
		bindPage(pageLayout);
		// Remembered so later state changes rebind this view.
		container = pageLayout;
		return pageLayout;
	}

	@Override
	public final String getImageId() {
		return this.imageId;
	}

	public final void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public final void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public final void setDownloadInterface(ProgressiveIssueDownloadInterface downloadInterface) {
		this.downloadInterface = downloadInterface;
	}

	@Override
	public final void setProgress(float progressPercentage) {
		this.progress = progressPercentage;
		// Updates the views only while the placeholder is bound. In bitmap mode the value is
		// stored and shown at the next placeholder bind.
		if (container!=null && container.getTag()!=null && ((PageHolder)container.getTag()).progressBar!=null)
			updateProgress((PageHolder)container.getTag(), progress);
	}

	@Override
	public final void setDownloading(boolean downloading) {
		// No refresh here. The new state shows at the next setProgress or bind.
		this.downloading = downloading;
	}

	/**
	 * Set the scaling properties for the page.
	 */
	@Override
	public final void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// Scaling compounds. A width of 100 after setScale(2, 2) twice is 400. The result is
		// truncated to int: 101 * 1.5 gives 151.
		this.width *= this.scaleX;
		this.height *= this.scaleY;
		for (DMObject decorator : pageDecorators) {
			decorator.scale(scaleX, scaleY);
		}
	}

	/**
	 * Set the width property of this pageview in unscaled pixels.
	 */
	public final void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Set the height property of this pageview in unscaled pixels.
	 */
	public final void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Get the width of this page in pixels.
	 */
	@Override
	public final int getWidth() {
		return this.width;
	}

	/**
	 * Get the height of this page in pixels.
	 */
	@Override
	public final int getHeight() {
		return this.height;
	}

	/**
	 * Rebind this page to refresh the error label.
	 */
	@Override
	public final void setError(boolean error) {
		// Rebinds only on a real change, so repeated calls do not re-inflate the views.
		if (this.error!=error) {
			this.error = error;
			refreshPage(false);
		}
	}

	/**
	 * When a PageView becomes selected, we redirect this to the onPageSelected of the pageDecorators.
	 */
	@Override
	public final void onSelected(ViewGroup container) {
		CustomObjectsReader.logDebug("Page", "onPageSelected");
		// Recorded so setBitmapsEnabled can reselect the page after rebinding.
		selected = true;
		if (bitmapsEnabled) {
			FrameLayout contentLayer = ((PageHolder)container.getTag()).contentLayer;
			for (DMObject dm : pageDecorators) {
				dm.onPageSelected(contentLayer);
			}
		}
	}

	/**
	 * When a PageView is no longer selected the decorators are informed, the content
	 * layer is emptied and the scroller is reset.
	 */
	@Override
	public final void onDeselected(ViewGroup container) {
		CustomObjectsReader.logDebug("Page", "onPageNoLongerSelected");
		selected = false;
		if (bitmapsEnabled) {
			PageHolder holder = (PageHolder)container.getTag();
			FrameLayout contentLayer = holder.contentLayer;
			ScrollView scrollView = holder.scrollView;
			for (DMObject dm : pageDecorators) {
				dm.onPageNoLongerSelected(contentLayer);
			}
			// Clears the decorators' child views and returns the page to the top. The background
			// bitmap is not touched here.
			contentLayer.removeAllViews();
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * Recycling a page informs the decorators, releases the background bitmap
	 * and detaches the holder from the view.
	 */
	@Override
	public final void onRecycled(ViewGroup container) {
		CustomObjectsReader.logDebug("Page", "onPageRecycled");
		selected = false;
		// Cleared first so later state changes no longer rebind a view now given to another page.
		this.container = null;
		if (bitmapsEnabled) {
			FrameLayout contentLayer = ((PageHolder)container.getTag()).contentLayer;
			for (DMObject dm : pageDecorators) {
				dm.onPageUnload(contentLayer);
			}
			//noinspection deprecation
			contentLayer.setBackgroundDrawable(null);
		}
		// After this, no lifecycle method may be called with this view until createView builds a
		// new one.
		container.setTag(null);
	}

	/**
	 * Method invoked when a page becomes visible.
	 */
	@Override
	public final void onVisible(ViewGroup container) {
		if (bitmapsEnabled) {
			FrameLayout contentLayer = ((PageHolder)container.getTag()).contentLayer;
			for (DMObject dm : pageDecorators) {
				dm.pageInView();
			}
		}
	}

	/**
	 * Method invoked when a page is no longer visible.
	 */
	@Override
	public final void onNonVisible(ViewGroup container) {
		if (bitmapsEnabled) {
			if (this.pageDecorators!=null) {
				FrameLayout contentLayer = ((PageHolder)container.getTag()).contentLayer;
				for (DMObject dm : this.pageDecorators) {
					dm.pageOutOfView();
				}
			}
		}
	}

	/**
	 * Forwards the disappearing event to the page decorators.
	 */
	@Override
	public final void onDisappearing(ViewGroup container) {
		CustomObjectsReader.logDebug("Page", "onPageDissapearing");
		if (bitmapsEnabled) {
			FrameLayout contentLayer = ((PageHolder)container.getTag()).contentLayer;
			for (DMObject dm : pageDecorators) {
				dm.onPageDisappearing(contentLayer);
			}
		}
	}

	@Override
	public final void onDisappearingStopped(ViewGroup container) {
		if (bitmapsEnabled) {
			FrameLayout contentLayer = ((PageHolder)container.getTag()).contentLayer;
			for (DMObject dm : pageDecorators) {
				dm.onPageDisappearingStopped(contentLayer);
			}
		}
	}

	/**
	 * Disable or enable rendering of the page and refresh the view.
	 */
	@Override
	public final void setBitmapsEnabled(boolean bitmapsEnabled) {
		if (this.bitmapsEnabled!=bitmapsEnabled) {
			this.bitmapsEnabled = bitmapsEnabled;
			// Reselects only when bitmaps come back on for a selected page, so decorators get
			// onPageSelected for the new content layer.
			refreshPage(bitmapsEnabled && selected);
		}
	}

	/**
	 * Return true if this page draws its bitmap content.
	 */
	@Override
	public final boolean isBitmapsEnabled() {
		return bitmapsEnabled;
	}

	/**
	 * Set the call-back for click actions on this page.
	 */
	@Override
	public final void setOnClickListener(ViewGroup container, View.OnClickListener onClickListener) {
		((PageHolder)container.getTag()).container.setOnClickListener(onClickListener);
	}

	/**
	 * Set the call-back for long-click actions on this page.
	 */
	@Override
	public final void setOnLongClickListener(ViewGroup container, View.OnLongClickListener onLongClickListener) {
		((PageHolder)container.getTag()).container.setOnLongClickListener(onLongClickListener);
	}

	public final ArrayList<DMObject> getPageDecorators() {
		return pageDecorators;
	}

	/**
	 * Reloads the size values of this PageView from the stored image size, if known.
	 */
	@Override
	public final void reloadSize() {
		// Prefers the full image size. Falls back to the imageId size. If neither is known, the
		// size is left unchanged.
		Pair<Integer, Integer> imageSize = this.host.getResourceManager().getBitmapSize(imagePath);
		if (imageSize == null) imageSize = this.host.getResourceManager().getBitmapSize(imageId); // page still downloading: its thumb
		if (imageSize!=null) {
			this.width = imageSize.first;
			this.height = imageSize.second;
		}
	}

}
