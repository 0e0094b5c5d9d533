/*
 * Checks that ConfigActivity loads a help page chosen by the device maker into its web view, and
 * that both its back control and the back key finish it. Each case sets the maker through
 * ShadowBuild before the activity is built, and checks the loaded url right after setup.
 */
package com.velrario.plugin.linggan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private ConfigActivity open(String maker, String url) {
        ShadowBuild.setManufacturer(maker);
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.ac_wv_content);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        return activity;
    }

    @Test
    public void loadsTheMakersHelpPageAndBackCloses() {
        ConfigActivity xiaomi = open("Xiaomi", "http://www.help-site.example/problem/xiaomihelp.htm");
        xiaomi.findViewById(R.id.ac_rl_back).performClick();
        // Idles the main looper so any posted finish has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(xiaomi.isFinishing());

        ConfigActivity other = open("Acme", "file:///android_asset/problem/common.htm");
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }
}
