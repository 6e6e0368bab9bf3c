package com.calvolia.samrajya.gujaratistatus.utilsfile

/**
 * A row of the downloads list: a saved video (viewType 1) or an ad row (viewType 2).
 */
class MediaItem {
    var name: String? = null
    var category: String? = null
    var description: String? = null
    var url: String? = null
    var group: String? = null
    var viewType: Int = 1
}
