/*
 * Checks that the application's event calls reach the analytics log tag with the expected text and
 * in call order, by clearing Robolectric's captured log and then reading back every message under
 * that tag.
 */
package com.velrario.plugin.linggan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void eventsReachAnalytics() {
        PluginApplication app = (PluginApplication) TestSupport.app();
        // Clears logs from earlier tests so the list holds only these three calls.
        ShadowLog.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put("k", "v");
        app.onEvent("1001");
        app.onEvent("1002", map);
        app.onEventVideo("clip");
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogsForTag("MobclickAgent").forEach(l -> logged.add(l.msg));
        assertEquals(List.of("onEvent 1001", "onEvent 1002 {k=v}", "onEvent 1014 {视频名称=clip}"), logged);
    }
}
