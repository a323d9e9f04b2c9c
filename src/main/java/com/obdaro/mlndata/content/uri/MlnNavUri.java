package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;

import rx.functions.Func1;

/** A subcategory, or one of its articles: "mln://nav/&lt;category&gt;/&lt;subcategory&gt;[/&lt;guid&gt;]". */
public class MlnNavUri extends MlnUri {
    private static final String PREFIX = "mln://nav/";

    private final String categoryId;
    private final String subcategoryId;
    private final String guid;

    public MlnNavUri(String categoryId, String subcategoryId, String guid) {
        this.categoryId = categoryId;
        this.subcategoryId = subcategoryId;
        this.guid = guid;
    }

    public static MlnNavUri parseUri(String uri) {
        if (!uri.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Not an mln nav uri: " + uri);
        }
        String[] parts = uri.substring(PREFIX.length()).split("/");
        return new MlnNavUri(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
    }

    @Override
    public Func1<Category, Boolean> getCategoryFilter() {
        return category -> categoryId.equals(category.getId());
    }

    @Override
    public Func1<Subcategory, Boolean> getSubcategoryFilter() {
        return subcategory -> subcategoryId.equals(subcategory.getId());
    }

    @Override
    public Func1<Article, Boolean> getArticleFilter() {
        // Null when there is no guid, so the URI names the whole subcategory rather than one
        // article.
        return guid == null ? null : article -> guid.equals(article.getGuid());
    }

    @Override
    public String toString() {
        return PREFIX + categoryId + "/" + subcategoryId + (guid == null ? "" : "/" + guid);
    }
}
