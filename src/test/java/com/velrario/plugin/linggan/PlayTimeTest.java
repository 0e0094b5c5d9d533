/*
 * Checks when PhoneService reports the ring video's play time to StubServer. setUp saves device
 * data, a default ring video and default ring id 42 before starting the service, so each report
 * should carry contentId 42 and member 1. Reports are expected only for incoming calls that showed
 * the video window, and only while mobile data is connected.
 */
package com.velrario.plugin.linggan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.velrario.plugin.linggan.service.PhoneService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayTimeTest {
    private StubServer server;
    private PhoneService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = StubServer.start(18080);
        TestSupport.device();
        TestSupport.defaultRingVideo();
        TestSupport.saveConfig(c -> c.setDefaultRingId(42));
        service = TestSupport.startPhoneService();
    }

    @After
    public void tearDown() {
        TestSupport.stop(service);
        server.stop();
    }

    /**
     * A ring followed by idle, not answered: the simplest call that shows the window.
     */
    private void call() {
        TestSupport.callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        TestSupport.callState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    private void mobile(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets what the mobile network entry reports. The network is always available but is
        // connected only when asked, and that connected flag is what isMobileConnected reads.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected));
    }

    @Test
    public void onlyCallsThatShowedTheVideoReportPlayTime() throws Exception {
        // An outgoing call and, below, a ring with mode 0 both show no ring window, so neither
        // should report.
        TestSupport.callState(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000");
        TestSupport.callState(TelephonyManager.CALL_STATE_IDLE, null); // call out
        TestSupport.saveConfig(c -> c.setIsLingganMode(0));
        TestSupport.callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        TestSupport.callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        TestSupport.callState(TelephonyManager.CALL_STATE_IDLE, null); // no window
        TestSupport.saveConfig(c -> c.setIsLingganMode(1));
        call();
        assertTrue(TestSupport.await(() -> !server.playReports().isEmpty()));
        // After the first report arrives, the extra wait lets any late report from the two earlier
        // calls arrive before the test counts exactly one.
        Thread.sleep(300);
        assertEquals(1, server.playReports().size());
        StubServer.PlayReport report = server.playReports().get(0);
        assertEquals(42, report.contentId());
        // The start time must be set and must not come after the end time.
        assertTrue(report.startTime() > 0 && report.startTime() <= report.endTime());
        assertEquals(1, report.memberId());
    }

    @Test
    public void reportWaitsForMobileData() throws Exception {
        mobile(false);
        call();
        // Waits to confirm that nothing is sent while mobile data is down.
        Thread.sleep(500);
        assertTrue(server.playReports().isEmpty());
        mobile(true);
        call();
        // Two reports are expected: the first call's report is held while data is off and sent
        // once it returns, together with the second call's.
        assertTrue(TestSupport.await(() -> server.playReports().size() == 2));
    }
}
