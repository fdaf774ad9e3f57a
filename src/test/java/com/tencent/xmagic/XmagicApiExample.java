/*
 * Prints, step by step, what an app sees from the library. addAiModeFiles copies the downloaded
 * light_assets into a resource folder. A directly built XmagicApi then reports its init error code
 * and state, a setEffect result and a process result before onDestroy. Nothing is asserted; the
 * output is for reading.
 */
package com.tencent.xmagic;

import android.content.Context;

import com.tencent.xmagic.util.ErrorCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The example: what an app does with the library. Run with mvn test -Dtest=XmagicApiExample. */
@RunWith(RobolectricTestRunner.class)
public class XmagicApiExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File work = Files.createTempDirectory("xmagic-example").toFile();
        // The app's downloaded resources: a model folder copied into the resource folder.
        File models = TestSupport.makeResDir(new File(work, "download"));
        String resDir = new File(work, "res").getPath();
        // Copies the model folder from download/light_assets into res and prints the returned
        // result.
        System.out.println("addAiModeFiles: " + XmagicApi.addAiModeFiles(new File(models, "light_assets").getPath(), resDir));
        System.out.println("getDeviceLevel: " + XmagicApi.getDeviceLevel(context));

        XmagicApi api = new XmagicApi(context, resDir, (msg, code) -> System.out.println("error listener: " + code + " " + msg));
        System.out.println("getInitErrorCode: " + api.getInitErrorCode() + " (" + ErrorCodeUtil.getErrorMessage(api.getInitErrorCode()) + ")");
        System.out.println("isInitialized: " + api.isInitialized());
        System.out.println("setEffect smooth.smooth 50: " + api.setEffect(new XmagicEffect("smooth.smooth", 50, null, null)));
        // The number printed is the texture id returned for input texture 7.
        System.out.println("process(texture 7, 720x1280): " + api.process(7, 720, 1280));
        api.onDestroy();
    }
}
