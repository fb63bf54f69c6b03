/*
 * Routes the app's internal events through the support LocalBroadcastManager tied to the
 * application context, so broadcasts never leave the process. Receivers register with an action
 * filter through these helpers and must be unregistered with the same receiver object.
 * sendBroadcast delivers the intent asynchronously to every registered receiver whose filter
 * matches its action.
 */
package com.lordavia.djmixer.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lordavia.djmixer.application.MyApp;

/**
 * Broadcasts that stay inside the app.
 */
public class BroadcastHelper {
    /** A group's entries changed; the extra "intent_groupname" names the group. */
    public static final String ACTION_GROUP_CHANGED = "com.lordavia.djmixer.ACTION_GROUP_CHANGED";
    public static final String ACTION_REFRESH_GROUP = "com.lordavia.djmixer.ACTION_REFRESH_GROUP";
    public static final String ACTION_REFRESH_AUDIO = "com.lordavia.djmixer.ACTION_REFRESH_AUDIO";
    public static final String ACTION_HIDE_AD = "com.lordavia.djmixer.ACTION_HIDE_AD";
    public static final String AD_PURCHASED_ACTION = "com.lordavia.djmixer.AD_PURCHASED_ACTION";

    /**
     * LocalBroadcastManager keeps one shared instance per process, so every helper reaches the
     * same set of receivers.
     */
    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(MyApp.getContext());
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    public static void registerAudioReceiver(BroadcastReceiver receiver) {
        registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_AUDIO));
    }

    /** For the ad events: ads hidden and ad removal bought. */
    public static void registerAdReceiver(BroadcastReceiver receiver) {
        // A single filter with two actions, so one receiver gets both events and must check
        // getAction to tell them apart.
        IntentFilter filter = new IntentFilter(ACTION_HIDE_AD);
        filter.addAction(AD_PURCHASED_ACTION);
        registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        manager().sendBroadcast(intent);
    }
}
