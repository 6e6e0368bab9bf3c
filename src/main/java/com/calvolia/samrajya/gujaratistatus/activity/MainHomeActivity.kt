/*
 * Builds the home screen: a banner ad, a one-time disclaimer, a periodic rating prompt, an
 * optional fetch of other apps' listings, and menu taps that each show a full-screen ad before
 * opening the chosen screen. onCreate starts loading both a Facebook Audience Network interstitial
 * and an AdMob interstitial so one may be ready by the first tap. Each menu handler and the back
 * key store an action code in adAction and call showAdAndNavigate, which picks the first ready ad
 * source. The target activity is started only from that ad's close or failure callbacks: the
 * Facebook listener reads adAction, and the AdMob and StartApp paths use the code passed in.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppPreferences
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject

class MainHomeActivity : AppCompatActivity() {
    private lateinit var context: Context
    var adLayout: LinearLayout?= null
        private set
    var appPreferences: AppPreferences? = null
        private set
    /**
     * Holds the loaded AdMob interstitial; null until loadRewardedAd succeeds, and cleared after
     * each show or failed show so showAdAndNavigate falls through to StartApp until a new one
     * loads.
     */
    var rewardedAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    private var adLoading: Boolean = false
    /**
     * The Facebook interstitial, created in loadInterstitialAd and released in onDestroy;
     * showAdAndNavigate uses it only when isAdLoaded is true.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Last requested action code (1 to 4). The Facebook dismiss listener is built once in onCreate
     * and has no access to each tap's argument, so it reads this field instead.
     */
    var adAction = 0
        private set
    private var logTag = "MainActivity"

    /**
     * The back key does not close this screen; it shows an ad and then opens ExitActivity through
     * code 4.
     */
    override fun onBackPressed() {
        adAction=4
        showAdAndNavigate(4)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_home)

        // The completion status is ignored; ad loads below start without waiting for it.
        MobileAds.initialize(this) { initializationStatus: InitializationStatus? -> }
        context = this
        appPreferences = AppPreferences.getInstance(context)
        // Runs before launchCount and rateCount are read further down in onCreate.
        appPreferences?.load()
        loadRewardedAd()
        loadInterstitialAd()
        adLayout = findViewById(R.id.layoutAdv)

        // The banner is set up only when a network is available; otherwise adLayout keeps its
        // layout-defined visibility and contents.
        if (AppConfig.isNetworkAvailable(context)) {
            adLayout?.visibility = View.VISIBLE
            adLayout?.removeAllViews()
            val adView = AdView(context, AppConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50)
            adLayout?.addView(adView)
            val adListener: AdListener = object : AdListener {
                // If the Facebook banner fails, the container is emptied and an AdMob banner is
                // loaded in the same place.
                override fun onError(ad: Ad, adError: AdError) {
                    adLayout?.removeAllViews()
                    val adBanner = com.google.android.gms.ads.AdView(this@MainHomeActivity)
                    adBanner.adSize = com.google.android.gms.ads.AdSize.BANNER
                    adBanner.adUnitId = AppConfig.adMobBannerUnitId
                    adLayout?.addView(adBanner)
                    adBanner.loadAd(AdRequest.Builder().build())
                }

                override fun onAdLoaded(ad: Ad) {}
                override fun onAdClicked(ad: Ad) {}
                override fun onLoggingImpression(ad: Ad) {}
            }
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build())
        }
        // With zero or one entry in AppConfig.moreApps the fetch runs, and its results are
        // appended to what is already there.
        if (AppConfig.moreApps.size <= 1) {
            fetchAppList()
        }
        val launchCount = AppPreferences.launchCount
        // Shown only while launchCount is 0. Only the Ok button writes 1 under disclaimerKey;
        // closing the dialog another way writes nothing.
        if (launchCount == 0) {
            AlertDialog.Builder(context)
                .setTitle("Disclaimer")
                .setMessage("All videos/images are for entertainment purpose only. All videos/images are downloaded from internet and from social media, if you have any issue with any video/image then please contact us with video/image details. We will remove that video/image from this. Enjoy Watching Video/image. We will add more videos/images daily.")
                .setPositiveButton(
                    "Ok"
                ) { _: DialogInterface?, _: Int ->
                    appPreferences?.putInt(AppPreferences.disclaimerKey, 1)
                }
                .show()
        }

        if (AppPreferences.shouldShowRate()) {
            val currentCount: Int = AppPreferences.rateCount
            // The counter starts over once the rating prompt has been shown
            var newCount = 0
            // The prompt appears when the stored count is exactly 5. Example: stored 3 saves 4
            // with no dialog; stored 5 shows the dialog and saves 0, so the next prompt comes five
            // qualifying launches later.
            if (currentCount == 5) {
                AlertDialog.Builder(context)
                    .setTitle("Rate this app")
                    .setMessage("If you are enjoying Army Video Status, Please take a moment to rate it.Thanks !")
                    .setPositiveButton(
                        "RATE NOW"
                    ) { _: DialogInterface?, i: Int ->
                        val intent = Intent(Intent.ACTION_VIEW)
                        // A market URI opens the Play Store app directly; if no app handles it,
                        // the exception below shows a toast instead.
                        intent.data = Uri.parse("market://details?id=" + packageName)
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(applicationContext, "Play Store has not been installed.", Toast.LENGTH_SHORT).show()
                        }
                        // Marked as rated as soon as RATE NOW is tapped, whether or not the store
                        // opens or a rating is actually left.
                        appPreferences?.putBoolean(AppPreferences.rateNowKey, true)
                    }
                    .setNegativeButton(
                        "LATER"
                    ) { _: DialogInterface?, _: Int -> }
                    .show()
            } else {
                newCount = currentCount + 1
            }
            // Saved whether or not the dialog was shown, so the reset to 0 happens when the prompt
            // appears, even if LATER is chosen.
            appPreferences?.putInt(AppPreferences.rateCountKey, newCount)
        }
    }

    override fun onDestroy() {
        mInterstitialAd?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Returns the context set in onCreate; calling it before onCreate throws, because context is
     * lateinit.
     */
    fun getActivityContext(): Context {
        return context
    }

    /**
     * POSTs the app code and token to the ads endpoint and appends one map per item in the
     * response's data array, with keys name, store_link and icon, to AppConfig.moreApps. A
     * JSONException stops parsing at the bad item and keeps the entries already added; network
     * errors are ignored.
     */
    private fun fetchAppList() {
        if (AppConfig.isNetworkAvailable(context)) {
            val url = AppConfig.baseUrl + AppConfig.adsAppEndpoint
            val params: HashMap<String, String> = java.util.HashMap<String, String>()
            params["application_id"] = AppConfig.appCode
            params["secure_token_key"] = AppConfig.secureTokenKey
            val request = object : ApiRequest(Request.Method.POST, url, params, Response.Listener<JSONObject> { response: JSONObject ->
                try {
                    val jsonObject = response.getJSONArray("data")
                    var i = 0
                    val len = jsonObject.length()
                    while (i < len) {
                        val item = jsonObject.getJSONObject(i)
                        val fieldsEntry: HashMap<String, String> = HashMap()
                        val name = item.getString("name")
                        fieldsEntry["name"] = name
                        val storeLink = item.getString("store_link")
                        fieldsEntry["store_link"] = storeLink
                        val icon = item.getString("icon")
                        fieldsEntry["icon"] = icon
                        AppConfig.moreApps.add(fieldsEntry)
                        i++
                    }
                } catch (e: JSONException) {}
            }, Response.ErrorListener { error: VolleyError? -> }) {}
            // Caching is off, so each call hits the server instead of reusing a stored response.
            request.setShouldCache(false)
            AppConfig.requestQueue(context).add(request)
        }
    }

    /**
     * Loads one AdMob interstitial. Success stores it in rewardedAd; failure logs the message and
     * leaves rewardedAd null. It is called again after each dismissal or failed show.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, AppConfig.adMobInterstitialUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(logTag, adError.message)
                rewardedAd = null
                adLoading = false
            }

            override fun onAdLoaded(ad: com.google.android.gms.ads.interstitial.InterstitialAd) {
                Log.d(logTag, "Ad was loaded.")
                rewardedAd = ad
                adLoading = false
            }
        })
    }

    /**
     * Creates and loads the Facebook interstitial with a listener that navigates only on
     * dismissal. Errors, loads, clicks and impressions do nothing, so a failed load leaves
     * isAdLoaded false and taps fall through to AdMob or StartApp.
     */
    private fun loadInterstitialAd() {
        mInterstitialAd = InterstitialAd(this, AppConfig.facebookInterstitialId)
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial ad displayed callback
                Log.e(logTag, "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Uses adAction instead of an argument, so the code must be set before show() is
                // called; the menu handlers and onBackPressed do this.
                when (adAction) {
                    1 -> startActivity(
                        Intent(
                            this@MainHomeActivity,
                            HomeActivity::class.java
                        )
                    )
                    2 -> startActivity(
                        Intent(
                            this@MainHomeActivity,
                            WallpaperActivity::class.java
                        )
                    )
                    3 -> startActivity(Intent(this@MainHomeActivity, TextActivity::class.java))
                    4 -> startActivity(Intent(getActivityContext(), ExitActivity::class.java))
                }
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }
        }
        mInterstitialAd?.loadAd(
            mInterstitialAd?.buildLoadAdConfig()?.withAdListener(interstitialAdListener)?.build()
        )
    }

    /**
     * Priority is: the Facebook interstitial if loaded, then the AdMob interstitial, then a
     * StartApp ad. Codes: 1 HomeActivity, 2 WallpaperActivity, 3 TextActivity, 4 ExitActivity.
     * Navigation happens only in the dismiss, failed-to-show or not-displayed callbacks, never
     * right away.
     */
    private fun showAdAndNavigate(action: Int) {
        // Checked in order: Facebook if loaded, then AdMob if present, else StartApp. Only one
        // branch runs per tap.
        when {
            mInterstitialAd?.isAdLoaded == true -> {
                mInterstitialAd?.show()
            }
            rewardedAd != null -> {
                // The callback is set on each tap just before show, so it captures this tap's
                // action code.
                rewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.d(logTag, "Ad was dismissed.")
                        when (action) {
                            1 -> startActivity(
                                Intent(
                                    this@MainHomeActivity,
                                    HomeActivity::class.java
                                )
                            )
                            2 -> startActivity(
                                Intent(
                                    this@MainHomeActivity,
                                    WallpaperActivity::class.java
                                )
                            )
                            3 -> startActivity(
                                Intent(
                                    this@MainHomeActivity,
                                    TextActivity::class.java
                                )
                            )
                            4 -> startActivity(Intent(getActivityContext(), ExitActivity::class.java))
                        }
                        // A shown AdMob interstitial cannot be shown again, so it is dropped and a
                        // new one is requested for the next tap.
                        rewardedAd = null
                        loadRewardedAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                        Log.d(logTag, "Ad failed to show.")
                        // The tap still navigates, and the next ad is loaded.
                        rewardedAd = null
                        // Reuses the dismissal path, which navigates for this action and starts
                        // loading a replacement ad.
                        onAdDismissedFullScreenContent()
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d(logTag, "Ad showed fullscreen content.")
                    }
                })
                rewardedAd?.show(this)
            }
            else -> {
                // A new StartApp ad is made per tap. Navigation runs in both adHidden and
                // adNotDisplayed, so the tap leads to its screen whether or not the ad appears.
                val startAppAd = StartAppAd(context)
                startAppAd.showAd(object : AdDisplayListener {
                    override fun adHidden(ad: com.startapp.android.publish.adsCommon.Ad?) {
                        when (action) {
                            1 -> startActivity(
                                Intent(
                                    this@MainHomeActivity,
                                    HomeActivity::class.java
                                )
                            )
                            2 -> startActivity(
                                Intent(
                                    this@MainHomeActivity,
                                    WallpaperActivity::class.java
                                )
                            )
                            3 -> startActivity(
                                Intent(
                                    this@MainHomeActivity,
                                    TextActivity::class.java
                                )
                            )
                            4 -> startActivity(Intent(getActivityContext(), ExitActivity::class.java))
                        }
                    }

                    override fun adDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {}
                    override fun adClicked(ad: com.startapp.android.publish.adsCommon.Ad?) {}
                    override fun adNotDisplayed(ad: com.startapp.android.publish.adsCommon.Ad?) {
                        when (action) {
                            1 -> startActivity(
                                Intent(
                                    this@MainHomeActivity,
                                    HomeActivity::class.java
                                )
                            )
                            2 -> startActivity(
                                Intent(
                                    this@MainHomeActivity,
                                    WallpaperActivity::class.java
                                )
                            )
                            3 -> startActivity(
                                Intent(
                                    this@MainHomeActivity,
                                    TextActivity::class.java
                                )
                            )
                            4 -> startActivity(Intent(getActivityContext(), ExitActivity::class.java))
                        }
                    }
                })
            }
        }
    }

    fun openTextStatus(view: View) {
        // adAction is set before the call because the Facebook path reads the field, not the
        // argument.
        adAction=3
        showAdAndNavigate(3)
    }

    fun openCamera(view: View) {
        adAction=1
        showAdAndNavigate(1)
    }

    fun openWallpaper(view: View) {
        adAction=2
        showAdAndNavigate(2)
    }

    fun moreApp(view: View) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")
            )
        )
    }

    /**
     * Opens the same store page as the rating dialog but does not set the rated flag.
     */
    fun rateUs(view: View) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.packageName)
                )
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(applicationContext, "Play Store has not been installed.", Toast.LENGTH_SHORT).show()
        }
    }

    fun shareApp(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        val shareSub = Intent.EXTRA_SUBJECT
        sendIntent.putExtra(shareSub, context.resources.getString(R.string.app_name))
        // trimIndent removes the blank first and last lines and the indentation, leaving a leading
        // newline, the Download line and one blank line before the store link, which is then
        // followed by a space and two newlines.
        val shareBody =
            """
                
                Download ${context.resources.getString(R.string.app_name)} App for Lattest Video Status
                
                
                """.trimIndent() + "https://play.google.com/store/apps/details?id=com.example.developer.gujaratistatus" + " \n" + "\n"
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        // The chooser lets the user pick the sharing app each time instead of using a default.
        startActivity(Intent.createChooser(sendIntent, "choose one"))
    }
}
