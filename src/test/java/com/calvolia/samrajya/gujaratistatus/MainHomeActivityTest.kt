package com.calvolia.samrajya.gujaratistatus

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvolia.samrajya.gujaratistatus.activity.MainHomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import statusserver.StatusServer

@RunWith(RobolectricTestRunner::class)
class MainHomeActivityTest {
    private lateinit var server: StatusServer

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun launch(): AlertDialog? {
        Robolectric.buildActivity(MainHomeActivity::class.java).setup()
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    private fun title(dialog: AlertDialog?) =
        dialog?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()

    @Test
    fun disclaimerShowsOnlyUntilOk() {
        val first = launch()
        assertEquals("Disclaimer", title(first))
        first!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(first, launch())
    }
}
