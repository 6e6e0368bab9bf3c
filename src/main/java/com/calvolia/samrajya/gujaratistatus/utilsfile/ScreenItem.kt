package com.calvolia.samrajya.gujaratistatus.utilsfile

import androidx.fragment.app.Fragment

/**
 * One page of ScreenPagerAdapter.
 */
class ScreenItem(val fragment: Fragment)
