/*
 * Opens the launcher activity with a launcher intent against a freshly reset server. It prints
 * what a user would see: the visible texts in layout order, the title and message of any dialog
 * still showing, and how many more-apps entries arrived. It asserts nothing. The wait for the apps
 * list gives up after ten seconds, and the printout then shows whatever was there.
 */
package com.calvolia.samrajya.gujaratistatus

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvolia.samrajya.gujaratistatus.activity.MainHomeActivity
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command, not part of the test run: starts the stand-in server, opens the
 * launcher activity as the launcher intent would and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = startServer()
        println("Stand-in server: ${server.baseUrl()}")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainHomeActivity::class.java, launch).setup().get()
        idleUntil { AppConfig.moreApps.isNotEmpty() }
        println("Screen: ${activity.javaClass.simpleName}")
        shownTexts(activity.window.decorView).forEach { println("  $it") }
        // The latest dialog is null when no dialog was shown; a dismissed one is skipped by the
        // isShowing check.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
        if (dialog != null && dialog.isShowing) {
            println("Dialog: ${dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text}")
            println("  ${dialog.findViewById<TextView>(android.R.id.message)?.text}")
        }
        println("More apps fetched: ${AppConfig.moreApps.size}")
        server.stop()
    }
}
