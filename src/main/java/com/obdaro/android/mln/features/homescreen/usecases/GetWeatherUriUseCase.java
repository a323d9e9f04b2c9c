/*
 * Picks where the weather entry point leads, using categories that are already loaded.
 */
package com.obdaro.android.mln.features.homescreen.usecases;

import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.uri.MlnJumpUri;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.obdaro.mlndata.content.uri.MlnUri;

import java.util.List;

/**
 * Holds only a static method; the private constructor stops instantiation.
 */
public final class GetWeatherUriUseCase {
    private GetWeatherUriUseCase() {
    }

    /** The first WEATHER subcategory of the categories, or a jump to that type when none has one. */
    public static MlnUri getCurrentWeatherUri(List<Category> categories) {
        // Scans categories in list order and subcategories within each. With categories [A: news;
        // B: weather1, weather2], the result is a nav URI for B and weather1.
        for (Category category : categories) {
            for (Subcategory subcategory : category.getSubcategories()) {
                if (subcategory.getSubcategoryType() == SubcategoryType.WEATHER) {
                    return new MlnNavUri(category.getId(), subcategory.getId(), null);
                }
            }
        }
        return new MlnJumpUri(SubcategoryType.WEATHER);
    }
}
