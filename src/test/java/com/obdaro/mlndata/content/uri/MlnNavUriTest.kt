package com.obdaro.mlndata.content.uri

import com.obdaro.android.tools.data.DataUtils
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MlnNavUriTest {
    private fun <T> sample(path: String, type: Class<Array<T>>) =
            DataUtils.gson().fromJson(File("stubs/data/apps/3683/$path").readText(), type).toList()

    @Test
    fun parsedUriFiltersItsCategorySubcategoryAndArticle() {
        val categories = sample("categories.json", Array<Category>::class.java)
        val uri = MlnNavUri.parseUri("mln://nav/sports/high-school/hs-2")
        // Each filter is a function object invoked through call; only the named id passes.
        assertEquals(listOf("sports"), categories.filter { uri.categoryFilter.call(it) }.map { it.id })
        assertEquals(listOf("high-school"), categories.flatMap { it.subcategories }.filter { uri.subcategoryFilter.call(it) }.map { it.id })
        assertEquals(listOf("hs-2"), sample("articles/high-school.json", Array<Article>::class.java).filter { uri.articleFilter.call(it) }.map { it.guid })
        assertEquals("mln://nav/sports/high-school/hs-2", uri.toString())
        // A URI naming no article has a null article filter rather than one that matches
        // everything.
        assertNull(MlnNavUri.parseUri("mln://nav/sports/high-school").articleFilter)
        // A scheme other than mln is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { MlnNavUri.parseUri("https://example.com/sports/high-school") }
    }
}
