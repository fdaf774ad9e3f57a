/*
 * Checks Audio2ExpApi. Init needs an existing model folder, and parseAudio turns each 160-sample
 * frame into 52 weights. Slot 17 rises with loudness, while slots 0 and 7 follow a blink cycle
 * that advances with each call, even on silence.
 */
package com.tencent.xmagic.audio2exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Audio2ExpApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loudAudioOpensTheJawMoreThanSilence() throws Exception {
        Audio2ExpApi api = new Audio2ExpApi();
        assertEquals(0, api.init(tmp.newFolder("model").getPath()));
        float[] loud = new float[160];
        for (int i = 0; i < loud.length; i++) {
            // Alternating ±0.2 gives a loud zero-mean signal, so only its energy separates it from
            // the silent frame.
            loud[i] = i % 2 == 0 ? 0.2f : -0.2f;
        }
        float[] silent = api.parseAudio(new float[160]);
        float[] spoken = api.parseAudio(loud);
        assertEquals(52, spoken.length);
        assertEquals(0f, silent[17], 0f);
        assertTrue(spoken[17] > silent[17]);
        assertEquals(0, api.release());
    }

    @Test
    public void initNeedsAnExistingFolderAndSlotsZeroAndSevenFollowTheBlinkCycle() throws Exception {
        Audio2ExpApi api = new Audio2ExpApi();
        // A missing folder is refused with -1, and parseAudio is still used afterwards on this
        // same object.
        assertEquals(-1, api.init(new File(tmp.getRoot(), "missing").getPath()));
        // One blink spans 18 frames: eight steps of 0.125 up to 1, eight steps back down, then two
        // frames at 0.
        float[] expected = {0.125f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1f,
                1f, 0.875f, 0.75f, 0.625f, 0.5f, 0.375f, 0.25f, 0.125f, 0f, 0f};
        float[] blink = new float[expected.length];
        for (int frame = 0; frame < expected.length; frame++) {
            float[] weights = api.parseAudio(new float[160]);
            assertEquals(weights[0], weights[7], 0f);
            blink[frame] = weights[0];
        }
        assertEquals(Arrays.toString(expected), Arrays.toString(blink));
        // Slot 0 stays at 0 up to frame 239, and on frame 240 slot 7 starts the next cycle at
        // 0.125, so a cycle lasts 240 calls.
        for (int frame = expected.length; frame < 240; frame++) {
            assertEquals(0f, api.parseAudio(new float[160])[0], 0f);
        }
        assertEquals(0.125f, api.parseAudio(new float[160])[7], 0f);
    }
}
