/*
 * Shows text statuses in a list in which some slots are native ads: an item whose type is 2
 * becomes an ad row, and every other item a row with its text. getItemViewType picks the kind and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder either sets the text or starts
 * an ad request, whose result setupNativeAd puts into the row's template. A tap on the text is
 * passed to the hosting activity only when the context is a TextActivity.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.activity.TextActivity
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.TextItem

/**
 * RecyclerAdapter class for Recyclerview
 * Passing total application data to the RecyclerView
 */
class TextStatusAdapter(
    val context: Context,
    quotesDataList: ArrayList<TextItem>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the caller's list object itself, so the adapter and its owner share the same items.
     */
    private var quotes: ArrayList<TextItem>

    init {
        quotes = quotesDataList
    }

    companion object {

    }

    override fun getItemCount(): Int {
        return quotes.size
    }

    override fun getItemViewType(position: Int): Int {
        // Example: type 2 gives view type 1 (ad), while type 1 or any other value gives 0 (text).
        return if (quotes.get(position).type == 2) {
            1
        } else 0
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                val adHolder = holder as TextViewHolder
                // A new loader and request are made on each bind of an ad row, so a recycled ad
                // row asks for a fresh ad, and the callback writes into the holder captured here.
                val adLoader = AdLoader.Builder(context, AppConfig.adMobRewardUnitId)
                    .forNativeAd { nativeAd ->
                        setupNativeAd(adHolder, nativeAd)
                    }
                    .build()
                adLoader.loadAd(AdRequest.Builder().build())
            }
            0 -> {
                val textHolder = holder as TextViewHolder
                textHolder.textView.text = quotes.get(position).text
                // The showAdAndOpenDetails call compiles only through the smart cast inside the
                // TextActivity check, and the position passed is the one from this bind.
                textHolder.textView.setOnClickListener { view ->
                    if (context is TextActivity) {
                        context.showAdAndOpenDetails(position)

                    }
                }
            }
            else -> {
                val textHolder = holder as TextViewHolder
                textHolder.textView.text = quotes.get(position).text
            }
        }
    }

    private fun setupNativeAd(
        holder: TextViewHolder,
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
                    .inflate(R.layout.new_native_text_tamplate, parent, false)
                TextViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_textstatus, parent, false)
                TextViewHolder(view)
            }
        }
    }

    /**
     * Holding the view of grid elements
     */
    inner class TextViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        /**
         * Both layouts must contain textview and my_template, because these non-null properties
         * make Kotlin throw when findViewById returns null.
         */
        val textView: TextView = view.findViewById<TextView>(R.id.textview)
        val template: TemplateView = view.findViewById<TemplateView>(R.id.my_template)

    }
}
