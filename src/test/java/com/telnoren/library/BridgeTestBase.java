package com.telnoren.library;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part: a running activity is Unity's, and every message that reaches Unity is
 * read back from the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    protected ActivityController<Activity> unity;
    protected Activity activity;

    @Before
    public void startUnity() {
        unity = Robolectric.buildActivity(Activity.class).setup();
        activity = unity.get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
    }

    protected String send(String json) {
        return new AndroidBridge().transferMethod(json);
    }

    /** Runs the main looper until a message with this Id reaches Unity, and returns it. */
    protected JSONObject awaitUnity(int id) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : UnityPlayer.messages) {
                JSONObject json = JSON.parseObject(message);
                if (json.getIntValue("Id") == id) {
                    return json;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no message " + id + " reached Unity: " + UnityPlayer.messages);
        return null;
    }
}
