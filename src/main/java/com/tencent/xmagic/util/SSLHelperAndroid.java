/*
 * Wraps standard Java and Android crypto calls: AES-CBC encryption and decryption with PKCS5
 * padding, Base64 encoding and decoding, SHA256withRSA signature checks against a PEM public key,
 * and HMAC-MD5 and SHA-256 hex digests. The methods keep no state and do not call one another,
 * apart from sha256 using bytesToHex. The AES, RSA and digest methods catch their failures, log
 * them under one tag, and return an empty array, false or an empty string; the Base64 methods
 * catch nothing.
 */
package com.tencent.xmagic.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名校验、加解密与哈希工具
 */
public class SSLHelperAndroid {
    /**
     * The key and the IV are the UTF-8 bytes of strings: AES needs a key of 16, 24 or 32 bytes and
     * an IV of exactly 16 bytes, or init throws. A successful encryption yields at least 16 bytes
     * because of padding, so an empty result from encryption means failure.
     */
    public static byte[] aes_cbc_encrypt(byte[] info, String encryptKey, String iv, boolean encrypt) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(encryptKey.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(info);
        } catch (Exception e) {
            Log.e("TESSLHelperAndroid","Error in AES CBC encryption/decryption" + e);
        }
        return new byte[0];
    }

    public static byte[] encode_base64(byte[] info){
        // Base64.DEFAULT breaks the output into lines of 76 characters and ends it with a newline.
        return Base64.encode(info,Base64.DEFAULT);
    }

    public static byte[] decode_base64(byte[] info){
        return Base64.decode(info, Base64.DEFAULT);
    }

    public static boolean verify_rsa(byte[] original, byte[] signature, String publickey){
        try{

            // The markers are removed only when the header is followed by "\n" and the footer is
            // preceded by "\n".
            String base64key = publickey.replace("-----BEGIN PUBLIC KEY-----\n", "")
                    .replace("\n-----END PUBLIC KEY-----", "");

            Signature signer = Signature.getInstance("SHA256WithRSA");

            byte[] keyBytes = Base64.decode(base64key, Base64.DEFAULT);

            // 创建 X509EncodedKeySpec 对象
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

            // 生成 PublicKey
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key bytes must be an X.509 SubjectPublicKeyInfo structure, the body of a
            // standard PEM public key.
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            signer.initVerify(pubKey);
            signer.update(original);
            // A signature that does not match returns false here; a malformed key or signature
            // throws and ends in the catch, which also returns false.
            return signer.verify(signature);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("TESSLHelperAndroid","verify_rsa exception: " + e);
        }
        return false;
    }

    /**
     * HMAC-MD5计算
     */
    public static String hmacMd5(String data, String secret) {
        try {
            // 使用指定的密钥创建 SecretKeySpec
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5");

            // 获取 Mac 实例并初始化
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(secretKey);

            // 计算
            byte[] hmacBytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));

            // 转换为十六进制字符串
            StringBuilder hexString = new StringBuilder();
            for (byte b : hmacBytes) {
                // With %02x, a negative byte is printed as its unsigned value, so -1 becomes "ff";
                // the 16-byte MD5 result gives 32 hex characters.
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Log.e("TESSLHelperAndroid","Error in HMAC-MD5 calculation" + e);
            return "";
        }
    }

    public static String sha256(String data) {
        String result = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The charset-name form of getBytes declares UnsupportedEncodingException, which is
            // why the second catch is needed.
            md.update(data.getBytes("UTF-8"));
            result = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e("TESSLHelperAndroid","Error in sha256(NoSuchAlgorithmException)" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e("TESSLHelperAndroid","Error in sha256(UnsupportedEncodingException)" + e);
        }

        return result;
    }

    /**
     * 字节数组转换为十六进制
     */
    private static String bytesToHex(byte[] bytes)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF makes a byte unsigned, so -16 becomes 240, which gives "f0"; a
            // value such as 5 gives "5" and is padded to "05", making 64 characters for SHA-256.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1)
            {
                sb.append("0");
            }
            sb.append(hex);
        }

        return sb.toString();
    }
}
