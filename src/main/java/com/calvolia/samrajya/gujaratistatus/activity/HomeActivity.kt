/*
 * Fills the pager with three pages in a fixed order: Latest at index 0, Popular at 1 and Downloads
 * at 2. Code that selects a page by number depends on this order. openSearch takes a View so it
 * can serve as a layout click handler, and it starts the search screen.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.adapters.ScreenPagerAdapter
import app.downloads.DownloadFragment
import app.downloads.LatestFragment
import app.downloads.PopularFragment
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.ScreenItem

/**
 * The video pages: Latest, Popular and Downloads, and the way into search.
 */
class HomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val pagerAdapter = ScreenPagerAdapter(supportFragmentManager)
        pagerAdapter.setScreens(
            listOf(ScreenItem(LatestFragment()), ScreenItem(PopularFragment()), ScreenItem(DownloadFragment()))
        )
        findViewById<ViewPager>(R.id.pager).adapter = pagerAdapter
    }

    fun openSearch(view: View) {
        startActivity(Intent(this, SearchActivity::class.java))
    }
}
