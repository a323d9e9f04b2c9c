/*
 * A subcategory as Gson reads it from the categories document, with its JSON "type" mapped to
 * subcategoryType. categoryId is transient, so Gson leaves it null until ContentRetriever sets it.
 * getSubcategoryType returns UNKNOWN when the type is missing or unmatched.
 */
package com.obdaro.mlndata.content;

import com.google.gson.annotations.SerializedName;

public class Subcategory {
    private String id;
    private String name;
    @SerializedName("type")
    private SubcategoryType subcategoryType;
    private boolean live;
    private boolean metered;
    private transient String categoryId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SubcategoryType getSubcategoryType() {
        return subcategoryType == null ? SubcategoryType.UNKNOWN : subcategoryType;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isMetered() {
        return metered;
    }

    public String getCategoryId() {
        return categoryId;
    }

    void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
