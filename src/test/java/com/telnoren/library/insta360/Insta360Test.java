/*
 * Robolectric tests for the 360-camera bridge. Before each test the camera directory property
 * points at a fresh temporary folder, and after each test it is cleared. `photo` fills that folder
 * with real JPEGs whose modification times set their order. `setDevice` sets the location
 * permission, the location providers and the current Wi-Fi name. `openCaptureScreen` sends the
 * connect message and builds the capture activity from the intent the bridge started. Each test
 * then drives the screens and reads the replies Unity receives on ids 60, 61 and 62.
 */
package com.telnoren.library.insta360;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.sdkcamera.camera.InstaCameraManager;
import com.melsatra.sdkmedia.work.WorkWrapper;
import com.telnoren.library.BridgeTestBase;
import com.telnoren.library.ProgressDialogBar;
import com.telnoren.library.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Insta360Test extends BridgeTestBase {
    /**
     * The Data field is itself a JSON string, so its quotes are escaped twice; its SdCard text is
     * what the no-card test expects to see as the toast.
     */
    private static final String CONNECT = "{\"Id\":60,\"Data\":\"{\\\"SdCard\\\":\\\"No card\\\"}\"}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File camera;

    @Before
    public void cameraWithPhotos() throws Exception {
        camera = tmp.newFolder("camera");
        // Set before any message is sent, so the camera code reads photos from this test's own
        // folder.
        System.setProperty(InstaCameraManager.CAMERA_DIR_PROPERTY, camera.getAbsolutePath());
    }

    @After
    public void noCamera() {
        // Without this, a later test would still see the path of a folder that no longer exists.
        System.clearProperty(InstaCameraManager.CAMERA_DIR_PROPERTY);
    }

    private File photo(String name, long time) throws Exception {
        File file = new File(camera, name);
        // A real decodable image is needed because export reads and rescales it; the picture
        // itself is blank.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // setLastModified reports failure by returning false, and the album order depends on these
        // times, so a failure stops the test here.
        assertTrue(file.setLastModified(time));
        return file;
    }

    private void setDevice(boolean location, String ssid) {
        // With the permission granted, connect moves on to the location and Wi-Fi checks instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, location);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, location);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Each call removes one intent from the queue of started activities, so two calls return two
     * different starts.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deniedLocationPermissionIsReported() {
        send(CONNECT);
        // No setDevice call here, so the permission is missing and connect asks for it first.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // Pausing and resuming with the permission still missing makes the bridge report "Denied"
        // on id 60.
        unity.pause().resume();
        JSONObject denied = awaitUnity(60);
        assertEquals("Denied", denied.getString("Data"));
        assertFalse(denied.getBooleanValue("IsSuccess"));
    }

    @Test
    public void connectNeedsLocationThenCameraWifi() {
        setDevice(false, "HomeWifi");
        send(CONNECT);
        assertEquals("NoGPS", awaitUnity(60).getString("Data"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        // Cleared so the next awaitUnity(60) cannot pick up the earlier "NoGPS" reply.
        UnityPlayer.messages.clear();
        setDevice(true, "HomeWifi");
        send(CONNECT);
        assertEquals("NoWIFI", awaitUnity(60).getString("Data"));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());

        // With location on and this camera-style network name, connect opens the capture screen
        // instead of a settings page.
        setDevice(true, "X3 1234.OSC");
        send(CONNECT);
        assertEquals(Insta360Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void reconnectChecksLocationOrWifi() {
        // Trace of id 61: with location off and camera Wi-Fi, check "1" gives "0" and check "2"
        // gives "1". Swapping to location on and home Wi-Fi flips both answers, so "1" follows
        // location and "2" follows the camera Wi-Fi.
        setDevice(false, "X3 1234.OSC");
        assertEquals("0", send("{\"Id\":61,\"Data\":\"1\"}"));
        assertEquals("1", send("{\"Id\":61,\"Data\":\"2\"}"));
        setDevice(true, "HomeWifi");
        assertEquals("1", send("{\"Id\":61,\"Data\":\"1\"}"));
        assertEquals("0", send("{\"Id\":61,\"Data\":\"2\"}"));
    }

    private ActivityController<Insta360Activity> openCaptureScreen() {
        setDevice(true, "X3 1234.OSC");
        send(CONNECT);
        // Built from the intent the bridge started, so the activity gets its extras; setup runs
        // the lifecycle up to resume, and only then is "success" sent on id 60.
        ActivityController<Insta360Activity> screen = Robolectric.buildActivity(Insta360Activity.class, nextStarted()).setup();
        JSONObject opened = awaitUnity(60);
        assertEquals("success", opened.getString("Data"));
        assertTrue(opened.getBooleanValue("IsSuccess"));
        return screen;
    }

    @Test
    public void shutterExportsPanoramaWithThumbnailAndCloses() throws Exception {
        // Exactly one photo, so the shutter has a file to export.
        photo("IMG_1.jpg", 1_000_000L);
        ActivityController<Insta360Activity> screen = openCaptureScreen();
        screen.get().findViewById(R.id.doCapture).performClick();
        JSONObject shot = awaitUnity(61);
        assertTrue(shot.getBooleanValue("IsSuccess"));
        String path = shot.getString("Data");
        BufferedImage exported = ImageIO.read(new File(path));
        assertEquals(2880, exported.getWidth());
        assertEquals(1440, exported.getHeight());
        // The thumbnail path is the export path with "1" before ".jpg", for example a.jpg becomes
        // a1.jpg; replace changes every ".jpg" in the path.
        assertTrue(ImageIO.read(new File(path.replace(".jpg", "1.jpg"))).getWidth() <= 256);
        assertTrue(screen.get().isFinishing());

        // Cleared so the "Destroy" reply is not confused with the earlier "success" on id 60.
        UnityPlayer.messages.clear();
        screen.destroy();
        assertEquals("Destroy", awaitUnity(60).getString("Data"));
    }

    @Test
    public void shutterWithoutCardShowsTheGameText() {
        ActivityController<Insta360Activity> screen = openCaptureScreen();
        // No photos were written, so the folder is empty and delete can remove it, leaving the
        // shutter with no card.
        assertTrue(camera.delete());
        screen.get().findViewById(R.id.doCapture).performClick();
        JSONObject shot = awaitUnity(61);
        assertEquals("1", shot.getString("Data"));
        assertFalse(shot.getBooleanValue("IsSuccess"));
        // The toast shows the SdCard text sent in CONNECT.
        assertEquals("No card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachLoadingDialogShowsItsOwnMessage() {
        // Two dialogs from one activity; setting the text on one must leave the other's text
        // empty, so the message is not shared.
        ProgressDialogBar capture = ProgressDialogBar.createDialog(activity);
        ProgressDialogBar album = ProgressDialogBar.createDialog(activity);
        capture.setProgressMsg("拍摄中...");
        assertEquals("拍摄中...", ((TextView) capture.findViewById(R.id.text_progress)).getText().toString());
        assertEquals("", ((TextView) album.findViewById(R.id.text_progress)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static List<WorkWrapper> shown(Activity album) throws Exception {
        // mPageList is private, so it is read by reflection; the list returned is the live one, so
        // later calls see pages as they load.
        Field field = Insta360AlbumActivity.class.getDeclaredField("mPageList");
        field.setAccessible(true);
        return (List<WorkWrapper>) field.get(album);
    }

    private static void settle(long millis) {
        // Advances the main looper's clock and runs every task that falls due in that time,
        // including posted and delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void albumShowsNewestFirstTwentyAPageAndExports() throws Exception {
        // Times run from 1,000,000 to 25,000,000 ms, so IMG_25 is the newest.
        for (int i = 1; i <= 25; i++) {
            photo("IMG_" + i + ".jpg", i * 1_000_000L);
        }
        // A non-image file with the oldest time; the totals of 20 and 25 below show it is never
        // listed.
        photo("notes.txt", 1L);
        ActivityController<Insta360Activity> screen = openCaptureScreen();
        screen.get().findViewById(R.id.doAlbum).performClick();
        Activity album = Robolectric.buildActivity(Insta360AlbumActivity.class, nextStarted()).setup().get();
        // Pages load off the main thread, so this polls for up to 20 seconds, advancing the looper
        // 50 ms at a time.
        long end = System.currentTimeMillis() + 20000;
        while (shown(album).isEmpty() && System.currentTimeMillis() < end) {
            settle(50);
        }
        assertEquals(20, shown(album).size());
        assertTrue(shown(album).get(0).getUrls(false)[0].endsWith("/IMG_25.jpg"));
        // Newest first with 20 to a page: position 0 is IMG_25 and position 19 is 25 − 19 = IMG_6.
        assertTrue(shown(album).get(19).getUrls(false)[0].endsWith("/IMG_6.jpg"));

        RecyclerView grid = album.findViewById(R.id.rv_album);
        // Binding the last item posts a load-more request; the short idle runs that post and the
        // longer one gives the next page time to arrive.
        grid.scrollToPosition(19);
        settle(100);
        settle(1100);
        assertEquals(25, shown(album).size());
        assertTrue(shown(album).get(24).getUrls(false)[0].endsWith("/IMG_1.jpg"));

        // A view holder exists only for a laid-out position, so the grid scrolls and settles
        // before the lookup.
        grid.scrollToPosition(24);
        settle(100);
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(24);
        assertNotNull(cell);
        cell.itemView.findViewById(R.id.iv_export).performClick();
        JSONObject exported = awaitUnity(62);
        assertTrue(exported.getBooleanValue("IsSuccess"));
        assertEquals(2880, ImageIO.read(new File(exported.getString("Data"))).getWidth());

        // Tapping the cell opens the detail view in place of the grid; back closes the detail, not
        // the activity.
        cell.itemView.performClick();
        settle(100);
        assertEquals(View.VISIBLE, album.findViewById(R.id.rl_image_detail).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        album.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertFalse(album.isFinishing());
    }
}
