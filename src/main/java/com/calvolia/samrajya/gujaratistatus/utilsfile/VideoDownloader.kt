package com.calvolia.samrajya.gujaratistatus.utilsfile

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Saves the video at url as Pictures/GujaratiVideoStatus/fileName through the platform's
 * DownloadManager, which broadcasts ACTION_DOWNLOAD_COMPLETE once the file is there. The numbers
 * after url are not used.
 */
class VideoDownloader(context: Context?, url: String, vararg unusedOptions: Int) {
    val fileName = "${System.currentTimeMillis()}.mp4"

    init {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "${AppConfig.appName}/$fileName")
        (context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
