package com.calvolia.samrajya.gujaratistatus.utilsfile

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the ad_unified slot of a list.
 */
class AdHolder(view: View) : RecyclerView.ViewHolder(view)
