/*
 * Holds one browser tab's title, snapshot path, numeric id and URL; title and snapshot path can be
 * replaced after construction, while id and URL stay as given to the constructor.
 */
package com.ixvafen.passwordbox.model;

public class BrowserTab {
    private String title;
    private String snapshotPath;
    private int id;
    private String url;

    public BrowserTab(String title, String snapshotPath, int id, String url) {
        this.title = title;
        this.snapshotPath = snapshotPath;
        this.id = id;
        this.url = url;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public String getTitle() {
        return title;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
