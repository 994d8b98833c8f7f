package com.zalnerix.common.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The coloured bar at the top of a screen; it holds the views its layout puts in it. */
class ToolbarComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
