/*
 * Builds reader analytics hits from the page currently shown and fires them through the analytics
 * manager, and also produces a signed device parameter string. Callers first set context with
 * setCurrentPage, setPageTrigger and the two media position setters. Each track method then reads
 * the issue, article and page data of that page, turns its zero-based indices into one-based
 * numbers and fires one hit. Every track method does nothing while no current page is set. The
 * static helpers that build the signed string share no state with the tracking methods.
 */
package com.telsator.events;

import com.telsator.apis.analytics.parameters.HitHotspotOpenParameters;
import com.telsator.apis.analytics.parameters.HitMediaCloseParameters;
import com.telsator.apis.analytics.parameters.HitMediaEndParameters;
import com.telsator.apis.analytics.parameters.HitMediaOpenParameters;
import com.telsator.apis.analytics.parameters.HitMediaPlayParameters;
import com.telsator.apis.analytics.parameters.HitSlideForSlideShowOnPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToURLParameters;
import com.telsator.device.DeviceId;
import com.telsator.log.CustomObjectsReader;
import com.telsator.publisher.settings.DigiMagKioskSettings;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.reader.pages.Article;
import com.telsator.reader.pages.PageView;
import com.telsator.repositories.AppComponents;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class ReaderAnalytics {

    /**
     * Read by trackMediaOpen and reported after integer division by 1000, so 65400 becomes 65.
     */
    private int mediaStartPosition;
    /**
     * Read by trackMediaEnd and divided the same way.
     */
    private int mediaPosition;

    private AppComponents repository;

    /**
     * Page whose issue, article and index data fill every hit; while it is null, all track methods
     * return without firing.
     */
    private PageView currentPage;
    /**
     * Trigger label for the next page-visit hit; it starts as "pageSwipe" and is reset to that
     * after each visit is fired.
     */
    private String pageTrigger;

    public ReaderAnalytics() {
    }

    public ReaderAnalytics(AppComponents appComponents) {
        this.repository = appComponents;
        pageTrigger = "pageSwipe";
    }

    /**
     * Produces DID=id~EXP=seconds~IP=address~PID=product~MAC=hash. The MAC is Article.hash of the
     * same four values written as name-value pairs with no separators, followed by the shared key,
     * so the receiving side must rebuild that exact unseparated string to check it. EXP is the
     * current time in whole seconds, so 12345678 ms gives 12345.
     */
    public static String buildSignedParameters(ReaderContext readerContext) {
        readerContext.getDeviceIdProvider();
        String deviceId = DeviceId.getDeviceId();
        // Build the string.
        String returnStr = "DID=" + deviceId;
        long timeInSeconds = System.currentTimeMillis() / 1000l;
        long expire = timeInSeconds;
        returnStr += "~EXP=" + expire;
        // When no non-loopback address is found this is null, and the text "null" is appended.
        String ip = getLocalIpAddress();
        returnStr += "~IP=" + ip;
        String productId = DigiMagKioskSettings.DigiMagKioskLibrary_ProductID;
        returnStr += "~PID=" + productId;
        // Note that the original data with shared key together is used for hashing the string.
        String originalData = "DID" + deviceId + "EXP" + expire + "IP" + ip + "PID" + productId;
        String sharedKey = DigiMagKioskSettings.DigiMagKioskLibrary_SecretKey;
        String originalDataKey = originalData + sharedKey;

        String returnMac = Article.hash(originalDataKey);
        String unsignedStr = returnStr;
        returnStr = returnStr + "~MAC=" + returnMac;

        // The MAC acts as a credential, so it is masked in the log.
        CustomObjectsReader.logDebug("returnStr :: ", "" + unsignedStr + "~MAC=***");
        return returnStr;
    }

    /**
     * Returns the host address of the first non-loopback address found across all network
     * interfaces, in enumeration order, or null when none exists or listing the interfaces throws
     * SocketException.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) e.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            CustomObjectsReader.logDebug("Socket exception", ex.toString());
        }
        return null;
    }

    /**
     * Fires one visit hit with one-based article and page numbers, so article index 2 and page
     * index 0 become 3 and 1.
     */
    public final void trackPageVisit() {
        if (currentPage != null) {
            final HitVisitToPageParameters hitVisitToPageInfo = new HitVisitToPageParameters(currentPage.getIssueName(),
                currentPage.getArticle().getSection(), "" + currentPage.getArticle().getId(), currentPage.getArticleIndex() + 1,
                currentPage.getArticle().getTitle(), currentPage.getPageIndex() + 1, currentPage.getArticle().getPageName(),
                pageTrigger);
            repository.getAnalyticsManager().fireHitVisitToPage(hitVisitToPageInfo);
            // A trigger set by setPageTrigger therefore applies to a single visit; later visits
            // report a swipe unless it is set again.
            pageTrigger = "pageSwipe";
        }
    }

    public final void setMediaPosition(int position) {
        mediaPosition = position;
    }

    /**
     * slideIndex is zero-based and reported one-based; slide is passed through unchanged.
     */
    public final void trackSlideShow(int slideIndex, boolean slide) {
        if (currentPage != null) {
            final HitSlideForSlideShowOnPageParameters hitSlideInfo = new HitSlideForSlideShowOnPageParameters(currentPage.getIssueName(),
                currentPage.getArticle().getSection(), "" + currentPage.getArticle().getId(), currentPage.getArticleIndex() + 1,
                currentPage.getArticle().getTitle(), currentPage.getPageIndex() + 1, slideIndex + 1, slide);
            repository.getAnalyticsManager().fireHitSlideForSlideShowOnPage(hitSlideInfo);
        }
    }

    public final void setCurrentPage(final PageView pageView) {
        currentPage = pageView;
    }

    public final void setPageTrigger(String trigger) {
        this.pageTrigger = trigger;
    }

    /**
     * position is forwarded as given, without the division applied to the stored media positions.
     */
    public final void trackMediaPlay(String name, int position) {
        if (currentPage != null) {
            final HitMediaPlayParameters hitMediaPlayInfo = new HitMediaPlayParameters(currentPage.getIssueName(),
                currentPage.getArticle().getSection(), "" + currentPage.getArticle().getId(), currentPage.getArticleIndex() + 1,
                currentPage.getArticle().getTitle(), currentPage.getPageIndex() + 1, name, position);
            repository.getAnalyticsManager().fireHitMediaPlay(hitMediaPlayInfo);
        }
    }

    public final void setMediaStartPosition(int startPosition) {
        mediaStartPosition = startPosition;
    }

    public final void trackUrlVisit(String url) {
        if (currentPage != null) {
            final HitVisitToURLParameters hitUrlOpenInfo = new HitVisitToURLParameters(currentPage.getIssueName(),
                currentPage.getArticle().getSection(), "" + currentPage.getArticle().getId(), currentPage.getArticleIndex() + 1,
                currentPage.getArticle().getTitle(), currentPage.getPageIndex() + 1, url);
            repository.getAnalyticsManager().fireHitVisitToURL(hitUrlOpenInfo);
        }
    }

    /**
     * The hotspot hit's last field is always null here.
     */
    public final void trackHotspotOpen(String url) {
        if (currentPage != null) {
            final HitHotspotOpenParameters hitHotspotOpenInfo = new HitHotspotOpenParameters(currentPage.getIssueName(),
                currentPage.getArticle().getSection(), "" + currentPage.getArticle().getId(), currentPage.getArticleIndex() + 1,
                currentPage.getArticle().getTitle(), currentPage.getPageIndex() + 1, url, null);
            repository.getAnalyticsManager().fireHitHotspotOpen(hitHotspotOpenInfo);
        }
    }

    /**
     * Reports mediaStartPosition as it stood before this call, so setMediaStartPosition must run
     * first for the value to be current.
     */
    public final void trackMediaOpen(String url) {
        if (currentPage != null) {
            final HitMediaOpenParameters hitMediaOpenInfo = new HitMediaOpenParameters(currentPage.getIssueName(),
                currentPage.getArticle().getSection(), "" + currentPage.getArticle().getId(), currentPage.getArticleIndex() + 1,
                currentPage.getArticle().getTitle(), currentPage.getPageIndex() + 1, url, mediaStartPosition / 1000);
            repository.getAnalyticsManager().fireHitMediaOpen(hitMediaOpenInfo);
        }
    }

    /**
     * Reports the last value given to setMediaPosition, divided the same way.
     */
    public final void trackMediaEnd(String url) {
        if (currentPage != null) {
            final HitMediaEndParameters hitMediaEndInfo = new HitMediaEndParameters(currentPage.getIssueName(),
                currentPage.getArticle().getSection(), "" + currentPage.getArticle().getId(), currentPage.getArticleIndex() + 1,
                currentPage.getArticle().getTitle(), currentPage.getPageIndex() + 1, url, mediaPosition / 1000);
            repository.getAnalyticsManager().fireHitMediaEnd(hitMediaEndInfo);
        }
    }

    public final void trackMediaClose(String url) {
        if (currentPage != null) {
            final HitMediaCloseParameters hitMediaCloseInfo = new HitMediaCloseParameters(currentPage.getIssueName(),
                currentPage.getArticle().getSection(), "" + currentPage.getArticle().getId(), currentPage.getArticleIndex() + 1,
                currentPage.getArticle().getTitle(), currentPage.getPageIndex() + 1, url);
            repository.getAnalyticsManager().fireHitMediaClose(hitMediaCloseInfo);
        }
    }
}
