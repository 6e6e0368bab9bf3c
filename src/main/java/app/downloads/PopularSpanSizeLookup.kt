package app.downloads

import androidx.recyclerview.widget.GridLayoutManager

// every seventh cell is an ad row spanning both columns
class PopularSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    /**
     * Positions 6, 13 and 20 return 2, matching the ad placed after every six videos.
     */
    override fun getSpanSize(position: Int): Int {
        return if ((position + 1) % 7 == 0) 2 else 1
    }
}
