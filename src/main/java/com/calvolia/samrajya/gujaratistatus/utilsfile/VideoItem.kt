package com.calvolia.samrajya.gujaratistatus.utilsfile

class VideoItem {
    var title: String? = null
    var downloadUrl: String? = null
    var videoUrl: String? = null
    var thumbnailUrl: String? = null
    var description: String? = null
    var fileName: String? = null
    /**
     * Starts at 1, not 0, when no count is assigned.
     */
    var downloadCount: Int = 1
}
