package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player class (Unity is the host program and is not rebuilt).
 * The game sets currentActivity; every message that the library sends to the game is printed and
 * recorded in order.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity " + gameObject + "." + method + " <- " + message);
        messages.add(message);
    }
}
