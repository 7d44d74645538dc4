package com.telsator.auth;

import com.telsator.events.ReaderAnalytics;
import com.telsator.reader.auth.ReaderContext;

/**
 * The application authentication token sent with every server request (cookie AAT).
 */
public final class AuthToken {

    private AuthToken() {
    }

    /**
     * @return the signed device parameters of this application
     */
    public static String getToken(ReaderContext readerContext) {
        return ReaderAnalytics.buildSignedParameters(readerContext);
    }
}
