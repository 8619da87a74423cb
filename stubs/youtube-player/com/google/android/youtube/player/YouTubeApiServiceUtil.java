package com.google.android.youtube.player;

import android.content.Context;

/**
 * Stand-in for the YouTube player API's YouTubeApiServiceUtil. The standalone player stand-in
 * needs no YouTube service, so it is always available.
 */
public final class YouTubeApiServiceUtil {
    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SUCCESS;
    }
}
