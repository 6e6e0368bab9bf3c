/*
 * Drives the launcher, videos and exit screens against the server that ServerTest starts for each
 * test. Settings the app stores persist across the activities opened within one test, so repeated
 * launches see the disclaimer state and a growing launch count. The helpers keep only the dialogs
 * a given launch showed and press their buttons. Pressing runs the main looper afterwards, so a
 * click's effects land before the asserts.
 */
package com.calvolia.samrajya.gujaratistatus

import android.content.DialogInterface
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapters.ScreenPagerAdapter
import app.downloads.DownloadFragment
import app.downloads.LatestFragment
import app.downloads.PopularFragment
import com.calvolia.samrajya.gujaratistatus.activity.ExitActivity
import com.calvolia.samrajya.gujaratistatus.activity.HomeActivity
import com.calvolia.samrajya.gujaratistatus.activity.MainHomeActivity
import com.calvolia.samrajya.gujaratistatus.activity.SearchActivity
import com.calvolia.samrajya.gujaratistatus.activity.TextActivity
import com.calvolia.samrajya.gujaratistatus.activity.WallpaperActivity
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainHomeActivityTest : ServerTest() {
    /** Launches the home screen and gives the titles of the dialogs that launch showed. */
    private fun launch(): List<AlertDialog> {
        // Dialogs from earlier launches stay in the shadow's list, so only those shown after this
        // count belong to this launch.
        val before = ShadowDialog.getShownDialogs().size
        open(MainHomeActivity::class.java)
        return ShadowDialog.getShownDialogs().drop(before).map { it as AlertDialog }
    }

    /**
     * When the dialog has no title view, the safe call yields null and the result is the text
     * "null".
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()

    private fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        settle()
    }

    @Test
    fun homeShowsTheBannerAndFetchesTheMoreAppsList() {
        val home = open(MainHomeActivity::class.java)
        val banner = home.findViewById<LinearLayout>(R.id.layoutAdv)
        assertTrue(banner.getChildAt(0) is com.google.android.gms.ads.AdView)
        // The apps list arrives asynchronously from the server, so the looper runs until all three
        // entries are in. The icon is checked as the server's base URL plus its media path.
        assertTrue(idleUntil { AppConfig.moreApps.size == 3 })
        assertEquals(mapOf("name" to "Gujarati Calendar", "store_link" to "com.example.gujaraticalendar",
            "icon" to server.baseUrl() + "media/icon/1.png"), AppConfig.moreApps[0])
    }

    @Test
    fun disclaimerShowsOnlyUntilOk() {
        // On a fresh start the first launch shows exactly one dialog. Leaving it open and
        // launching again shows it again, and only its positive button stops it.
        val first = launch().single()
        assertEquals("Disclaimer", first.title())
        assertEquals(listOf("Disclaimer"), launch().map { it.title() })
        first.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(emptyList<AlertDialog>(), launch())
    }

    @Test
    fun ratePromptShowsEverySixthLaunchAndNeverAfterRateNow() {
        // That launch counts as launch 1. Of launches 2 to 12, only 6 and 12 show the rate prompt
        // and nothing else, which is every sixth launch.
        launch().single().press(DialogInterface.BUTTON_POSITIVE)
        val promptLaunches = (2..12).filter { launch().map { it.title() } == listOf("Rate this app") }
        assertEquals(listOf(6, 12), promptLaunches)
        (ShadowDialog.getLatestDialog() as AlertDialog).press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.calvolia.samrajya.gujaratistatus",
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        // Launches 13 to 19 include 18, which would be a sixth launch, yet none of them shows a
        // dialog once the app was rated.
        assertTrue((13..19).all { launch().isEmpty() })
    }

    @Test
    fun homeButtonsOpenVideosWallpapersAndTextThroughTheAdChain() {
        val home = open(MainHomeActivity::class.java)
        // Only the class of the next started activity is checked, so whatever step runs before the
        // start must still end in opening that screen.
        for ((button, screen) in listOf("Videos" to HomeActivity::class.java,
                "Wallpapers" to WallpaperActivity::class.java, "Text Status" to TextActivity::class.java)) {
            click(home, button)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun videosScreenPagesLatestPopularDownloadsAndOpensSearch() {
        val videos = open(HomeActivity::class.java)
        val pages = videos.findViewById<ViewPager>(R.id.pager).adapter as ScreenPagerAdapter
        // Other tests select Downloads by pager index 2, so this order is relied on.
        assertEquals(listOf(LatestFragment::class.java, PopularFragment::class.java, DownloadFragment::class.java),
            pages.getScreens().map { it.fragment.javaClass })
        click(videos, "Search")
        assertEquals(SearchActivity::class.java.name, shadowOf(videos).nextStartedActivity.component?.className)
    }

    @Test
    fun moreAppsRateUsAndShareAppOpenTheirIntents() {
        val home = open(MainHomeActivity::class.java)
        // Checks the developer page, a store page built from the package name, and a share chooser
        // whose wrapped intent carries the promotional text.
        click(home, "More Apps")
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
            shadowOf(home).nextStartedActivity.dataString)
        click(home, "Rate Us")
        assertEquals("market://details?id=${home.packageName}", shadowOf(home).nextStartedActivity.dataString)
        click(home, "Share App")
        val chooser = shadowOf(home).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Download Gujarati Video Status App"))
    }

    @Test
    fun backOpensTheExitScreenWithTheFetchedAppsToOpenLeaveOrStay() {
        val home = open(MainHomeActivity::class.java)
        // ExitActivity reads the apps list when it is created, so the fetch must finish before
        // Back is pressed.
        assertTrue(idleUntil { AppConfig.moreApps.size == 3 })
        home.onBackPressed()
        val exit = follow(home, ExitActivity::class.java)
        val apps = exit.findViewById<RecyclerView>(R.id.listApps)
        assertEquals("Gujarati Shayari", apps.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<TextView>(R.id.lblName).text.toString())
        // Tapping a row opens the store page of that row's package.
        apps.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("market://details?id=com.example.gujaratishayari", shadowOf(exit).nextStartedActivity.dataString)
        click(exit, "Stay")
        assertTrue(exit.isFinishing)
        // Exit is tried on a fresh instance because the first exit screen is already finishing
        // after Stay.
        val leaving = open(ExitActivity::class.java)
        click(leaving, "Exit")
        assertTrue(leaving.isFinishing)
    }
}
