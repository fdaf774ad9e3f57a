/*
 * Receives a ready license file with its key, an error, or completion.
 */
package com.tencent.xmagic.telicense;

import java.io.File;

interface TeLicenseCallback {
    void onFileReady(File binFile, String lisenceKey);
    void onError(String err);

    void onFinished();
}
