/*
 * Checks RpWebActivity, the page a red packet opens. open builds the activity with link and json
 * extras. Through PostShadow, it confirms the WebView posted to the link a body that Secret.decode
 * turns back into the same json, then takes the JavaScript object registered as hb_app. call
 * invokes a bridge method by name through reflection, as page script would. The tests then check
 * the toast and whether the activity finishes.
 */
package com.velrario.plugin.linggan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.velrario.plugin.linggan.i.HttpReceiver;
import com.velrario.plugin.linggan.service.rp.RpWebActivity;
import com.velrario.plugin.linggan.util.Secret;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RpWebActivityTest.PostShadow.class)
public class RpWebActivityTest {
    /** ShadowWebView keeps no record of postUrl. */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Records the last postUrl call; both fields stay null until the WebView posts.
         */
        String url;
        byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            this.data = data;
        }
    }

    private static final String IMEI = "860000000000001";
    private static final String LINK = "http://127.0.0.1:18080/page";
    private StubServer server;
    private RpWebActivity activity;
    private Object bridge;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18080);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(String id) throws Exception {
        // Keys a to d carry the device value, an empty value, the channel and the packet id.
        String json = new JSONObject().put("a", IMEI).put("b", "").put("c", "ch").put("d", id).toString();
        Intent intent = new Intent(TestSupport.app(), RpWebActivity.class)
                .putExtra("link", LINK).putExtra("json", json);
        activity = Robolectric.buildActivity(RpWebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        PostShadow post = Shadow.extract(web);
        assertEquals(LINK, post.url);
        assertEquals(json, Secret.decode(new String(post.data)));
        bridge = shadowOf(web).getJavascriptInterface("hb_app");
    }

    private void call(String name, String... args) throws Exception {
        // Every bridge method called here takes only String parameters, so each slot is filled
        // with String.class.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        // Lets reflection call the method even when the bridge's class is not public.
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
    }

    @Test
    public void takeToastsPrizeAndCloses() throws Exception {
        // Gets a real packet id from the server through openRP, so take is expected to succeed.
        String id = HttpReceiver.getInstance().openRP(IMEI, "", "ch").getString("d");
        open(id);
        call("take", IMEI, "", "ch", id);
        // The take reply arrives asynchronously, so finishing is awaited.
        assertTrue(TestSupport.await(activity::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜获得"));
    }

    @Test
    public void refusedTakeStaysOpenAndCloseFinishes() throws Exception {
        // The server doesn't know "nope", so take is refused and the activity stays open until
        // close.
        open("nope");
        call("take", IMEI, "", "ch", "nope");
        // The toast comes only after the reply, so the test polls for it.
        assertTrue(TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("红包不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        call("close");
        assertTrue(TestSupport.await(activity::isFinishing));
    }
}
