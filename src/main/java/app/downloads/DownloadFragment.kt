/*
 * Lists the files saved in the app's Pictures subfolder as a two-column grid, with a full-width ad
 * row after every six files, and opens a tapped file in VideoViewActivity. onCreateView builds the
 * grid and starts loading a Facebook interstitial and an AdMob interstitial. onResume rebuilds the
 * item list from disk each time the fragment returns. The adapter calls back into onItemClick,
 * which, when the shared AppConfig counter reaches 2, shows whichever ad is ready and runs
 * openVideo from that ad's closing callback. selectedPosition carries the tapped position across
 * that delay, and AppConfig holds the counter and the page index read by other screens.
 */
package app.downloads

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator
import app.adapters.QuotesAdapter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.activity.VideoViewActivity
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.MediaItem
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import java.io.File

class DownloadFragment : Fragment() {
    private var downloadList: RecyclerView? = null
    private var connectionLayout: RelativeLayout? = null
    private var context: Context? = null
    /**
     * Count of media items added since the last ad item; reset to 0 after each ad item and before
     * each reload.
     */
    private var rowCounter = 0
    /**
     * Adapter position of the last tapped item, ad rows included; kept in a field because
     * openVideo may run later from an ad callback.
     */
    private var selectedPosition = 0
    private var interstitialAd: com.facebook.ads.InterstitialAd? = null
    private val downloadItems = ArrayList<MediaItem>()
    /**
     * Held AdMob interstitial; null while none has loaded, or after one was shown or failed to
     * show, until loadRewardedAd's callback fills it again.
     */
    var rewardedAd: InterstitialAd? = null
    private var adLoading = false
    private var logTag = "MainActivity"
    /**
     * Builds downloadItems from the file names in the external Pictures folder under
     * AppConfig.appName, each as view type 1 with its full path as url. An empty folder shows
     * connectionLayout instead of the grid. A missing or unreadable folder makes list() return
     * null, so the size check throws and the catch shows the same layout. Example: 13 files give
     * 15 items, with ad items at positions 6 and 13.
     */
    private fun loadLocalMedia() {
        val parentPath = Environment.getExternalStorageDirectory()
            .path + "/Pictures/" + AppConfig.appName
        val parentDir = File(parentPath)
        val files = parentDir.list()
        try {
            if (files.size == 0) {
                connectionLayout!!.visibility = View.VISIBLE
            } else {
                connectionLayout!!.visibility = View.GONE
                for (file in files) {
                    val mediaItem = MediaItem()
                    mediaItem.name = file
                    mediaItem.category = "1"
                    mediaItem.description = ""
                    mediaItem.url = parentDir.path + "/" + file
                    mediaItem.group = "1"
                    mediaItem.viewType = 1
                    downloadItems.add(mediaItem)
                    rowCounter++
                    // An ad item follows every six media items
                    if (rowCounter == 6) {
                        val mediaItemAd = MediaItem()
                        mediaItemAd.viewType = 2
                        downloadItems.add(mediaItemAd)
                        rowCounter = 0
                    }
                }
                // A new adapter is set on each call; passing this lets the adapter route taps to
                // onItemClick.
                val adapter = QuotesAdapter(requireActivity(), downloadItems, this)
                downloadList!!.adapter = adapter
            }
        } catch (e: Exception) {
            connectionLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Requests an AdMob interstitial into rewardedAd; both callbacks clear adLoading, and a
     * failure leaves rewardedAd null so onItemClick falls through to StartApp.
     */
    private fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        InterstitialAd.load(activity, AppConfig.adMobInterstitialUnitId, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(logTag, adError.message)
                    rewardedAd = null
                    adLoading = false
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    Log.d(logTag, "Ad was loaded.")
                    rewardedAd = ad
                    adLoading = false
                }
            })
    }

    /**
     * Creates a new Facebook interstitial and starts loading it with a listener whose dismiss
     * callback opens the tapped video; errors and all other events are ignored.
     */
    private fun loadInterstitialAd() {
        interstitialAd = com.facebook.ads.InterstitialAd(
            activity,
            AppConfig.facebookInterstitialId
        )
        val interstitialAdListener: com.facebook.ads.InterstitialAdListener =
            object : com.facebook.ads.InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                    Log.e(logTag, "Interstitial ad displayed.")
                }

                override fun onInterstitialDismissed(ad: Ad) {
                    openVideo()
                }

                override fun onError(ad: Ad, adError: AdError) {}
                override fun onAdLoaded(ad: Ad) {}
                override fun onAdClicked(ad: Ad) {}
                override fun onLoggingImpression(ad: Ad) {}
            }
        if (interstitialAd != null) {
            val interstitialLoadAdConfig = interstitialAd?.buildLoadAdConfig()
                ?.withAdListener(interstitialAdListener)
                ?.build()
            interstitialAd!!.loadAd(interstitialLoadAdConfig)
        }
    }

    /**
     * Opens VideoViewActivity for downloadItems[selectedPosition], passing its path as "url" and
     * its file name as "name", and records the position in AppConfig.pageIndex; nothing opens
     * while context is null.
     */
    private fun openVideo() {
        AppConfig.pageIndex = selectedPosition
        val newVideoActivity = Intent(
            context,
            VideoViewActivity::class.java
        )
        newVideoActivity.putExtra("url", downloadItems[selectedPosition].url)
        newVideoActivity.putExtra("name", downloadItems[selectedPosition].name)
        if (context != null) {
            context!!.startActivity(newVideoActivity)
        }
    }

    override fun onDestroyView() {
        // onCreateView makes a new interstitial for each view, so this view's one is released.
        interstitialAd?.destroy()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the list and counter first keeps items from doubling and keeps ad items at
        // their six-item spacing each time the fragment resumes.
        downloadItems.clear()
        rowCounter = 0
        loadLocalMedia()
        // Requests another Facebook ad when the held one isn't loaded, such as after one was
        // shown; any exception here is swallowed.
        try {
            if (!interstitialAd!!.isAdLoaded && interstitialAd != null) {
                interstitialAd!!.loadAd()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Called by the adapter with the tapped adapter position.
     */
    fun onItemClick(position: Int) {
        selectedPosition = position
        // Every second click shows an ad before opening the video
        if (AppConfig.selectedTab == 2) {
            AppConfig.selectedTab = 1
            // Ad sources are tried in a fixed order: the loaded interstitial, then the held
            // rewarded ad, then StartApp. The video opens from the ad's close, failed-to-show or
            // not-displayed callback, not right away.
            if (interstitialAd?.isAdLoaded!!) {
                interstitialAd?.show()
            } else if (rewardedAd != null) {
                // Show the ad.
                if (rewardedAd != null) {
                    rewardedAd!!.setFullScreenContentCallback(object : com.google.android.gms.ads.FullScreenContentCallback() {
                        override fun onAdShowedFullScreenContent() {
                            Log.d(logTag, "Ad showed fullscreen content.")
                        }

                        override fun onAdDismissedFullScreenContent() {
                            Log.d(logTag, "Ad was dismissed.")
                            openVideo()
                            // A shown ad can't be shown again, so it is dropped and a fresh one
                            // requested for the next ad tap.
                            rewardedAd = null
                            loadRewardedAd()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                            Log.d(logTag, "Ad failed to show.")
                            rewardedAd = null
                            // The tap still opens the video, and the next ad is loaded.
                            onAdDismissedFullScreenContent()
                        }
                    })
                }
                // Shown only after the callback is attached, so the dismiss path is in place
                // before the ad appears.
                if (rewardedAd != null) {
                    rewardedAd!!.show(activity)
                }
            } else {
                // StartApp fallback: both adHidden and adNotDisplayed open the video, so the tap
                // leads to the video whether or not this ad appears.
                val startAppAd = StartAppAd(context)
                startAppAd.showAd(object : AdDisplayListener {
                    override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                        openVideo()
                    }

                    override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {}
                    override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {}
                    override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                        openVideo()
                    }
                })
            }
        } else {
            // Tap without an ad: advance the shared counter and open at once; from 1 it becomes 2,
            // so the next tap takes the ad branch.
            AppConfig.selectedTab = AppConfig.selectedTab + 1
            openVideo()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val newView = inflater.inflate(R.layout.fragment_download, container, false)
        context = activity
        // Both ads start loading as the view is built, so one may be ready by the first ad tap.
        loadInterstitialAd()
        loadRewardedAd()
        downloadList = newView.findViewById(R.id.listDownload)
        connectionLayout = newView.findViewById(R.id.layoutConnection)
        // Two columns: six media items fill three rows before each full-width ad row.
        val layoutManager = GridLayoutManager(
            getContext(),
            2,
            RecyclerView.VERTICAL,
            false
        )
        layoutManager.setSpanSizeLookup(GridSpanSizer())
        if (downloadList != null) downloadList!!.layoutManager = layoutManager
        downloadList!!.itemAnimator = DefaultItemAnimator()
        return newView
    }


    // Every seventh item (the ad item) spans both columns
    class GridSpanSizer : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Example: positions 6, 13 and 20 give 2, matching where loadLocalMedia puts ad items;
            // all other positions take one column.
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }

}
