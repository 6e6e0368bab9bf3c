/*
 * Lists the more-apps entries held in AppConfig.moreApps when the screen is created. exitApp and
 * stay take a View so they can serve as layout click handlers. exitApp finishes this activity and
 * those below it in the task with the same affinity; stay finishes only this screen, returning to
 * the one underneath.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AdsListAdapter
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig

/**
 * Shown on Back from the home screen: the fetched more-apps list, then leave the app or stay.
 */
class ExitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        val appList = findViewById<RecyclerView>(R.id.listApps)
        appList.layoutManager = LinearLayoutManager(this)
        appList.adapter = AdsListAdapter(this, AppConfig.moreApps)
    }

    fun exitApp(view: View) {
        finishAffinity()
    }

    fun stay(view: View) {
        finish()
    }
}
