/*
 * Stand-in for the Connect SDK (com.connectsdk, not served): a subtitle file of the media.
 */
package com.connectsdk.core;

public class SubtitleInfo {
    private final String url;

    private SubtitleInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private final String url;

        public Builder(String url) {
            this.url = url;
        }

        public SubtitleInfo build() {
            return new SubtitleInfo(url);
        }
    }
}
