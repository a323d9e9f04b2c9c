package com.obdaro.mlndata.content;

import java.io.Serializable;

/** What sharing an article sends: its title and link. */
public class ShareData implements Serializable {
    private final String title;
    private final String url;

    public ShareData(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
