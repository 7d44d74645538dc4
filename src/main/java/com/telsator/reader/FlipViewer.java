package com.telsator.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SeekBar;

import com.telsator.apis.reader.ReaderActivityInterface;
import com.telsator.digimagsolution.R;
import com.telsator.issues.IssueManager;
import com.telsator.log.Setting;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.reader.pages.Article;
import com.telsator.reader.pages.IssueNavigator;
import com.telsator.repositories.AppComponents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The flip viewer: a strip of page thumbnails (with captions, section labels and
 * an optional scrubber) shown with the toolbar; tapping a thumbnail opens that page.
 * Also knows where issues, covers and web storage live on the device.
 */
public final class FlipViewer implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    /** The views of the thumbnails that show download progress. */
    static final class ArticleViews {
        /**
         * Holders are only ever added, so this keeps every holder handed in.
         */
        private final List<ThumbViewHolder> views = new ArrayList<ThumbViewHolder>();

        List<ThumbViewHolder> getViews() {
            return views;
        }

        void addView(ThumbViewHolder holder) {
            views.add(holder);
        }
    }

    final IssueNavigator issue;
    final ReaderContext host;
    private final IssueManager reader;
    final List<String> sectionNames = new ArrayList<String>();
    int thumbHeight;
    int thumbWidth;
    final int minThumbHeight;
    final int maxThumbHeight;
    final boolean thumbsOrientationAware;
    final boolean horizontalNavigation;
    final boolean enableScrubber;
    final SeekBar scrubber;
    final boolean showBullet;
    final Bitmap bulletBitmap;
    final boolean showDescription;
    final boolean showPageNumber;
    final int articleMargin;
    final int pageMargin;
    final ArticleViews articleViews = new ArticleViews();

    private final View container;
    private final Gallery gallery;
    private final ImageAdapter adapter;

    /**
     * All settings are read once here into final fields, so later config changes are not seen by
     * this viewer.
     */
    public FlipViewer(IssueManager reader, Activity activity, IssueNavigator issue, ViewGroup parent) {
        this.reader = reader;
        this.issue = issue;
        // The activity must implement ReaderActivityInterface and return an AppComponents, or
        // these casts throw ClassCastException.
        host = new ReaderContext((AppComponents) ((ReaderActivityInterface) activity).getCoreRepository(), activity);
        minThumbHeight = reader.getConfig().getInt(Setting.FLIPVIEW_THUMBS_MIN_THUMB_HEIGHT);
        maxThumbHeight = reader.getConfig().getInt(Setting.FLIPVIEW_THUMBS_MAX_THUMB_HEIGHT);
        thumbsOrientationAware = reader.getConfig().getBoolean(Setting.FLIPVIEW_THUMBS_THUMBS_ORIENTATION_AWARE);
        horizontalNavigation = reader.getConfig().getBoolean(Setting.NAVIGATION_HORIZONTAL_NAVIGATION);
        enableScrubber = reader.getConfig().getBoolean(Setting.FLIPVIEW_ENABLE_SCRUBBER);
        showBullet = reader.getConfig().getBoolean(Setting.FLIPVIEW_SHOW_BULLET);
        showDescription = reader.getConfig().getBoolean(Setting.FLIPVIEW_SHOW_DESCRIPTION);
        showPageNumber = reader.getConfig().getBoolean(Setting.FLIPVIEW_SHOW_PAGE_NUMBER);
        articleMargin = reader.getConfig().getInt(Setting.FLIPVIEW_MARGINS_ARTICLE_THUMB_MARGIN);
        pageMargin = reader.getConfig().getInt(Setting.FLIPVIEW_MARGINS_PAGE_THUMB_MARGIN);
        bulletBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.flipviewbullet);

        container = LayoutInflater.from(activity).inflate(R.layout.flipviewer, parent, false);
        scrubber = (SeekBar) container.findViewById(R.id.gallerySeekBar);
        scrubber.setVisibility(enableScrubber ? View.VISIBLE : View.GONE);
        scrubber.setOnSeekBarChangeListener(this);
        // Names are kept in article order, without empty or repeated ones. For example, sections
        // "News", "", "News", "Sport" give ["News", "Sport"]. The list stays empty when section
        // labels are off, and getSection() must not return null.
        if (reader.getConfig().getBoolean(Setting.FLIPVIEW_SHOW_SECTION_LABELS)) {
            for (Article article : issue.getArticles()) {
                if (article.getSection().length() > 0 && !sectionNames.contains(article.getSection())) {
                    sectionNames.add(article.getSection());
                }
            }
        }
        ((Gallery) container.findViewById(R.id.LabelGallery)).setAdapter(new LabelAdapter(this));
        adapter = new ImageAdapter(this);
        gallery = (Gallery) container.findViewById(R.id.flipViewerImgGallery);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(this);
        // Starts hidden; show() makes it visible.
        container.setVisibility(View.GONE);
    }

    /** Selects the thumbnail of the page being read. */
    public void updateSelection() {
        // Selects the first thumbnail of the current article. The page index is compared only with
        // horizontal navigation; otherwise the article's first thumbnail wins. If nothing matches,
        // the gallery and scrubber are left as they were.
        for (int i = 0; i < adapter.getCount(); i++) {
            Pair<Integer, Integer> position = adapter.getPosition(i);
            if (position.first.intValue() == issue.getCurrentArticleIndex()
                    && (!horizontalNavigation || position.second.intValue() == issue.getCurrentPageIndex())) {
                gallery.setSelection(i);
                if (enableScrubber) {
                    // Scrubber progress is the gallery position, so each scrubber step is one
                    // thumbnail.
                    scrubber.setProgress(i);
                }
                break;
            }
        }
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * animated is not used; the viewer always hides at once.
     */
    public void hide(boolean animated) {
        container.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    /** Rebuilds the thumbnails, e.g. after a change of orientation. */
    public void refresh() {
        // Thumbnail positions may shift, so the selection is looked up again after the data
        // change.
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    public View getContainer() {
        return container;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Pair<Integer, Integer> target = adapter.getPosition(position);
        reader.getReaderController().gotoPage(target.first.intValue(), target.second.intValue(), "flipView");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags move the gallery, so setProgress from updateSelection does not feed back
        // into it.
        if (fromUser) {
            gallery.setSelection(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the scrubber opens the page under it by the same path as a tap; the view
        // argument is null.
        onItemClick(gallery, null, seekBar.getProgress(), 0);
    }

    /** Directory of the web storage databases. */
    public static String localStorageDirectory(Context context) {
        return context.getDir("localstorage", Context.MODE_PRIVATE).getPath();
    }

    /** Directory an issue is downloaded to and read from. */
    public static String issueDirectory(Context context, int issueId) {
        // For example, issue 42 gives <files dir>/issues/42.
        return new File(context.getFilesDir(), "issues/" + issueId).getPath();
    }

    /** The issue id of an issue directory (see issueDirectory). */
    public static int parseIssueId(String issueDirectory) {
        // One trailing slash is dropped, and the last segment must be a number or
        // NumberFormatException is thrown. For example, ".../issues/42/" gives 42.
        String path = issueDirectory.endsWith("/") ? issueDirectory.substring(0, issueDirectory.length() - 1) : issueDirectory;
        return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
    }

    /** Directory of the cover images, ending with a slash. */
    public static String coverDirectory(Context context) {
        // Ends with "/" so a file name can be appended by concatenation.
        return new File(context.getFilesDir(), "covers").getPath() + "/";
    }

    public static String coverFileName(int issueId, String prefix) {
        // Prefix and id are joined with no separator: "c" and 7 give "c7".
        return prefix + issueId;
    }

    public static File coverFile(Context context, int issueId, String prefix) {
        return new File(coverDirectory(context), coverFileName(issueId, prefix));
    }
}
