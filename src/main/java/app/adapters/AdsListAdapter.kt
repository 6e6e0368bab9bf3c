/*
 * Shows promoted apps, each a map of strings, as rows with an icon and a name, and opens the
 * tapped app's Play Store page. Rows read the keys icon, name and store_link. onCreateViewHolder
 * inflates row_ads and onBindViewHolder fills it. The click handler is attached once per holder
 * when the holder is built, not on every bind.
 */
package app.adapters

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvolia.samrajya.gujaratistatus.R

/**
* RecyclerAdapter class for Recyclerview
* Passing total application data to the RecyclerView
*/
class AdsListAdapter (private val ctx : Context, vData: ArrayList<HashMap<String, String>>) :
        RecyclerView.Adapter<AdsListAdapter.AdViewHolder>() {
    /**
     * The caller's list object itself, not a copy; outside code can read it but only this class
     * assigns it.
     */
    var vData = ArrayList<HashMap<String, String>>()
        private set

    init {
        this.vData = vData
    }


    override fun getItemCount(): Int {
        return vData.size
    }

    override fun onBindViewHolder(
            holder: AdViewHolder,
            position: Int
    ) {
        // Glide loads the icon URL asynchronously, and on a recycled holder it replaces whatever
        // request that ImageView had before.
        Glide.with(ctx).load(vData.get(position).get("icon")).into(holder.icon)
        holder.name.text = vData.get(position).get("name")
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): AdViewHolder {

        val v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_ads, parent, false)
        return AdViewHolder(v)
    }

    /**
     * Holding the view of grid elements
     */
    inner class AdViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.image)
        val name: TextView = itemView.findViewById<TextView>(R.id.lblName)


        init {
            itemView.setOnClickListener {
                // Read at tap time rather than captured at bind, so the link follows the row's
                // current place in the list.
                val position = adapterPosition
                val openInPlayStore = Intent(
                    Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + vData[position]["store_link"])
                )
                // Without an app that handles market links, startActivity throws, and the user
                // sees a short message instead of a crash.
                try {
                    ctx.startActivity(openInPlayStore)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(ctx, "Play Store has not been installed.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
