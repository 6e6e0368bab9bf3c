package com.calvolia.samrajya.gujaratistatus.utilsfile

class WallpaperItem {
    var imageUrl: String? = null
    /**
     * A type of 2 makes WallpaperAdapter show this item as an ad row.
     */
    var type: Int = 1
}
