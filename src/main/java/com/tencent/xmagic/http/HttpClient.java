/*
 * Sends a JSON body by HTTPS POST and returns the response text, or an empty string on any non-200
 * status or exception. postForResult opens the connection, writes the body, reads the status and
 * hands the response stream to readStream, which copies it into memory in 1 KB chunks and turns it
 * into a String. Failures are logged, not thrown, so a caller cannot tell a failed request from an
 * empty 200 body.
 */
package com.tencent.xmagic.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.draletro.utils.LightLogUtil;

public class HttpClient {
    private static String TAG = "a";

    /**
     * Connect and read timeouts are both 20 seconds. A non-https URL gives a plain
     * HttpURLConnection, and the cast then throws ClassCastException, which the catch turns into
     * an empty result.
     */
    public static String postForResult(String url, JSONObject body) {
        String result = "";
        HttpsURLConnection httpsURLConnection = null;
        try {
            httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            httpsURLConnection.setConnectTimeout(20000);
            httpsURLConnection.setReadTimeout(20000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            httpsURLConnection.setDoOutput(true);
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            // The serialized JSON is written as UTF-8, as the Content-Type header declares.
            dataOutputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
            dataOutputStream.flush();
            dataOutputStream.close();
            outputStream.close();
            // getResponseCode blocks until the status line arrives. Only 200 counts as success, so
            // a 201 or 204 also yields "".
            int responseCode = httpsURLConnection.getResponseCode();
            LightLogUtil.d(TAG, "postForResult responseCode = " + responseCode);
            if (responseCode == 200) {
                result = readStream(httpsURLConnection.getInputStream());
            }
        } catch (Exception e) {
            LightLogUtil.d(TAG, "postForResult Exception = " + e.getMessage());
        } finally {
            if (httpsURLConnection != null) {
                // disconnect runs on every path, including after an exception.
                httpsURLConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Loops until read returns -1 and closes the input stream only then. An IOException goes up to
     * postForResult's catch. toString() decodes with the platform default charset.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                inputStream.close();
                String text = byteArrayOutputStream.toString();
                byteArrayOutputStream.close();
                return text;
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
    }
}
