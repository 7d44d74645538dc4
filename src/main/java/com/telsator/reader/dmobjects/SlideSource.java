/*
 * Plain holder for one slide's two image URLs: the thumbnail SlideAdapter loads inline and the
 * full image it loads in fullscreen. Both start null.
 */
package com.telsator.reader.dmobjects;

public final class SlideSource {
    private String thumbnailUrl;
    private String fullUrl;

    public final String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public final void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final String getFullUrl() {
        return this.fullUrl;
    }

    public final void setFullUrl(final String fullUrl) {
        this.fullUrl = fullUrl;
    }
}
