package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for UMeng push's PushAgent (not served in this API; the served push SDK dials fixed
 * public addresses). It plays the push service on this device and never touches the network:
 * registering makes a device token for this app and device, aliases are kept per alias type, and
 * messages reach the handlers the app set.
 */
public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final Map<String, Set<String>> aliases = new HashMap<>();
    private int displayNotificationNumber;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;
    private UPushThirdTokenCallback thirdTokenCallback;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Answers on the caller's thread with a 44-character token that stays the same for this app
     * on this device.
     */
    public void register(UPushRegisterCallback callback) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + "/" + androidId).getBytes("UTF-8"));
            callback.onSuccess(String.format("%064x", new BigInteger(1, digest)).substring(0, 44));
        } catch (Exception e) {
            callback.onFailure("-1", e.toString());
        }
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setThirdTokenCallback(UPushThirdTokenCallback callback) {
        thirdTokenCallback = callback;
    }

    /** Counts the app's starts for the push service's statistics; nothing is sent here. */
    public void onAppStart() {
    }

    /** Replaces every alias of this type with this one. */
    public synchronized void setAlias(String alias, String type, UPushAliasCallback callback) {
        Set<String> set = new HashSet<>();
        set.add(alias);
        aliases.put(type, set);
        callback.onMessage(true, "alias set");
    }

    public synchronized void addAlias(String alias, String type, UPushAliasCallback callback) {
        boolean added = aliases.computeIfAbsent(type, k -> new HashSet<>()).add(alias);
        callback.onMessage(added, added ? "alias added" : "alias exists");
    }

    public synchronized void deleteAlias(String alias, String type, UPushAliasCallback callback) {
        Set<String> set = aliases.get(type);
        boolean removed = set != null && set.remove(alias);
        callback.onMessage(removed, removed ? "alias deleted" : "alias not found");
    }
}
