/*
 * Binds VideoItem rows into a RecyclerView as either a thumbnail row or a native ad row.
 * getItemViewType turns item type 2 into view type 1 and every other type into 0.
 * onCreateViewHolder picks the layout from that view type. onBindViewHolder either starts an ad
 * load into the template or sets the title, loads the thumbnail with Glide and wires the image
 * tap. A tap goes to the Latest or Popular fragment given at construction or, failing those, to
 * the context when it is the search screen.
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
import app.downloads.LatestFragment
import app.downloads.PopularFragment
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.activity.SearchActivity
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.VideoItem

/**
 * The grid of videos. Items of type 2 are native ad rows; a tap on a video goes to the
 * owner's click method.
 */
class VideoAdapter(
    private val context: Context,
    private val videos: ArrayList<VideoItem>,
    private val fragment: Fragment? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun getItemViewType(position: Int): Int {
        // Example: items of types [1, 2, 1] give view types [0, 1, 0], and so ad, video and ad
        // layouts are never mixed up with the click wiring below.
        return if (videos[position].type == 2) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both layouts share one holder class, which looks up the title, image and template in
        // whichever layout was inflated.
        val videoHolder = holder as VideoViewHolder
        if (getItemViewType(position) == 1) {
            AdLoader.Builder(context, AppConfig.adMobNativeUnitId)
                .forNativeAd { nativeAd ->
                    videoHolder.template.setStyles(NativeTemplateStyle.Builder().build())
                    videoHolder.template.setNativeAd(nativeAd)
                }
                .build()
                .loadAd(AdRequest.Builder().build())
            return
        }
        videoHolder.title.text = videos[position].name
        Glide.with(context).load(videos[position].thumbnailUrl).into(videoHolder.image)
        videoHolder.image.setOnClickListener {
            when {
                // The fragment is checked before the context, so a grid hosted by a Latest or
                // Popular fragment never reaches the search branch. With no matching owner the tap
                // does nothing. The index passed is the position at bind time.
                fragment is LatestFragment -> fragment.onVideoClicked(position)
                fragment is PopularFragment -> fragment.onVideoClicked(position)
                context is SearchActivity -> context.onVideoClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 1) R.layout.new_native_template else R.layout.row_latest
        return VideoViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.lblTitle)
        val image: ImageView = view.findViewById(R.id.image)
        val template: TemplateView = view.findViewById(R.id.my_template)
    }
}
