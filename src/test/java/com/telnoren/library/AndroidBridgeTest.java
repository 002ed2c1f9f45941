/*
 * Sends numbered commands to AndroidBridge.transferMethod from the Unity activity that
 * BridgeTestBase starts, and checks what each one does: the intents it starts, its return value,
 * the system services it drives, or the message sent back to Unity. Commands that need an activity
 * result go through BridgeActivity. Robolectric does not launch it by itself, so the tests build
 * it from the started intent and hand it the result.
 */
package com.telnoren.library;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AndroidBridgeTest extends BridgeTestBase {

    @Test
    public void openSettingsStartsAppDetailsOrTheGivenAction() {
        // With empty Data, Id 1 opens this app's details page, addressed by a package: URI;
        // otherwise Data is used as the settings action.
        send("{\"Id\":1,\"Data\":\"\"}");
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());

        send("{\"Id\":1,\"Data\":\"android.settings.WIFI_SETTINGS\"}");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Plays the contacts app: one e-mail row, picked by its URI. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets the same single row, whatever the URI. The row has one value, so
            // MatrixCursor's addRow throws unless the projection names exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"player@example.com"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedEmailReachesUnityAndBridgeFinishes() {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        send("{\"Id\":2}");
        // Id 2 only starts BridgeActivity from Unity's activity, so the test builds it from that
        // intent; its setup then issues the pick.
        Activity bridge = Robolectric.buildActivity(BridgeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("vnd.android.cursor.dir/email_v2", pick.intent.getType());

        // Delivers the picked contact's data URI as the pick's result. The bridge reads the e-mail
        // through it and reports it asynchronously, hence awaitUnity.
        shadowOf(bridge).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/5")));
        assertEquals("player@example.com", awaitUnity(OnBackCode.EmailFromContacts).getString("Data"));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void pickWithoutResultSendsNothingAndFinishes() {
        send("{\"Id\":2}");
        Activity bridge = Robolectric.buildActivity(BridgeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // A cancelled pick with no data intent must still finish the bridge and must send nothing
        // to Unity.
        shadowOf(bridge).receiveResult(shadowOf(bridge).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(bridge.isFinishing());
        assertTrue(com.unity3d.player.UnityPlayer.messages.isEmpty());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Id 7 answers synchronously: "1" for a connected active network, "0" for a disconnected
        // one or for none at all.
        assertEquals("1", send("{\"Id\":7}"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("0", send("{\"Id\":7}"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", send("{\"Id\":7}"));
    }

    @Test
    public void vibratesForATimeOrAPattern() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // Data is itself a JSON string, so its quotes are escaped twice; Time is a single duration
        // in milliseconds.
        send("{\"Id\":8,\"Data\":\"{\\\"Time\\\":300}\"}");
        assertEquals(300, vibrator.getMilliseconds());

        // Times is a comma-separated pattern passed on as longs, and Repeat -1 is Android's value
        // for playing the pattern once.
        send("{\"Id\":8,\"Data\":\"{\\\"Times\\\":\\\"0,200,100,300\\\",\\\"Repeat\\\":-1}\"}");
        assertArrayEquals(new long[]{0, 200, 100, 300}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
    }

    @Test
    public void deviceIdIsAndroidId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Id 2003 returns Settings.Secure.ANDROID_ID as stored.
        assertEquals("9774d56d682e549c", send("{\"Id\":2003}"));
    }

    @Test
    public void harmlessMistakes() {
        // An empty command gets a fixed message back. A command without an Id, or text that is not
        // JSON, gets an empty string rather than an exception.
        assertEquals("数据为空", send(""));
        assertEquals("", send("{\"Data\":\"x\"}"));
        assertEquals("", send("not json"));
    }
}
