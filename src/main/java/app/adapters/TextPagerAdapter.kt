/*
 * Builds ViewPager pages from a list of TextItem. getCount gives one page per item.
 * instantiateItem inflates either a native ad template or a text row, adds it to the container and
 * returns the view itself as the page key. isViewFromObject compares against that key, and
 * destroyItem casts it back to a View, so all three depend on the key being the inflated view.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig
import com.calvolia.samrajya.gujaratistatus.utilsfile.TextItem

/**
 * One page per text status; type-2 items are native ad pages.
 */
class TextPagerAdapter(private val context: Context, private val texts: ArrayList<TextItem>) :
    PagerAdapter() {

    override fun getCount(): Int {
        return texts.size
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view === item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Only type 2 makes an ad page; any other value, including the default 1, is shown as
        // text. For items of types [1, 1, 2], pages 0 and 1 show text and page 2 loads an ad.
        val isAd = texts[position].type == 2
        val layout = if (isAd) R.layout.new_native_text_tamplate else R.layout.row_textstatus
        val view = LayoutInflater.from(context).inflate(layout, container, false)
        if (isAd) {
            val template = view.findViewById<TemplateView>(R.id.my_template)
            // A new native ad request starts each time this page is instantiated. The template is
            // styled and filled only when an ad arrives, so the page stays empty until then.
            AdLoader.Builder(context, AppConfig.adMobNativeUnitId)
                .forNativeAd { nativeAd ->
                    template.setStyles(NativeTemplateStyle.Builder().build())
                    template.setNativeAd(nativeAd)
                }
                .build()
                .loadAd(AdRequest.Builder().build())
        } else {
            view.findViewById<TextView>(R.id.textview).text = texts[position].text
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
