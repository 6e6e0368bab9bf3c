/*
 * Loads one wallpaper image with Glide. The "pos" extra must be a valid index into
 * AppConfig.wallpapers, which must already hold the list when this screen opens. Without the
 * extra, the first wallpaper is shown.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig

/**
 * Shows the wallpaper at the "pos" extra of AppConfig.wallpapers.
 */
class WallpaperDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_detail)
        val wallpaper = AppConfig.wallpapers[intent.getIntExtra("pos", 0)]
        Glide.with(this).load(wallpaper.imageUrl).into(findViewById<ImageView>(R.id.image))
    }
}
