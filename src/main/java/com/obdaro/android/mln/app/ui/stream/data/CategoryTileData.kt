/*
 * Turns a category into a tile for the home stream and draws it inside a Flexbox layout.
 * fromCategory picks the subcategory the tile links to and copies the category's name, image and
 * colour. CategoryTileViewHolder.bind then sizes the view, decides whether it starts a new flex
 * line, paints it in the category colour and sends a tap to openContent.
 */
package com.obdaro.android.mln.app.ui.stream.data

import android.graphics.Color
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import com.google.android.flexbox.FlexboxLayoutManager
import com.obdaro.android.mln.app.ui.stream.util.ItemViewHolder
import com.obdaro.android.mln.app.ui.stream.util.loadUrl
import com.obdaro.android.mln.app.ui.stream.util.openContent
import com.obdaro.android.mln.databinding.UpdateCategoryTileBinding
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.newscycle.android.mln.kotlin.extensions.context
import com.newscycle.android.mln.streams.adapter.StreamData

/**
 * A category's tile, [width] px wide or the whole row when [fullWidth]; [span] is 1 for a left
 * column, 2 for a right one, 0 for a full row. A tap opens [uri].
 */
class CategoryTileData(
        val name: String?,
        val imageUrl: String?,
        val color: String?,
        val uri: MlnNavUri,
        val width: Int,
        val fullWidth: Boolean,
        val span: Int
) : StreamData {

    companion object {
        /** The tile leads to the category's first ARTICLE_STREAM subcategory, else its first one. */
        @JvmStatic
        fun fromCategory(category: Category, width: Int, fullWidth: Boolean, span: Int): CategoryTileData {
            // When no subcategory is an ARTICLE_STREAM, the first one is used instead. first()
            // throws NoSuchElementException for a category with no subcategories, so every
            // category passed in needs at least one.
            val subcategory = category.subcategories.firstOrNull { it.subcategoryType == SubcategoryType.ARTICLE_STREAM }
                    ?: category.subcategories.first()
            return CategoryTileData(category.name, category.imageUrl, category.color,
                    MlnNavUri(category.id, subcategory.id, null), width, fullWidth, span)
        }
    }
}

class CategoryTileViewHolder(private val binding: UpdateCategoryTileBinding) : ItemViewHolder<CategoryTileData>(binding.root) {
    override fun bind(data: CategoryTileData) {
        (itemView.layoutParams as FlexboxLayoutManager.LayoutParams).apply {
            width = if (data.fullWidth) ViewGroup.LayoutParams.MATCH_PARENT else data.width
            // Only a right-column tile (span 2) stays on the line of the tile before it, while
            // spans 1 and 0 start a new line. For example, spans 1, 2, 0 give a row of two tiles
            // followed by a full row.
            isWrapBefore = data.span != 2
        }
        // parseColor throws IllegalArgumentException for a string it cannot read, and a null
        // colour falls back to dark grey.
        val color = data.color?.let { Color.parseColor(it) } ?: Color.DKGRAY
        binding.homeScreenGenericTileImage.setBackgroundColor(color)
        binding.homeScreenGenericTileImage.loadUrl(data.imageUrl)
        binding.title.text = data.name
        // Alpha 0xCC is 204 of 255, so the title band is about 80% opaque over the image.
        binding.title.setBackgroundColor(ColorUtils.setAlphaComponent(color, 0xCC))
        itemView.setOnClickListener { context.openContent(data.uri) }
    }
}
