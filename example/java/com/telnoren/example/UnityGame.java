package com.telnoren.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.telnoren.library.AndroidBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the game's part on Robolectric's Android. Unity's activity is running, and
 * each line of the file named by -Dcommands is one command to the library, as the game sends it.
 * For each command it prints the return value, every intent the library started (launching this
 * library's own activities, as Android would) and, through the UnityPlayer stand-in, every
 * message that reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {

    @Test
    public void play() throws Exception {
        // A device has an ANDROID_ID from its first start; Robolectric's device starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new java.util.Random().nextLong()));
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            System.out.println("> " + line);
            System.out.println("returned: " + new AndroidBridge().transferMethod(line));
            settle();
        }
    }

    /** Runs the main looper and launches started activities until nothing has happened for 2 s. */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        int messages = UnityPlayer.messages.size();
        while (System.currentTimeMillis() - quietSince < 2000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null || UnityPlayer.messages.size() != messages) {
                quietSince = System.currentTimeMillis();
                messages = UnityPlayer.messages.size();
            }
            if (intent != null) {
                System.out.println("started: " + intent);
                if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.telnoren.library.")) {
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup();
                }
            }
            Thread.sleep(50);
        }
    }
}
