/*
 * Stand-in for the analytics service (not rebuilt): logs what it is told.
 */
package com.lordavia.djmixer.manager;

import com.lordavia.common.util.Logger;

public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void trackPage(String page) {
        Logger.debug("page " + page);
    }

    public void logEvent(String category, String action, String label) {
        Logger.debug("event " + category + " " + action + " " + label);
    }
}
