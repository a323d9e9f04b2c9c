/*
 * Dialog with a seek bar over five font size indices, 0 to 4, starting at the index passed to
 * create. Every progress change, whether dragged or made through the two icons, goes straight to
 * the current listener, and nothing is stored here.
 */
package com.obdaro.android.mln.articles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import com.obdaro.android.mln.databinding.ArticleFontResizeDialogBinding

/**
 * Picks one of five article font sizes with a seek bar (or the smaller/larger icons); each change
 * goes to the FontSizeChangeListener: the parent fragment, or else a fragment of the same manager.
 */
class FontSizeSelectionDialogFragment : DialogFragment() {

    interface FontSizeChangeListener {
        fun onFontSizeChanged(sizeIndex: Int)
    }

    /**
     * Looked up on each change rather than cached, so a listener recreated along with the
     * fragments is still found; when it is null, the change is dropped.
     */
    private val listener: FontSizeChangeListener?
        get() = parentFragment as? FontSizeChangeListener
            ?: parentFragmentManager.fragments.firstNotNullOfOrNull { it as? FontSizeChangeListener }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ArticleFontResizeDialogBinding.inflate(inflater, container, false).apply {
            sizeSeeker.max = SIZES - 1
            // Set before the change listener is attached, so the starting index is not reported
            // back.
            sizeSeeker.progress = requireArguments().getInt(EXTRA_INDEX)
            sizeSeeker.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    listener?.onFontSizeChanged(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // The seek bar keeps progress within 0..max, so these steps stop at 0 and 4.
            ArticleFontResizeDecreaseIcon.setOnClickListener { sizeSeeker.progress-- }
            ArticleFontResizeIncreaseIcon.setOnClickListener { sizeSeeker.progress++ }
            articleFontResizeDoneButton.setOnClickListener { dismiss() }
        }.root

    companion object {
        private const val SIZES = 5
        private const val EXTRA_INDEX = "FontSizeSelectionDialogFragment.EXTRA_INDEX"

        @JvmStatic
        fun create(index: Int) = FontSizeSelectionDialogFragment().apply {
            // requireArguments in onCreateView needs this bundle, so instances must come from
            // create.
            arguments = Bundle().apply { putInt(EXTRA_INDEX, index) }
        }
    }
}
