package com.obdaro.mlndata.content;

import java.util.List;

/** A category of the app's content, as the server's categories document gives it. */
public class Category {
    private String id;
    private String name;
    private boolean live;
    private String imageUrl;
    private String color;
    private List<Subcategory> subcategories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLive() {
        return live;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The tile colour as "#RRGGBB". */
    public String getColor() {
        return color;
    }

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }
}
