/*
 * Exercises the video screens against the test server: the paged Latest and Popular grids with
 * their ad rows and retry layout, the Downloads list read from the videos folder, and the detail
 * screen's counters, reports, download and share. It also covers the privacy page, search and the
 * player. Paging counters and lists live in static state that ServerTest resets before each test,
 * which lets a second videos screen continue where the first one stopped. Row helpers scroll a
 * position into place before touching it, because a RecyclerView has holders only for laid-out
 * rows.
 */
package com.calvolia.samrajya.gujaratistatus

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.downloads.DownloadFragment
import app.downloads.LatestFragment
import app.downloads.PopularFragment
import com.calvolia.samrajya.gujaratistatus.activity.DetailActivity
import com.calvolia.samrajya.gujaratistatus.activity.HomeActivity
import com.calvolia.samrajya.gujaratistatus.activity.PrivacyPolicyActivity
import com.calvolia.samrajya.gujaratistatus.activity.SearchActivity
import com.calvolia.samrajya.gujaratistatus.activity.VideoViewActivity
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.android.volley.NetworkDispatcher
import java.io.File

class VideoJobsTest : ServerTest() {
    /**
     * This is the folder VideoDownloader saves into. It is recomputed on each access, so it
     * follows the external directory set up before each test.
     */
    private val videoDir get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConfig.appName)

    /**
     * The first page is in once there are 11 rows: ten videos plus the ad row at position 6.
     */
    private fun latestGrid(home: HomeActivity): RecyclerView {
        val grid = fragment<LatestFragment>(home).recycler!!
        assertTrue(idleUntil { grid.adapter?.itemCount == 11 })
        return grid
    }

    /**
     * Reads the title through rowView, which scrolls first because a row off screen has no holder.
     */
    private fun title(grid: RecyclerView, position: Int) = rowView<TextView>(grid, position, R.id.lblTitle).text.toString()

    /** Opens the detail of the newest video from the Latest grid. */
    private fun openNewestDetail(): DetailActivity {
        val home = open(HomeActivity::class.java)
        tap(latestGrid(home), 0, R.id.image)
        return follow(home, DetailActivity::class.java)
    }

    @Test
    fun latestPagesInAsTheGridScrollsWithAnAdRowAfterEverySixVideos() {
        // After page 2 there are 16 rows with ads at 6 and 13, each after a run of six videos. So
        // page 2 added four videos and one ad. Ad rows take two spans and a video row takes one.
        val grid = latestGrid(open(HomeActivity::class.java))
        assertEquals("Holi Colours", title(grid, 0))
        grid.scrollBy(0, 100_000)
        // a second downward scroll while page 2 loads asks for nothing more
        grid.scrollBy(0, -10)
        grid.scrollBy(0, 10)
        assertTrue(idleUntil { grid.adapter?.itemCount == 16 })
        // Both downward scrolls together must cause exactly one request, for page 2.
        assertEquals(listOf("1", "2"), asked("getvideo").map { it["page_no"] })
        val adapter = grid.adapter!!
        val ads = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 1 }
        assertEquals(listOf(6, 13), ads)
        val spans = (grid.layoutManager as GridLayoutManager).spanSizeLookup
        assertEquals(listOf(2, 2, 1), listOf(6, 13, 7).map { spans.getSpanSize(it) })
    }

    @Test
    fun aNewVideosScreenOverTheLoadedListPagesOnFromWhereItStopped() {
        // The first screen loads page 1 into the shared list. The second screen shows that list
        // and does not ask for page 1 again.
        latestGrid(open(HomeActivity::class.java))
        val latest = fragment<LatestFragment>(open(HomeActivity::class.java))
        val grid = latestGrid(latest.activity as HomeActivity)
        grid.scrollBy(0, 100_000)
        // The hidden progress dialog shows that page 2 has been handled, not just requested.
        assertTrue(idleUntil { asked("getvideo").size == 2 && !latest.progressDialog!!.isShowing })
        assertEquals(listOf("1", "2"), asked("getvideo").map { it["page_no"] })
        // A further scroll ends at row 15, the last of 16. The ad positions continue from the
        // first screen's count instead of restarting.
        grid.scrollBy(0, 100_000)
        assertEquals(15, (grid.layoutManager as GridLayoutManager).findLastVisibleItemPosition())
        assertEquals(listOf(6, 13), (0 until 16).filter { grid.adapter!!.getItemViewType(it) == 1 })
    }

    @Test
    fun popularOffersRetryForAFailedPageAndStopsAfterTheEmptyOne() {
        val popular = fragment<PopularFragment>(open(HomeActivity::class.java))
        val grid = popular.recyclerView!!
        assertTrue(idleUntil { grid.adapter?.itemCount == 11 })
        val base = AppConfig.baseUrl
        // Pointing the base URL at a path the server does not serve makes the page-2 request fail,
        // which shows the retry layout beside the grid.
        AppConfig.baseUrl = base + "gone/"
        grid.scrollBy(0, 100_000)
        val retry = (grid.parent as View).findViewById<View>(R.id.layoutConnection)
        assertTrue(idleUntil { retry.visibility == View.VISIBLE })
        AppConfig.baseUrl = base
        // Retry, after the base URL is restored, must ask for page 2 again and add its five rows.
        retry.findViewById<View>(R.id.txtRetry).performClick()
        assertTrue(idleUntil { grid.adapter?.itemCount == 16 })
        grid.scrollBy(0, 100_000)
        // The third page comes back empty. After it, scrolling again shows no progress and sends
        // no fourth request.
        assertTrue(idleUntil { asked("getrandomvideo").size == 3 && !popular.progressDialog!!.isShowing })
        grid.scrollBy(0, -10)
        grid.scrollBy(0, 10)
        assertFalse(popular.progressDialog!!.isShowing)
        assertEquals(listOf("1", "2", "3"), asked("getrandomvideo").map { it["page_no"] })
    }

    @Test
    fun popularShowsTheMostDownloadedFirst() {
        val home = open(HomeActivity::class.java)
        val grid = fragment<PopularFragment>(home).recyclerView!!
        assertTrue(idleUntil { grid.adapter?.itemCount == 11 })
        assertEquals("Love Status", title(grid, 0))
        // Popular sends a single first-page request with most_download set to 1, and the top row
        // is the most downloaded video.
        assertEquals("1", asked("getrandomvideo").single()["most_download"])
    }

    @Test
    fun offlineLatestShowsTheConnectionLayoutAndRetryLoadsOnceOnline() {
        // With no active network, the screen shows the connection layout and sends no request.
        // Retry after going online loads the first page and hides the layout.
        setOnline(false)
        val home = open(HomeActivity::class.java)
        val connection = home.findViewById<View>(R.id.layoutConnection)
        assertEquals(View.VISIBLE, connection.visibility)
        assertTrue(asked("getvideo").isEmpty())
        setOnline(true)
        home.findViewById<View>(R.id.txtRetry).performClick()
        latestGrid(home)
        assertEquals(View.GONE, connection.visibility)
    }

    @Test
    fun everySecondTapGoesThroughTheAdChainAndStillOpensTheDetail() {
        val home = open(HomeActivity::class.java)
        val grid = latestGrid(home)
        // Taps positions 0 and 1. Each must start the detail with the videoId of the tapped item,
        // and the selected tab stays at 1.
        for (position in 0..1) {
            tap(grid, position, R.id.image)
            val detail = shadowOf(home).nextStartedActivity
            assertEquals(AppConfig.videoItems[position].videoId, detail.getStringExtra("videoId"))
        }
        assertEquals(1, AppConfig.selectedTab)
    }

    @Test
    fun downloadsListTheSavedVideosAndATapPlaysOne() {
        // Seven files give eight rows, and position 6 spans two like an ad row. The tap check ties
        // the url extra to the name extra instead of to a particular file.
        videoDir.mkdirs()
        (1..7).forEach { File(videoDir, "$it.mp4").writeText("video") }
        val home = open(HomeActivity::class.java)
        home.findViewById<ViewPager>(R.id.pager).currentItem = 2
        val list = home.findViewById<RecyclerView>(R.id.listDownload)
        assertTrue(idleUntil { list?.adapter?.itemCount == 8 })
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(6))
        tap(list, 0, R.id.image)
        val player = shadowOf(home).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, player.component?.className)
        assertEquals(File(videoDir, player.getStringExtra("name")!!).path, player.getStringExtra("url"))
    }

    @Test
    fun aDownloadsAdTurnWhoseAdFailsToShowStillPlaysTheVideo() {
        videoDir.mkdirs()
        File(videoDir, "1.mp4").writeText("video")
        val home = open(HomeActivity::class.java)
        home.findViewById<ViewPager>(R.id.pager).currentItem = 2
        val list = home.findViewById<RecyclerView>(R.id.listDownload)
        assertTrue(idleUntil { list?.adapter?.itemCount == 1 })
        // FailingAd reports a failure as soon as it is shown. With selectedTab at 2 this tap is an
        // ad turn, and the player must start anyway.
        fragment<DownloadFragment>(home).rewardedAd = FailingAd()
        AppConfig.selectedTab = 2
        tap(list, 0, R.id.image)
        assertEquals(VideoViewActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
    }

    @Test
    fun noDownloadsShowTheEmptyLayout() {
        val home = open(HomeActivity::class.java)
        home.findViewById<ViewPager>(R.id.pager).currentItem = 2
        // With no videos folder, the Downloads page shows its layoutConnection view as the empty
        // state.
        assertTrue(idleUntil { home.findViewById<View>(R.id.listDownload) != null })
        val empty = (home.findViewById<View>(R.id.listDownload).parent as View).findViewById<View>(R.id.layoutConnection)
        assertEquals(View.VISIBLE, empty.visibility)
    }

    @Test
    fun detailShowsTheVideoReportsAViewAndItsMenuOpensPrivacyAndRating() {
        val detail = openNewestDetail()
        // The newest video's record gives the name, 260 views and 70 downloads.
        assertEquals(listOf("Holi Colours", "260", "70"), listOf(R.id.txtName, R.id.txtView, R.id.txtDownloads)
            .map { detail.findViewById<TextView>(it).text.toString() })
        // Opening the detail must report a view for video 14 to the server.
        assertTrue(idleUntil { asked("setvideoviewdownload").any { it["action_status"] == "view" && it["video_id"] == "14" } })
        detail.findViewById<View>(R.id.btnMenu).performClick()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutMenu).visibility)
        detail.findViewById<View>(R.id.btnPrivacy).performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
        detail.findViewById<View>(R.id.btnRateus).performClick()
        assertEquals("market://details?id=${detail.packageName}", shadowOf(detail).nextStartedActivity.dataString)
    }

    @Test
    fun downloadSavesTheVideoReportsItAndOffersTheFinishedFileToWhatsApp() {
        val detail = openNewestDetail()
        // From Android 10 the storage permissions are not needed, and Android 13 never grants them.
        shadowOf(detail.application).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // The click must enqueue one platform download for the video file, saved in the videos
        // folder, and report the download to the server.
        detail.findViewById<View>(R.id.imgDownload).performClick()
        val manager = shadowOf(detail.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, manager.requestCount)
        val request = shadowOf(manager.getRequest(0))
        assertEquals(server.baseUrl() + "media/video/14.mp4", request.uri.toString())
        val saved = File(request.destination.path!!)
        assertEquals(videoDir, saved.parentFile)
        assertTrue(idleUntil { asked("setvideoviewdownload").any { it["action_status"] == "download" } })
        // The recorded download is not carried out here, so the test writes the file and sends the
        // completion broadcast itself. The detail then starts a send intent aimed at one messaging
        // package.
        saved.parentFile!!.mkdirs()
        saved.writeText("video")
        detail.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        settle()
        val share = shadowOf(detail).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp"), listOf(share.action, share.`package`))
    }

    @Test
    fun aRefusedDownloadPermissionIsNotAskedForAgain() {
        val detail = openNewestDetail()
        detail.findViewById<View>(R.id.imgDownload).performClick()
        val request = shadowOf(detail).lastRequestedPermission
        // Denying with request code 111 must not trigger a new request: the last requested
        // permission stays the same object.
        detail.onRequestPermissionsResult(111, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertSame(request, shadowOf(detail).lastRequestedPermission)
    }

    @Test
    fun aClosedDetailNoLongerListensForFinishedDownloads() {
        // After setup and destroy, no receiver for finished downloads remains registered with the
        // application.
        Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("videoId", "14")).setup().destroy()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .none { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) })
    }

    private fun reportPopup(detail: DetailActivity): View {
        // The report form opens as a PopupWindow, found as the latest one the application shadow
        // recorded.
        detail.findViewById<View>(R.id.btnReport).performClick()
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    @Test
    fun reportSendsTheCategoryAndDescription() {
        val popup = reportPopup(openNewestDetail())
        // The third option is sent as Other, together with the typed description and the video's
        // category.
        popup.findViewById<View>(R.id.rButton3).performClick()
        popup.findViewById<EditText>(R.id.txtDesc).setText("Wrong language")
        popup.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(idleUntil { server.reports().isNotEmpty() })
        assertEquals(mapOf("video_id" to "14", "video_report" to "Other", "report_description" to "Wrong language",
            "video_report_cat" to "Gujarati"), server.reports().single())
    }

    @Test
    fun reportWithoutDescriptionShowsTheToastAndSendsNothing() {
        val detail = openNewestDetail()
        val popup = reportPopup(detail)
        // Without a description, submit only shows the enter_desc toast; settle lets the toast
        // post before it is read.
        popup.findViewById<View>(R.id.rButton1).performClick()
        popup.findViewById<View>(R.id.btnSubmit).performClick()
        settle()
        assertEquals(detail.getString(R.string.enter_desc), ShadowToast.getTextOfLatestToast())
        assertTrue(asked("setvideoreport").isEmpty())
    }

    @Test
    fun privacyPolicyLoadsThePolicyPageAndGoesBack() {
        val privacy = open(PrivacyPolicyActivity::class.java)
        // The WebView's last loaded URL must be the policy page, and Back finishes the activity.
        assertEquals("http://admin.developer.example/privacy/gujarativs/index.php",
            shadowOf(privacy.findViewById<android.webkit.WebView>(R.id.webview1)).lastLoadedUrl)
        privacy.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun searchShowsTheMatchesWithThumbnailsAndATapOpensThatVideo() {
        val search = open(SearchActivity::class.java)
        // A submitted query of three characters is searched once, without a search while typing.
        search.findViewById<SearchView>(R.id.searchView).setQuery("gar", true)
        val grid = search.findViewById<RecyclerView>(R.id.listLatest)
        assertTrue(idleUntil { grid.adapter?.itemCount == 3 })
        // Thumbnails and video links carry the server's base URL. The first match is video 11, and
        // its link is passed as VideoLink.
        assertEquals(server.baseUrl() + "media/thumb/11.jpg", search.videoList[0].thumbnailUrl)
        tap(grid, 0, R.id.image)
        val detail = shadowOf(search).nextStartedActivity
        assertEquals(server.baseUrl() + "media/video/11.mp4", detail.getStringExtra("VideoLink"))
    }

    @Test
    fun typingSearchesFromFourCharactersAndNoResultCoversTheOldResultsWithTheNoRecordLayout() {
        val search = open(SearchActivity::class.java)
        val query = search.findViewById<SearchView>(R.id.searchView)
        // Typing three characters sends nothing. Five characters do send a search, and garba
        // matches three videos.
        query.setQuery("zzz", false)
        settle()
        assertTrue(asked("searchvideo").isEmpty())
        query.setQuery("garba", false)
        val grid = search.findViewById<RecyclerView>(R.id.listLatest)
        assertTrue(idleUntil { grid.adapter?.itemCount == 3 })
        // The thread count and the first row are taken before the empty search, so both can be
        // compared after it.
        val dispatchers = volleyThreads()
        val row = rowView<View>(grid, 0, R.id.image)
        query.setQuery("zzzz", false)
        // A four-character query with no match empties the list and shows the no-record layout.
        assertTrue(idleUntil { search.findViewById<View>(R.id.layoutNorecord).visibility == View.VISIBLE })
        assertEquals(0, grid.adapter!!.itemCount)
        // every search goes through the one request queue, which starts no new threads
        assertEquals(dispatchers, volleyThreads())
        // A finger's tap on the old first row lands on the no-record layout, not on the row.
        val place = IntArray(2).also { row.getLocationInWindow(it) }
        // This point is the centre of the old first row in window coordinates, where a finger
        // would land.
        val x = place[0] + row.width / 2f
        val y = place[1] + row.height / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            search.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        settle()
        assertEquals(null, shadowOf(search).nextStartedActivity)
    }

    /**
     * Counts the live Volley network dispatcher threads in this JVM.
     */
    private fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }

    @Test
    fun aMalformedSearchAnswerShowsTheVideosParsedBeforeTheError() {
        val search = open(SearchActivity::class.java)
        val query = search.findViewById<SearchView>(R.id.searchView)
        query.setQuery("garba", false)
        val grid = search.findViewById<RecyclerView>(R.id.listLatest)
        assertTrue(idleUntil { grid.adapter?.itemCount == 3 })
        val video = """{"video_id": "1", "video_disp_name": "Garba", "video_thumbnail": "t", "video_name": "v",
            "user_view": "1", "user_download": "1"}"""
        // A one-off server answers with one complete video followed by an object that holds only
        // video_id.
        val malformed = answering("""{"data": [$video, {"video_id": "2"}]}""")
        AppConfig.baseUrl = "http://127.0.0.1:${malformed.address.port}/"
        // The text is unchanged, so only the submit searches.
        query.setQuery("garba", true)
        // Only the video parsed before the incomplete object remains, and the progress dialog must
        // have closed.
        assertTrue(idleUntil { search.videoList.size == 1 && !search.progressDialog!!.isShowing })
        // Stops the one-off server at once, without waiting for open exchanges.
        malformed.stop(0)
        assertEquals(1, grid.adapter!!.itemCount)
    }

    @Test
    fun downloadedVideoSharesToEachAppAndIsDeletedAfterConfirmation() {
        videoDir.mkdirs()
        val file = File(videoDir, "1.mp4").apply { writeText("video") }
        // The player takes the file path as url and shows the name extra as its title.
        val player = open(VideoViewActivity::class.java, Intent().putExtra("url", file.path).putExtra("name", "1.mp4"))
        assertEquals("1.mp4", player.findViewById<TextView>(R.id.txtName).text.toString())
        val targets = mapOf(R.id.fab1 to "com.whatsapp", R.id.fab2 to "com.facebook.katana",
            R.id.fab3 to "com.instagram.android", R.id.fab4 to null)
        // Each of the four buttons sends the file as EXTRA_STREAM. Three are aimed at a fixed
        // package and fab4 at none, which leaves the choice to the system.
        for ((button, target) in targets) {
            player.findViewById<View>(button).performClick()
            val share = shadowOf(player).nextStartedActivity
            assertEquals(listOf(Intent.ACTION_SEND, target, file.path),
                listOf(share.action, share.`package`, share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString()))
        }
        // Delete asks for confirmation. Its positive button removes the file and finishes the
        // player.
        player.findViewById<View>(R.id.btnDelet).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(file.exists())
        assertTrue(player.isFinishing)
    }
}
