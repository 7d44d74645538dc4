/*
 * Base class for the JSON-RPC 2.0 calls to the CDS server. The constructor fills the request
 * envelope with jsonrpc, method and id, and fills params with a protocol version and the usable
 * screen size in portrait and landscape; subclasses then add their own entries to params. execute
 * hands the instance, the response class and the callback to an RPCTask. The static sendRequest
 * posts an RPC's request node over HTTP, and the static parseResponse decodes a reply into a typed
 * result or throws an exception. One static ObjectMapper serves every instance and
 * GetConfigurationResponse.
 */
package com.telsator.communication.rpc;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.telsator.auth.AuthToken;
import com.telsator.log.CustomObjectsReader;
import com.telsator.publisher.settings.DigiMagKioskSettings;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.subscription.SubscriptionManager;
import com.telsator.util.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class DMRPC {

    protected static final ObjectMapper mapper = new ObjectMapper();
    /**
     * params holds the method arguments, while request is the node that sendRequest posts.
     */
    protected final ObjectNode params = mapper.createObjectNode();
    protected final ObjectNode request = mapper.createObjectNode();
    final String url;
    final String method;
    ReaderContext context;

    /**
     * RESTful JSON-RPC constructor.
     * 
     * @param context   the reader context
     * @param serverUrl url of the server
     * @param method    name of the remote method
     */
    public DMRPC(ReaderContext context, String serverUrl, String method) {
        this.context = context;
        this.method = method;
        this.url = serverUrl;
        // This reconfigures the shared mapper each time with the same setting, so reply fields
        // that have no matching property on a response class are ignored instead of failing the
        // parse.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
       
        // setup request parameters
        request.put("jsonrpc", "2.0");
        request.put("method", this.method);
        // The id is fixed at 1, and parseResponse does not compare it against the reply.
        request.put("id", 1);
        params.put("dmVersion", "1.10");

        // setup display parameters
        ObjectNode displayParams = mapper.createObjectNode();

        DisplayMetrics dpi = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dpi);

        // The status bar height is subtracted from the height in both orientations.
        final int decorHeight = DisplayUtils.getStatusBarHeight(this.context.getContext());

        Map<String, Integer> deviceMetrics = DisplayUtils.getDeviceMetrics(this.context.getContext());
        // getDeviceMetrics must supply width, height and dpi entries; a missing key unboxes null
        // and throws NullPointerException.
        int width = deviceMetrics.get("width").intValue();
        int height = deviceMetrics.get("height").intValue();
        int pixelDensity = deviceMetrics.get("dpi").intValue();

        // Orientation is normalised by side length. For example, 1080x1920 (or 1920x1080) with a
        // 75-pixel bar gives portrait 1080x1845 and landscape 1920x1005.
        int longSide = (width < height) ? height : width;
        int shortSide = (width < height) ? width : height;
        int dimPortraitWidth = shortSide;
        int dimPortraitHeight = longSide - decorHeight;
        int dimLandscapeWidth = longSide;
        int dimLandscapeHeight = shortSide - decorHeight;

        displayParams.put("dimension_portrait_width", dimPortraitWidth);
        displayParams.put("dimension_portrait_height", dimPortraitHeight);
        displayParams.put("dimension_landscape_width", dimLandscapeWidth);
        displayParams.put("dimension_landscape_height", dimLandscapeHeight);
        displayParams.put("pixel_density", pixelDensity);

        params.put("display", displayParams);
    }

    /**
     * Posts the request of the given RPC to its server and returns the response body.
     */
    static InputStream sendRequest(DMRPC rpc) throws IOException {
        HttpClient client = new DefaultHttpClient();
        // The setting is in seconds; multiplying by 1000 converts it to the milliseconds that
        // HttpConnectionParams expects.
        HttpConnectionParams.setConnectionTimeout(client.getParams(),
                DigiMagKioskSettings.DigiMag_DefaultNetworkTimeout * 1000);
        HttpPost post = new HttpPost(rpc.url);
        post.setEntity(new StringEntity(rpc.request.toString()));
        post.setHeader("Content-type", "application/json");
        // Every call carries the auth token as the AAT cookie, whatever the method.
        post.setHeader("Cookie", "AAT=" + AuthToken.getToken(rpc.context));
        CustomObjectsReader.logDebug("RPC", "CALL: " + rpc.method);
        // Returns the raw response body stream for the caller to read.
        return client.execute(post).getEntity().getContent();
    }

    /**
     * Reads a JSON-RPC response, throwing an {@link RPCException} when it carries an error.
     */
    static Object parseResponse(InputStream stream, Class<?> type) throws Exception {
        JsonNode node = mapper.readTree(stream);
        // Replies that are not JSON objects, such as arrays, are rejected.
        if (!node.isObject()) {
            throw new Exception("Invalid JSON-RPC response");
        }
        ObjectNode response = ObjectNode.class.cast(node);
        // An error member that is JSON null prints as "null" and counts as no error.
        // {"error":null,"result":{…}} goes on to the result, while
        // {"error":{"code":-1,"message":"x"}} throws RPCException(-1, "x").
        if (response.has("error") && !"null".equals(response.get("error").toString())) {
            ObjectNode error = ObjectNode.class.cast(response.get("error"));
            throw new RPCException(error.get("code").getIntValue(), error.get("message").getValueAsText());
        }
        // A reply with no result member yields null rather than an exception.
        return response.has("result") ? mapper.readValue(response.get("result"), type) : null;
    }

    /**
     * Build authentication node.
     * 
     * @return the authentication node
     */
    protected final ObjectNode buildAuthentication() {
        final ObjectNode paramsAuthentication = mapper.createObjectNode();

        SubscriptionManager subss = context.getSubscriptionManager();

        // A token takes precedence. A non-empty token is sent alone; otherwise a non-empty email
        // is sent as customerId together with the password. With neither, the node is empty.
        if (subss.getToken() != null && !subss.getToken().equals("")) {
            paramsAuthentication.put("token", subss.getToken());
        } else if (subss.getEmail() != null && !subss.getEmail().equals("")) {
            paramsAuthentication.put("customerId", subss.getEmail());
            paramsAuthentication.put("password", subss.getPassword());
        }

        return paramsAuthentication;
    }

    /**
     * @param <ResponseType> type of the response
     * @param type     class of the response
     * @param callback receives the response
     */
    public final <ResponseType> void execute(Class<ResponseType> type, RPCCallback<ResponseType> callback) {
        // Each call makes a new RPCTask, so calling execute twice on one instance sends the same
        // request twice.
        final RPCTask<ResponseType> rpc = new RPCTask<ResponseType>(this, type, callback);
        rpc.execute();
    }
}
