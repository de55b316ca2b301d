package app.util;

import android.util.Base64;

/**
 * Turns bytes into text the same way CryptoUtils does for the RSA part: Base64 without line breaks.
 */
public class BytesEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
