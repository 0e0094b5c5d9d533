/*
 * Checks small helpers one call at a time: StrUtil's checks and number formatting, ZipUtil
 * extraction, Secret's encode/decode round trip and bad input, and VideoInfos built from SingData
 * with its equals and compareTo. It also covers CommonFunctions' upload points, thumbnails and
 * local paths, and SystemWindowHelper's settings pages and push data. Each test starts after
 * TestSupport.reset(), using the application object held in app.
 */
package com.velrario.plugin.linggan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.TestSupport;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.entity.VideoInfos;
import com.velrario.plugin.linggan.i.entity.SingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SmallCallsTest {
    private final Application app = TestSupport.app();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void strUtil() {
        assertTrue(StrUtil.isNotEmpty("a"));
        // Blank text counts as empty, as does null.
        assertFalse(StrUtil.isNotEmpty("  ") || StrUtil.isNotEmpty(null));
        assertTrue(StrUtil.isMobileNO("13800138000"));
        // An 11-digit number starting 13 passes; a 12 prefix or only 10 digits fails.
        assertFalse(StrUtil.isMobileNO("12800138000") || StrUtil.isMobileNO("1380013800"));
        // 25000 becomes "2.5万", while 10000 stays as digits, so only counts above 10000 are
        // shortened.
        assertEquals("2.5万", StrUtil.getTextStr(25000));
        assertEquals("10000", StrUtil.getTextStr(10000));
        // Zero gives the free text, and -5 loses its sign and gives "5".
        assertEquals("免费|5|7", StrUtil.getPriceStr(0, app) + "|" + StrUtil.getPriceStr(-5, app)
                + "|" + StrUtil.getPriceStr(7, app));
        // A leading zero is accepted; any letter is rejected.
        assertTrue(StrUtil.isNumber("0123"));
        assertFalse(StrUtil.isNumber("12a"));
    }

    @Test
    public void unzipWritesEntriesInsideFolderOnly() throws Exception {
        File zip = new File(app.getFilesDir(), "a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry holds its own name as content, so reading a file back shows which entry
            // wrote it. "../evil.txt" would land in filesDir if its path were followed.
            for (String name : new String[]{"sub/ok.txt", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        File dir = new File(app.getFilesDir(), "out");
        ZipUtil.unzip(zip.getPath(), dir.getPath() + "/");
        assertEquals("sub/ok.txt", new String(Files.readAllBytes(new File(dir, "sub/ok.txt").toPath())));
        assertFalse(new File(app.getFilesDir(), "evil.txt").exists());
    }

    @Test
    public void secretRoundTripAndBadText() {
        // Key and version are set before any encode or decode; the version "1" then leads the
        // encoded JSON.
        Secret.initKey("k3y", "1");
        String coded = Secret.encode("{\"id\":5,\"名\":\"x\"}");
        assertTrue(coded.startsWith("{\"v\":\"1\""));
        assertEquals("{\"id\":5,\"名\":\"x\"}", Secret.decode(coded));
        // Text that is not JSON, or JSON that fails to decode, gives ""; null and "" give null.
        assertEquals("", Secret.decode("not json"));
        assertEquals("", Secret.decode("{\"t\":\"1\",\"c\":\"00ff\"}"));
        assertNull(Secret.decode(null));
        assertNull(Secret.decode(""));
    }

    private static VideoInfos video(String size, String author, String name, String url) {
        SingData d = new SingData();
        d.setSize(size);
        d.setSinger(author);
        d.setTitle(name);
        d.setDownloadUrl(url);
        return new VideoInfos(d);
    }

    @Test
    public void videoInfosFromSingDataEqualsAndCompare() throws Exception {
        VideoInfos a = video("2.5", "<x>", "defaultring.mp4", "http://h/v/a.mp4");
        // Size "2.5" gets an MB suffix, the author "<x>" is replaced by a default name, and
        // "defaultring.mp4" by the default video's title.
        assertEquals("2.5MB|佚名|铃感来电默认视频", a.getVideoSize() + "|" + a.getVideoAuthor() + "|" + a.getVideoName());
        VideoInfos b = video(".8", "Li", "b", "http://h/v/b.mp4");
        // ".8" is written out as "0.8MB".
        assertEquals("0.8MB", b.getVideoSize());

        b.setId(9);
        assertFalse(a.equals(b));
        a.setId(9);
        assertTrue(a.equals(b));
        // Once a has type 1, equal ids are not enough: the DIY paths must also match.
        a.setType(1);
        a.setDiyVideoPath("/d/1.mp4");
        b.setDiyVideoPath("/d/2.mp4");
        assertFalse(a.equals(b));
        b.setDiyVideoPath("/d/1.mp4");
        assertTrue(a.equals(b));

        a.setType(0);
        // Type 0 maps to videoSavePath plus the last part of the download URL ("a.mp4"); type 1
        // maps to the DIY path.
        assertEquals(LingGanData.videoSavePath + "a.mp4", CommonFunctions.getLocalPath(a));
        b.setType(1);
        b.setDiyVideoPath(new File(app.getFilesDir(), "b.mp4").getPath());
        assertEquals(b.getDiyVideoPath(), CommonFunctions.getLocalPath(b));
        File older = TestSupport.video(CommonFunctions.getLocalPath(a));
        older.setLastModified(1000000000L);
        // compareTo orders by file modification time, newest first. A missing file sorts last: a
        // exists at 1000000000 and b does not, so a comes first. At 2000000000 b is newer and
        // comes first; equal times give 0 both ways.
        assertEquals(-1, a.compareTo(b)); // b's file is missing, so it sorts last
        assertEquals(1, b.compareTo(a));
        File newer = TestSupport.video(b.getDiyVideoPath());
        newer.setLastModified(2000000000L);
        assertEquals(-1, b.compareTo(a));
        assertEquals(1, a.compareTo(b));
        newer.setLastModified(1000000000L);
        assertEquals(0, a.compareTo(b));
        assertEquals(0, b.compareTo(a));
    }

    @Test
    public void uploadPointAndThumbnailErrorPath() throws Exception {
        // A file with no stored point reads 0; a written offset reads back unchanged.
        assertEquals(0, CommonFunctions.readUploadPoint(app, "v.mp4"));
        CommonFunctions.writeUploadPoint(app, "v.mp4", 524288);
        assertEquals(524288, CommonFunctions.readUploadPoint(app, "v.mp4"));
        // A path without an extension yields "" at once.
        assertEquals("", CommonFunctions.getVideoThumbnail("/sdcard/noextension"));
        String video = TestSupport.video(app.getFilesDir() + "/noframe.mp4").getPath();
        // A file with no frame yields "" on a repeat call as well, and leaves no png in the thumb
        // folder.
        assertEquals("", CommonFunctions.getVideoThumbnail(video));
        assertEquals("", CommonFunctions.getVideoThumbnail(video));
        assertFalse(new File(LingGanData.saveFolder + "thumb/noframe.png").exists());
    }

    @Test
    public void go2appOpensMakerPermissionPage() {
        // For Xiaomi, go2app opens the MIUI permission editor for this package; for an unknown
        // maker it opens the app-details settings page by its package: URI.
        ShadowBuild.setManufacturer("Xiaomi");
        SystemWindowHelper.go2app(app);
        Intent miui = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.securitycenter", miui.getComponent().getPackageName());
        assertEquals("miui.intent.action.APP_PERM_EDITOR", miui.getAction());
        assertEquals(app.getPackageName(), miui.getStringExtra("extra_pkgname"));

        ShadowBuild.setManufacturer("acme");
        SystemWindowHelper.go2app(app);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void actWritesPushDataAndStartsApp() throws Exception {
        // Registers a launcher activity for this package so that act has an activity to start.
        ComponentName main = new ComponentName(app, "com.velrario.plugin.linggan.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        // The push text is written unchanged to push.data, getFrom() becomes 1, and Main is
        // started.
        new SystemWindowHelper().act(app, "{\"rp\":1}");
        assertEquals("{\"rp\":1}", new String(Files.readAllBytes(
                new File(LingGanData.saveFolder + "push.data").toPath()), "UTF-8"));
        assertEquals(1, PluginApplication.instance.getFrom());
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
