/*
 * Shows a grid of wallpaper images in which items of type 2 stand as ad slots. getItemViewType
 * maps each item to TYPE_AD or TYPE_NORMAL. onCreateViewHolder builds an AdHolder from ad_unified
 * or a WallpaperViewHolder from row_wallpaper, and onBindViewHolder loads an image with Glide only
 * for normal rows. A tap on an image is passed to the hosting activity only when the context is a
 * WallpaperActivity.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.activity.WallpaperActivity
import com.calvolia.samrajya.gujaratistatus.utilsfile.AdHolder
import com.calvolia.samrajya.gujaratistatus.utilsfile.WallpaperItem

/**
 * RecyclerAdapter class for Recyclerview
 * Passing total application data to the RecyclerView
 */
class WallpaperAdapter(
    val context: Context,
    wallpaperList: ArrayList<WallpaperItem>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The caller's list object itself, which the adapter only reads.
     */
    private var wallpapers: ArrayList<WallpaperItem>

    init {
        wallpapers = wallpaperList
    }

    companion object {
        /**
         * These are the view type codes returned by getItemViewType and matched in both when
         * blocks; item data uses 2 for ads, which maps to TYPE_AD, which is 1.
         */
        private val TYPE_NORMAL = 0
        private val TYPE_AD = 1
    }

    override fun getItemCount(): Int {
        return wallpapers.size
    }

    /**
     * A type of exactly 2 marks an ad slot, and every other type is a normal wallpaper. Only
     * these two types exist, so the else branches below are never reached.
     */
    override fun getItemViewType(position: Int): Int {
        return if (wallpapers.get(position).type == 2) {
            TYPE_AD
        } else {
            TYPE_NORMAL
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        when (viewType) {
            TYPE_AD -> {
                // Since we created a separate ViewHolder for ads,
                // we don't need to do anything here.
            }
            TYPE_NORMAL -> {
                // The cast holds because onCreateViewHolder builds a WallpaperViewHolder for every
                // TYPE_NORMAL row.
                val wallpaperHolder = holder as WallpaperViewHolder
                Glide.with(context).load(wallpapers.get(position).imageUrl)
                    .into(wallpaperHolder.image)

                // The listener is set again on every bind, replacing the one from the holder's
                // previous item, and it keeps this bind's position.
                wallpaperHolder.image.setOnClickListener { view ->

                    if (context is WallpaperActivity) {
                        context.showAdAndOpen(position)

                    }
                }
            }
            else -> {
                val wallpaperHolder = holder as WallpaperViewHolder
                Glide.with(context).load(wallpapers.get(position).imageUrl)
                    .into(wallpaperHolder.image)

            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        return when (viewType) {
            TYPE_AD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ad_unified, parent, false)
                // AdHolder is not a WallpaperViewHolder, so onBindViewHolder must not cast ad rows
                // to it.
                AdHolder(view)
            }
            TYPE_NORMAL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_wallpaper, parent, false)
                WallpaperViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_wallpaper, parent, false)
                WallpaperViewHolder(view)
            }
        }
    }

    /**
     * Holding the view of grid elements
     */
    inner class WallpaperViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        /**
         * row_wallpaper must contain an ImageView with id image, since this non-null property
         * makes Kotlin throw otherwise.
         */
        val image: ImageView = itemView.findViewById<ImageView>(R.id.image)
    }
}
