package com.lordavia.djmixer;

import android.support.v4.content.FileProvider;

/**
 * Adds nothing to FileProvider. All behaviour comes from the superclass and its manifest entry.
 */
public class GenericFileProvider extends FileProvider {
    /** The authority the manifest gives this provider. */
    public static final String AUTHORITY = "com.lordavia.djmixerplayer.minions.fileProvider";
}
