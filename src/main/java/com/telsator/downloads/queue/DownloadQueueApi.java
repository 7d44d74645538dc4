/*
 * Queue operations used by the issue downloads: adding a prioritized download with a listener,
 * cancelling it, changing its priority, toggling automatic pushing and asking whether it is
 * running.
 */
package com.telsator.downloads.queue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;

public interface DownloadQueueApi {
    DownloadInformation addDownload(String localBasePath, String localRelativePath, 
            String url, String cookie, DownloadPriority priority, DownloadListener listener);
    void cancelDownload(DownloadInformation info);
    void setPriority(DownloadInformation info, DownloadPriority priority);
    void setAutoPush(boolean push);
    boolean isActive(DownloadInformation info);
}
