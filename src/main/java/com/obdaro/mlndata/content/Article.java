/*
 * An article as Gson fills it from a subcategory's list. clickAction is transient, so Gson neither
 * reads nor writes it, and ContentRetriever sets it after loading. getRelated returns an empty
 * list when the related array is missing, so callers can loop over it directly.
 */
package com.obdaro.mlndata.content;

import com.obdaro.mlndata.content.uri.MlnUri;

import java.util.Collections;
import java.util.List;

/** An article of a subcategory's article list. Related articles belong to the same subcategory. */
public class Article {
    private String guid;
    private String title;
    private String summary;
    private String content;
    private String imageUrl;
    private String videoUrl;
    private String published;
    private String shareUrl;
    private List<Article> related;
    /**
     * Left null by Gson. The package-private setter lets only code in this package fill it.
     */
    private transient ClickAction clickAction;

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    /** The article's body as HTML. */
    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** ISO-8601 publication time, e.g. "2026-07-31T09:30:00Z". */
    public String getPublished() {
        return published;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<Article> getRelated() {
        return related == null ? Collections.emptyList() : related;
    }

    public ClickAction getClickAction() {
        return clickAction;
    }

    void setClickAction(ClickAction clickAction) {
        this.clickAction = clickAction;
    }

    /** Where a tap on the article leads. */
    public static class ClickAction {
        private final MlnUri contentUri;

        public ClickAction(MlnUri contentUri) {
            this.contentUri = contentUri;
        }

        public MlnUri getContentUri() {
            return contentUri;
        }
    }
}
