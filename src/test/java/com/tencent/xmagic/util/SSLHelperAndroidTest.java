/*
 * Checks the crypto helpers in SSLHelperAndroid. It covers an AES-CBC round trip with a fixed
 * 16-character key and IV, HMAC-MD5 and SHA-256 digests against published values, and RSA
 * signature checks. The RSA checks use a key pair made fresh in each run and passed in PEM form.
 */
package com.tencent.xmagic.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SSLHelperAndroidTest {
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void aesRoundTripsAndDigestsMatchKnownValues() {
        byte[] plain = "licence payload".getBytes(StandardCharsets.UTF_8);
        // The 15-byte plaintext pads to one 16-byte block.
        byte[] sealed = SSLHelperAndroid.aes_cbc_encrypt(plain, KEY, IV, true);
        assertEquals(16, sealed.length);
        // The boolean selects encryption (true) or decryption (false).
        assertArrayEquals(plain, SSLHelperAndroid.aes_cbc_encrypt(sealed, KEY, IV, false));
        // Decrypting 15 bytes, which is not a whole block, must give an empty array rather than
        // throw.
        assertEquals(0, SSLHelperAndroid.aes_cbc_encrypt(plain, KEY, IV, false).length);
        // RFC 2202 test case 2 and the SHA-256 digest of "abc" from FIPS 180-2.
        assertEquals("750c783e6ab0b503eaa86e310a5db738", SSLHelperAndroid.hmacMd5("what do ya want for nothing?", "Jefe"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SSLHelperAndroid.sha256("abc"));
    }

    @Test
    public void verifyRsaAcceptsATestSignatureAndRefusesAChangedMessage() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        byte[] message = "resource list".getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(message);
        byte[] signature = signer.sign();
        // The public key is written as a PEM block with 64-character base64 lines.
        String pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'})
                .encodeToString(pair.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----";
        assertTrue(SSLHelperAndroid.verify_rsa(message, signature, pem));
        // One extra character in the message must make verification fail.
        assertFalse(SSLHelperAndroid.verify_rsa("resource list!".getBytes(StandardCharsets.UTF_8), signature, pem));
        // A key that cannot be parsed must give false rather than an exception.
        assertFalse(SSLHelperAndroid.verify_rsa(message, signature, "not a key"));
    }
}
