/*
 * Tests for the analytics, push and crash bridge. Each test sends a message with an id from 40 to
 * 43, then checks the SDK's state. It reads that state from static fields, from private fields by
 * reflection, or from calls recorded by a static Mockito mock. For push, it calls the handlers
 * that init installs and reads what reaches Unity on id 41.
 */
package com.telnoren.library.umeng;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.telnoren.library.BridgeTestBase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.umcrash.UMCrash;
import com.umeng.umcrash.UMCrashCallback;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

public class UMengTest extends BridgeTestBase {
    /**
     * Init message on id 40; the nested config is a JSON string, so it is escaped twice, and only
     * EnableYm1 is true.
     */
    private static final String INIT = "{\"Id\":40,\"Data\":\"{\\\"AppKey\\\":\\\"game_key\\\",\\\"Channel\\\":\\\"Unity\\\","
            + "\\\"MessageSecret\\\":\\\"secret\\\",\\\"EnableYm1\\\":true,\\\"EnableYm2\\\":false,\\\"EnableYm3\\\":false,"
            + "\\\"EnableYm4\\\":false,\\\"EnableYm5\\\":false}\"}";

    /**
     * Reads a private field by reflection; pass null as owner for a static field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void appStartPreInitialisesFromManifest() {
        // Both values are nulled first, so after onCreate they can only have come from the
        // app-start path.
        UMConfigure.sAppkey = null;
        UMConfigure.sChannel = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("telnoren_umeng_key", UMConfigure.sAppkey);
        assertEquals("Unity", UMConfigure.sChannel);
    }

    @Test
    public void initReturnsSdkStateAndPushTokenReachesUnity() {
        // Init answers "1" at once; the push token arrives later on id 40 and is checked only by
        // its length of 44.
        assertEquals("1", send(INIT));
        JSONObject token = awaitUnity(40);
        assertTrue(token.getBooleanValue("IsSuccess"));
        assertEquals(44, token.getString("Data").length());
    }

    @Test
    public void eventsGoToAnalyticsWithOrWithoutProperties() {
        // The static mock lasts only for the try block, so inside it the analytics calls are
        // recorded and never reach the real SDK.
        try (MockedStatic<MobclickAgent> agent = mockStatic(MobclickAgent.class)) {
            // The inner Data holds JSON escaped a third time; {"level":3} becomes a map with the
            // integer 3, which goes to onEventObject.
            send("{\"Id\":41,\"Data\":\"{\\\"Type\\\":\\\"level_up\\\",\\\"Data\\\":\\\"{\\\\\\\"level\\\\\\\":3}\\\"}\"}");
            agent.verify(() -> MobclickAgent.onEventObject(any(Context.class), eq("level_up"), eq(Map.of("level", 3))));
            // With no properties, the event goes to onEvent with an empty string as its third
            // argument.
            send("{\"Id\":41,\"Data\":\"{\\\"Type\\\":\\\"start\\\"}\"}");
            agent.verify(() -> MobclickAgent.onEvent(any(Context.class), eq("start"), eq("")));
        }
    }

    @Test
    public void crashTextIsRegistered() throws Exception {
        send("{\"Id\":42,\"Data\":\"player 7 in level 3\"}");
        // The callback sits in a static field, so the owner is null; it returns the text
        // registered on id 42.
        assertEquals("player 7 in level 3", ((UMCrashCallback) field(null, UMCrash.class, "mUMCrashCallback")).onCallback());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aliasIsSetAndDeleted() throws Exception {
        send("{\"Id\":43,\"Data\":\"{\\\"AliasType\\\":\\\"uid\\\",\\\"Alias\\\":\\\"u1\\\",\\\"IsAdd\\\":true}\"}");
        PushAgent agent = PushAgent.getInstance(activity);
        // The map is read once and then checked again after the delete, so it must be the live map
        // that the SDK changes.
        Map<String, Set<String>> aliases = (Map<String, Set<String>>) field(agent, PushAgent.class, "aliases");
        assertTrue(aliases.get("uid").contains("u1"));
        // With IsAdd false, the same type and alias are removed.
        send("{\"Id\":43,\"Data\":\"{\\\"AliasType\\\":\\\"uid\\\",\\\"Alias\\\":\\\"u1\\\",\\\"IsAdd\\\":false}\"}");
        assertFalse(aliases.get("uid").contains("u1"));
    }

    @Test
    public void pushMessagesAndClicksReachUnityWithTheirType() throws Exception {
        send(INIT);
        PushAgent agent = PushAgent.getInstance(activity);
        // Init installs the push handlers asynchronously, so this polls for up to 10 seconds until
        // the click handler is set.
        long end = System.currentTimeMillis() + 10000;
        while (field(agent, PushAgent.class, "notificationClickHandler") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        UmengMessageHandler messages = (UmengMessageHandler) field(agent, PushAgent.class, "messageHandler");
        UmengNotificationClickHandler clicks = (UmengNotificationClickHandler) field(agent, PushAgent.class, "notificationClickHandler");
        Context context = RuntimeEnvironment.getApplication();
        // Each pass builds a new UMessage from this raw text, so one handler cannot change the
        // message the next handler sees.
        String raw = "{\"msg_id\":\"m1\",\"display_type\":\"notification\",\"body\":{\"title\":\"Hi\",\"text\":\"New level\"}}";
        String[] types = {"notification", "custom", "launchApp", "openUrl", "dismissNotification", "dealWithCustomAction"};
        for (String type : types) {
            // Cleared so awaitUnity(41) returns this pass's message and not the previous one.
            UnityPlayer.messages.clear();
            UMessage msg = new UMessage(new org.json.JSONObject(raw));
            switch (type) {
                case "notification": messages.dealWithNotificationMessage(context, msg); break;
                case "custom": messages.dealWithCustomMessage(context, msg); break;
                case "launchApp": clicks.launchApp(context, msg); break;
                case "openUrl": clicks.openUrl(context, msg); break;
                case "dismissNotification": clicks.dismissNotification(context, msg); break;
                default: clicks.dealWithCustomAction(context, msg); break;
            }
            // Here Data is a JSON object with the handler type and the raw message text.
            JSONObject data = awaitUnity(41).getJSONObject("Data");
            assertEquals(type, data.getString("Type"));
            assertEquals(msg.getRaw().toString(), data.getString("OriginalData"));
        }
        // Across all six handler calls, exactly one notification ends up posted.
        assertEquals(1, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
