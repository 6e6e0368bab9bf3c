/*
 * Shows the privacy policy page in a transparent WebView, with a banner ad placed in adLayout when
 * a network is available. As on the home screen, a failed Facebook banner is replaced by an AdMob
 * banner in the same container. The back button's click goes through onClick to onBackPressed.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig

class PrivacyPolicyActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var context: Context
    private var backButton: RelativeLayout? = null
    var adLayout: RelativeLayout? = null
        private set
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        context = this
        backButton = findViewById(R.id.btnBack)
        adLayout = findViewById(R.id.layoutAdv)
        webView = findViewById(R.id.webview1)
        progressBar = findViewById(R.id.progressSocial)

        webView?.setBackgroundColor(Color.TRANSPARENT)
        // The page load does not depend on the network check below; only the banner does.
        webView?.loadUrl("http://admin.developer.example/privacy/gujarativs/index.php")
        if (AppConfig.isNetworkAvailable(context)) {
            adLayout?.visibility = View.VISIBLE
            adLayout?.removeAllViews()
            val adView = AdView(this, AppConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50)
            adLayout?.addView(adView)
            val adListener: AdListener = object : AdListener {
                // Swaps the failed Facebook banner for an AdMob banner in the same container.
                override fun onError(ad: Ad, adError: AdError) {
                    // Ad error callback
                    adLayout?.removeAllViews()
                    val adBanner = com.google.android.gms.ads.AdView(this@PrivacyPolicyActivity)
                    adBanner.adSize = com.google.android.gms.ads.AdSize.BANNER
                    adBanner.adUnitId = AppConfig.adMobBannerUnitId
                    adLayout?.addView(adBanner)
                    adBanner.loadAd(AdRequest.Builder().build())
                }

                override fun onAdLoaded(ad: Ad) {
                    // Ad loaded callback
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                }
            }
            adView.loadAd(
                adView.buildLoadAdConfig().withAdListener(adListener).build()
            )
        }
        backButton?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // let also runs when view is null; it is then null, matches no branch, and nothing
        // happens.
        view?.id.let {
            when (it) {
                R.id.btnBack -> onBackPressed()
            }
        }
    }
}
