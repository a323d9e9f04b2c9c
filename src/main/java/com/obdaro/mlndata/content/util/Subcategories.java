/*
 * Builds predicates over subcategories.
 */
package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;

import java.util.Arrays;
import java.util.List;

import rx.functions.Func1;

public final class Subcategories {
    private Subcategories() {
    }

    /** Accepts subcategories of any of the given types. */
    public static Func1<Subcategory, Boolean> getTypeFilter(SubcategoryType... types) {
        // The accepted types are fixed when the filter is made. A subcategory with no type counts
        // as UNKNOWN. With no types given, nothing is accepted.
        List<SubcategoryType> accepted = Arrays.asList(types);
        return subcategory -> accepted.contains(subcategory.getSubcategoryType());
    }
}
