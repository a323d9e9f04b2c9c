/*
 * Builds an article's share data. An article counts as shareable only when it has a share URL,
 * whatever its title.
 */
package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.ShareData;

public final class Articles {
    private Articles() {
    }

    public static boolean hasShareData(Article article) {
        return article.getShareUrl() != null;
    }

    /** Null when the article has no share link. */
    public static ShareData getShareData(Article article) {
        return hasShareData(article) ? new ShareData(article.getTitle(), article.getShareUrl()) : null;
    }
}
