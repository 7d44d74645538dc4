package com.telsator.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsator.digimagsolution.R;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.pages.Article;
import com.telsator.reader.pages.PageItem;
import com.telsator.util.SdkVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Image adapter class for the gallery view and the flipviewer.
 */
public final class ImageAdapter extends BaseAdapter {
    /**
     * List containing an article and page pair for each entry in the gallery.
     */
    private ArrayList<Pair<Article, PageItem>> entries             = new ArrayList<Pair<Article, PageItem>>();
    /**
     * List containing the page number shown for each entry in the gallery.
     */
    private ArrayList<Integer>                 pageNumbers         = new ArrayList<Integer>();
    /**
     * List containing the entry index at which each story starts.
     */
    private ArrayList<Integer>                 articleStarts       = new ArrayList<Integer>();
    /**
     * List (mapping) a single page to a articlenumber and a page number. So an entry of (2,1) tells you that the page is the second page of the third article.
     */
    private ArrayList<Pair<Integer, Integer>>  positions           = new ArrayList<Pair<Integer, Integer>>();

    /** Cached copy of FlipViewer class. */
    final FlipViewer                            viewer;

    /**
     * Constructor.
     * 
     * @param flipViewer cached copy of flipviewer
     */
    public ImageAdapter(FlipViewer flipViewer) {
        viewer = flipViewer;
        // The lists are filled here so that getCount() is valid before the gallery first asks for
        // it. This reads viewer.issue, so the viewer must already hold an issue.
        rebuild();
    }

    /**
     * Rebuild the data structures.
     */
    private void rebuild() {
        // determine thumb size
        PageItem thumb = null;
        // Picks the reference thumb that sets the cell size. When the viewer is not orientation
        // aware, the issue must have at least one article, or getArticle(0) fails. The thumb must
        // not be null.
        if (viewer.thumbsOrientationAware) {
            thumb = viewer.issue.getThumb();
        } else {
            if (viewer.issue.isLandscape()) {
                thumb = viewer.issue.getArticle(0).getLandscapeThumb();
            } else {
                thumb = viewer.issue.getArticle(0).getPortraitThumb();
            }
        }
        // With no image id there is nothing to measure, so the size falls back to a square of
        // maxThumbHeight.
        if (!"".equals(thumb.getImageId())) {
            Pair<Integer, Integer> refSize = viewer.host.getImageLoader().getBitmapSize(thumb.getImageId());
            if (refSize != null) {
                // Height is clamped to [minThumbHeight, maxThumbHeight].
                if (refSize.second > viewer.maxThumbHeight) {
                    viewer.thumbHeight = viewer.maxThumbHeight;
                } else if (refSize.second < viewer.minThumbHeight) {
                    viewer.thumbHeight = viewer.minThumbHeight;
                } else {
                    viewer.thumbHeight = refSize.second;
                }
                // Width keeps the reference aspect ratio. For example, a 300x400 bitmap with
                // maxThumbHeight 200 gives height 200 and width 200 / 400 * 300 = 150. The float
                // cast avoids integer division.
                viewer.thumbWidth = (int) ((((float) viewer.thumbHeight) / refSize.second) * refSize.first);
            } else {
                CustomObjectsReader.logDebug("FlipViewer",
                        "Bitmap of first page of first article could not be correctly loaded.");
                // The size could not be read, so a square cell of maxThumbHeight is used.
                viewer.thumbHeight = viewer.maxThumbHeight;
                viewer.thumbWidth = viewer.maxThumbHeight;
            }
        } else {
            CustomObjectsReader.logDebug("FlipViewer",
                    "First page of first article has no thumb, setting thumb height to max thumb height.");
            viewer.thumbHeight = viewer.maxThumbHeight;
            viewer.thumbWidth = viewer.maxThumbHeight;
        }
        ArrayList<Article> articles = viewer.issue.getArticles();
        int size = articles.size();
        int pageNo = 1;
        PageItem curPage;
        // All four lists are rebuilt together. entries, positions and pageNumbers stay
        // index-aligned, and articleStarts holds indexes into entries.
        entries.clear();
        pageNumbers.clear();
        articleStarts.clear();
        positions.clear();
        // Horizontal navigation has one entry per page, numbered 1, 2, 3 and so on across all
        // articles.
        if (viewer.horizontalNavigation) { // horizontal navigation -> one content block per page
            if (viewer.thumbsOrientationAware) { // orientation aware (use all pages of each article)
                for (int index = 0; index < size; ++index) {
                    Article article = articles.get(index);
                    // mark start of article in the page list
                    articleStarts.add(entries.size());
                    List<PageItem> pages = article.getPages();
                    int pageCount = pages.size();
                    for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
                        curPage = pages.get(pageIndex);
                        // add page for current article
                        entries.add(new Pair<Article, PageItem>(article, curPage));
                        // add corresponding article and page no. into position mapping
                        positions.add(new Pair<Integer, Integer>(index, pageIndex));
                        // add corresponding page number into the page numbers
                        pageNumbers.add(pageNo);
                        // update page counter
                        pageNo += 1;
                    }
                }
            } else { // not orientation aware (use all pages of landscape or portrait version of issue
                for (int index = 0; index < size; ++index) {
                    Article article = articles.get(index);
                    // mark start of article in the page list
                    articleStarts.add(entries.size());
                    // Landscape pages are preferred and portrait pages are used only when there
                    // are none. This branch does not consult issue.isLandscape().
                    List<PageItem> pages = article.getLandscapePages();
                    if (pages == null) { // no landscape pages available -> use portrait pages
                        pages = article.getPortraitPages();
                    }
                    int pageCount = pages.size();
                    for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
                        curPage = pages.get(pageIndex);
                        // add page for current article
                        entries.add(new Pair<Article, PageItem>(article, curPage));
                        // add corresponding article and page no. into position mapping
                        positions.add(new Pair<Integer, Integer>(index, pageIndex));
                        // add corresponding page number into the page numbers
                        pageNumbers.add(pageNo);
                        // update page counter
                        pageNo += 1;
                    }
                }
            }
        } else { // vertical navigation -> one content block per story (so one page for each story)
            // Vertical navigation has one entry per article. pageNo jumps by the article's page
            // count, so each entry shows the number of its article's first page. For example,
            // articles with 3 and 2 pages show 1 and 4.
            if (viewer.thumbsOrientationAware) { // orientation aware
                for (int index = 0; index < size; ++index) {
                    Article article = articles.get(index);
                    // mark start of article in the page list
                    articleStarts.add(entries.size());
                    // add thumb from first page of current article
                    entries.add(new Pair<Article, PageItem>(article, article.getPage(0)));
                    // add corresponding article and page no. into position mapping
                    positions.add(new Pair<Integer, Integer>(index, 0));
                    // add corresponding page number into the page numbers
                    pageNumbers.add(pageNo);
                    // update page counter
                    pageNo += article.getPageCount();
                }
            } else { // not orientation aware (use landscape or portrait pages/thumbs

                for (int index = 0; index < size; ++index) {
                    Article article = articles.get(index);
                    // mark start of article in the page list
                    articleStarts.add(entries.size());
                    // add thumb from first page of current article
                    if (viewer.issue.isLandscape()) {
                        entries.add(new Pair<Article, PageItem>(article, article.getLandscapeThumb()));
                    } else {
                        entries.add(new Pair<Article, PageItem>(article, article.getPortraitThumb()));
                    }
                    // add corresponding article and page no. into position mapping
                    positions.add(new Pair<Integer, Integer>(index, 0));
                    // add corresponding page number into the page numbers
                    pageNumbers.add(pageNo);
                    // update page counter
                    pageNo += (viewer.issue.isLandscape()) ? article.getLandscapePages().size()
                            : article.getPortraitPages().size();
                }
            }
        }
        if (viewer.enableScrubber) {
            // The scrubber indexes entries, so its range is 0..count-1. With no entries the
            // maximum becomes -1.
            viewer.scrubber.setMax(getCount() - 1);
        }
    }

    /**
     * Get a (article, view)-pair for the specified position in the gallery grid.
     * 
     * @param position the position in the gallery
     * @return the pair an article, a thumb or page where the thumb or page is to be shown at that position
     */
    public Pair<Article, PageItem> getEntry(int position) {
        return entries.get(position);
    }

    /**
     * Gets the original position (article and page number) of the supplied position in the gallery.
     * 
     * @param position the position in the gallery
     * @return pair of article and page number
     */
    public Pair<Integer, Integer> getPosition(int position) {
        return positions.get(position);
    }

    /**
     * {@inheritDoc}.
     */
    public int getCount() {
        return entries.size();
    }

    /**
     * {@inheritDoc}.
     */
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * {@inheritDoc}.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View page = convertView;
        ThumbViewHolder holder;
        CustomObjectsReader.logDebug("FlipViewer", "ImageAdapter.getView position = " + position);
        // Widths are set only when a view is first inflated, and recycled views keep them.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            page = vi.inflate(R.layout.flipviewer_supporting, null);
            holder = new ThumbViewHolder();
            holder.wrapper = (LinearLayout) page.findViewById(R.id.flipViewerWrapper);
            holder.pageImage = (ImageView) page.findViewById(R.id.galleryImageView);
            holder.bulletImage = (ImageView) page.findViewById(R.id.storyBullet);
            holder.captionView = (TextView) page.findViewById(R.id.captionTextView);
            holder.descriptionView = (TextView) page.findViewById(R.id.descriptionTextView);
            holder.pageNumberView = (TextView) page.findViewById(R.id.flipViewerPageNumber);
            ViewGroup.LayoutParams params = holder.descriptionView.getLayoutParams();
            params.width = viewer.thumbWidth;
            ViewGroup.LayoutParams captionParams = holder.captionView.getLayoutParams();
            if (viewer.showBullet) {
                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(captionParams);
                int parentRightMargin = ((RelativeLayout.LayoutParams) holder.bulletImage.getLayoutParams()).rightMargin;
                // The caption shares the thumb width with the bullet, so the bullet width and the
                // margins are subtracted.
                captionParams.width = viewer.thumbWidth - viewer.bulletBitmap.getWidth() - parentRightMargin
                        - marginParams.rightMargin - marginParams.leftMargin;
            } else {
                captionParams.width = viewer.thumbWidth;
            }
            holder.descriptionView.setLayoutParams(params);
            holder.captionView.setLayoutParams(captionParams);
            page.setTag(holder);
        } else {
            holder = (ThumbViewHolder) convertView.getTag();
        }
        Pair<Article, PageItem> pair = entries.get(position);
        Article article = pair.first;
        PageItem item = pair.second;
        holder.page = article.getPageNumber();
        if (!"".equals(item.getImageId())) {
            // Loading is asynchronous, and the callback writes into this holder's image view when
            // it finishes.
            viewer.host.getImageLoader().loadBitmap(item.getImageId(), 1.f, 1.f, new ThumbLoadCallback(this, holder));
        } else {
            // The blank placeholder keeps the cell at thumb size when there is no image.
            holder.pageImage.setImageBitmap(Bitmap.createBitmap(viewer.thumbWidth, viewer.thumbHeight, Bitmap.Config.ALPHA_8));
        }
        if (!item.isBitmapsEnabled()) {
            if (holder.progressOverlay == null) {
                // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the
                // inflated overlay is kept on the holder.
                holder.progressOverlay = ((ViewStub) page.findViewById(R.id.galleryProgressOverlay)).inflate();
            }
            holder.progressOverlay.setVisibility(View.VISIBLE);
            holder.statusText = (TextView) holder.progressOverlay.findViewById(R.id.flipview_statusText);
            holder.percentageText = (TextView) holder.progressOverlay.findViewById(R.id.flipview_percentageText);
            holder.progressBar = (ProgressBar) holder.progressOverlay.findViewById(R.id.flipview_progressBar);
            holder.hasOverlay = articleStarts.contains(position);
            // The contains check keeps a holder from being registered twice when its view is
            // reused.
            if (!viewer.articleViews.getViews().contains(holder)) {
                viewer.articleViews.addView(holder);
            }
            // only the first page of an article shows the progress details
            final int detailsVisibility = holder.hasOverlay ? View.VISIBLE : View.GONE;
            holder.statusText.setVisibility(detailsVisibility);
            holder.percentageText.setVisibility(detailsVisibility);
            holder.progressBar.setVisibility(detailsVisibility);
        } else if (holder.progressOverlay != null) {
            // a recycled view that showed a page still downloading: drop its overlay
            holder.progressOverlay.setVisibility(View.GONE);
            // The holder is unregistered so it no longer receives download updates for a page that
            // is already available.
            viewer.articleViews.getViews().remove(holder);
        }
        // determine if next caption has to be shown/visible
        if (articleStarts.contains(position)) {
            int captionVisibility = View.GONE;
            int descriptionVisibility = View.GONE;
            if (viewer.showBullet) {
                captionVisibility = View.VISIBLE;
            }
            holder.bulletImage.setVisibility(captionVisibility);
            if (viewer.showDescription) {
                descriptionVisibility = View.VISIBLE;
            }
            holder.descriptionView.setVisibility(descriptionVisibility);
            holder.descriptionView.setText(article.getDescription());
            holder.captionView.setVisibility(View.VISIBLE);
            holder.captionView.setText(article.getCaption());
            holder.captionView.setSelected(true);
            // Before Honeycomb every article start gets articleMargin. From Honeycomb on, the
            // first entry keeps its existing margin.
            if ((SdkVersion.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB || position > 0)) {
                FrameLayout.LayoutParams wrapperParams = (FrameLayout.LayoutParams) holder.wrapper.getLayoutParams();
                wrapperParams.leftMargin = viewer.articleMargin;
                holder.wrapper.setLayoutParams(wrapperParams);
            }
        } else {
            int captionVisibility = View.INVISIBLE;
            if (viewer.showBullet == false) {
                captionVisibility = View.GONE;
            }
            holder.bulletImage.setVisibility(captionVisibility);
            holder.captionView.setVisibility(View.INVISIBLE);
            captionVisibility = View.INVISIBLE;
            if (viewer.showDescription == false) {
                captionVisibility = View.GONE;
            }
            holder.descriptionView.setVisibility(captionVisibility);
            FrameLayout.LayoutParams wrapperParams = (FrameLayout.LayoutParams) holder.wrapper.getLayoutParams();
            wrapperParams.leftMargin = viewer.pageMargin;
            holder.wrapper.setLayoutParams(wrapperParams);
        }
        if (viewer.showPageNumber) {
            // The page number is set only when shown, so the view otherwise keeps whatever text it
            // already has.
            holder.pageNumberView.setText(pageNumbers.get(position).toString());
        }
        return page;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void notifyDataSetChanged() {
        // The lists are rebuilt before observers are notified, so they read the new count and
        // entries.
        rebuild();
        super.notifyDataSetChanged();
    }

}
