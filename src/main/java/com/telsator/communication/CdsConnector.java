/*
 * Front end for the CDS JSON-RPC server. Each public request method builds the matching DMRPC
 * subclass from the stored ReaderContext and server URL, then hands it the caller's RPCCallback,
 * which receives the result. The configuration is the only shared state. getConfiguration sends a
 * request only while the configuration field is null, and wraps the callback in a
 * ConfigurationCallback that writes the answer back into that field; later calls are then answered
 * from the cache. loadPlist is a static helper that does not touch the server: it parses a plist
 * file supplied by an ExternalResourceManager.
 */
package com.telsator.communication;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.telsator.communication.rpc.CreateTransactionResponse;
import com.telsator.communication.rpc.CreateTransactionRPC;
import com.telsator.communication.rpc.GetConfigurationRPC;
import com.telsator.communication.rpc.GetConfigurationResponse;
import com.telsator.communication.rpc.GetDownloadInfoRPC;
import com.telsator.communication.rpc.GetDownloadInfoResponse;
import com.telsator.communication.rpc.GetIssuesRPC;
import com.telsator.communication.rpc.GetIssuesResponse;
import com.telsator.communication.rpc.GetSubscriptionIssuesRPC;
import com.telsator.communication.rpc.GetSubscriptionIssuesResponse;
import com.telsator.communication.rpc.LogOffRPC;
import com.telsator.communication.rpc.RPCCallback;
import com.telsator.communication.rpc.RegisterIssueDownloadsRPC;
import com.telsator.communication.rpc.RegisterIssueDownloadsResponse;
import com.telsator.device.DeviceId;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.resources.ExternalResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class CdsConnector implements CdsService {
    private ReaderContext context;
    private String serverUrl;

    /**
     * Cached configuration, null until ConfigurationCallback stores a successful reply. It is
     * package-private so that callback can write to it.
     */
    GetConfigurationResponse configuration = null;

    /**
     * Leaves context and serverUrl null. Every request method passes them straight into an RPC
     * constructor, and DMRPC dereferences the context, so requests need an instance built with the
     * two-argument constructor.
     */
    public CdsConnector() {}

    public CdsConnector(ReaderContext context, String serverUrl) {
        this.context = context;
        this.serverUrl = serverUrl;
    }

    /**
     * Tries to load a Plist XML file.
     *
     * @param manager source of the file
     * @param file    name of the file
     * @return the parsed {@link PList}, null on failure
     */
    public static PList loadPlist(ExternalResourceManager manager, String file) {
        PList plist = null;

        InputStream inputStream = null;
        // An IOException from openStream leaves inputStream null, so the parse block is skipped
        // and the method returns null.
        try {
            inputStream = manager.openStream(file);
        } catch (IOException e) {
            // Do nothing. Postcondition: inputStream == null
        }

        if (inputStream != null) {
            PListXMLParser parser = new PListXMLParser();
            parser.setHandler(new PListXMLHandler());

            try {
                parser.parse(inputStream);

                // The parser returns the same handler given to setHandler above; that handler
                // holds the PList built during parsing.
                PListXMLHandler handler = (PListXMLHandler) parser.getHandler();
                plist = handler.getPlist();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Once a stream has been opened, it is closed whether or not parsing succeeded.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return plist;
    }

    // CHECKSTYLE:OFF
    public final void createTransaction(String signedData, 
                                        String signature,
                                        String productId, 
                                        String externalId, 
                                        long date,
                                        RPCCallback<CreateTransactionResponse> callback) {
        // The market is always GOOGLE_MARKET here; the CreateTransactionRPC constructor encodes
        // the signed data and signature into the receipt.
        CreateTransactionRPC rpc = new CreateTransactionRPC(
                                                context,  
                                                serverUrl, 
                                                Market.GOOGLE_MARKET,
                                                productId, 
                                                externalId,
                                                date, 
                                                signedData,
                                                signature);
    
        rpc.sendCreateTransaction(callback);
    }
    // CHECKSTYLE:ON

    /**
     * Requests the configuration, or returns the cached one when already received.
     *
     * @param callback receives the configuration
     */
    public final void getConfiguration(RPCCallback<GetConfigurationResponse> callback) {
        CustomObjectsReader.logDebug("CDSConnector", "getConfiguration()");

        // On the first call the field is null, so a request goes out. Once its onSuccess fills the
        // field, a second call takes the else branch and gets the same object without any request.
        // Two calls made before the first reply arrives both send requests.
        if (configuration == null) {
            context.getDeviceIdProvider();
            GetConfigurationRPC rpc = new GetConfigurationRPC(
                                                              context, 
                                                              serverUrl, 
                                                              DeviceId.getDeviceId());
            // The wrapper caches the reply in this connector before passing it on, which is what
            // makes the else branch reachable.
            rpc.sendGetConfiguration(new ConfigurationCallback(this, callback));
        } else {
            // In the cached case, the callback runs on the calling thread before getConfiguration
            // returns.
            callback.onSuccess(configuration);
        }
    }

    /**
     * @param callback receives the issues
     */
    public final void getIssues(RPCCallback<GetIssuesResponse> callback) {
        CustomObjectsReader.logDebug("CDSConnector", "getIssues()");
        // Unlike GetDownloadInfoRPC, this request carries no authentication node of its own.
        GetIssuesRPC rpc = new GetIssuesRPC(context, serverUrl);
        rpc.sendGetIssues(callback);
    }

    /**
     * @param callback receives the issues of the subscription of the signed-in customer
     */
    public final void getSubscriptionIssues(RPCCallback<GetSubscriptionIssuesResponse> callback) {
        CustomObjectsReader.logDebug("CDSConnector", "getSubscriptionIssues()");
        GetSubscriptionIssuesRPC rpc = new GetSubscriptionIssuesRPC(context, serverUrl);
        rpc.sendGetSubscriptionIssues(callback);
    }

    /**
     * @return true when the configuration has been received
     */
    public final boolean isConfigurationReceived() {
        CustomObjectsReader.logDebug("CDSConnector", "isConfigurationReceived()");
        // Only reports the cache state; it never sends a request.
        return configuration != null;
    }

    /**
     * @param callback receives the result of the log off
     */
    public final void logOff(RPCCallback<Object> callback) {
        CustomObjectsReader.logDebug("CDSConnector", "logOff()");
        LogOffRPC rpc = new LogOffRPC(context, serverUrl);
        rpc.execute(callback);
    }

    /**
     * @param callback receives the download info
     */
    @Override
    public final void requestDownload(int issueId, 
                                       boolean nonProgressive,
                                       RPCCallback<GetDownloadInfoResponse> callback) {
        CustomObjectsReader.logDebug("CDSConnector", "requestDownload()");
        // The RPC adds an authentication node from the SubscriptionManager, the nonProgressive
        // flag and a one-element issues array holding issueId.
        GetDownloadInfoRPC rpc = new GetDownloadInfoRPC(
                                                     context, 
                                                     serverUrl, 
                                                     issueId, 
                                                     nonProgressive);
                      
        rpc.sendGetDownloadInfo(callback);
    }


    /**
     * @param callback receives the registration result
     */
    public final void registerIssueDownloads(final List<Integer> issues, 
                                              RPCCallback<RegisterIssueDownloadsResponse> callback) {
        CustomObjectsReader.logDebug("CDSConnector", "registerIssueDownloads()");
        RegisterIssueDownloadsRPC rpc = new RegisterIssueDownloadsRPC(context, serverUrl, issues);
        rpc.execute(callback);
    }
}
