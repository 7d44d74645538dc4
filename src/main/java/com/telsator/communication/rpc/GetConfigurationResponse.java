/*
 * Holds the configuration the server returns as two string maps, config and subscriptionUrls,
 * which Jackson binds through the annotated setters. Each named getter reads one fixed key of
 * subscriptionUrls and returns an empty string when the key is missing. Those getters are
 * JsonIgnore, so serialization writes only the two maps. toJson goes the other way, wrapping an
 * instance in a JSON-RPC success envelope.
 */
package com.telsator.communication.rpc;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.node.ObjectNode;

public class GetConfigurationResponse {

    private Map<String, String> config;
    private Map<String, String> subscriptionUrls;

    protected GetConfigurationResponse() {
        // Both maps start empty, so the getters work even when a reply lacks either member.
        this.subscriptionUrls = new HashMap<String, String>();
        this.config = new HashMap<String, String>();
    }

    @JsonIgnore
    public static String toJson(GetConfigurationResponse config) {
        ObjectNode jsonRpc = DMRPC.mapper.createObjectNode();
        jsonRpc.put("jsonrpc", "2.0");
        // The error member is written as JSON null, which DMRPC.parseResponse treats as no error,
        // so this text can be parsed back into a GetConfigurationResponse.
        jsonRpc.putNull("error");
        jsonRpc.put("id", 1);

        // valueToTree uses only the non-ignored getters, giving
        // {"config":{…},"subscriptionUrls":{…}}.
        JsonNode jsonResult = DMRPC.mapper.valueToTree(config);
        jsonRpc.put("result", jsonResult);

        ObjectNode configNode = DMRPC.mapper.createObjectNode();
        configNode.put("developmentDevice", "No");
        // This config member sits beside result rather than inside it, so parseResponse never
        // reads it.
        jsonRpc.put("config", configNode);

        return jsonRpc.toString();
    }

    @JsonIgnore
    public String getBuyIssue() {
        // With subscriptionUrls {"buyIssue":"u"} this returns "u"; without the key it returns "".
        // A key present with a JSON null value returns null, because containsKey is still true.
        return (subscriptionUrls.containsKey("buyIssue")) ? subscriptionUrls.get("buyIssue") : "";
    }

    @JsonIgnore
    public String getBuySubscription() {
        return (subscriptionUrls.containsKey("buySubscription")) ? subscriptionUrls.get("buySubscription") : "";
    }

    public Map<String, String> getConfig() {
        return this.config;
    }

    @JsonIgnore
    public String getHorizontalOffer() {
        return (subscriptionUrls.containsKey("horizontalOffer")) ? subscriptionUrls.get("horizontalOffer") : "";
    }

    @JsonIgnore
    public String getLicense() {
        return (subscriptionUrls.containsKey("license")) ? subscriptionUrls.get("license") : "";
    }

    @JsonIgnore
    public String getMyAccount() {
        return (subscriptionUrls.containsKey("myAccount")) ? subscriptionUrls.get("myAccount") : "";
    }

    @JsonIgnore
    public String getPrivacy() {
        return (subscriptionUrls.containsKey("privacy")) ? subscriptionUrls.get("privacy") : "";
    }

    @JsonIgnore
    public String getResetPassword() {
        return (subscriptionUrls.containsKey("resetPassword")) ? subscriptionUrls.get("resetPassword") : "";
    }

    public Map<String, String> getSubscriptionUrls() {
        return this.subscriptionUrls;
    }

    @JsonIgnore
    public String getUpgradeSubscription() {
        return (subscriptionUrls.containsKey("upgradeSubscription")) ? subscriptionUrls.get("upgradeSubscription") : "";
    }    
    
    @JsonIgnore
    public String getVerticalOffer() {
        return (subscriptionUrls.containsKey("verticalOffer")) ? subscriptionUrls.get("verticalOffer") : "";
    }
    
    /**
     * @param config the configuration values
     */
    @JsonDeserialize(as = HashMap.class, contentAs = String.class, keyAs = String.class)
    public void setConfig(Map<String, String> config) {
        // The annotation makes Jackson build a String-to-String HashMap, which replaces the
        // default map.
        this.config = config;
    }

    /**
     * @param subscriptionUrls the subscription URLs
     */
    @JsonDeserialize(as = HashMap.class, contentAs = String.class, keyAs = String.class)
    public void setSubscriptionUrls(Map<String, String> subscriptionUrls) {
        // A JSON null here sets the field to null, after which the named getters throw
        // NullPointerException.
        this.subscriptionUrls = subscriptionUrls;
    }
}
