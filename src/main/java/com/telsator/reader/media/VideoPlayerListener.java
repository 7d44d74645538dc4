package com.telsator.reader.media;

/**
 * A media object (video or audio element) played by the MediaController, told about
 * the player's state.
 */
public interface VideoPlayerListener {

    /** True for a video, false for audio. */
    boolean isVideo();

    /** The URL or path of the media. */
    String getUrl();

    void onMediaPreparing();

    void onMediaPrepared();

    void onMediaStarted();

    void onMediaPaused();

    void onMediaStopped();

    void onMediaCompleted();

    void onMediaError(int what, int extra);

    /** The controller is given another media object. */
    void onDetached();
}
