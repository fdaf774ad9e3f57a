package org.draletro.utils;

import com.tencent.xmagic.util.SSLHelperAndroid;

/**
 * AES-128-CBC for the report rows kept on the device. Content that does not decrypt gives an empty
 * array.
 */
public class LightFlowerHelper {
    /**
     * Encrypt and decrypt share this key and IV; changing either leaves rows already stored
     * unreadable.
     */
    private static final String KEY = "xmagicReportRows";
    private static final String IV = "lightContentIv16";

    public static byte[] encrypt(byte[] data) {
        return SSLHelperAndroid.aes_cbc_encrypt(data, KEY, IV, true);
    }

    public static byte[] decrypt(byte[] data) {
        return SSLHelperAndroid.aes_cbc_encrypt(data, KEY, IV, false);
    }
}
