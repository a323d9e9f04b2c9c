package com.obdaro.android.mln.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obdaro.android.mln.R

/** A bottom sheet hosting a content fragment as its child, so the content's parentFragment is this dialog. */
class BottomDialogFragment : BottomSheetDialogFragment() {

    class Builder(private val contentClass: Class<out Fragment>) {
        var contentArgs: Bundle? = null
        /** Opens the sheet fully expanded instead of at its peek height. */
        var overridePeekHeight = true

        fun build() = BottomDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_CONTENT, contentClass.name)
                putBundle(ARG_CONTENT_ARGS, contentArgs)
                putBoolean(ARG_EXPAND, overridePeekHeight)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) = (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
        if (requireArguments().getBoolean(ARG_EXPAND)) {
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = R.id.bottom_dialog_content }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) return
        val args = requireArguments()
        val content = childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader, args.getString(ARG_CONTENT)!!)
        content.arguments = args.getBundle(ARG_CONTENT_ARGS)
        childFragmentManager.beginTransaction().replace(R.id.bottom_dialog_content, content).commit()
    }

    private companion object {
        const val ARG_CONTENT = "content"
        const val ARG_CONTENT_ARGS = "content_args"
        const val ARG_EXPAND = "expand"
    }
}
