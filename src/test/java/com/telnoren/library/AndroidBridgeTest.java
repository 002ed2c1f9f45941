package com.telnoren.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AndroidBridgeTest extends BridgeTestBase {

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", send("{\"Id\":7}"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", send("{\"Id\":7}"));
    }

    @Test
    public void harmlessMistakes() {
        assertEquals("数据为空", send(""));
        assertEquals("", send("{\"Data\":\"x\"}"));
    }
}
