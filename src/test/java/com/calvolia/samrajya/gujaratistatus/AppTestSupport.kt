package com.calvolia.samrajya.gujaratistatus

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.downloads.LatestFragment
import app.downloads.PopularFragment
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import statusserver.StatusServer
import java.net.InetSocketAddress
import java.time.Duration

/** Starts the stand-in server, points the app at it and resets the app's lists and paging. */
fun startServer(): StatusServer {
    val server = StatusServer.start()
    AppConfig.baseUrl = server.baseUrl()
    AppConfig.moreApps.clear()
    AppConfig.videoItems.clear()
    AppConfig.randomVideos.clear()
    AppConfig.wallpapers.clear()
    AppConfig.textStatuses.clear()
    AppConfig.selectedTab = 1
    LatestFragment.pageNo = 1
    LatestFragment.itemsSinceAd = 0
    PopularFragment.pageNo = 1
    PopularFragment.itemsSinceAd = 0
    return server
}

/** Runs the main looper until the condition holds, for at most ten seconds; tells whether it did. */
fun idleUntil(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return true
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}

/** A server on 127.0.0.1 that answers every request with body. */
fun answering(body: String): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    start()
}

/** An AdMob interstitial that was loaded but fails to show. */
class FailingAd : InterstitialAd() {
    private var callback: FullScreenContentCallback? = null

    override fun setFullScreenContentCallback(callback: FullScreenContentCallback) {
        this.callback = callback
    }

    override fun show(activity: Activity) {
        callback!!.onAdFailedToShowFullScreenContent(AdError(0, "Not shown.", "test"))
    }
}

/** Runs what the main looper holds now. */
fun settle() = shadowOf(Looper.getMainLooper()).idle()

/** The texts of the shown TextViews (buttons included) under view, in layout order. */
fun shownTexts(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    if (view is TextView) return listOf(view.text.toString())
    if (view !is ViewGroup) return emptyList()
    return (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
}

/** A test against the stand-in server, which each test starts afresh. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: StatusServer

    @Before
    fun startStandIn() {
        // As on a device, the public folders lie in the external storage directory.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        server = startServer()
    }

    @After
    fun stopStandIn() {
        // The app's one request queue outlives the test: what is still in flight is answered to no one.
        AppConfig.requestQueue(RuntimeEnvironment.getApplication()).cancelAll { true }
        server.stop()
    }

    /** The requests the server got for endpoint. */
    fun asked(endpoint: String) = server.requests().filter { it["endpoint"] == endpoint }

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Opens the activity that from last started, as the system would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return open(type, intent)
    }

    inline fun <reified F> fragment(activity: AppCompatActivity): F =
        activity.supportFragmentManager.fragments.filterIsInstance<F>().first()

    /** Clicks the shown view whose text is text. */
    fun click(activity: Activity, text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(activity.window.decorView)!!.performClick()
        settle()
    }

    /** The view with id in the row at position of grid, scrolled into place. */
    fun <V : View> rowView(grid: RecyclerView, position: Int, id: Int): V {
        grid.scrollToPosition(position)
        idleUntil { grid.findViewHolderForAdapterPosition(position) != null }
        return grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /** Taps the view with id in the row at position of grid. */
    fun tap(grid: RecyclerView, position: Int, id: Int) {
        rowView<View>(grid, position, id).performClick()
        settle()
    }

    fun setOnline(online: Boolean) {
        val manager = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        shadowOf(manager).setActiveNetworkInfo(
            if (!online) null else ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, android.net.NetworkInfo.State.CONNECTED
            )
        )
    }
}
