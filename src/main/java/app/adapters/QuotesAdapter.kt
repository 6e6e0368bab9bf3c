/*
 * Shows a list of MediaItem records in which some slots are native ads: an item whose viewType is
 * 2 becomes an ad row, and every other item a row with a title and an image. getItemViewType picks
 * the kind and onCreateViewHolder inflates the matching layout. onBindViewHolder either fills the
 * row or starts an ad request, whose result setupNativeAd puts into the row's template view. A tap
 * on an image is passed to the hosting fragment only when that fragment is a DownloadFragment.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.MediaItem
import app.downloads.DownloadFragment

/**
 * RecyclerAdapter class for Recyclerview
 * Passing total application data to the RecyclerView
 */
class QuotesAdapter(
    private val context: Context,
    quotesDataList: ArrayList<MediaItem>,
    val fragment: Fragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the caller's list itself, so items added to it appear once the adapter is notified.
     */
    private var quotes: ArrayList<MediaItem>

    init {
        quotes = quotesDataList
    }

    companion object {

    }

    override fun getItemCount(): Int {
        return quotes.size
    }
    override fun getItemViewType(position: Int): Int {
        // Example: viewType 2 gives view type 1 (ad), while viewType 1, 0 or any other value gives
        // 0 (content).
        return if (quotes.get(position).viewType == 2) {
            1
        } else 0
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                // Both view types use LatestViewHolder, so this cast holds for either layout; only
                // the inflated layout differs.
                val adHolder = holder as LatestViewHolder
                // Each bind of an ad row builds a new loader and sends a new request, and the
                // callback runs later and writes into the holder captured here.
                val adLoader = AdLoader.Builder(context, AppConfig.adMobRewardUnitId)
                    .forNativeAd { nativeAd ->
                         setupNativeAd(adHolder, nativeAd)
                    }
                    .build()
                adLoader.loadAd(AdRequest.Builder().build())
            }
            0 -> {
                val latestHolder = holder as LatestViewHolder
                latestHolder.title.text = quotes.get(position).name
                Glide.with(context).load(quotes.get(position).url).into(latestHolder.image)
                // The lambda keeps the position from this bind, and the listener is replaced on
                // every bind.
                latestHolder.image.setOnClickListener { view ->
                    if (fragment is DownloadFragment) {
                        fragment.onItemClick(position);
                    }
                }
            }
            else -> {
                val latestHolder = holder as LatestViewHolder
                latestHolder.title.text = quotes.get(position).name
                Glide.with(context).load(quotes.get(position).url).into(latestHolder.image)
            }
        }
    }

    private fun setupNativeAd(
         holder: LatestViewHolder ,
        nativeAd: NativeAd
    ) {
        val templateView: TemplateView = holder.template
        val styles = NativeTemplateStyle.Builder()
            .build()
        templateView.setStyles(styles)
        templateView.setNativeAd(nativeAd)

    }



    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.new_native_template, parent, false)
                 LatestViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_latest, parent, false)
                LatestViewHolder(view)
            }
        }
    }

    /**
     * Holding the view of grid elements
     */
    inner class LatestViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        /**
         * Both layouts must contain lblTitle, image and my_template, because each property is
         * non-null and Kotlin throws when findViewById finds no such view.
         */
        val title: TextView = view.findViewById<TextView>(R.id.lblTitle)
        val image: ImageView = view.findViewById<ImageView>(R.id.image)
        val template: TemplateView = view.findViewById<TemplateView>(R.id.my_template)

    }
}
