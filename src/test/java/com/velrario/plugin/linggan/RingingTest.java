package com.velrario.plugin.linggan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.velrario.plugin.linggan.service.PhoneService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    private PhoneService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.defaultRingVideo();
        service = TestSupport.startPhoneService();
    }

    @After
    public void tearDown() {
        TestSupport.stop(service);
    }

    @Test
    public void ringShowsDefaultVideoWindowAndOffhookRemovesIt() throws Exception {
        shadowOf(TestSupport.telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        assertEquals(1, TestSupport.windows().size());
        TextView name = TestSupport.windows().get(0).findViewById(R.id.tv_phonecontact);
        assertEquals("13800138000", name.getText().toString());

        shadowOf(TestSupport.telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertTrue(TestSupport.await(() -> TestSupport.windows().isEmpty()));
    }
}
