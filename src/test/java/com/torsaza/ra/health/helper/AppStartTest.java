package com.torsaza.ra.health.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.taobao.weex.WXSDKEngine;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.bridge.DrugModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndMainActivityShowsVersion() {
        assertNotNull(App.ins());
        assertEquals(DrugModule.class, WXSDKEngine.getModule("DrugModule"));
        assertNotNull(Db.$());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("1.0.3", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
