/*
 * Fetches and caches the app's categories and each subcategory's articles. getCategories fills the
 * category cache and stamps each subcategory with its category id. getArticles uses that id to
 * build each article's nav URI, so the subcategories passed to it should come from getCategories.
 * Caches are filled only inside a successful map, so an error leaves them empty and the next call
 * fetches again. Two calls made before the first load finishes both fetch, and the later result
 * replaces the earlier one.
 */
package com.obdaro.mlndata.content;

import com.google.gson.reflect.TypeToken;
import com.obdaro.android.mln.application.network.NetworkService;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.content.uri.MlnNavUri;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

/**
 * The app's content from the server: {@code <server>/apps/<appId>/categories.json} and
 * {@code <server>/apps/<appId>/articles/<subcategoryId>.json}. Loaded lists are kept; a failed
 * load is tried again on the next call.
 */
public class ContentRetriever {
    private static final Type CATEGORIES = new TypeToken<List<Category>>() {}.getType();
    private static final Type ARTICLES = new TypeToken<List<Article>>() {}.getType();

    private final NetworkService network;
    private final int appId;
    /**
     * Volatile so that a list stored on the thread that ran the fetch is seen by callers on other
     * threads.
     */
    private volatile List<Category> categories;
    /**
     * Keyed by subcategory id and never cleared, so articles stay as first loaded for the life of
     * this object.
     */
    private final Map<String, List<Article>> articles = new ConcurrentHashMap<>();

    public ContentRetriever(NetworkService network, int appId) {
        this.network = network;
        this.appId = appId;
    }

    private String url(String path) {
        return network.getBaseUrl() + "/apps/" + appId + "/" + path;
    }

    public Observable<List<Category>> getCategories() {
        if (categories != null) {
            return Observable.just(categories);
        }
        return network.fetch(url("categories.json")).map(json -> {
            List<Category> loaded = DataUtils.gson().fromJson(json, CATEGORIES);
            for (Category category : loaded) {
                for (Subcategory subcategory : category.getSubcategories()) {
                    subcategory.setCategoryId(category.getId());
                }
            }
            categories = loaded;
            return loaded;
        }).toObservable();
    }

    /**
     * Emits the matching subcategory once. If no category and subcategory pair matches, first()
     * ends the stream with a NoSuchElementException.
     */
    public Observable<Subcategory> getSubcategory(String categoryId, String subcategoryId) {
        return getCategories()
                .flatMapIterable(list -> list)
                .filter(category -> category.getId().equals(categoryId))
                .flatMapIterable(Category::getSubcategories)
                .filter(subcategory -> subcategory.getId().equals(subcategoryId))
                .first();
    }

    /** The subcategory's articles, each with a click action leading to itself. */
    public Observable<List<Article>> getArticles(Subcategory subcategory) {
        List<Article> cached = articles.get(subcategory.getId());
        if (cached != null) {
            return Observable.just(cached);
        }
        return network.fetch(url("articles/" + subcategory.getId() + ".json")).map(json -> {
            List<Article> loaded = DataUtils.gson().fromJson(json, ARTICLES);
            for (Article article : loaded) {
                setClickAction(subcategory, article);
                // Related articles get the same subcategory in their URI, since they belong to it.
                for (Article related : article.getRelated()) {
                    setClickAction(subcategory, related);
                }
            }
            articles.put(subcategory.getId(), loaded);
            return loaded;
        }).toObservable();
    }

    private static void setClickAction(Subcategory subcategory, Article article) {
        article.setClickAction(new Article.ClickAction(
                new MlnNavUri(subcategory.getCategoryId(), subcategory.getId(), article.getGuid())));
    }
}
