package com.telsator.communication;

import com.telsator.communication.rpc.GetDownloadInfoResponse;
import com.telsator.communication.rpc.RPCCallback;

/**
 * Narrow view of the download-info request, implemented by CdsConnector.
 */
public interface CdsService {
  /**
   * Requests the download info of an issue.
   *
   * @param callback receives the download info
   */
  void requestDownload(int issueId, boolean nonProgressive, RPCCallback<GetDownloadInfoResponse> callback);
}
