/*
 * Plays one video named by the launching intent's "name" and "url" extras, and lets the user share
 * it or delete it. onCreate reads the extras, binds the views and registers the activity as the
 * one click listener for six of them, so onClick picks the action by view id. Playback starts from
 * the player's prepared callback rather than right after setMedia. When a network is available, a
 * Facebook Audience Network banner is requested into the ad container, and on error an AdMob
 * banner replaces it in the same container.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.github.clans.fab.FloatingActionButton
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig

import java.io.File

class VideoViewActivity : AppCompatActivity(), View.OnClickListener {

    private var videoView: VideoView? = null
    private var deleteButton: RelativeLayout? = null
    private var backButton: RelativeLayout? = null
    /**
     * Read from the "url" extra. Playback and the share buttons parse it as a Uri, while delete
     * passes the same string to File, so one value serves as both a Uri and a file path.
     */
    private var videoUrl: String? = null
    private var videoName: String? = null
    private var whatsappFab: FloatingActionButton? = null
    private var facebookFab: FloatingActionButton? = null
    private var instagramFab: FloatingActionButton? = null
    private var shareFab: FloatingActionButton? = null
    private var nameText: TextView? = null
    private var activityContext: Context? = null
    /**
     * The banner container; each ad path empties it before adding its own view.
     */
    var adContainer: LinearLayout? = null

    /**
     * Dispatches by view id; onCreate registers this listener on the four share buttons and the
     * back and delete views.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.fab1 -> try {
                val uri = Uri.parse(videoUrl)
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                // setPackage limits ACTION_SEND to that single app. If it is not installed,
                // startActivity throws ActivityNotFoundException, which the catch turns into a
                // toast.
                intent.setPackage("com.whatsapp")
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.type = "image/jpeg"
                // Grants the receiving app read access to the stream Uri for this one intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(applicationContext, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
            }
            R.id.fab2 -> try {
                val uri = Uri.parse(videoUrl)
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.setPackage("com.facebook.katana")
                intent.putExtra(Intent.EXTRA_TEXT, "")
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.type = "video/mp4"
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(applicationContext, "Facebook Not Installed", Toast.LENGTH_SHORT).show()
            }
            R.id.fab3 -> try {
                val uri = Uri.parse(videoUrl)
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.setPackage("com.instagram.android")
                intent.putExtra(Intent.EXTRA_TEXT, "")
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.type = "video/mp4"
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(applicationContext, "Instagram Not Installed", Toast.LENGTH_SHORT).show()
            }
            R.id.fab4 -> try {
                val uri = Uri.parse(videoUrl)
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/*"
                share.putExtra(Intent.EXTRA_STREAM, uri)
                startActivity(share)
            } catch (e: ActivityNotFoundException) {
            }
            R.id.btnBack -> onBackPressed()
            // Nothing is deleted until the user confirms. On Ok the file is deleted and the
            // activity finishes, and finish runs whatever delete returns.
            R.id.btnDelet -> try {
                val alertBuilder = AlertDialog.Builder(this)
                alertBuilder.setMessage("Are you sure you want to delete this video ?")
                alertBuilder.setTitle(resources.getString(R.string.app_name))
                alertBuilder.setIcon(R.drawable.appicon)
                alertBuilder.setPositiveButton("Ok") { _, _ ->
                    val imagePath = File(videoUrl)
                    imagePath.delete()
                    finish()
                }
                // Cancel has no action of its own; the dialog just closes.
                alertBuilder.setNegativeButton("Cancel") { _, _ -> }
                alertBuilder.show()
            } catch (e: Exception) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)
        activityContext = this
        videoName = intent.getStringExtra("name")
        videoUrl = intent.getStringExtra("url")
        nameText = findViewById(R.id.txtName)
        adContainer = findViewById(R.id.layoutAdv)
        videoView = findViewById(R.id.VideoView)

        backButton = findViewById(R.id.btnBack)
        deleteButton = findViewById(R.id.btnDelet)
        // Each listener is set only if the view was found in the layout.
        if (backButton != null) {
            backButton!!.setOnClickListener(this)
        }
        if (deleteButton != null) {
            deleteButton!!.setOnClickListener(this)
        }
        whatsappFab = findViewById(R.id.fab1)
        facebookFab = findViewById(R.id.fab2)
        instagramFab = findViewById(R.id.fab3)
        shareFab = findViewById(R.id.fab4)
        if (whatsappFab != null) {
            whatsappFab!!.setOnClickListener(this)
        }
        if (facebookFab != null) {
            facebookFab!!.setOnClickListener(this)
        }
        if (instagramFab != null) {
            instagramFab!!.setOnClickListener(this)
        }
        if (shareFab != null) {
            shareFab!!.setOnClickListener(this)
        }
        // Shows null as empty text if the "name" extra was absent.
        nameText?.text = videoName

        // Any exception from parsing or setMedia is swallowed, so the screen opens without
        // playback instead of crashing.
        try {
            val videourl = Uri.parse(videoUrl)
            videoView?.setMedia(videourl)
        } catch (ignored: Exception) {
        }

        // Starting here rather than after setMedia waits until the media is ready to play.
        videoView?.setOnPreparedListener {
            videoView?.start()
        }

        // Without a network no banner is requested and the container keeps its layout visibility.
        if (AppConfig.isNetworkAvailable(this)) {

            // Instantiate an AdView view
            adContainer?.visibility = View.VISIBLE
            // Cleared first so a single banner occupies the container.
            adContainer?.removeAllViews()
            val adView = AdView(
                this,
                AppConfig.facebookBannerId,
                AdSize.BANNER_HEIGHT_50
            )
            adContainer?.addView(adView)

            // Request an ad
            val adListener: AdListener = object : AdListener {
                // On a Facebook error the container is emptied and an AdMob banner is loaded in
                // its place.
                override fun onError(ad: Ad, adError: AdError) {
                    // Ad error callback: fall back to an AdMob banner
                    adContainer?.removeAllViews()
                    val adView = com.google.android.gms.ads.AdView(this@VideoViewActivity)
                    adView.adSize = com.google.android.gms.ads.AdSize.BANNER
                    adView.adUnitId = AppConfig.adMobBannerUnitId
                    adContainer?.addView(adView)
                    val adRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)
                }

                override fun onAdLoaded(ad: Ad) {}
                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                }
            }
            // Loading is asynchronous; the listener above receives the result or the error.
            adView.loadAd(
                adView.buildLoadAdConfig()
                    // Set the listener on the builder
                    .withAdListener(adListener)
                    .build()
            )
        }
    }
}
