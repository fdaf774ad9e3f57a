/*
 * Tests that a licensed XmagicApi passes engine callbacks to the app's listeners, maps AI points
 * back to input coordinates, chooses the image orientation and drives its audio player. Each test
 * runs between begin and end, with data reports suppressed. The engine-side listeners are read by
 * reflection from the CameraConfig held by the api's node, and the test then calls them as the
 * engine would. Results are checked in the got list or in engine log lines. The audio tests idle
 * the player's handler looper, so the player's passes run before the assertions.
 */
package com.tencent.xmagic;

import static com.tencent.xmagic.XmagicApiFramesTest.field;
import static com.tencent.xmagic.XmagicApiFramesTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;

import com.tencent.xmagic.bean.TEBodyData;
import com.tencent.xmagic.bean.TEFaceData;
import com.tencent.xmagic.bean.TEHandData;
import com.tencent.xmagic.bean.TEImageOrientation;
import com.tencent.xmagic.implement.DataReportManager;

import org.draletro.CameraConfig;
import org.draletro.bean.BodyData;
import org.draletro.bean.FaceData;
import org.draletro.bean.HandData;
import org.draletro.listener.OnAIDataListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Engine callbacks (AI data, tips, game events), orientation and audio, through a real XmagicApi. */
@RunWith(RobolectricTestRunner.class)
public class XmagicApiCallbacksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each listener appends one string, so order across listener methods is kept.
     */
    final List<String> got = new ArrayList<>();
    /**
     * This accelerometer is passed as the sensor the api listens to; a reading from another sensor
     * is ignored.
     */
    final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    XmagicApi api;

    @Before
    public void begin() throws Exception {
        // Paired with endSuppress in end, so every test is wrapped.
        DataReportManager.beginSuppress();
        // The error codes go to a list that no test here reads.
        api = TestSupport.licensedApi(tmp, new ArrayList<>());
    }

    @After
    public void end() {
        DataReportManager.endSuppress();
    }

    /**
     * Follows impl.lightNode.cameraConfig by reflection, using the helpers in XmagicApiFramesTest.
     */
    CameraConfig cameraConfig() throws Exception {
        return (CameraConfig) field(node(api), "cameraConfig");
    }

    /**
     * x and y come from the arguments and z is always 0, so only x decides orientation in these
     * tests.
     */
    SensorEvent reading(Sensor from, float x, float y) {
        return SensorEventBuilder.newBuilder().setSensor(from).setValues(new float[]{x, y, 0}).build();
    }

    @Test
    public void setAIDataListenerGivesPointsInInputCoordinates() throws Exception {
        api.setAIDataListener(new XmagicApi.XmagicAIDataListener() {
            public void onFaceDataUpdated(List<TEFaceData> faces) {
                got.add("face " + Arrays.toString(faces.get(0).points));
            }

            public void onHandDataUpdated(List<TEHandData> hands) {
                got.add("hand " + Arrays.toString(hands.get(0).points));
            }

            public void onBodyDataUpdated(List<TEBodyData> bodies) {
                got.add("body " + Arrays.toString(bodies.get(0).points));
            }

            public void onAIDataUpdated(String json) {
                got.add(json);
            }
        });
        // The engine-side listener is taken before the first frame and called directly below.
        OnAIDataListener engine = cameraConfig().getAIDataListener();
        api.setFeatureEnableDisable("first.frame.downscale", true);
        // The input is 1280x720, but with the first-frame downscale the engine renders 640x360.
        api.process(7, 1280, 720);
        // Rendered at 640x360: the engine's points are doubled.
        FaceData face = new FaceData();
        face.points = new float[]{100, 50};
        HandData hand = new HandData();
        hand.points = new float[]{100, 50};
        BodyData body = new BodyData();
        body.points = new float[]{100, 50};
        engine.onFaceDataUpdated(List.of(face));
        engine.onHandDataUpdated(List.of(hand));
        engine.onBodyDataUpdated(List.of(body));
        // Points under face_info.face_256_point and hand_info.hand_point_2d are rewritten in the
        // JSON and printed as doubles, for example 100 becomes 200.0.
        engine.onAIDataUpdated("{\"face_info\":[{\"face_256_point\":[100,50]}],\"hand_info\":{\"hand_point_2d\":[100,50]}}");
        // The JSON text "null" reaches the app as an empty string.
        engine.onAIDataUpdated("null");
        assertEquals(List.of("face [200.0, 100.0]", "hand [200.0, 100.0]", "body [200.0, 100.0]",
                "{\"face_info\":[{\"face_256_point\":[200.0,100.0]}],\"hand_info\":{\"hand_point_2d\":[200.0,100.0]}}", ""), got);

        // Full size, zoomed to the centre half: (480, 270) shows at (320, 180).
        got.clear();
        // The second frame renders at full size. A 0.5 ratio shows the centre 640x360 starting at
        // (320, 180), enlarged twice: x (480 - 320) * 2 = 320 and y (270 - 180) * 2 = 180.
        api.setOutputTextureKeepRatio(0.5f);
        api.process(7, 1280, 720);
        face.points = new float[]{480, 270};
        engine.onFaceDataUpdated(List.of(face));
        engine.onAIDataUpdated("{\"hand_info\":{\"hand_point_2d\":[480,270]}}");
        assertEquals(List.of("face [320.0, 180.0]", "{\"hand_info\":{\"hand_point_2d\":[320.0,180.0]}}"), got);

        api.setAIDataListener(null);
        // Clearing the app listener also clears the engine side.
        assertNull(cameraConfig().getAIDataListener());
    }

    @Test
    public void setTipsListenerForwardsTipsUntilCleared() throws Exception {
        api.setTipsListener(new XmagicApi.XmagicTipsListener() {
            public void tipsNeedShow(String event, String show, int param, int points) {
                got.add("show " + event + " " + show + " " + param + " " + points);
            }

            public void tipsNeedHide(String event, String hide, int param) {
                got.add("hide " + event + " " + hide + " " + param);
            }
        });
        // Parameters go through unchanged in both directions.
        cameraConfig().getTipsStatusListener().tipsNeedShow("no_face", "Show your face", 1, 3);
        cameraConfig().getTipsStatusListener().tipsNeedHide("no_face", "Show your face", 1);
        assertEquals(List.of("show no_face Show your face 1 3", "hide no_face Show your face 1"), got);
        api.setTipsListener(null);
        assertNull(cameraConfig().getTipsStatusListener());
    }

    @Test
    public void setLightGameListenerForwardsEventsUntilCleared() throws Exception {
        // The engine passes an int event and a string param; the lambda joins them with a space.
        api.setLightGameListener((event, param) -> got.add(event + " " + param));
        cameraConfig().getLightGameListener().onEvent(2, "{\"score\":10}");
        assertEquals(List.of("2 {\"score\":10}"), got);
        api.setLightGameListener(null);
        assertNull(cameraConfig().getLightGameListener());
    }

    @Test
    public void setImageOrientationPinsUntilNull() {
        api.setImageOrientation(TEImageOrientation.ROTATION_90);
        // A reading of x = -9 would give ROTATION_270 (as shown below), but the pinned value wins
        // on the next frame.
        api.sensorChanged(reading(sensor, -9, 0), sensor);
        api.process(7, 1280, 720);
        assertEquals(List.of("CameraConfig.sensorOrientationChanged ROTATION_90"),
                TestSupport.engineCalls("CameraConfig.sensorOrientationChanged"));
        api.setImageOrientation(null);
        // With the pin removed, the same reading now decides, and the orientation is sent on the
        // next process.
        api.sensorChanged(reading(sensor, -9, 0), sensor);
        api.process(7, 1280, 720);
        assertEquals(List.of("CameraConfig.sensorOrientationChanged ROTATION_90", "CameraConfig.sensorOrientationChanged ROTATION_270"),
                TestSupport.engineCalls("CameraConfig.sensorOrientationChanged"));
    }

    @Test
    public void sensorChangedTurnsOnLargeXReadingOfItsSensor() {
        // x = 0.5 is too small to turn.
        api.sensorChanged(reading(sensor, 0.5f, 0.2f), sensor);
        // The event comes from a gyroscope while the listened sensor is the accelerometer, so even
        // x = 9 is ignored.
        api.sensorChanged(reading(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE), 9, 0), sensor);
        api.process(7, 1280, 720);
        assertEquals(List.of(), TestSupport.engineCalls("CameraConfig.sensorOrientationChanged"));
        // A large positive x gives ROTATION_90.
        api.sensorChanged(reading(sensor, 9, 0), sensor);
        api.process(7, 1280, 720);
        assertEquals(List.of("CameraConfig.sensorOrientationChanged ROTATION_90"),
                TestSupport.engineCalls("CameraConfig.sensorOrientationChanged"));
    }

    @Test
    public void setAudioMuteCreatesPlayerOnUnmute() throws Exception {
        api.setAudioMute(true);
        // Muting before any player exists creates none.
        assertNull(field(node(api), "audioPlayer"));
        api.setAudioMute(false);
        Object player = field(node(api), "audioPlayer");
        assertEquals(false, field(player, "muted"));
        // One pass ran and asked for one sample.
        assertEquals(1, drainPasses(player)); // the stand-in's source is dry, so the pass ends at once
        assertEquals(List.of("LightEngine.audioOutput"), TestSupport.engineCalls("LightEngine.audioOutput"));
        // Muting again sets the flag on the same player instead of dropping it.
        api.setAudioMute(true);
        assertEquals(true, field(player, "muted"));
    }

    @Test
    public void onPauseStopsAudioAndFlushesLogOnResumeStartsIt() throws Exception {
        api.setAudioMute(false);
        Object player = field(node(api), "audioPlayer");
        drainPasses(player);
        // Clearing the log here makes the sample counts below start from zero.
        ShadowLog.clear();
        api.onPause();
        assertEquals(false, field(player, "playing"));
        // Pausing stops playback and writes exactly one TELog flush line.
        assertEquals(1, ShadowLog.getLogsForTag("TELog").stream().filter(l -> l.msg.equals("TELog flush")).count());
        api.onResume();
        assertEquals(1, drainPasses(player));
        api.onResume();
        // Counts add up since the clear: one pass after the first resume, two after the second.
        assertEquals(2, drainPasses(player)); // a pass that ran dry does not block the next start
    }

    /** Waits for the player's thread, then counts the passes that asked the source for a frame. */
    int drainPasses(Object player) throws Exception {
        // Runs everything queued on the player's looper, so the pass has finished and playing is
        // false.
        shadowOf(((Handler) field(player, "handler")).getLooper()).idle();
        assertEquals(false, field(player, "playing"));
        // This count is cumulative since the last ShadowLog.clear.
        return TestSupport.engineCalls("AudioOutput.copyNextSample").size();
    }
}
