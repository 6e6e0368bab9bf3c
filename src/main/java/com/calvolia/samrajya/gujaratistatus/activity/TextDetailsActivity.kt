/*
 * Pages through the shared AppConfig.textStatuses list, starting at the "pos" extra, and shares
 * the current page's text. onPageSelected keeps currentPosition in step with the pager and hides
 * the share buttons on ad rows (type 2). onClick reads the text at currentPosition and copies it
 * to the clipboard, or sends it as plain text to WhatsApp, Instagram, Facebook or a system
 * chooser. It shows a toast when the chosen app is absent.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.calvolia.samrajya.gujaratistatus.R
import com.calvolia.samrajya.gujaratistatus.utilsfile.AppConfig

import app.adapters.TextPagerAdapter

class TextDetailsActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {
    private var viewPager: ViewPager? = null
    private var pagerAdapter: TextPagerAdapter? = null
    /**
     * Index into AppConfig.textStatuses used by every share action; only onCreate and
     * onPageSelected change it.
     */
    private var currentPosition = 0
    private var context: Context? = null
    private var adLayout: LinearLayout? = null
    private var startPosition = 0
    private var copyButton: ImageView? = null
    private var whatsappButton: ImageView? = null
    private var instaButton: ImageView? = null
    private var fbButton: ImageView? = null
    private var moreButton: ImageView? = null
    private var buttonLayout: LinearLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_details)
        context = this
        // Defaults to 0 when the extra is missing.
        startPosition = intent.getIntExtra("pos", 0)
        currentPosition = startPosition
        copyButton = findViewById(R.id.btnCopy)
        whatsappButton = findViewById(R.id.btnWhatsapp)
        instaButton = findViewById(R.id.btnInsta)
        fbButton = findViewById(R.id.btnFb)
        moreButton = findViewById(R.id.btnMore)
        buttonLayout = findViewById(R.id.layoutButton)
        adLayout = findViewById(R.id.layoutAdv)
        viewPager = findViewById(R.id.pager)
        // The same list instance TextActivity filled, so positions match the ones it sent, ad rows
        // included.
        pagerAdapter = TextPagerAdapter(context!!, AppConfig.textStatuses)
        viewPager?.adapter = pagerAdapter
        viewPager?.currentItem = startPosition
        // The listener is added after currentItem is set, so onPageSelected does not fire for the
        // start page; the button row keeps its layout visibility there.
        viewPager?.addOnPageChangeListener(this)
        copyButton?.setOnClickListener(this)
        whatsappButton?.setOnClickListener(this)
        instaButton?.setOnClickListener(this)
        fbButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageSelected(position: Int) {
        currentPosition = position
        // Ad rows have no text to share, so the whole button row is hidden on them.
        if (AppConfig.textStatuses[currentPosition].type == 2) {
            buttonLayout?.visibility = View.GONE
        } else {
            buttonLayout?.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        finish()
    }

    fun openSearch(view: View) {
        onBackPressed()
    }

    override fun onClick(v: View?) {
        // A null view has no id, so no branch runs.
        when (v?.id) {
            R.id.btnCopy -> {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("text", AppConfig.textStatuses[currentPosition].text)
                // If the clipboard service is unavailable, nothing is copied, but the toast is
                // still shown.
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(this, "Text Copied", Toast.LENGTH_SHORT).show()
            }
            R.id.btnWhatsapp -> {
                val waIntent = Intent()
                waIntent.action = Intent.ACTION_SEND
                // setPackage limits the send to that app; if it is not installed, startActivity
                // throws ActivityNotFoundException, which is caught below.
                waIntent.setPackage("com.whatsapp")
                waIntent.type = "text/plain"
                waIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.textStatuses[currentPosition].text)
                try {
                    startActivity(waIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(applicationContext, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.btnInsta -> {
                val instIntent = Intent()
                instIntent.action = Intent.ACTION_SEND
                instIntent.setPackage("com.instagram.android")
                instIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.textStatuses[currentPosition].text)
                instIntent.type = "text/plain"
                // The read-URI grant is added, although the intent carries only EXTRA_TEXT.
                instIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(instIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(applicationContext, "Instagram Not Installed", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.btnFb -> {
                val fbIntent = Intent()
                fbIntent.action = Intent.ACTION_SEND
                fbIntent.setPackage("com.facebook.katana")
                fbIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.textStatuses[currentPosition].text)
                fbIntent.type = "text/plain"
                fbIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(fbIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(applicationContext, "Facebook Not Installed", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.btnMore -> {
                val moreIntent = Intent()
                moreIntent.action = Intent.ACTION_SEND
                moreIntent.type = "text/plain"
                moreIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.textStatuses[currentPosition].text)
                // The chooser lets the user pick any app that handles plain text, and it has no
                // try/catch here.
                startActivity(Intent.createChooser(moreIntent, "Share Text"))
            }
        }
    }
}
