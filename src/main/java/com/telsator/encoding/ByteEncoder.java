package com.telsator.encoding;

import android.util.Base64;

/**
 * Encodes bytes as text (Base64) for the server.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
