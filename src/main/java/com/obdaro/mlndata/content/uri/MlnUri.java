package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;

import java.io.Serializable;

import rx.functions.Func1;

/** A place in the app's content, given as filters; a null filter means the URI does not say. */
public abstract class MlnUri implements Serializable {
    public Func1<Category, Boolean> getCategoryFilter() {
        return null;
    }

    public Func1<Subcategory, Boolean> getSubcategoryFilter() {
        return null;
    }

    public Func1<Article, Boolean> getArticleFilter() {
        return null;
    }
}
