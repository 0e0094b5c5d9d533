/*
 * Checks the red-packet window that PhoneService shows after an answered call, and the RedPackets
 * counter behind it. setUp writes the "linggan" shared preferences, which set a cap of 3 per day
 * through MaxRedpacketNmber, writes "1" to redchannel.txt, then starts the service. The day's
 * count is kept in rednow.txt and its date in reddate.txt, both read and written through Tool.
 * Tests that tap a packet also start StubServer and save device data, so the open request gets a
 * reply and can lead to the page activity.
 */
package com.velrario.plugin.linggan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.velrario.plugin.linggan.service.PhoneService;
import com.velrario.plugin.linggan.service.rp.RedPackets;
import com.velrario.plugin.linggan.service.rp.RpWebActivity;
import com.velrario.plugin.linggan.util.Tool;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    /**
     * Formatted as yyyy-MM-dd, the form reddate.txt is expected to hold. It is computed once when
     * the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private PhoneService service;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.defaultRingVideo();
        TestSupport.app().getSharedPreferences("linggan", Context.MODE_PRIVATE).edit()
                .putInt("RedpacketNmber", 100).putBoolean("redpacketSwtich", true)
                .putInt("MaxRedpacketNmber", 3).commit();
        Tool.writetxt(TestSupport.app(), "redchannel.txt", "1");
        service = TestSupport.startPhoneService();
    }

    @After
    public void tearDown() {
        TestSupport.stop(service);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Idles the main looper so window changes posted during the call are applied before the test
     * asserts.
     */
    private void call(boolean answer) {
        TestSupport.callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        if (answer) {
            TestSupport.callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        }
        TestSupport.callState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(String name) {
        return Tool.readtxt(TestSupport.app(), name);
    }

    private static View packet() {
        // Requires exactly one window, so a leftover packet can't pass for the new one.
        assertEquals(1, TestSupport.windows().size());
        return TestSupport.windows().get(0);
    }

    @Test
    public void answeredCallShowsPacketThatCloseAndTimeoutRemove() {
        call(true);
        assertNotNull(packet().findViewById(R.id.red_bg));
        assertNotNull(packet().findViewById(R.id.close));
        // The first answered call of the day counts to 1 and stamps today's date.
        assertEquals("1", read("rednow.txt"));
        assertEquals(TODAY, read("reddate.txt"));
        packet().findViewById(R.id.close).performClick();
        assertTrue(TestSupport.windows().isEmpty());

        call(true);
        assertEquals("2", read("rednow.txt"));
        // The packet is still shown after 9 seconds and gone after 11, so its timeout falls
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        packet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TestSupport.windows().isEmpty());
    }

    @Test
    public void noPacketUnansweredWithoutChannelOrAtCap() {
        // Three refusals in turn: the call was not answered; then 3 packets today, the cap; then
        // count 0 but no redchannel.txt.
        call(false);
        assertTrue(TestSupport.windows().isEmpty());

        Tool.writetxt(TestSupport.app(), "rednow.txt", "3");
        Tool.writetxt(TestSupport.app(), "reddate.txt", TODAY);
        call(true);
        assertTrue(TestSupport.windows().isEmpty());

        Tool.writetxt(TestSupport.app(), "rednow.txt", "0");
        new File(TestSupport.app().getFilesDir(), "redchannel.txt").delete();
        call(true);
        assertTrue(TestSupport.windows().isEmpty());
    }

    @Test
    public void addRedCountsTodayUpToCap() {
        // Built directly on the service to test addRed without any call.
        RedPackets packets = new RedPackets(service);
        Tool.writetxt(TestSupport.app(), "rednow.txt", "2");
        Tool.writetxt(TestSupport.app(), "reddate.txt", TODAY);
        packets.addRed();
        assertEquals("3", read("rednow.txt"));
        packets.addRed();
        // Stays at 3 because the cap from setUp is 3.
        assertEquals("3", read("rednow.txt"));

        // A stale date starts a new day, so the count resets to 1 and today's date is written.
        Tool.writetxt(TestSupport.app(), "reddate.txt", "2000-01-01");
        packets.addRed();
        assertEquals("1", read("rednow.txt"));
        assertEquals(TODAY, read("reddate.txt"));

        Tool.writetxt(TestSupport.app(), "rednow.txt", "3");
        // A missing date file counts as a new day, so 3 becomes 1. A missing count file also
        // starts at 1.
        new File(TestSupport.app().getFilesDir(), "reddate.txt").delete();
        packets.addRed();
        assertEquals("1", read("rednow.txt"));
        new File(TestSupport.app().getFilesDir(), "rednow.txt").delete();
        packets.addRed();
        assertEquals("1", read("rednow.txt"));
    }

    @Test
    public void tapOpensPageThenSecondIsRefused() throws Exception {
        server = StubServer.start(18080);
        TestSupport.device();
        call(true);
        packet().findViewById(R.id.red_bg).performClick();
        // Lets the tap's request run, then awaits removal of the window. The started page should
        // carry the link and a json whose "a" is the value saved by TestSupport.device().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestSupport.await(() -> TestSupport.windows().isEmpty()));
        Intent page = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(RpWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.hasExtra("link"));
        assertEquals("860000000000001", new JSONObject(page.getStringExtra("json")).getString("a"));

        call(true);
        View first = packet();
        assertTrue(first.findViewById(R.id.red_bg).performClick());
        // performClick returns false when the view has no click listener, so the first tap is
        // expected to remove it.
        assertFalse(first.findViewById(R.id.red_bg).performClick()); // one request a packet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A new packet view is expected to replace the tapped one, so a different window is
        // checked.
        assertTrue(TestSupport.await(() -> TestSupport.windows().size() == 1 && packet() != first));
        packet().findViewById(R.id.red_bg).performClick();
        assertTrue(TestSupport.windows().isEmpty());
    }

    @Test
    public void replyAfterCloseIsDropped() throws Exception {
        server = StubServer.start(18080);
        TestSupport.device();
        call(true);
        // Reflection reaches the service's private RedPackets and its handler, to start a request
        // and watch for its reply.
        RedPackets packets = ReflectionHelpers.getField(service, "redpocketView");
        Handler handler = ReflectionHelpers.getField(packets, "handler");
        packets.openRping();
        packet().findViewById(R.id.close).performClick();
        // Polls for up to 250 × 20 ms = 5 seconds for message 3, queued by the reply.
        for (int i = 0; i < 250 && !handler.hasMessages(3); i++) {
            Thread.sleep(20); // the reply of the request still running
        }
        assertTrue(handler.hasMessages(3));
        // Runs the queued reply after close. It is expected to show no window and start no page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.windows().isEmpty());
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }
}
