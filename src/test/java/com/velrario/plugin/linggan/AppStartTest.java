/*
 * Checks what PluginApplication.onCreate does in each process. setUp clears state, starts
 * StubServer on port 18080, saves device data, and stores channel "ch7" and version "v7" in the
 * info database. It also destroys any ImageLoader left from an earlier test, so each test starts
 * with it uninitialised. The :phone_service process is expected to log in and set up the image
 * loader; another process only reads the stored info. Both are expected to log under
 * SimpleService.
 */
package com.velrario.plugin.linggan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.db.LgInfoDB;
import com.velrario.plugin.linggan.entity.LgInfo;
import com.velrario.plugin.linggan.util.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = StubServer.start(18080);
        TestSupport.device();
        LgInfoDB db = new LgInfoDB(new DBHelper(TestSupport.app()));
        LgInfo info = db.load();
        // Relies on TestSupport.device() having left a row for load() to return.
        info.setChannel("ch7");
        info.setVersion("v7");
        db.save(info);
        db.closeDb();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Clears logs so the SimpleService checks see only this test's onCreate.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void phoneProcessLogsInAndSetsUp() throws Exception {
        TestSupport.runAsProcess(":phone_service");
        TestSupport.app().onCreate();
        // Login finishes on another thread, so the test polls until userId becomes 1.
        assertTrue(TestSupport.await(() -> LingGanData.userId == 1));
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("ch7", LingGanData.chanels);
        assertEquals("v7", LingGanData.versionName);
        assertFalse(ShadowLog.getLogsForTag("SimpleService").isEmpty());
    }

    @Test
    public void otherProcessDoesNotLogIn() throws Exception {
        TestSupport.runAsProcess(":other");
        TestSupport.app().onCreate();
        // The fixed wait gives a wrongly started login time to change userId before the test
        // checks that it stays 0.
        Thread.sleep(500);
        assertEquals(0, LingGanData.userId);
        assertFalse(ImageLoader.getInstance().isInited());
        assertEquals("ch7", LingGanData.chanels);
        assertFalse(ShadowLog.getLogsForTag("SimpleService").isEmpty());
    }
}
