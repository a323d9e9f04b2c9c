/*
 * Kinds of subcategory, with a helper that turns a constant into a display label.
 */
package com.obdaro.mlndata.content;

public enum SubcategoryType {
    UNKNOWN, PUSH, ARTICLE_STREAM, ARTICLE, WEATHER, VIDEO, WEB;

    /** For example "Article stream" for ARTICLE_STREAM. */
    public static String getDisplayableName(SubcategoryType type) {
        // Underscores become spaces and everything is lowercased, then only the first letter is
        // uppercased.
        String name = type.name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
