/*
 * Robolectric tests that open the wallpaper and text-status screens against a local server and
 * check what reaches the screen and the server. Each test first loads a list through the private
 * list helper, which polls until the adapter holds its full count. Detail tests then open their
 * screen with a "pos" extra. The ad slot is found by scanning every adapter position for view type
 * 1. The offline and failure paths are driven by switching the online state and by changing the
 * global AppConfig.baseUrl, which is set back before the retry.
 */
package com.calvolia.samrajya.gujaratistatus

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvolia.samrajya.gujaratistatus.activity.TextActivity
import com.calvolia.samrajya.gujaratistatus.activity.TextDetailsActivity
import com.calvolia.samrajya.gujaratistatus.activity.WallpaperActivity
import com.calvolia.samrajya.gujaratistatus.activity.WallpaperDetailActivity
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WallpaperTextJobsTest : ServerTest() {
    /** Opens the screen and waits for its list of 8 items and one ad slot. */
    private fun <T : android.app.Activity> list(type: Class<T>): Pair<T, RecyclerView> {
        val screen = open(type)
        val list = screen.findViewById<RecyclerView>(R.id.listLatest)
        // The list fills only after an asynchronous load, so the test polls the adapter count
        // instead of checking it once. A load that never reaches the expected count fails here.
        assertTrue(idleUntil { list.adapter?.itemCount == 9 })
        return screen to list
    }

    @Test
    fun wallpapersShowInAGridWithAnAdSlotAndATapOpensTheDetail() {
        val (screen, grid) = list(WallpaperActivity::class.java)
        // Scanning positions 0 to 8 and keeping those of view type 1 must give exactly [6]. That
        // means one ad row, placed after six items.
        assertEquals(listOf(6), (0 until 9).filter { grid.adapter!!.getItemViewType(it) == 1 })
        // The grid's span lookup must give the ad position 2 spans.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(6))
        tap(grid, 0, R.id.image)
        // The default of -1 makes a missing "pos" extra fail, instead of passing by accident for
        // position 0.
        assertEquals(0, follow(screen, WallpaperDetailActivity::class.java).intent.getIntExtra("pos", -1))
    }

    @Test
    fun wallpaperDetailShowsTheWallpaperAtPos() {
        // The list is loaded before the detail screen is opened for index 7.
        list(WallpaperActivity::class.java)
        val detail = open(WallpaperDetailActivity::class.java, Intent().putExtra("pos", 7))
        // Glide stores the view's pending request as a tag under its custom view target id.
        // Reflection then reads the request's private model field, which holds the URL passed to
        // load.
        val request = detail.findViewById<ImageView>(R.id.image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        val model = request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
        assertEquals(server.baseUrl() + "media/wallpaper/7.jpg", model)
    }

    @Test
    fun aSecondVisitShowsEachWallpaperAndTextOnce() {
        for (type in listOf(WallpaperActivity::class.java, TextActivity::class.java)) {
            list(type)
            // The same screen is opened a second time. Its list must still show a single ad at 6
            // among 9 rows, so the second load does not append items a second time.
            val (_, again) = list(type)
            assertEquals(listOf(6), (0 until 9).filter { again.adapter!!.getItemViewType(it) == 1 })
        }
    }

    @Test
    fun offlineWallpapersAndTextsShowTheConnectionLayoutAndSendNothing() {
        setOnline(false)
        for (type in listOf(WallpaperActivity::class.java, TextActivity::class.java)) {
            assertEquals(View.VISIBLE, open(type).findViewById<View>(R.id.layoutConnection).visibility)
        }
        // After everything settles, the server must have logged no request at all, so going
        // offline stops the load before anything is sent.
        settle()
        assertEquals(emptyList<Map<String, String>>(), server.requests())
    }

    @Test
    fun aFailedWallpaperOrTextLoadOffersRetry() {
        val base = AppConfig.baseUrl
        for (type in listOf(WallpaperActivity::class.java, TextActivity::class.java)) {
            // Every endpoint path gets an extra "gone/" segment, so the load fails and the
            // connection layout must appear.
            AppConfig.baseUrl = base + "gone/"
            val screen = open(type)
            assertTrue(idleUntil { screen.findViewById<View>(R.id.layoutConnection).visibility == View.VISIBLE })
            // The real base is restored before the retry, so the retry must reach the working
            // endpoints and fill the list.
            AppConfig.baseUrl = base
            screen.findViewById<View>(R.id.txtRetry).performClick()
            assertTrue(idleUntil { screen.findViewById<RecyclerView>(R.id.listLatest).adapter?.itemCount == 9 })
        }
    }

    @Test
    fun textsListWithAnAdRowAndATapOpensTheDetail() {
        val (screen, texts) = list(TextActivity::class.java)
        assertEquals(listOf(6), (0 until 9).filter { texts.adapter!!.getItemViewType(it) == 1 })
        tap(texts, 1, R.id.textview)
        // Tapping list position 1, which comes before the ad row, opens the detail with the same
        // pos value.
        assertEquals(1, follow(screen, TextDetailsActivity::class.java).intent.getIntExtra("pos", -1))
    }

    @Test
    fun textDetailCopiesAndSharesTheTextOfItsPage() {
        list(TextActivity::class.java)
        val detail = open(TextDetailsActivity::class.java, Intent().putExtra("pos", 1))
        val text = "Life is a garba: keep dancing."
        val pager = detail.findViewById<ViewPager>(R.id.pager)
        // The pager opens on the page given by the "pos" extra.
        assertEquals(1, pager.currentItem)
        assertTrue(shownTexts(pager).contains(text))
        detail.findViewById<View>(R.id.btnCopy).performClick()
        val clipboard = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text)
        for ((button, target) in mapOf(R.id.btnWhatsapp to "com.whatsapp", R.id.btnInsta to "com.instagram.android",
                R.id.btnFb to "com.facebook.katana")) {
            detail.findViewById<View>(button).performClick()
            // nextStartedActivity takes intents off Robolectric's queue one at a time. Each pass
            // therefore reads only the intent its own button started.
            val share = shadowOf(detail).nextStartedActivity
            assertEquals(listOf(target, text), listOf(share.`package`, share.getStringExtra(Intent.EXTRA_TEXT)))
        }
        detail.findViewById<View>(R.id.btnMore).performClick()
        // The More button starts a chooser, so the share intent is read from the chooser's
        // EXTRA_INTENT.
        val chooser = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(text, chooser.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun textDetailHidesItsButtonsOnAnAdPage() {
        list(TextActivity::class.java)
        val detail = open(TextDetailsActivity::class.java, Intent().putExtra("pos", 5))
        val pager = detail.findViewById<ViewPager>(R.id.pager)
        val buttons = detail.findViewById<View>(R.id.layoutButton)
        // The test starts on page 5, so moving to page 6, the ad position, is a real page change.
        // The buttons hide there, and moving on to 7 shows them again.
        pager.currentItem = 6
        assertEquals(View.GONE, buttons.visibility)
        pager.currentItem = 7
        assertEquals(View.VISIBLE, buttons.visibility)
    }
}
