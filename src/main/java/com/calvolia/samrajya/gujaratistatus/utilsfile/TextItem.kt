package com.calvolia.samrajya.gujaratistatus.utilsfile

class TextItem {
    var text: String? = null
    /**
     * 1 for a text status, 2 for an ad slot.
     */
    var type: Int = 1
}
