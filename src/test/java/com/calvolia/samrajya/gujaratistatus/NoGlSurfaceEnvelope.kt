package com.calvolia.samrajya.gujaratistatus

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The JVM host has no GL, which ExoMedia uses to blank the video surface after playback stops
 * (here: after the stand-in media fails to play); that blanking is skipped.
 */
@Implements(className = "com.devbrackets.android.exomedia.core.video.surface.BaseSurfaceEnvelope", isInAndroidSdk = false)
class NoGlSurfaceEnvelope {
    @Implementation
    fun clearSurface() {
    }
}
