package com.telsator.communication.rpc;

import com.telsator.communication.rpc.jsonobjects.Issue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class GetDownloadInfoResponse {
    
        /**
         * The token arrives as a map, and only its "token" entry is read.
         */
        private Map<String, String> token;        
        private List<Issue> issues;

        /**
         * Constructor creates an instance of {@link GetDownloadInfoResponse}.
         */
        public GetDownloadInfoResponse() {
            this.issues = new ArrayList<Issue>();
            token = new HashMap<String, String>();            
        }

        /**
         * @return The list of {@link Issue}
         */
        public List<Issue> getIssues() {
            // Returns the internal list itself, so changes made by callers affect this response.
            return this.issues;
        }

        /**
         * @return The token, empty string when absent
         */
        public String getToken() {
            // Missing key gives an empty string. A "token" key mapped to null returns null.
            return (token.containsKey("token")) ? token.get("token") : "";
        }

        /**
         * @param issues The list of {@link Issue}
         */
        @JsonDeserialize(as = ArrayList.class, contentAs = Issue.class)
        public void setIssues(List<Issue> issues) {
            this.issues = issues;
        }

        /**
         * @param token The token values
         */
        public void setToken(Map<String, String> token) {
            this.token = token;
        }        
}
