/*
 * Tests the avatar manager from a licensed XmagicApi by checking the calls that reach the engine
 * log through TestSupport.engineCalls. Each test builds its api over a temporary resource folder,
 * queues avatar changes, and runs process to see what the next frame hands on. updateAvatar
 * reports entries with missing resources through its callback at once, but sends the valid rest
 * only on the next process call. Avatar params are sent on every frame, while animations wait only
 * for the first frame; after onDestroy, getAvatarManager returns null.
 */
package com.tencent.xmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.xmagic.avatar.AnimationPlayConfig;
import com.tencent.xmagic.avatar.AvatarData;
import com.tencent.xmagic.avatar.AvatarPackageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** XmagicApi.getAvatarManager and what its calls hand to the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AvatarManagerTest {
    /**
     * Each test gets fresh folders for its resource and avatar files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every entry is in category "hat". An id starting with "noEntity" gets a null entityName,
     * which updateAvatar reports as invalid even when its texture exists. A null value text leaves
     * value null.
     */
    private static AvatarData data(String id, String action, String value) {
        AvatarData data = new AvatarData();
        data.category = "hat";
        data.id = id;
        data.entityName = id.startsWith("noEntity") ? null : "hat";
        data.action = action;
        data.value = value == null ? null : new Gson().fromJson(value, JsonObject.class);
        return data;
    }

    /**
     * Keeps the list order, so the assertions can compare plain id lists.
     */
    private static List<String> ids(List<AvatarData> list) {
        List<String> ids = new ArrayList<>();
        for (AvatarData data : list) {
            ids.add(data.id);
        }
        return ids;
    }

    /** A licensed api showing an avatar folder (template.json, tex/ok.png) after one frame. */
    private XmagicApi avatarApi() throws Exception {
        XmagicApi api = TestSupport.licensedApi(context, TestSupport.makeResDir(tmp.newFolder()).getPath(), null);
        // Only template.json and tex/ok.png exist here, so keys such as tex/missing.png point at
        // nothing.
        File avatar = tmp.newFolder("avatar");
        TestSupport.write(new File(avatar, "template.json"), "{}");
        TestSupport.write(new File(avatar, "tex/ok.png"), "png");
        assertEquals(0, api.setEffect(new XmagicEffect("motion", 0, avatar.getPath(), null)));
        // Runs the first frame with texture 7 at 720x1280 before any test queues updates.
        api.process(7, 720, 1280);
        return api;
    }

    /**
     * The engine log shows this config as {"animPath":...}, so animPath is the only field set.
     */
    private static AnimationPlayConfig animation(String path) {
        AnimationPlayConfig config = new AnimationPlayConfig();
        config.animPath = path;
        return config;
    }

    @Test
    public void updateAvatarSendsTheEntriesWithResourcesOnTheNextFrame() throws Exception {
        XmagicApi api = avatarApi();
        List<AvatarData> invalid = new ArrayList<>();
        api.getAvatarManager().updateAvatar(Arrays.asList(data("ok", "changeTexture", "{\"value\":\"tex/ok.png\"}"),
                data("missing", "changeTexture", "{\"value\":\"tex/missing.png\"}")), invalid::addAll);
        // The invalid entry reaches the callback during updateAvatar, before any frame runs.
        assertEquals(Arrays.asList("missing"), ids(invalid));
        assertEquals(0, TestSupport.engineCalls("LightEngine.updateAssetConfig").size());
        api.process(7, 720, 1280);
        // Only "ok" is sent, wrapped in {"version":0,"data":[...]} with its fields in declaration
        // order.
        assertEquals(Arrays.asList("LightEngine.updateAssetConfig {\"version\":0,\"data\":[{\"category\":\"hat\",\"id\":\"ok\","
                + "\"entityName\":\"hat\",\"action\":\"changeTexture\",\"value\":{\"value\":\"tex/ok.png\"}}]}"),
                TestSupport.engineCalls("LightEngine.updateAssetConfig"));
        api.onDestroy();
    }

    @Test
    public void updateAvatarChecksTexturesMeshesAndMaterials() throws Exception {
        XmagicApi api = avatarApi();
        // %s becomes the material key; the mesh key itself is tex/ok.png, which exists.
        String mesh = "{\"meshResourceKey\":\"tex/ok.png\",\"subMeshConfigs\":[{\"materialResourceKeys\":[\"%s\"]}]}";
        List<AvatarData> invalid = new ArrayList<>();
        api.getAvatarManager().updateAvatar(Arrays.asList(
                data("switchedOff", "changeTexture", "{\"switchValue\":false,\"value\":\"tex/missing.png\"}"),
                data("noValue", "changeTexture", null),
                data("noEntity", "changeTexture", "{\"value\":\"tex/ok.png\"}"),
                data("meshOk", "replace", String.format(mesh, "tex/ok.png")),
                data("materialMissing", "replace", String.format(mesh, "tex/missing.mat")),
                data("meshMissing", "replace", "{\"meshResourceKey\":\"tex/missing.mesh\"}")), invalid::addAll);
        // switchedOff passes although its texture is missing, because switchValue is false, and
        // noValue passes with a null value. noEntity fails on its null entityName, and the other
        // two fail on a missing material or mesh file.
        assertEquals(Arrays.asList("noEntity", "materialMissing", "meshMissing"), ids(invalid));
        api.process(7, 720, 1280);
        // The log line starts with the call name, so cutting at the first '{' leaves the JSON that
        // parseAvatarData reads back.
        String sent = TestSupport.engineCalls("LightEngine.updateAssetConfig").get(0);
        assertEquals(Arrays.asList("switchedOff", "noValue", "meshOk"),
                ids(AvatarPackageManager.parseAvatarData(sent.substring(sent.indexOf('{')))));
        api.onDestroy();
    }

    @Test
    public void setAvatarParamsGoesEveryFrameAndAnimationsWaitForTheFirstFrameOnly() throws Exception {
        // No avatar effect is set here, and no frame has run yet.
        XmagicApi api = TestSupport.licensedApi(context, TestSupport.makeResDir(tmp.newFolder()).getPath(), null);
        AvatarManager manager = api.getAvatarManager();
        manager.playAnimation(animation("/anim/early"));
        manager.setAvatarParams(new float[]{0.5f, 1f});
        // Both calls are held back until the first frame.
        assertEquals(0, TestSupport.engineCalls("LightEngine.nativePlayAvatarAnimation").size());
        api.process(7, 720, 1280);
        assertEquals(Arrays.asList("LightEngine.nativePlayAvatarAnimation {\"animPath\":\"/anim/early\"}"),
                TestSupport.engineCalls("LightEngine.nativePlayAvatarAnimation"));
        // Once a frame has run, playAnimation reaches the engine without waiting for process.
        manager.playAnimation(animation("/anim/late"));
        assertEquals("LightEngine.nativePlayAvatarAnimation {\"animPath\":\"/anim/late\"}",
                TestSupport.engineCalls("LightEngine.nativePlayAvatarAnimation").get(1));
        api.process(7, 720, 1280);
        // The second frame sends no animation again, so the count stays at 2.
        assertEquals(2, TestSupport.engineCalls("LightEngine.nativePlayAvatarAnimation").size());
        // Two frames give two identical expression calls; Arrays.toString prints the floats as 0.5
        // and 1.0.
        assertEquals(Arrays.asList("LightEngine.updateAvatarByExpression [0.5, 1.0]", "LightEngine.updateAvatarByExpression [0.5, 1.0]"),
                TestSupport.engineCalls("LightEngine.updateAvatarByExpression"));
        api.onDestroy();
        assertNull(api.getAvatarManager());
        // An api built directly, without licensedApi, has no avatar manager at all.
        assertNull(new XmagicApi(context, TestSupport.makeResDir(tmp.newFolder()).getPath(), null).getAvatarManager());
    }
}
