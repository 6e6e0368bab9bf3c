/*
 * Plays one video passed in through the launching intent and lets the user download it, share it
 * once downloaded, report it, rate the app or open the privacy page. onCreate reads the intent
 * extras, posts a "view" action status, routes every button to the single onClick dispatcher and
 * loads a banner ad. The download button posts a "download" status and starts the download either
 * at once or from the permission callback. The receiver registered in onCreate then reacts to
 * completion through the shared downloadRequested and fileName fields. onPause, onResume and the
 * menu toggle share the video's play state.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.android.volley.Response
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.VideoDownloader

import org.json.JSONObject

import java.io.File
import java.util.HashMap

class DetailActivity : AppCompatActivity(), View.OnClickListener{

    /**
     * View fields stay null until onCreate binds them with findViewById, so every access goes
     * through a safe call.
     */
    private var videoView : VideoView? = null
    private var nameText : TextView? = null
    private var viewsText : TextView? = null
    private var downloadsText : TextView? = null
    /**
     * Set to this in onCreate; the permission check and both request builders dereference it with
     * !!, so they must run after onCreate.
     */
    var context: Context? = null
    /**
     * Created in onCreate, shown only by sendReport and dismissed by either of its listeners.
     */
    var progressDialog: ProgressDialog? = null

    private var privacyButton : LinearLayout? = null
    private var rateButton : LinearLayout? = null
    private var reportButton : LinearLayout? = null

    private var adContainer : RelativeLayout? = null
    private var menuLayout : RelativeLayout? = null
    private var upperLayout : RelativeLayout? = null
    private var backButton : RelativeLayout? = null
    private var menuButton : RelativeLayout? = null
    private var downloadButton : ImageView? = null
    private var downloadManager: DownloadManager? = null
    /**
     * Chosen by SDK level in onCreate and dereferenced with !! by hasPermissions and the
     * permission callback.
     */
    private var permissions : Array<String>? = null

    /**
     * Filled from intent extras in onCreate; an absent extra leaves null, and the request builders
     * require videoId to be present.
     */
    private var videoName : String? = null
    private var videoLink : String? = null
    private var downloadCount : String? = null
    private var viewCount : String? = null
    private var videoId : String? = null

    /**
     * True means onResume does nothing; only onPause sets it to false, after pausing a playing
     * video.
     */
    private var playOnResume = true
    /**
     * Starts at 0 and is set to 1 by the download button; no shown code sets it back, so after the
     * first tap every completion broadcast takes the sharing branch.
     */
    var downloadRequested = 0
    /**
     * Name reported by VideoDownloader, read by the completion receiver to rebuild the saved
     * file's path.
     */
    var fileName : String? = null
    /**
     * Updated by the report popup's radio group; if no button is checked, the report sends this
     * initial value.
     */
    private var reportCategory: String = ""

    /**
     * Replaced on each Report tap, so the request listeners and Cancel dismiss whichever popup is
     * current.
     */
    var reportPopup : PopupWindow? = null
    /**
     * Kept so onDestroy can unregister the same receiver instance.
     */
    private var downloadReceiver : BroadcastReceiver? = null

    /**
     * Returns false at the first permission not granted and true only when all are granted; on
     * Android 10 and later the list holds only ACCESS_NETWORK_STATE, a normal permission that is
     * granted at install when declared.
     */
    private fun hasPermissions() : Boolean {
        for (permission in permissions!!) {
            if (ContextCompat.checkSelfPermission(context!!, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun startDownload(videoUrl: String){
        // This local name shadows the field; the field is set only from the VideoDownloader result
        // below.
        val fileName = "${System.currentTimeMillis()}.mp4"

        // Builds a path under the public Pictures directory, in a folder named after
        // AppConfig.appName.
        val path = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)}/${AppConfig.appName}/${fileName}"
        val file = File(path)

        // If a file already sits at that path, no download is started and only the toast appears.
        if (file.exists()){
            Toast.makeText(context,"Already Downloaded",Toast.LENGTH_SHORT).show()
        }else{
            // Stores the name the downloader reports, so the completion receiver can find the same
            // file.
            this.fileName = VideoDownloader(context, videoUrl, 0, 0 , 0).fileName
        }
    }

    // When a requested download completes, offers the saved video to WhatsApp.
    private fun registerDownloadReceiver(){
        // The receiver does not read a download ID from the intent, so it handles every completion
        // broadcast it receives in the same way.
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        downloadReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                if (downloadRequested == 1){
                    // Rebuilds the Pictures/appName/fileName path used by startDownload; if the
                    // file is not there, nothing happens and no toast appears.
                    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConfig.appName+"/"+fileName)
                    if (dir.exists()){
                        val uri = if (Build.VERSION.SDK_INT > 23){
                            FileProvider.getUriForFile(this@DetailActivity.context!!, getString(R.string.file_provider_authority),dir)
                        }else{
                            Uri.parse(dir.toURI().toString())
                        }
                        val share = Intent()
                        share.apply {
                            // The send intent targets one fixed package, and the read-grant flag
                            // lets that app open the content URI.
                            setAction(Intent.ACTION_SEND)
                            setPackage("com.whatsapp")
                            putExtra(Intent.EXTRA_STREAM,uri)
                            setType("video/mp4")
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        try {
                            startActivity(share)
                        } catch (e: ActivityNotFoundException) {
                            // startActivity throws ActivityNotFoundException when no installed app
                            // matches the fixed package, so the toast replaces a crash.
                            Toast.makeText(applicationContext, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }else{
                    // Reached only while downloadRequested is still 0.
                    Toast.makeText(applicationContext,"Download Completed.",Toast.LENGTH_LONG).show()
                }
            }
        }
        registerReceiver(downloadReceiver,filter)
    }

    /**
     * Does nothing, not even a message, when there is no network. The JSON reply is ignored, and
     * success and failure both just close the dialog and the popup, so the user sees the same
     * result either way.
     */
    private fun sendReport(videoReport : String, reportDescription : String){
        if (AppConfig.isNetworkAvailable(context!!)){
            val url = AppConfig.baseUrl + AppConfig.reportVideoEndpoint
            progressDialog?.show()
            val params = HashMap<String, String>()
            params["video_id"] = videoId!!
            params["video_report"] = videoReport
            params["report_description"] = reportDescription
            params["video_report_cat"] = AppConfig.language
            params["secure_token_key"] = AppConfig.secureTokenKey

            val listener = Response.Listener<JSONObject> {
                progressDialog?.dismiss()
                reportPopup?.dismiss()
            }

            val errorListener = Response.ErrorListener {
                progressDialog?.dismiss()
                reportPopup?.dismiss()
            }

            val request = ReportRequest(url, params, listener, errorListener)
            // Turns off Volley's response cache, so each report is sent to the server rather than
            // answered from a cached reply.
            request.setShouldCache(false)
            // Each call adds to the app's one request queue.
            AppConfig.requestQueue(context!!).add(request)
        }
    }

    /**
     * Posts a fire-and-forget status: the empty listeners drop both the reply and any error, and
     * nothing is sent without network. onCreate sends "view" and the download button sends
     * "download".
     */
    private fun sendActionStatus(actionStatus: String){
        if (AppConfig.isNetworkAvailable(context!!)){
            val url = AppConfig.baseUrl + AppConfig.videoViewDownloadEndpoint
            val params = HashMap<String, String>()
            params["action_status"] = actionStatus
            params["video_id"] = videoId!!
            params["secure_token_key"] = AppConfig.secureTokenKey

            val listener = Response.Listener<JSONObject> { }

            val errorListener = Response.ErrorListener { }

            val request = ActionStatusRequest(url, params, listener, errorListener)
            request.setShouldCache(false)
            AppConfig.requestQueue(context!!).add(request)
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Every clickable view registered in onCreate reaches this one handler, which branches on the
     * view id.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnMenu ->{
                // Showing the menu pauses the video and hiding it resumes it. A tap on layoutUpper always
                // takes the hiding path.
                if (menuLayout?.visibility != View.VISIBLE){
                    menuLayout?.visibility = View.VISIBLE
                    videoView?.pause()
                }else{
                    menuLayout?.visibility = View.GONE
                    videoView?.start()
                }
            }

            R.id.layoutUpper -> {
                menuLayout?.visibility = View.GONE
                videoView?.start()
            }

            R.id.btnPrivacy -> {
                startActivity(Intent(applicationContext,PrivacyPolicyActivity::class.java))
            }

            R.id.btnBack -> {
                onBackPressed()
            }

            R.id.btnRateus -> {
                // The market: URI is handled only by a store app; the catch covers devices that
                // have none.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(applicationContext, "Play Store has not been installed.", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.btnReport -> {
                val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflated with a null root; the popup then sizes the view to fill the screen.
                val popupView = layoutInflater.inflate(R.layout.resultpop, null)
                popupView.animation = AnimationUtils.loadAnimation(this, R.anim.popupanim)
                // Built as a focusable popup, so it takes input until dismissed; each Report tap
                // creates a new one.
                reportPopup = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
                reportPopup?.isTouchable = true
                reportPopup?.isFocusable = true
                reportPopup?.showAtLocation(popupView, Gravity.CENTER, 0, 0)
                reportPopup?.animationStyle = R.anim.popupanim

                val submit = popupView.findViewById<TextView>(R.id.btnSubmit)
                val cancel = popupView.findViewById<TextView>(R.id.btnCancel)
                val description = popupView.findViewById<EditText>(R.id.txtDesc)
                val groups = popupView.findViewById<RadioGroup>(R.id.rGroup)

                groups.setOnCheckedChangeListener { _, id ->
                    reportCategory = when(id){
                        R.id.rButton1 -> "Copyright"
                        R.id.rButton2 -> "Sexual"
                        else -> "Other"
                    }
                }

                submit.setOnClickListener {
                    // Only an empty description blocks the submission; the category is not
                    // checked.
                    if (description.text.toString().isNotEmpty()){
                        sendReport(reportCategory, description.text.toString())
                    }else{
                        Toast.makeText(applicationContext,resources.getString(R.string.enter_desc),Toast.LENGTH_SHORT).show()
                    }
                }

                cancel.setOnClickListener {
                    reportPopup?.dismiss()
                }
            }

            R.id.imgDownload -> {
                // Set before the permission check, so the receiver shares the file whether the
                // download starts here or in the permission callback.
                downloadRequested = 1
                try {
                    if (hasPermissions()){
                        Toast.makeText(applicationContext,resources.getString(R.string.download_start),Toast.LENGTH_LONG).show()
                        startDownload(videoLink!!)
                    }else{
                        // The answer comes back through onRequestPermissionsResult with the same
                        // code.
                        ActivityCompat.requestPermissions(this, permissions!!, 111)
                    }
                }catch (e : Exception){
                }
                // The empty catch drops any failure of the check or the start, so this status is
                // posted on every tap, whether or not a download began.
                sendActionStatus("download")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        context = this
        // Keys must match those the launching screen puts in the intent; a missing key yields
        // null.
        videoName = intent.getStringExtra("VideoName")
        videoLink = intent.getStringExtra("VideoLink")
        downloadCount = intent.getStringExtra("download")
        viewCount = intent.getStringExtra("view")
        videoId = intent.getStringExtra("videoId")
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage("Please Wait.")
        progressDialog?.setCancelable(false)
        // From Android 10 the DownloadManager saves into Pictures without the storage permissions,
        // which Android 13 no longer grants.
        permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(android.Manifest.permission.ACCESS_NETWORK_STATE) else arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_NETWORK_STATE
        )
        // Needs only context and videoId, both set above; it runs on every onCreate, including
        // when the activity is recreated.
        sendActionStatus("view")

        nameText = findViewById(R.id.txtName)
        viewsText = findViewById(R.id.txtView)
        downloadsText = findViewById(R.id.txtDownloads)
        videoView = findViewById(R.id.VideoView)
        menuLayout = findViewById(R.id.layoutMenu)
        upperLayout = findViewById(R.id.layoutUpper)
        backButton = findViewById(R.id.btnBack)
        menuButton = findViewById(R.id.btnMenu)
        adContainer = findViewById(R.id.layoutAdv)
        privacyButton = findViewById(R.id.btnPrivacy)
        rateButton = findViewById(R.id.btnRateus)
        reportButton = findViewById(R.id.btnReport)
        downloadButton = findViewById(R.id.imgDownload)
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        try {
            // Uri.parse throws on a null link, and the catch then leaves the player without media.
            val videoUri = Uri.parse(videoLink)
            videoView?.setMedia(videoUri)
        }catch (e : Exception){ }
        // Playback begins only once the player reports the media as prepared.
        videoView?.setOnPreparedListener {
            videoView?.start()
        }
        nameText?.text = videoName
        viewsText?.text = viewCount
        downloadsText?.text = downloadCount
        backButton?.setOnClickListener(this)
        menuButton?.setOnClickListener(this)
        downloadButton?.setOnClickListener(this)
        upperLayout?.setOnClickListener(this)
        privacyButton?.setOnClickListener(this)
        rateButton?.setOnClickListener(this)
        reportButton?.setOnClickListener(this)

        // Ads are requested only when a network is available; otherwise the container keeps the
        // visibility its layout gives it.
        if (AppConfig.isNetworkAvailable(this)){
            adContainer?.visibility = View.VISIBLE
            adContainer?.removeAllViews()
            // The container is cleared first so that only this banner is inside it.
            val adView = AdView(this, AppConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50)
            adContainer?.addView(adView)
            val adListener: AdListener = object : AdListener {
                // Falls back to an AdMob banner when the Facebook banner fails to load.
                override fun onError(ad: Ad, adError: AdError) {
                    adContainer?.removeAllViews()
                    val adView = com.google.android.gms.ads.AdView(this@DetailActivity)
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                    adView.adUnitId = AppConfig.adMobBannerUnitId
                    adContainer?.addView(adView)
                    val adRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)
                }
                override fun onAdLoaded(ad: Ad) {
                }
                override fun onAdClicked(ad: Ad) {
                }
                override fun onLoggingImpression(ad: Ad) {
                }
            }
            // Only onError reacts: it swaps in the fallback banner, and the other callbacks are
            // left empty.
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build())
        }
        // A new receiver is registered on every onCreate and unregistered in onDestroy.
        registerDownloadReceiver()
    }

    override fun onDestroy() {
        // The let skips unregistering if onCreate never registered a receiver.
        downloadReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onPause() {
        // playOnResume is false only after this branch runs, so onResume restarts the video only
        // following a pause here.
        if (videoView?.isPlaying!!){
            videoView?.pause()
            playOnResume = false
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only code 111, sent by the download button, is handled. A refusal is asked again only
        // while the system still shows the request, not after a refusal for good.
        if (requestCode == 111){
            // Checks the live permission state again instead of reading grantResults, then starts
            // the download the same way the button does.
            if (hasPermissions()){
                Toast.makeText(applicationContext,"Download Started.",Toast.LENGTH_LONG).show()
                startDownload(videoLink!!)
            }else if (this.permissions!!.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }){
                ActivityCompat.requestPermissions(this, this.permissions!!, 111)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts only the video that onPause paused, then resets the flag so the next resume
        // without a pause leaves playback alone.
        if (!playOnResume){
            videoView?.start()
            playOnResume = true
        }
    }
}
