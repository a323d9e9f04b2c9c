/*
 * Finds the category and subcategory that the serialized URI in its arguments points to, then
 * feeds that subcategory's articles to a subclass. onCreate scans the categories synchronously and
 * keeps the first category its filter accepts that also holds a subcategory its filter accepts.
 * onViewCreated subscribes for articles only when that scan found a match; otherwise it reports an
 * error at once. Each emitted list replaces contentArticles before onContentUpdated runs.
 */
package com.obdaro.android.mln.categoryviewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.uri.MlnUri;

import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import timber.log.Timber;

/**
 * A fragment showing one subcategory's articles. The category and subcategory that its URI names
 * are looked up in onCreate (the categories are already loaded by then); the articles load with
 * the view and each load ends in onContentUpdated or onContentUpdateError on the main thread.
 */
public abstract class SubcategoryContentBaseFragment extends Fragment {
    /**
     * Key under which createArguments stores the URI and onCreate reads it back.
     */
    private static final String EXTRA_CONTENT_URI = "SubcategoryContentBaseFragment.EXTRA_CONTENT_URI";

    private Category category;
    private Subcategory subcategory;
    /**
     * Starts empty so subclasses get a list, not null, before the first load arrives.
     */
    private List<Article> contentArticles = Collections.emptyList();
    private Subscription contentSubscription;

    public static Bundle createArguments(MlnUri uri) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_CONTENT_URI, uri);
        return arguments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing URI leaves uri null; the NullPointerException from its first use lands in the
        // catch below, so both fields stay null.
        MlnUri uri = (MlnUri) requireArguments().getSerializable(EXTRA_CONTENT_URI);
        try {
            // toBlocking().first() waits for the first emitted list; an error or an empty stream
            // throws a RuntimeException, caught below.
            for (Category c : MobileLocalNews.getContentRetriever().getCategories().toBlocking().first()) {
                if (!matches(uri.getCategoryFilter(), c)) {
                    continue;
                }
                for (Subcategory s : c.getSubcategories()) {
                    if (matches(uri.getSubcategoryFilter(), s)) {
                        // Both fields are set together and the scan stops, so the first match in
                        // list order wins.
                        category = c;
                        subcategory = s;
                        return;
                    }
                }
            }
        } catch (RuntimeException e) {
            Timber.tag(getLoggingTag()).e(e, "Unable to load categories");
        }
    }

    /**
     * A null filter accepts everything; a filter returning null or false rejects.
     */
    private static <T> boolean matches(Func1<T, Boolean> filter, T item) {
        return filter == null || Boolean.TRUE.equals(filter.call(item));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no subcategory there is nothing to load, so the subclass gets the error callback
        // while its view is being created.
        if (subcategory == null) {
            onContentUpdateError();
            return;
        }
        // observeOn delivers on the main thread so the callbacks can touch views; each new view
        // starts a fresh subscription.
        contentSubscription = MobileLocalNews.getContentRetriever().getArticles(subcategory)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(articles -> {
                    contentArticles = articles;
                    onContentUpdated();
                }, error -> {
                    Timber.tag(getLoggingTag()).e(error, "Unable to load articles");
                    onContentUpdateError();
                });
    }

    @Override
    public void onDestroyView() {
        if (contentSubscription != null) {
            // Stops a late result from reaching a subclass whose view is gone.
            contentSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    public Category getCategory() {
        return category;
    }

    public Subcategory getSubcategory() {
        return subcategory;
    }

    public String getCategoryId() {
        return category == null ? null : category.getId();
    }

    public String getSubcategoryId() {
        return subcategory == null ? null : subcategory.getId();
    }

    public List<Article> getContentArticles() {
        return contentArticles;
    }

    public abstract void onContentUpdated();

    public abstract void onContentUpdateError();

    public abstract SubcategoryType getSubcatType();

    protected abstract String getLoggingTag();
}
