package com.calvolia.samrajya.gujaratistatus

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import org.robolectric.Shadows.shadowOf
import statusserver.StatusServer

/** Starts the stand-in server, points the app at it and empties the app's shared lists. */
fun startServer(): StatusServer {
    val server = StatusServer.start()
    AppConfig.selectedCategory = server.baseUrl()
    AppConfig.videos.clear()
    AppConfig.videoItems.clear()
    AppConfig.randomVideos.clear()
    AppConfig.wallpapers.clear()
    AppConfig.textStatuses.clear()
    AppConfig.selectedTab = 1
    return server
}

/** Runs the main looper until the condition holds, for at most ten seconds; tells whether it did. */
fun idleUntil(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}

/** The texts of the shown TextViews (buttons included) under view, in layout order. */
fun shownTexts(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    if (view is TextView) return listOf(view.text.toString())
    if (view !is ViewGroup) return emptyList()
    return (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
}
