package com.calvolia.samrajya.gujaratistatus.utilsfile

class VideoItem {
    var videoId: String? = null
    var downloadCount: String? = null
    var thumbnailUrl: String? = null
    var videoUrl: String? = null
    var name: String? = null
    var viewCount: String? = null
    /**
     * 1 for a video, 2 for an ad row.
     */
    var type: Int = 1
}
