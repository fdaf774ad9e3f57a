/*
 * Wraps the native audio-to-expression library. init and release pass straight through. parseAudio
 * returns the native result with a synthetic blink weight written over it. The blink counter
 * advances once per parseAudio call, so blink timing follows the call count, not elapsed time.
 */
package com.tencent.xmagic.audio2exp;

import android.util.Log;

public class Audio2ExpApi {
    private Audio2ExpNativeLib nativeLib;
    private int              frameIndex = 0;
    private float          blinkValue = 0;

    public Audio2ExpApi() {
        try {
            System.loadLibrary("audio2exp");
        }catch (UnsatisfiedLinkError err) {
            Log.e("Audio2ExpApi", "Audio2ExpApi: System.loadLibrary failed,err=" + err.toString());
        }
        nativeLib = new Audio2ExpNativeLib();
    }

    public int init(String path) {
        return nativeLib.nativeInit(path);
    }

    public int release() {
        return nativeLib.nativeRelease();
    }

    public float[] parseAudio(float[] audio) {
        float[] result = nativeLib.nativeParseAudio(audio);
        fillBlinkWeights(result);
        return  result;
    }

    // Every 240 frames the value ramps up over 8 frames, then down over 8 frames; it is written to slots 0 and 7.
    private void fillBlinkWeights(float[] result) {
        int index = frameIndex % 240;
        // Trace: indices 0 to 7 give 0.125 up to 1.0. Index 8 resets the value to 1.125, so the
        // down ramp also starts at 1.0 and reaches 0.125 at index 15.
        if (index >= 0 && index <= 7) {
            if (index == 0) {
                blinkValue = 0;
            }
            blinkValue += 0.125f;
        }
        else if (index >= 8 && index <= 15) {
            if (index == 8) {
                blinkValue = 1.125f;
            }
            blinkValue -= 0.125f;
        }
        else {
            blinkValue = 0;
        }

        result[0] = blinkValue;
        result[7] = blinkValue;

        frameIndex++;
    }
}
