/*
 * Stand-in for the Connect SDK (com.connectsdk, not served): the media to play on a renderer.
 */
package com.connectsdk.core;

/**
 * Builder.build() returns the one object the builder holds, so setters called later still change
 * it; the Connect SDK's build() makes a new MediaInfo on each call.
 */
public class MediaInfo {
    private final String url;
    private final String mimeType;
    private String title;
    private String description;
    private String icon;
    private SubtitleInfo subtitleInfo;

    private MediaInfo(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    /** May be null. */
    public SubtitleInfo getSubtitleInfo() {
        return subtitleInfo;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String url, String mimeType) {
            info = new MediaInfo(url, mimeType);
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            info.description = description;
            return this;
        }

        public Builder setIcon(String iconUrl) {
            info.icon = iconUrl;
            return this;
        }

        public Builder setSubtitleInfo(SubtitleInfo subtitleInfo) {
            info.subtitleInfo = subtitleInfo;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
