/*
 * Drives a single Android MediaPlayer for one VideoPlayerListener at a time, which setMediaObject
 * attaches and detaches. start works as a step machine over the shared flags. The first call sets
 * the data source; later calls either prepare asynchronously or, once prepared, begin playback.
 * onPrepared and surfaceCreated call start again, so a video prepares and plays only after its
 * SurfaceView exists. stop, completion and reset release the player and clear the flags, so the
 * next start creates a new player and loads the url again.
 */
package com.telsator.reader.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telsator.events.ReaderAnalytics;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.gui.DMVideoView;
import com.telsator.resources.ExternalResourceManager;

import java.io.FileInputStream;
import java.io.IOException;

public final class MediaController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback
{
    /** The player.*/
    private MediaPlayer player;
    
    /** Whether playback is paused.*/
    private boolean paused;
    
    /** Whether the media has been loaded or not.*/
    private boolean mediaLoaded;
    
    /** Whether or not the media has been prepared.*/
    private boolean prepared;
    
    /** Whether or not our surface exists.*/
    private boolean surfaceReady;
    
    /** The object we are supporting.*/
    private VideoPlayerListener mediaObject;
    
    /** The URL of the resource we are playing.*/
    private String url;
    
    /** The surface view that is used to display the media.*/
    private SurfaceView surfaceView;
    
    /** Get access to files.*/
    private ExternalResourceManager fileAccess;
    
    /** Report playback progress.*/
    private ReaderAnalytics analytics;
    
    /**
     * Receives video size changes. It is set only through setMediaObject and is null for audio
     * objects attached without a view.
     */
    private DMVideoView videoView;
    
    public static void init()
    {
    }
    
    public static void release()
    {
    }
    
    /**
     * No player is created here; start makes one when it is first needed.
     */
    public MediaController(IssueManager reader)
    {
        this.fileAccess = reader.getResourceManager();
        this.analytics = reader.getAnalytics();
    }
    
    /** Call <code>prepareAsync</code>.*/
    private void prepare()
    {
        CustomObjectsReader.logDebug( "Media", "prepareMediaPlayer()" );
        // The media object hears of preparation before prepareAsync is called. Completion arrives
        // later through onPrepared, and an IllegalStateException here is only printed and leaves
        // prepared false.
        mediaObject.onMediaPreparing();
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    
    /** Reset everything.*/
    private void reset()
    {
        // Clears url and every flag except surfaceReady, which follows the surface's own
        // lifecycle, so the next start loads the source from scratch.
        CustomObjectsReader.logDebug( "Media", "reset()" );
        paused = false;
        mediaLoaded = false;
        prepared = false;
        url = "";
        if ( surfaceView != null ) {
            surfaceView.setKeepScreenOn( false );
        }
        if ( player != null ) {
            player.reset();
            // Listeners are removed before release so the discarded player can no longer call back
            // into this controller, and player is nulled so that start builds a new one.
            player.setOnPreparedListener( null );
            player.setOnErrorListener( null );
            player.setOnCompletionListener( null );
            player.setOnVideoSizeChangedListener( null );
            player.release();
            player = null;
        }
    }
    
    public final VideoPlayerListener getMediaObject()
    {
        return mediaObject;
    }
    
    public final void seekTo( int position )
    {
        // Needs a live player; after stop, completion or reset the field is null.
        player.seekTo( position );
    }
    
    /** Set the media object to support, without a video view.*/
    public final void setMediaObject( VideoPlayerListener media )
    {
        setMediaObject( media, null);
    }
    
    /**
     * Detaches the current object first, then decides from the new object's kind and url whether
     * the current player can be kept.
     */
    public final void setMediaObject( VideoPlayerListener media, DMVideoView videoView )
    {
        CustomObjectsReader.logDebug( "Media", "setMediaObject()" );
        if ( mediaObject != null ) {
            if ( mediaObject.isVideo() ) {
                // Remove listeners.
                surfaceView.getHolder().removeCallback( this );
            }
            final VideoPlayerListener detached = mediaObject;
            // The field is cleared before onDetached and the stop below, so the detached object is
            // not sent onMediaStopped.
            mediaObject = null;
            detached.onDetached();
            // Only a loaded video is stopped on detach; loaded audio is left running here.
            if ( mediaLoaded && detached.isVideo() ) {
                stop();
            }
            surfaceReady = false;
            surfaceView = null;
            this.videoView = null;
        }
        if ( media != null) {
            // A video always gets a fresh player, as does a url other than the one loaded; audio
            // with the same url keeps the current player.
            if ( player != null && ( ( media.isVideo() ) || (!media.getUrl().equals( url ) ) ) ) {
                // We will need to reset.
                stop();
            }
            if ( media.getUrl().equals( url ) ) {
                // Still supporting the old URL. Continue playing.
                start();
            }
            this.videoView = videoView;
            if ( media.isVideo() ) {
                // Set up listener for a surface view.
                surfaceView = videoView.getSurface();
                surfaceView.getHolder().addCallback( this );
            }
        }
        mediaObject = media;
    }
    
    public final String getUrl()
    {
        return url;
    }
    
    public final boolean isPlaying()
    {
        return player != null && player.isPlaying();
    }
    
    public final boolean isMediaLoaded()
    {
        return mediaLoaded;
    }

    public final boolean isPaused()
    {
        return paused;
    }
    
    public final boolean hasVideo()
    {
        return mediaObject != null && mediaObject.isVideo();
    }
    
    public final void start()
    {    
        CustomObjectsReader.logDebug( "Media", "start()#mediaLoaded = " + mediaLoaded + "; prepared = " + prepared );
        if ( player == null ) {
            player = new MediaPlayer();
            player.setOnPreparedListener( this );
            player.setOnErrorListener( this );
            player.setOnCompletionListener( this );
            player.setOnVideoSizeChangedListener( this );
        }
        // The holder is applied again on each call because the surface may have been recreated
        // since the last one.
        if ( surfaceReady ) {
            // Reset display in case the surface changed.
            player.setDisplay( surfaceView.getHolder() );
        }
        if ( mediaObject != null ) {
            paused = false;
            if ( mediaObject.isVideo() ) {
                surfaceView.setKeepScreenOn(true);
            }
            // Three steps over the flags: not loaded sets the source, loaded but not prepared
            // prepares, and prepared plays. onPrepared calls back here to take the last step.
            if ( mediaLoaded ) {
                if ( prepared ) {
                    player.start();
                    mediaObject.onMediaStarted();
                } else {
                    prepare();
                }
            } else {
                CustomObjectsReader.logDebug( "Media", "loadMedia()" );
                url = mediaObject.getUrl();
                CustomObjectsReader.logDebug( "Media", "url = " + url);
                if ( player.isPlaying() ) {
                    stop();
                }
                // Set the video source.
                try {
                    // http urls go straight to the player. android_asset urls open through an
                    // AssetFileDescriptor, whose offset and length select the asset's bytes. Any
                    // other url must open as a FileInputStream, or the cast throws.
                    if ( url.startsWith( "http://" ) ) {
                        player.setDataSource(url);
                    } else {
                        if ( url.startsWith( "file:///android_asset/" ) ) {
                        	AssetFileDescriptor afd = fileAccess.openAssetFd( url );
                        	try {
                        		player.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
                        	} finally {
                        		// Closed in finally so the descriptor is released even when
                        		// setDataSource fails.
                        		afd.close();
                        	}
                        }
                        else {
	                        // The player keeps its own copy of the descriptor: the stream is closed once it has it.
	                        try ( FileInputStream stream = (FileInputStream) fileAccess.openStream(url) ) {
	                        	player.setDataSource( stream.getFD() );
	                        }
                        }
                    }
                    // A video whose surface is not ready is left loaded but unprepared;
                    // surfaceCreated later calls start, which then takes the prepare step.
                    if ( !mediaObject.isVideo() || surfaceReady ) {
                        // Prepare now unless a video still waits for its surface.
                        prepare();
                    }
                    // Set even when preparation is deferred, so the next start does not load the
                    // source again.
                    mediaLoaded = true;                    
                } catch ( IOException e ) {
                    // On an IOException mediaLoaded stays false, so a later start tries the whole
                    // load again.
                    e.printStackTrace();
                    // Report the failure to the media object.
                    mediaObject.onMediaError( -1, -1 );
                }
            }
        }
    }
    
    public final void stop()
    {
        CustomObjectsReader.logDebug( "Media", "stop()" );
        if ( player != null ) {
            try {
                player.stop();
            } catch ( IllegalStateException e ) {
                // Not prepared yet or in error: the reset below releases it all the same.
            }
        }            
        reset();
        if ( mediaObject != null) {
            mediaObject.onMediaStopped();
        }
    }
    
    public final void pause()
    {        
        CustomObjectsReader.logDebug( "Media", "pause()" );
        if ( mediaObject != null ) {
            // Requires start to have created the player first.
            player.pause();
            if ( mediaObject.isVideo() ) {
                surfaceView.setKeepScreenOn(false);
            }
            paused = true;
            mediaObject.onMediaPaused();
        }
    }
    
    public final int getCurrentPosition()
    {
        return player.getCurrentPosition();
    }
    
    public final int getDuration()
    {
        return player.getDuration();
    }
    
    @Override
    public final void onCompletion( MediaPlayer mp )
    {
        CustomObjectsReader.logDebug( "Media", "onCompletion()" );
        // The position is read before reset releases the player and nulls the field.
        analytics.setMediaPosition( mp.getCurrentPosition() ); 
        reset();
        if ( mediaObject != null ) {
            mediaObject.onMediaCompleted();
        }
    }
    
    @Override
    public final boolean onError( MediaPlayer mp, int what, int extra )
    {
        CustomObjectsReader.logDebug( "Media", "onError()" );
        StringBuilder error = new StringBuilder();
        // The what code is turned into a name for the debug log only; the media object receives
        // the raw what and extra values.
        if ( what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ) {
            error.append( "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK" );
        } else if ( what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ) {
            error.append( "MEDIA_ERROR_SERVER_DIED" );
        } else if ( what == MediaPlayer.MEDIA_ERROR_UNKNOWN ) {
            error.append( "MEDIA_ERROR_UNKNOWN" ); 
        } else if ( what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING ) {
            error.append( "MEDIA_INFO_BAD_INTERLEAVING" );
        } else if ( what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE ) {
            error.append( "MEDIA_INFO_METADATA_UPDATE" );
        } else if ( what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE ) {
            error.append( "MEDIA_INFO_NOT_SEEKABLE" );
        } else if ( what == MediaPlayer.MEDIA_INFO_UNKNOWN ) {
            error.append( "MEDIA_INFO_UNKNOWN" );
        } else if ( what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING ) {
            error.append( "MEDIA_INFO_VIDEO_TRACK_LAGGING" );
        } else {
            error.append( "unknown" );
        }
        CustomObjectsReader.logDebug( "Media", "what: " + error.toString() );
        // Returning true afterwards means MediaPlayer does not go on to call onCompletion, so the
        // player is not reset here.
        if ( mediaObject != null ) {
            mediaObject.onMediaError( what, extra );
        }
        // The error has been handled.
        return true;
    }
    
    @Override
    public final void onPrepared( MediaPlayer mp )
    {
        CustomObjectsReader.logDebug( "Media", "onPrepared()" );
        // prepared must be set before start runs, or start would prepare again instead of playing.
        prepared = true;
        mediaObject.onMediaPrepared();  
        // Reports the duration, known only once the media is prepared, to analytics.
        analytics.setMediaStartPosition( mp.getDuration() );
        if ( !mediaObject.isVideo() || surfaceReady ) {
            // Start now unless a video still waits for its surface.
            start();
        }
    }
    
    @Override
    public final void onVideoSizeChanged( MediaPlayer mp, int width, int height )
    {
        CustomObjectsReader.logDebug( "Media", "onVideoSizeChanged(" + width + ", " + height + ")" );
        // Audio-only objects have no view, so their size changes are ignored.
        if (videoView != null) {
        	videoView.setVideoSize( width, height );
        }
    }
    
    @Override
    public final void surfaceChanged( SurfaceHolder holder, int format, int width,  int height )
    {
        CustomObjectsReader.logDebug( "Media", "surfaceChanged()" );
    }
    
    @Override
    public final void surfaceCreated( SurfaceHolder holder )
    {
        CustomObjectsReader.logDebug( "Media", "surfaceCreated()" );
        // The flag is set first so that start applies the new holder and, for a deferred video,
        // moves on to prepare or play.
        surfaceReady = true;
        start();
    }
    
    @Override
    public final void surfaceDestroyed( SurfaceHolder holder )
    {
        CustomObjectsReader.logDebug( "Media", "surfaceDestroyed()" );
        // A video that is still loading or preparing is not stopped; only surfaceReady is cleared,
        // and the next surfaceCreated resumes it through start.
        surfaceReady = false;
        // Stop playback once the surface is gone.
        if ( mediaLoaded && prepared ) {
            stop();
        }
    }
}
