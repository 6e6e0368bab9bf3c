package com.calvolia.samrajya.gujaratistatus.utilsfile

class WallpaperItem {
    var imageUrl: String? = null
    /**
     * A score of 2 makes WallpaperAdapter show this item as an ad row.
     */
    var score: Int = 1
}
