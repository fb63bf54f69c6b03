/*
 * A callback with a single method that reports whether an operation succeeded.
 */
package com.lordavia.util.media;

public interface ResultCallback {
    void onResult(boolean success);
}
