/*
 * Supplies the fragments of a list of screens to a ViewPager, one page per ScreenItem, and the
 * list is replaced as a whole through setScreens.
 */
package app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.calvolia.samrajya.gujaratistatus.utilsfile.ScreenItem

/**
 * Adapter class for ViewPager
 * Passing the screen fragments to the ViewPager
 */
class ScreenPagerAdapter (fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val screens = arrayListOf<ScreenItem>()

    override fun getCount(): Int {
        return screens.size
    }

    override fun getItem(position: Int): Fragment {
        return screens[position].fragment
    }

    /**
     * Returns the adapter's own list, not a copy, so it reflects later setScreens calls.
     */
    fun getScreens(): List<ScreenItem> {
        return screens
    }

    /**
     * The argument must not be the list from getScreens, since clear would empty it before addAll
     * reads it.
     */
    fun setScreens(screens: List<ScreenItem>) {
        this.screens.clear()
        this.screens.addAll(screens)
        notifyDataSetChanged()
    }

}
