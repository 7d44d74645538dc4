/*
 * Downloads an issue's files into a local directory in rounds and reports progress to registered
 * listeners. continueDownload drives each round: it first fetches files.plist and parses it into
 * per-article file lists, then downloads article 0's files, then unzips initialload.zip, reads the
 * article ids from magazine.xml and queues every article still missing. Download callbacks update
 * inFlightFiles and the per-file progress, and when the last in-flight file finishes during
 * DOWNLOADING the next round starts. A round that leaves nothing in flight either marks the issue
 * COMPLETED or stops. Failed files wait in queuedFiles until requeueDownloads or startDownload
 * clears them, and stopDownload cancels everything through the HALTING state.
 */
package com.telsator.downloads.issue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.apis.downloads.IssueFileDownloadPriority;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.downloads.managers.DownloadManager;
import com.telsator.downloads.queue.DownloadPriority;
import com.telsator.downloads.queue.DownloadQueueApi;
import com.telsator.log.CustomObjectsReader;
import com.telsator.util.WeakSet;
import com.telsator.util.ZipExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public final class IssueDownloader implements DownloadListener, ProgressiveIssueDownloadInterface
{
    /**
     * Joins both the on-disk paths under issueDir and the download URLs built from baseUrl.
     */
    public static final String FILE_SEPARATOR = File.separator;

    /**
     * Set while initialload.zip is being extracted so that stopDownload can cancel it;
     * UnzipCallbackAdapter clears it when the extraction ends.
     */
    ZipExtractor unzipper;
    private String baseUrl;
    private String cookie;
    WeakSet<ProgressiveIssueDownloadListener> progressListeners = new WeakSet<>();
    /**
     * Maps each article id to that article's files as parsed from files.plist. It stays null until
     * the plist is on disk and passes the checks in loadFilesPlist. While it is null the size
     * getters return -1 and the article queries throw; once it is set, article 0 is present.
     */
    private Map<Integer, Collection<PlistEntry>> articleFiles = null;
    /**
     * Article ids read from magazine.xml; filterArticlesWithoutFiles removes the ids that have no
     * files in the plist.
     */
    private List<Integer> articleIds = new ArrayList<>();
    /**
     * Maps each request handed to the download queue to the plist entry it fetches.
     * FileDownloadListener edits it too, and a round can only end once it is empty.
     */
    Map<DownloadInformation, PlistEntry> inFlightFiles = new HashMap<>();
    /**
     * Files whose download failed. downloadArticleFiles skips them until requeueDownloads or
     * startDownload clears the list, and areArticleFilesQueued reports their articles as not
     * queued.
     */
    private List<PlistEntry> queuedFiles = new ArrayList<>();
    /**
     * Per-file progress. Each record carries its file's article id, so article totals are sums
     * over the matching values.
     */
    private Map<PlistEntry, ArticleProgress> fileProgress = new HashMap<>();
    /**
     * Articles whose files are all on disk, plus magazine.xml ids that have no plist files;
     * isArticleDownloaded reads only this list.
     */
    private List<Integer> downloadedArticleIds = new ArrayList<>();
    private Map<Integer, Long> articleSizeCache = new HashMap<>();
    /**
     * -1 means the issue total has not been computed yet.
     */
    private long issueSizeCache = -1;

    /**
     * HALTING lasts from stopDownload until the cancellations have arrived; FileDownloadListener
     * reads this field too.
     */
    DownloadState downloadState = DownloadState.NONE;
    InitialLoadState initialLoadState = InitialLoadState.NONE;
    final String issueDir;
    private final DownloadQueueApi downloadQueue;

    public IssueDownloader(String issueDirectory, DownloadQueueApi downloadQueueApi)
    {
        issueDir = issueDirectory;
        downloadQueue = downloadQueueApi;
        // Picks up any files left on disk by an earlier run. The returned error is dropped here,
        // but articleFiles then stays null, so continueDownload loads again and reports the error
        // at that point.
        loadDownloadState();
    }

    /**
     * Resets the download state and tells the listeners that the download stopped.
     */
    final void notifyStopped()
    {
        // Set downloading state to NONE
        downloadState = DownloadState.NONE;

        // Sent event.
        List<ProgressiveIssueDownloadListener> listeners = progressListeners.snapshot();
        for (ProgressiveIssueDownloadListener listener : listeners) {
            listener.onDownloadStopped(this);
        }
    }

    /**
     * Queues each of the article's files that is not on disk, not already in flight and not
     * waiting after a failure, at NORMAL priority with this object as listener, so a repeated
     * round never requests the same file twice.
     */
    private void downloadArticleFiles(Integer articleId)
    {
        Collection<PlistEntry> entries = articleFiles.get(articleId);
        for (PlistEntry entry : entries) {
            if (!fileExists(entry.getPath()) && !inFlightFiles.containsValue(entry) && !queuedFiles.contains(entry)) { //skip files that are already downloaded
                // Start real download.
                DownloadInformation userInfo = downloadQueue.addDownload(issueDir, entry.getPath(), baseUrl + FILE_SEPARATOR + entry.getPath(), cookie, DownloadPriority.NORMAL, this);
                inFlightFiles.put(userInfo, entry);
            }
        }
    }

    private boolean fileExists(String filePath)
    {
        File file = new File(issueDir + FILE_SEPARATOR + filePath);
        return file.exists();
    }

    /**
     * Runs one round of the download. It is re-entered from startDownload, requeueDownloads and
     * the completion, failure and cancel callbacks, and each step below runs only once the
     * previous one is satisfied on disk.
     */
    final void continueDownload()
    {

        // Without files.plist nothing else is known, so only that file is requested, with
        // FileDownloadListener, whose onCompleted calls back here. Its progress record has a total
        // of 0 and 0 bytes downloaded, so isComplete is true and it never holds back the
        // completion check below.
        if (!fileExists("files.plist")) {
            PlistEntry plistEntry = new PlistEntry();
            plistEntry.setStory(0);
            plistEntry.setDirectory(issueDir);
            plistEntry.setFileName("files.plist");
            plistEntry.setFileSize(0L);

            DownloadInformation request = downloadQueue.addDownload(issueDir, "files.plist", baseUrl + FILE_SEPARATOR + "files.plist", cookie, DownloadPriority.NORMAL, new FileDownloadListener(this));
            if (!fileProgress.containsKey(plistEntry)) {
                fileProgress.put(plistEntry, new ArticleProgress(plistEntry.getFileSize(), plistEntry.getStory()));
            }
            inFlightFiles.put(request, plistEntry);
            return;
        }

        // articleFiles is still null if the plist has just arrived or failed to load before. The
        // load is retried, and a failure is reported with code 3000 and the file name before the
        // download stops.
        if (articleFiles == null) {
            DownloadError loadError = loadDownloadState();
            if (loadError != null ) {
                // An error occurred during load, notify listeners and halt.
                List<ProgressiveIssueDownloadListener> listeners = progressListeners.snapshot();
                for (ProgressiveIssueDownloadListener listener : listeners) {
                    listener.onDownloadError(this, loadError.fileName, 3000, loadError.errorMessage);
                }
                notifyStopped();
                return;
            }
        }

        // Article 0 comes first, with the queue's auto-push switched off while its files are
        // added. The rest happens only after it has fully arrived: for example, a first round
        // fetches only article 0, and its completion callback starts the second round.
        if (!isArticleDownloaded(0)) {
            downloadQueue.setAutoPush(false);
            downloadArticleFiles(0);
            downloadQueue.setAutoPush(true);
        } else {
            // The state is set before unzip is called, so a later round never starts a second
            // extraction while one is running or done.
            if (initialLoadState == InitialLoadState.NONE && fileExists("initialload.zip")) {
                initialLoadState = InitialLoadState.UNZIPPING;
                unzipper = new ZipExtractor();
                unzipper.unzip(issueDir + FILE_SEPARATOR + "initialload.zip", issueDir, new UnzipCallbackAdapter(this));
            }

            // magazine.xml is read again each round, which resets articleIds, so it has to be
            // filtered again before the missing articles are queued.
            loadMagazineXml();
            filterArticlesWithoutFiles();
            downloadMissingArticles();
        }

        // Nothing in flight means this round queued nothing. With no failed files, the issue is
        // COMPLETED only if every progress record is complete; with failed files waiting for a
        // requeue, the download stops.
        if (inFlightFiles.isEmpty()) {
            if (queuedFiles.isEmpty()) {
                boolean downloadComplete = true;
                for (ArticleProgress articleProgress : fileProgress.values()) {
                    if (!articleProgress.isComplete()) {
                        downloadComplete = false;
                        break;
                    }
                }

                if (downloadComplete) {
                    downloadState = DownloadState.COMPLETED;
                    List<ProgressiveIssueDownloadListener> listeners = progressListeners.snapshot();
                    for (ProgressiveIssueDownloadListener listener : listeners) {
                        listener.onDownloadCompleted(this);
                    }
                }
            } else {
                notifyStopped();
            }
        }
    }

    /**
     * Moves magazine.xml ids that have no files in the plist out of articleIds, records them as
     * downloaded and gives them an empty file list so the article queries accept them. For
     * example, ids 0, 5 and 7 with plist entries only for 0 and 5 leave articleIds as 0 and 5 and
     * mark 7 downloaded. It iterates a copy because it removes from articleIds.
     */
    private void filterArticlesWithoutFiles()
    {
        List<Integer> ids = new ArrayList<>(articleIds);
        for (Integer id : ids) {
            if (!articleFiles.containsKey(id)) {
                articleIds.remove(id);
                downloadedArticleIds.add(id);
                articleFiles.put(id, new ArrayList<PlistEntry>());
            }
        }
    }

    /**
     * Parses files.plist into a map from article id to file entries. It returns null, which the
     * caller reports as corrupt, when the file cannot be read or parsed or has no article 0.
     */
    private Map<Integer, Collection<PlistEntry>> loadFilesPlist()
    {
        Map<Integer, Collection<PlistEntry>> result = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(issueDir + FILE_SEPARATOR + "files.plist"))) {
            result = new DownloadPlistParser(reader).parse();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        // A files.plist that could not be read is reported as corrupt by the caller.
        if (result == null || !result.containsKey(0)) return null;

        //check for corruption
        Set<String> filenames = new HashSet<>();
        // The whole plist is also rejected if any path is absolute, climbs out of the issue
        // directory, or appears twice across all articles, for example two articles both listing
        // img/a.png.
        collectionLoop:
        for (Collection<PlistEntry> entries : result.values()) {
            for (PlistEntry entry : entries) {
                if (!isContainedPath(entry.getPath()) || !filenames.add(entry.getPath())) {
                    result = null;
                    break collectionLoop;
                }
            }
        }

        return result;
    }

    /**
     * Accepts a relative path whose ".." parts never go above the starting directory, splitting on
     * both / and \. For example, a/../b reaches depths 1, 0, 1 and passes, while a/../../b drops
     * to -1 and fails. Empty and "." parts do not count, and null fails.
     */
    private static boolean isContainedPath(String path)
    {
        if (path == null || new File(path).isAbsolute()) return false;
        int depth = 0;
        for (String part : path.split("[/\\\\]")) {
            if (part.equals("..")) {
                if (--depth < 0) return false;
            } else if (!part.isEmpty() && !part.equals(".")) {
                depth++;
            }
        }
        return true;
    }

    /**
     * Rebuilds the progress from the files already on disk. It returns an error only when the
     * plist exists but cannot be used; a missing plist returns null and leaves articleFiles null.
     */
    private DownloadError loadDownloadState()
    {
        // Nothing to load until files.plist has been downloaded.
        if (!fileExists("files.plist")) return null;

        // Try to load files.plist
        if (articleFiles == null) {
            articleFiles = loadFilesPlist();
            if (articleFiles == null) return new DownloadError(ErrorCode.CORRUPT_FILES_PLIST, "files.plist");
        }

        // Determine if initial load was previously unzipped
        if (this.fileExists(".initialloadunzipped") && !this.fileExists("initialload.zip")) {
            // After a finished extraction the zip is deleted and a marker file is left behind. The
            // initialload.zip entry's file name therefore becomes the marker, so the existence
            // checks below count it as present and the issue is readable without unzipping again.
            for (PlistEntry entry : articleFiles.get(0)) {
                if (entry.getPath().equals("initialload.zip")) {
                    entry.setFileName(".initialloadunzipped");
                    this.initialLoadState = InitialLoadState.COMPLETED;
                    break;
                }
            }
        }

        // Determine which files have already been downloaded.
        for (Map.Entry<Integer, Collection<PlistEntry>> entry : articleFiles.entrySet()) {
            Integer storyId = entry.getKey();
            Collection<PlistEntry> files = entry.getValue();
            boolean articleComplete = true;
            for (PlistEntry plistFile : files) {
                ArticleProgress fileProgress = this.fileProgress.get(plistFile);
                if (fileProgress == null) {
                    fileProgress = new ArticleProgress(plistFile.getFileSize(), plistFile.getStory());
                    this.fileProgress.put(plistFile, fileProgress);
                }

                // A file on disk is counted in full. A missing file gets the partial size
                // DownloadManager reports for it and keeps its article out of
                // downloadedArticleIds. An article with no files counts as downloaded.
                if (fileExists(plistFile.getPath())) {
                    fileProgress.markComplete();
                } else {
                    fileProgress.setDownloadedSize(DownloadManager.getPartialFileSize(this.issueDir, plistFile.getPath()));
                    articleComplete = false;
                }
            }

            if (articleComplete) {
                downloadedArticleIds.add(storyId);
            }
        }

        // Determine which articles we have already downloaded.
        if (isArticleDownloaded(0)) {
            loadMagazineXml();
            filterArticlesWithoutFiles();
        }

        return null;
    }

    /**
     * If reading or parsing fails, the stack trace is printed and articleIds keeps its previous
     * value.
     */
    private void loadMagazineXml()
    {
        try (BufferedReader reader = new BufferedReader(new FileReader(this.issueDir + FILE_SEPARATOR + "magazine.xml"))) {
            articleIds = new IdListParser(reader).parseIds();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }


    /**
     * Article 0 is skipped because continueDownload handles it first; auto-push is off while the
     * batch is added.
     */
    private void downloadMissingArticles()
    {
        downloadQueue.setAutoPush(false);

        for (Integer articleId : articleIds) {
            if (articleId != 0 && !isArticleDownloaded(articleId)) {
                downloadArticleFiles(articleId);
            }
        }

        downloadQueue.setAutoPush(true);
    }

    /**
     * Throws for ids not in the plist. Otherwise it is true only while DOWNLOADING and while none
     * of the article's files is waiting in queuedFiles after a failure.
     */
    @Override
    public final boolean areArticleFilesQueued(int articleId)
    {
        if (articleFiles == null || !articleFiles.containsKey(articleId)) throw new IllegalArgumentException("Unknown article id: " + articleId);
        boolean result = false;

        if (downloadState != DownloadState.DOWNLOADING) return result;

        // Queued unless one of the article's files failed and waits for a requeue.
        result = true;
        for (int index = 0; index < queuedFiles.size(); index++) {
            PlistEntry entry = queuedFiles.get(index);
            if (entry.getStory() == articleId) return false;
        }

        return result;
    }

    /**
     * Sums the downloaded bytes of every progress record with this article id, or returns -1
     * before the plist is loaded; the files.plist record adds 0 to article 0.
     */
    @Override
    public final long getArticleDownloadedSize(int articleId)
    {
        long result = 0;
        if (articleFiles != null) {
            for (ArticleProgress fp : fileProgress.values()) {
                if (fp.getArticleId() == articleId) result += fp.getDownloadedSize();
            }
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * Summed once from the plist sizes and then cached. Before the plist loads it returns -1
     * without caching, so a later call computes the real sum.
     */
    @Override
    public final long getArticleSize(int articleId)
    {
        Long result = this.articleSizeCache.get(articleId);
        if (result == null) {
            if (articleFiles != null) {
                result = 0L;
                Collection<PlistEntry> entries = this.articleFiles.get(articleId);
                for (PlistEntry entry : entries) {
                    result += entry.getFileSize();
                }
                this.articleSizeCache.put(articleId, result);
            } else {
                result = -1L;
            }
        }

        return result;
    }

    @Override
    public final String getIssueDirectory()
    {
        return issueDir;
    }

    /**
     * Sum over all progress records, or -1 before the plist is loaded.
     */
    @Override
    public final long getIssueDownloadedSize()
    {
        long result = 0;
        if (articleFiles != null) {
            for (ArticleProgress fp : fileProgress.values()) {
                result += fp.getDownloadedSize();
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * -1 is both the result before loading and the not-yet-computed marker, so the sum is made on
     * the first call after the plist loads.
     */
    @Override
    public final long getIssueSize()
    {
        if (this.issueSizeCache == -1) {
            if (articleFiles != null) {
                this.issueSizeCache = 0;
                Collection<Collection<PlistEntry>> articleCollections = this.articleFiles.values();
                for (Collection<PlistEntry> collection : articleCollections) {
                    for (PlistEntry plistEntry : collection) {
                        this.issueSizeCache += plistEntry.getFileSize();
                    }
                }
            } else {
                this.issueSizeCache = -1;
            }
        }
        return this.issueSizeCache;
    }

    /**
     * These values are read each time a request is queued, giving every URL its prefix and every
     * request its cookie.
     */
    @Override
    public final void initialize(String baseUrl, String cookie)
    {
        this.baseUrl = baseUrl;
        this.cookie = cookie;
    }

    /**
     * Throws for ids not in the plist, so callers have to wait until it is loaded.
     */
    @Override
    public final boolean isArticleDownloaded(int articleId)
    {
        if (articleFiles == null || !articleFiles.containsKey(articleId)) throw new IllegalArgumentException("Unknown article id: " + articleId);
        return this.downloadedArticleIds.contains(articleId);
    }

    /**
     * True only if some in-flight file of the article is reported active by the queue; files that
     * are queued but not yet active do not count.
     */
    @Override
    public final boolean isArticleDownloading(int articleId)
    {
        if (articleFiles == null || !articleFiles.containsKey(articleId)) throw new IllegalArgumentException("Unknown article id: " + articleId);
        boolean result = false;

        // Finished if no article download is in progress at this moment.
        Set<DownloadInformation> keys = this.inFlightFiles.keySet();
        for (DownloadInformation key : keys) {
            PlistEntry entry = this.inFlightFiles.get(key);
            if (entry.getStory() == articleId && downloadQueue.isActive(key)) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public final boolean isDownloadCompleted()
    {
        return this.downloadState == DownloadState.COMPLETED;
    }

    /**
     * Readable once initialload.zip has been extracted in this run or the marker from an earlier
     * run was found.
     */
    @Override
    public final boolean isIssueReadable()
    {
        return this.initialLoadState == InitialLoadState.COMPLETED;
    }

    /**
     * During a stop each cancellation arrives here, and the last one empties inFlightFiles so that
     * notifyStopped resets the state to NONE. While the download is still DOWNLOADING, a cancel
     * just starts another round, which requests the file again.
     */
    @Override
    public final void onCanceled(DownloadInformation userInfo)
    {
        // Remove from queue
        inFlightFiles.remove(userInfo);

        if (this.downloadState == DownloadState.DOWNLOADING) {
            continueDownload();
        } else {
            if (inFlightFiles.isEmpty()) notifyStopped();
        }
    }

    @Override
    public final void onCompleted(DownloadInformation userInfo)
    {
        PlistEntry plistFile = this.inFlightFiles.get(userInfo);
        // Compare the file on disk with the expected size, then mark the file complete in case the last progress update was missed
        final File file = new File(userInfo.getFullPath());
        final long fileSize = file.exists() ? file.length() : -1 ;
        ArticleProgress fileProgress = this.fileProgress.get(plistFile);
        if (fileSize != fileProgress.getTotalSize()) {
            CustomObjectsReader.logDebug("ProgIssueDownload", "onCompleted called for file which is not completely downloaded. Might result in corrupted files.");
        }
        // The record is completed even when the sizes differ, which is only logged; a file size of
        // -1 stands for a missing file.
        fileProgress.markComplete();

        // Remove from queue
        int articleId = this.inFlightFiles.get(userInfo).getStory();
        inFlightFiles.remove(userInfo);

        // The article is done when all of its progress records are complete. For example, article
        // 5 with a.jpg finished and b.jpg at 300 of 900 bytes is not done.
        boolean articleComplete = true;
        for (ArticleProgress progress : this.fileProgress.values()) {
            if (progress.getArticleId() == articleId && !progress.isComplete()) {
                articleComplete = false;
                break;
            }
        }

        if (articleComplete) {
            downloadedArticleIds.add(articleId);

            List<ProgressiveIssueDownloadListener> listeners = progressListeners.snapshot();
            for (ProgressiveIssueDownloadListener listener : listeners) {
                listener.onArticleDownloadCompleted(this, articleId);
            }
        }

        // The next round starts only once the whole batch in flight has finished; if the download
        // is no longer DOWNLOADING, the last completion ends it.
        if (inFlightFiles.isEmpty()) {
            if (this.downloadState == DownloadState.DOWNLOADING) {
                continueDownload();
            } else {
                notifyStopped();
            }
        }
    }

    @Override
    public final void onFailed(DownloadInformation userInfo, int errorCode, String description)
    {
        // Remove from queue.
        PlistEntry plistEntry = inFlightFiles.get(userInfo);
        // Keeping the entry in queuedFiles makes later rounds skip this file until it is requeued.
        queuedFiles.add(plistEntry);
        inFlightFiles.remove(userInfo);

        // Send out a notification.
        List<ProgressiveIssueDownloadListener> listeners = progressListeners.snapshot();
        for (ProgressiveIssueDownloadListener listener : listeners) {
            listener.onDownloadError(this, userInfo.getRelativePath(), errorCode, description);
        }

        // Check if we need to continue when we are currently downloading, and if it wasn't fatal.
        if (this.downloadState == DownloadState.DOWNLOADING) {
            // Codes that map to UNKNOWN or to a fatal error stop the whole download and cancel the
            // rest. Otherwise, once nothing else is in flight, a new round runs; it queues any
            // other missing articles and stops if only failed files remain.
            com.telsator.downloads.managers.DownloadError error = com.telsator.downloads.managers.DownloadError.fromCode(errorCode);
            if (error == com.telsator.downloads.managers.DownloadError.UNKNOWN || error.isFatal()) {
                stopDownload();
            } else if (inFlightFiles.isEmpty()) {
                continueDownload();
            }
        } else if (inFlightFiles.isEmpty()) {
            notifyStopped();
        }
    }

    @Override
    public final void onProgress(DownloadInformation userInfo, long downloadedBytes, long totalBytes)
    {
        // Each total is computed once before its loop, so all listeners get the same numbers.
        PlistEntry entry = this.inFlightFiles.get(userInfo);
        int articleId = this.fileProgress.get(entry).getArticleId();
        this.fileProgress.get(entry).setDownloadedSize(downloadedBytes);

        // Notify listeners about article progress changes.
        long articleDownloadedSize = this.getArticleDownloadedSize(articleId);
        long articleSize = this.getArticleSize(articleId);
        List<ProgressiveIssueDownloadListener> listeners = progressListeners.snapshot();
        for (ProgressiveIssueDownloadListener listener : listeners) {
            listener.onArticleProgressChanged(this, articleId, articleDownloadedSize, articleSize);
        }

        // Notify listeners about issue progress changes.
        long issueDownloadedSize = this.getIssueDownloadedSize();
        long issueSize = this.getIssueSize();
        listeners = progressListeners.snapshot();
        for (ProgressiveIssueDownloadListener listener : listeners) {
            listener.onProgressChanged(this, issueDownloadedSize, issueSize);
        }
    }

    @Override
    public final void registerListener(ProgressiveIssueDownloadListener listener)
    {
        // A listener that is already registered is not added twice.
        if (!progressListeners.snapshot().contains(listener)) {
            progressListeners.add(listener);
        }
    }

    /**
     * Retries the files that failed and tells the listeners that their articles resumed;
     * starts the download when none is running.
     */
    @Override
    public final void requeueDownloads()
    {
        // When nothing is running, startDownload performs the whole restart, including clearing
        // the failures. Otherwise the distinct articles of the failed files are collected and the
        // list is cleared so downloadArticleFiles requests those files again. The listeners hear
        // about each resumed article only after the new round has been queued.
        if (this.downloadState != DownloadState.DOWNLOADING) {
            startDownload();
        } else {
            List<Integer> resumedArticleIds = new ArrayList<>();
            for (PlistEntry entry : this.queuedFiles) {
                if (!resumedArticleIds.contains(entry.getStory())) resumedArticleIds.add(entry.getStory());
            }

            this.queuedFiles.clear();
            continueDownload();

            // Send out a notification.
            List<ProgressiveIssueDownloadListener> listeners = progressListeners.snapshot();
            for (ProgressiveIssueDownloadListener listener : listeners) {
                for (Integer resumedArticleId : resumedArticleIds) {
                    listener.onArticleDownloadResumed(this, resumedArticleId);
                }
            }
        }
    }

    /**
     * Sets the download priority of the in-flight files that belong to the given article.
     *
     * @param articleId           the article whose files get the new priority.
     * @param downloadPriorityApi the new priority; anything but HIGH or NORMAL means LOW.
     */
    @Override
    public final void setArticlePriority(int articleId, IssueFileDownloadPriority downloadPriorityApi)
    {
        DownloadPriority issuePriority = DownloadPriority.LOW;
        if (downloadPriorityApi == IssueFileDownloadPriority.HIGH) {
            issuePriority = DownloadPriority.HIGH;
        } else if (downloadPriorityApi == IssueFileDownloadPriority.NORMAL) {
            issuePriority = DownloadPriority.NORMAL;
        }

        // Only requests already in flight change; files queued later by downloadArticleFiles get
        // NORMAL again.
        for (Map.Entry<DownloadInformation, PlistEntry> e : inFlightFiles.entrySet()) {
            if (e.getValue().getStory() == articleId) {
                downloadQueue.setPriority(e.getKey(), issuePriority);
            }
        }
    }

    @Override
    public final void startDownload()
    {
        // Refused while a download or an extraction is running or being stopped.
        if (    this.downloadState == DownloadState.DOWNLOADING ||
                this.downloadState == DownloadState.HALTING ||
                initialLoadState == InitialLoadState.UNZIPPING ||
                initialLoadState == InitialLoadState.HALTING) {
            throw new UnsupportedOperationException("Unsupported operation: startDownload() is called when a download is in progress or in the process of being cancelled.");
        }

        // A COMPLETED issue stays COMPLETED, so its round skips the DOWNLOADING-only steps that
        // start further rounds. Clearing queuedFiles lets failed files be requested again.
        if (downloadState != DownloadState.COMPLETED) this.downloadState = DownloadState.DOWNLOADING;
        queuedFiles.clear();

        // Sent event.
        List<ProgressiveIssueDownloadListener> listeners = progressListeners.snapshot();
        for (ProgressiveIssueDownloadListener listener : listeners) {
            listener.onDownloadStarted(this);
        }

        continueDownload();
    }

    @Override
    public final void stopDownload()
    {
        // A second call while HALTING does nothing, and stopping also works when only an
        // extraction is running.
        if (this.downloadState != DownloadState.HALTING) {
            if (this.downloadState != DownloadState.DOWNLOADING && initialLoadState != InitialLoadState.UNZIPPING) throw new UnsupportedOperationException("Unsupported operation: stopDownload() is called when no download or unzipping is in progress or it's already being canceled.");

            // Mark down that we are cancelling.
            this.downloadState = DownloadState.HALTING;

            // Cancel the current unzip job if applicable.
            if (initialLoadState == InitialLoadState.UNZIPPING) {
                initialLoadState = InitialLoadState.HALTING;
                unzipper.cancel();
            }

            // Cancel all in-flight downloads.
            if (inFlightFiles.size() > 0) {
                // A copy is iterated because onCanceled removes entries from inFlightFiles.
                List<DownloadInformation> pendingKeys = new ArrayList<>(inFlightFiles.keySet());
                Collections.reverse(pendingKeys);
                for (DownloadInformation key : pendingKeys) {
                    downloadQueue.cancelDownload(key);
                }

                // Logs the requests still in the map, whose cancel callback has not arrived yet.
                Set<DownloadInformation> allPendingKeys = inFlightFiles.keySet();
                for (DownloadInformation key : allPendingKeys) {
                    String info = "stopDownload()#Download still exists: " + key.getRelativePath();
                    CustomObjectsReader.logDebug("ProgIssueDownload", info);
                }
            } else {
                // With nothing in flight no onCanceled will come, so the stop is reported right
                // away.
                notifyStopped();
            }
        }
    }

    @Override
    public final void unregisterListener(ProgressiveIssueDownloadListener listener)
    {
        // A listener that is not registered is left alone.
        if (progressListeners.snapshot().contains(listener)) {
            progressListeners.remove(listener);
        }
    }
}
