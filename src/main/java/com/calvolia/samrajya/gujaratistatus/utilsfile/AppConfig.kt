/*
 * Holds process-wide settings and shared state in one singleton: app identity strings, lists of
 * loaded items, ad unit ids, API endpoint names, paging and tab state, one lazily made Volley
 * queue and a connectivity check. Every field lives as long as the process, so a value written by
 * one screen is seen by all others.
 */
package com.calvolia.samrajya.gujaratistatus.utilsfile

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

object AppConfig {

    val appName = "GujaratiVideoStatus"
    val language = "Gujarati"
    val appCode = "129"
    var selectedTab = 1

    /**
     * These lists are fixed references with mutable contents, so anything holding one sees the
     * same items as any other holder.
     */
    val moreApps = ArrayList<HashMap<String, String>>()
    val videoItems = ArrayList<VideoItem>()
    val randomVideos = ArrayList<VideoItem>()
    val wallpapers = ArrayList<WallpaperItem>()
    val textStatuses = ArrayList<TextItem>()


    val facebookBannerId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID"
    val facebookInterstitialId = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID"

    private val adMobAppId = "YOUR_ADMOB_APP_ID"
    val adMobBannerUnitId = "YOUR_ADMOB_BANNER_UNIT_ID"
    val adMobInterstitialUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"
    val adMobRewardUnitId = "YOUR_ADMOB_REWARD_UNIT_ID"
    val adMobNativeUnitId = "YOUR_ADMOB_NATIVE_UNIT_ID"


    var secureTokenKey: String = ""
    var pageIndex = 0

    var baseUrl: String = ""

    val videoEndpoint = "getvideo"
    val randomVideoEndpoint = "getrandomvideo"
    val videoViewDownloadEndpoint = "setvideoviewdownload"
    val searchVideoEndpoint = "searchvideo"

    val reportVideoEndpoint = "setvideoreport"
    val wallpaperEndpoint = "getwallpaper"
    val textStatusEndpoint = "gettextstatus"

    val adsAppEndpoint= "getadsapp"

    private var requestQueue: RequestQueue? = null

    /** The app's one Volley queue, so its dispatcher threads start once and serve every request. */
    fun requestQueue(context: Context): RequestQueue {
        // The application context is used so that the long-lived queue does not keep the passed
        // Activity alive.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.applicationContext)
        // The check above leaves the field non-null, so the !! here does not throw.
        return requestQueue!!
    }

    /**
     * Returns true at the first connected network among Wi-Fi, mobile and the active network,
     * checked in that order, and false when none reports a connection; a null NetworkInfo counts
     * as not connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (networkinfo != null && networkinfo.isConnected()) {
            return true
        }
        val networkinfo2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (networkinfo2 != null && networkinfo2.isConnected()) {
            return true
        }
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true
        if (isConnected) {
            return true
        }
        return false
    }

}
