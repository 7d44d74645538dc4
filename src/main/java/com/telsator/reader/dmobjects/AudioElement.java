package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.telsator.digimagsolution.R;
import com.telsator.downloads.issue.DownloadPlistParser;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.reader.touch.HotzoneTouchListener;
import com.telsator.reader.media.MediaController;
import com.telsator.reader.media.VideoPlayerListener;

/**
 * Represents an audio source on a page.
 * <p/>
 * It shows an icon on the page which can be tapped to start/pause the audio.
 * <p/>
 * You can also configure the audio to start playing when the page is entered, or keep it playing when the user leaves
 * the page.
 */

public final class AudioElement extends DMObject implements VideoPlayerListener {

	/**
	 * True after onMediaStarted or after attaching to a player that is already playing. False
	 * after pause, completion, stop, error or stopAudio.
	 */
	boolean playing; // package visibility to allow access from the click listener
	/**
	 * Non-null only while this element is the controller's media object. Every path that detaches
	 * also clears it.
	 */
	MediaController audioPlayer;

	private String audioUrl;
	private boolean autoPlay = false;
	private String trackTitle = null;
	private String trackArtist = null;

	/** The icon that shows the play status */
	private ImageView playIcon;

	/** Set while the page is disappearing - indicates we shouldn't update the icon */
	private boolean pageHidden;

	/** If audio is passive, the icon does not react to taps. */
	private boolean passive = false;

	public AudioElement(String objectId, int left, int top, int width, int height, IssueManager reader) {
		super(objectId, left, top, width, height, reader);
	}

	@Override
	public void pageInView() {
		// not used
	}

	@Override
	public void onPageLoad(FrameLayout layout) {
		CustomObjectsReader.logDebug("Audio", "onPageLoad(): @" + getLeft() + "," + getTop() + " [" + getWidth() + "x"
				+ getHeight() + "]");
	}

	public void setAudioUrl(String url) {
		this.audioUrl = url;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public void pageOutOfView() {
		// not used
	}

	@Override
	public void onPageSelected(FrameLayout layout) {
		CustomObjectsReader.logDebug("Audio", "onPageSelected(): @" + getLeft() + "," + getTop() + " [" + getWidth()
				+ "x" + getHeight() + "]");

		// stopAudio clears playIcon, so a page selected again after being unselected inflates a
		// fresh icon.
		if (playIcon == null) {
			ViewGroup audio = (ViewGroup) View.inflate(layout.getContext(), R.layout.audio, null);
			playIcon = (ImageView) audio.findViewById(R.id.audioPlayIcon);
			updatePlayIcon(false);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
			layoutParams.setMargins(getLeft(), getTop(), 0, 0);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			audio.setLayoutParams(layoutParams);

			// Passive icons get no click listener, so a tap does not toggle playback.
			if (!passive) {
				audio.setOnClickListener(new AudioClickListener(this));

				reader.getConfig();
				if (SettingsPageView.getBoolean(Setting.HOTZONES_BELOW_INTERACTIVE_ELEMENTS)) {
					audio.setOnTouchListener(new HotzoneTouchListener(reader.getDataSource()));
				}// end if touches should reach the hotzones
			}

			layout.addView(audio);
		}

		// start playing right away if auto play is set
		if (autoPlay) {
			playAudio();
		} else {
			// check if an audio of this object is already playing by another audioElement from a previous page
			if (!hasPlayer()) {
				// Another page's element may have left the shared player running with the same
				// track. Attaching re-syncs the icon to stop. audioUrl must be set before the page
				// is selected.
				MediaController tmpPlayer = reader.getOrCreatePlayer(false);
				if (tmpPlayer != null) {
					if (audioUrl.equals(tmpPlayer.getUrl())) {
						startPlayer();
					}
				}
			}
		}
		
		// track that the audio was shown
		reader.getAnalytics().trackMediaOpen(audioUrl);
	}

	public void setTrackTitle(String title) {
		this.trackTitle = title;
	}

	public void setTrackArtist(String artist) {
		this.trackArtist = artist;
	}
	
	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	@Override
	public void onPageUnload(FrameLayout layout) {
		pageHidden = false;
		stopAudio();
	}

	@Override
	public void onPageNoLongerSelected(FrameLayout layout) {
		pageHidden = false;
		stopAudio();
	}

	@Override
	public void onPageDisappearing(FrameLayout layout) {
		// Icon updates are suppressed until the page is unloaded, unselected, or stays.
		pageHidden = true;
	}

	@Override
	public void onPageDisappearingStopped(FrameLayout layout) {
		pageHidden = false;
		updatePlayIcon(false);
	}

	@Override
	public void onMediaPrepared() {
	}

	@Override
	public void onDetached() {
	}

	@Override
	public void onMediaPreparing() {
	}

	/**
	 * The disabled icon shows on error, or for a non-file URL while there is no network.
	 */
	private void updatePlayIcon(boolean disabled) {
		if (pageHidden) {
			return;
		} // no else

		if (playIcon == null) {
			return;
		} // no else

		if (disabled || (!DownloadPlistParser.isFileUrl(audioUrl)
						&& !IssueCollector.isNetworkAvailable(reader.getActivity()))) {
			playIcon.setImageResource(R.drawable.audioplaydisabledicon);
			playIcon.setEnabled(false);
		} else {
			if (playing) {
				playIcon.setImageResource(R.drawable.audiostopenabledicon);
			} else {
				playIcon.setImageResource(R.drawable.audioplayenabledicon);
			}
		}
	}

	private boolean hasPlayer() {
		return audioPlayer != null;
	}

	/**
	 * With continue-audio on, a playing track keeps running, but this element still detaches so
	 * later callbacks no longer reach it.
	 */
	private void stopAudio() {
		// first unhook the play icon	
		if (playIcon != null) {
			playIcon.setImageDrawable(null);
			playIcon = null;
		}
		
		if (hasPlayer()) {
			if (playing) {
				reader.getConfig();
				if (!SettingsPageView.getBoolean(Setting.NAVIGATION_CONTINUE_AUDIO)) {
					audioPlayer.stop();
				}
			} else {
				audioPlayer.stop();
			}
					
			// detach from the media controller
			reader.getPlayer().setMediaObject(null);
			audioPlayer = null;
		}

		playing = false;
	}

	/**
	 * Attaches to the shared player if needed; startPlayer may already mark it playing.
	 */
	final void playAudio() {
		CustomObjectsReader.logDebug("Audio", "playAudio()");
		if (!hasPlayer()) {
			startPlayer();
		}

		audioPlayer.start();
	}

	/**
	 * Registering as the media object routes the controller's callbacks to this element.
	 */
	private void startPlayer() {
		// fetch the media controller for audio and connect this element to it
		audioPlayer = reader.getPlayer();
		audioPlayer.setMediaObject(this);

		// there is something already playing
		if (audioPlayer.isPlaying()) {
			playing = true;
			updatePlayIcon(false);
		}
	}
	
	@Override
	public void onMediaStarted() {
		playing = true;
		updatePlayIcon(false);

		// notify the settings that the audio was opened
		reader.getDispatcher().notifyMediaStarted(audioPlayer);
		
		// track that audio actually started playing
		reader.getAnalytics().trackMediaPlay(audioUrl, audioPlayer.getCurrentPosition()/1000);
	}
	
	@Override
	public void onMediaPaused() {
		playing = false;
		updatePlayIcon(false);
	}
	
	/**
	 * The media callbacks dereference audioPlayer, so they must arrive only while attached. Detach
	 * before clearing the field, since the field is needed for the call.
	 */
	@Override
	public void onMediaCompleted() {
		// track that audio stopped
		reader.getAnalytics().trackMediaEnd(audioUrl);		
		
		playing = false;
		updatePlayIcon(false);
		
		// unreg this as data source from media controller
		audioPlayer.setMediaObject(null);
		
		// notify the settings
		reader.getDispatcher().notifyMediaEnded();
		
		// release the player
		audioPlayer = null;
	}

	@Override
	public void onMediaStopped() {
		// track that user cancels audio
		reader.getAnalytics().trackMediaClose(audioUrl);
		
		playing = false;
		updatePlayIcon(false);
		
		// unreg this as data source from media controller
		audioPlayer.setMediaObject(null);
		
		// notify the settings
		reader.getDispatcher().notifyMediaEnded();
		
		// release the player
		audioPlayer = null;
	}
	
	@Override
	public boolean isVideo() {
		return false;
	}

	@Override
	public String getUrl() {
		return audioUrl;
	}

	@Override
	public void onMediaError(int what, int extra) {
		// Passing true shows the disabled icon regardless of network state.
		Toast.makeText(reader.getActivity(), R.string.error_media_cannot_be_played, Toast.LENGTH_LONG).show();

		playing = false;
		updatePlayIcon(true);
		
		// unreg this as data source from media controller
		audioPlayer.setMediaObject(null);
		
		// notify the settings
		reader.getDispatcher().notifyMediaEnded();
		
		// release the player
		audioPlayer = null;
	}
}
