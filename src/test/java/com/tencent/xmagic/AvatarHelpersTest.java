/*
 * Exercises XmagicApi's static avatar helpers on real files in a JUnit temporary folder, with
 * Robolectric supplying android classes such as Pair. avatarFolder builds a small avatar tree and
 * zip packs import packages. Each test reads these back through getAvatarConfig,
 * getAvatarAnimations, exportAvatar or the two import methods, then checks lists, selection flags,
 * values, error codes and the folders left on disk. find and names make lookups fail clearly and
 * listings compare in a fixed order.
 */
package com.tencent.xmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.xmagic.avatar.AvatarAnimation;
import com.tencent.xmagic.avatar.AvatarData;
import com.tencent.xmagic.avatar.AvatarPackageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The static avatar helpers of XmagicApi on avatar folders and zips made here. */
@RunWith(RobolectricTestRunner.class)
public class AvatarHelpersTest {
    /**
     * Avatar options live under RES inside the avatar root, one folder per category, e.g. RES +
     * "hair_style/h1/config.json".
     */
    private static final String RES = "custom_configs/resources/";
    /**
     * Animation config template: the first %s is the clip name, %d its duration and the last %s
     * appends further clips, such as a second clip the helpers ignore.
     */
    private static final String CLIP = "{\"AnimationController\":{\"clips\":[{\"name\":\"%s\",\"duration\":%d}%s]}}";

    /**
     * A fresh folder per test, removed afterwards, so one test's imports never see another's
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Config of a selector option: entity "e", action "replace", mesh "<id>.mesh"; the export test
     * checks these fields survive a round trip.
     */
    private static String selector(String id) {
        return "{\"id\":\"" + id + "\",\"entityName\":\"e\",\"action\":\"replace\",\"value\":{\"meshResourceKey\":\"" + id + ".mesh\"}}";
    }

    /** An avatar folder: selectors hair_color/c1, hair_style/h1 and h2, slider face_shape_value/cheek (0.1); default picks h2, cheek 0.7. */
    private File avatarFolder() throws IOException {
        File av = tmp.newFolder("avatar");
        TestSupport.write(new File(av, RES + "hair_color/c1/config.json"), selector("c1"));
        TestSupport.write(new File(av, RES + "hair_style/h1/config.json"), selector("h1"));
        TestSupport.write(new File(av, RES + "hair_style/h2/config.json"), selector("h2"));
        // face.json declares type 1 and lists its options in data; the tests read cheek back as
        // TYPE_SLIDER.
        TestSupport.write(new File(av, RES + "face_shape_value/face.json"),
                "{\"type\":1,\"data\":[{\"id\":\"cheek\",\"entityName\":\"head\",\"action\":\"morph\",\"value\":{\"w\":0.1}}]}");
        // The default file picks h2 and sets cheek to 0.7; getAvatarConfig falls back to it when
        // given an empty JSON.
        TestSupport.write(new File(av, "default_avatar_custom_config_file.json"), "{\"version\":0,\"data\":["
                + "{\"category\":\"hair_style\",\"id\":\"h2\"},{\"category\":\"face_shape_value\",\"id\":\"cheek\",\"value\":{\"w\":0.7}}]}");
        return av;
    }

    /**
     * Arguments come in pairs, entry name then its UTF-8 text, e.g. "g1/config.json",
     * selector("g1"); an odd count reads past the array end.
     */
    private File zip(String name, String... entryAndText) throws IOException {
        File zip = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entryAndText.length; i += 2) {
                out.putNextEntry(new ZipEntry(entryAndText[i]));
                out.write(entryAndText[i + 1].getBytes("UTF-8"));
            }
        }
        return zip;
    }

    /**
     * Throws AssertionError naming the id, so a missing option fails the test with a clear message
     * instead of a null pointer.
     */
    private static AvatarData find(List<AvatarData> list, String id) {
        for (AvatarData data : list) {
            if (data.id.equals(id)) {
                return data;
            }
        }
        throw new AssertionError("no " + id);
    }

    /**
     * File.list gives no fixed order, so the names are sorted before being compared with sorted
     * expected lists.
     */
    private static List<String> names(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void getAvatarConfigMarksTheEntriesNamedInTheJson() throws Exception {
        // The JSON given overrides the default file: h1 is chosen instead of h2 and cheek gets 0.4
        // instead of 0.7.
        Map<String, List<AvatarData>> map = XmagicApi.getAvatarConfig(avatarFolder().getPath(),
                "{\"version\":0,\"data\":[{\"category\":\"hair_style\",\"id\":\"h1\"},{\"category\":\"face_shape_value\",\"id\":\"cheek\",\"value\":{\"w\":0.4}}]}");
        assertTrue(find(map.get("hair_style"), "h1").selected);
        assertFalse(find(map.get("hair_style"), "h2").selected);
        AvatarData cheek = find(map.get("face_shape_value"), "cheek");
        assertEquals(AvatarData.TYPE_SLIDER, cheek.type);
        assertEquals(0.4, cheek.value.get("w").getAsDouble(), 1e-6);
        // c1 comes from its own config.json folder and reads back as a selector; the category is
        // taken from the folder name.
        assertEquals(AvatarData.TYPE_SELECTOR, find(map.get("hair_color"), "c1").type);
        assertEquals("hair_style", find(map.get("hair_style"), "h1").category);
    }

    @Test
    public void getAvatarConfigUsesTheDefaultFileKeepsFolderOrderWithHairColorLastAndGivesNullForNoFolder() throws Exception {
        File av = avatarFolder();
        // An empty JSON lets the default file decide: h2 is selected and cheek is 0.7.
        Map<String, List<AvatarData>> map = XmagicApi.getAvatarConfig(av.getPath(), "");
        // The expected key order is the file system's listing of the category folders with
        // hair_color moved to the end, so the check holds whatever order list() gives.
        List<String> order = new ArrayList<>();
        for (String name : new File(av, RES).list()) {
            if (!name.equals("hair_color")) {
                order.add(name);
            }
        }
        order.add("hair_color");
        assertEquals(order, new ArrayList<>(map.keySet()));
        assertTrue(find(map.get("hair_style"), "h2").selected);
        assertFalse(find(map.get("hair_style"), "h1").selected);
        assertEquals(0.7, find(map.get("face_shape_value"), "cheek").value.get("w").getAsDouble(), 1e-6);
        // A root with no avatar folder gives null, not an empty map.
        assertNull(XmagicApi.getAvatarConfig(new File(tmp.getRoot(), "missing").getPath(), ""));
    }

    @Test
    public void getAvatarAnimationsGivesTheFirstClipOfEachAnimationFolderOrNull() throws Exception {
        File av = tmp.newFolder("anim");
        // The config names two clips; only the first, wave of 2000, is reported, and animPath is
        // the folder holding config.json.
        File wave = TestSupport.write(new File(av, "custom_configs/animations/wave/config.json"),
                String.format(CLIP, "wave", 2000, ",{\"name\":\"other\",\"duration\":1}")).getParentFile();
        List<AvatarAnimation> animations = XmagicApi.getAvatarAnimations(av.getPath());
        assertEquals(1, animations.size());
        assertEquals(wave.getPath(), animations.get(0).animPath);
        assertEquals("wave", animations.get(0).animName);
        assertEquals(2000, animations.get(0).animDurationUs);
        // A folder without custom_configs/animations gives null rather than an empty list.
        assertNull(XmagicApi.getAvatarAnimations(tmp.newFolder("none").getPath()));
    }

    @Test
    public void exportAvatarWritesWhatParseAvatarDataReadsBack() throws Exception {
        // The hair_style list from the default setup: h1 and h2, with h2 selected.
        List<AvatarData> hair = XmagicApi.getAvatarConfig(avatarFolder().getPath(), "").get("hair_style");
        JsonObject json = JsonParser.parseString(XmagicApi.exportAvatar(hair)).getAsJsonObject();
        assertEquals(0, json.get("version").getAsInt());
        JsonObject first = json.getAsJsonArray("data").get(0).getAsJsonObject();
        // Each exported entry carries exactly these keys in this order.
        assertEquals(Arrays.asList("category", "id", "entityName", "action", "value"), new ArrayList<>(first.keySet()));
        // Parsing the export back must give one entry per exported option, with category, entity,
        // action and mesh intact.
        List<AvatarData> back = AvatarPackageManager.parseAvatarData(json.toString());
        assertEquals(hair.size(), back.size());
        AvatarData h1 = find(back, "h1");
        assertEquals("hair_style", h1.category);
        assertEquals("e", h1.entityName);
        assertEquals("replace", h1.action);
        assertEquals("h1.mesh", h1.value.get("meshResourceKey").getAsString());
    }

    @Test
    public void addAvatarResourceMovesTheZipIntoItsCategory() throws Exception {
        File av = avatarFolder();
        // The zip holds one option folder, g1, with its config and mesh.
        File zip = zip("glass.zip", "g1/config.json", selector("g1"), "g1/g1.mesh", "mesh");
        Pair<Integer, List<AvatarData>> result = XmagicApi.addAvatarResource(av.getPath(), "glass", zip.getPath());
        assertEquals(0, (int) result.first);
        assertEquals("g1", result.second.get(0).id);
        assertEquals("glass", result.second.get(0).category);
        // Only g1 lands in the new glass category, with both files, so no zip or scratch folder is
        // left there; getAvatarConfig then lists the new category.
        File glass = new File(av, RES + "glass");
        assertEquals(Arrays.asList("g1"), names(glass));
        assertEquals(Arrays.asList("config.json", "g1.mesh"), names(new File(glass, "g1")));
        assertEquals("g1", XmagicApi.getAvatarConfig(av.getPath(), "").get("glass").get(0).id);
    }

    @Test
    public void addAvatarAnimationGivesTheAnimationsAtTheirFinalPaths() throws Exception {
        File av = avatarFolder();
        // Duration 1500 and an empty suffix give a single clip.
        File zip = zip("anim.zip", "jump/config.json", String.format(CLIP, "jump", 1500, ""), "jump/jump.bin", "x");
        Pair<Integer, List<AvatarAnimation>> result = XmagicApi.addAvatarAnimation(av.getPath(), zip.getPath());
        assertEquals(0, (int) result.first);
        File jump = new File(av, "custom_configs/animations/jump");
        assertEquals(jump.getPath(), result.second.get(0).animPath);
        assertEquals("jump", result.second.get(0).animName);
        assertEquals(1500, result.second.get(0).animDurationUs);
        // The zip's files end up under animations/jump, and jump is the only entry there, so
        // nothing else is left behind.
        assertEquals(Arrays.asList("config.json", "jump.bin"), names(jump));
        assertEquals(Arrays.asList("jump"), names(jump.getParentFile()));
    }

    @Test
    public void importsRefuseBadNamesMissingRootOrZipAndAZipWithoutConfigLeavesNothingBehind() throws Exception {
        File av = avatarFolder();
        String root = av.getPath();
        String missingRoot = new File(tmp.getRoot(), "missing").getPath();
        String missingZip = new File(tmp.getRoot(), "missing.zip").getPath();
        String good = zip("good.zip", "g1/config.json", selector("g1")).getPath();
        String text = TestSupport.write(new File(tmp.getRoot(), "g1.txt"), "x").getPath();
        // Both imports answer the text file with 1000, a missing root with 1001 and a missing zip
        // with 1002.
        assertEquals(1000, (int) XmagicApi.addAvatarResource(root, "glass", text).first);
        assertEquals(1001, (int) XmagicApi.addAvatarResource(missingRoot, "glass", good).first);
        assertEquals(1002, (int) XmagicApi.addAvatarResource(root, "glass", missingZip).first);
        assertEquals(1000, (int) XmagicApi.addAvatarAnimation(root, text).first);
        assertEquals(1001, (int) XmagicApi.addAvatarAnimation(missingRoot, good).first);
        assertEquals(1002, (int) XmagicApi.addAvatarAnimation(root, missingZip).first);

        // A good import first creates glass with g1, so the failed one can be checked to leave
        // that folder and the config unchanged.
        assertEquals(0, (int) XmagicApi.addAvatarResource(root, "glass", good).first);
        // This zip has an option folder but no config.json; both imports answer it with 1005 and a
        // null list.
        String noConfig = zip("bad.zip", "g2/g2.mesh", "mesh").getPath();
        Pair<Integer, List<AvatarData>> bad = XmagicApi.addAvatarResource(root, "glass", noConfig);
        assertEquals(1005, (int) bad.first);
        assertNull(bad.second);
        // No g2 folder remains after the refused import.
        assertEquals(Arrays.asList("g1"), names(new File(av, RES + "glass")));
        assertEquals("g1", XmagicApi.getAvatarConfig(root, "").get("glass").get(0).id);

        Pair<Integer, List<AvatarAnimation>> noAnimation = XmagicApi.addAvatarAnimation(root, noConfig);
        assertEquals(1005, (int) noAnimation.first);
        assertNull(noAnimation.second);
    }
}
