/*
 * Sizes a frame's height from its width alone, reading the ratio once from the XML attributes when
 * it is built.
 */
package com.newscycle.android.mln.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.obdaro.android.mln.R
import kotlin.math.roundToInt

/** A FrameLayout whose height follows its width at [aspectRatio] (width / height, XML `app:frameAspectRatio`). */
class AspectFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val aspectRatio: Float = context.obtainStyledAttributes(attrs, R.styleable.AspectFrameLayout).run {
        getFloat(R.styleable.AspectFrameLayout_frameAspectRatio, 16f / 9).also { recycle() }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored: at the default 16/9, a width of 1080 px gives 1080
        // / 1.778 = 607.5, rounded to 608 px, and is forced as EXACTLY.
        val height = (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio).roundToInt()
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
