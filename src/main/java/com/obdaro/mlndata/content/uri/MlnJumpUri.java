/*
 * A content URI that names a subcategory type instead of ids, expressed as filters.
 */
package com.obdaro.mlndata.content.uri;

import com.google.common.collect.Iterables;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.util.Subcategories;

import rx.functions.Func1;

/** The first subcategory of a type, in the first category that has one. */
public class MlnJumpUri extends MlnUri {
    private final SubcategoryType type;

    public MlnJumpUri(SubcategoryType type) {
        this.type = type;
    }

    public SubcategoryType getType() {
        return type;
    }

    @Override
    public Func1<Category, Boolean> getCategoryFilter() {
        Func1<Subcategory, Boolean> filter = getSubcategoryFilter();
        // A category matches when any of its subcategories has the type. The subcategory filter
        // then picks that type within the category. No article filter is set, so no single article
        // is chosen.
        return category -> Iterables.any(category.getSubcategories(), filter::call);
    }

    @Override
    public Func1<Subcategory, Boolean> getSubcategoryFilter() {
        return Subcategories.getTypeFilter(type);
    }
}
