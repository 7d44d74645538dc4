/*
 * Holds the subscription email, password, token and logged-in flag in memory and in one private
 * SharedPreferences file, loading them in the constructor and writing them back on explicit save
 * or clear calls. The password is stored encrypted with PasswordCipher; when encryption or
 * decryption throws, the error is logged and an empty string is used instead. Changing the email
 * or password to a different value logs the user off first. logOff sends the request and drops the
 * in-memory password and token, and LogOffCallback then clears the stored session and the flag.
 */
package com.telsator.subscription;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telsator.billing.google.PasswordCipher;
import com.telsator.log.CustomObjectsReader;
import com.telsator.publisher.settings.DigiMagKioskSettings;
import com.telsator.reader.auth.ReaderContext;

/**
 * Manager that manages the subscription credentials and the authorization state for the subscription.
 * Its state is saved to and loaded from the SharedPreferences obtained with readerContext.getContext().
 * The password is saved encrypted.
 *
 */
public final class SubscriptionManager {
	
	ReaderContext readerContext;
	private String email;
	private String password;
	private String token;
	private boolean loggedIn = false;

	public SubscriptionManager(ReaderContext readerContext) {
		
		this.readerContext = readerContext;
		
		final SharedPreferences preferences = this.readerContext.getContext().getSharedPreferences("DigiMag", Context.MODE_PRIVATE);
		this.email = preferences.getString("subscription_email", "");
		String savedPassword = "";
		try {
			// An empty stored password is kept empty instead of being passed to decrypt.
			if(!preferences.getString("subscription_password", "").equals(""))
				savedPassword = PasswordCipher.decrypt(DigiMagKioskSettings.DigiMagKioskLibrary_SecretKey, preferences.getString("subscription_password", ""));
		} catch (Exception e) {
			CustomObjectsReader.logDebug("SubscriptionManager", "Could not decrypt password.");
			e.printStackTrace();
		}
		this.password = savedPassword;
		this.token = preferences.getString("subscription_token", "");
		loggedIn = preferences.getBoolean("subscription_loggedIn", false);
		// A stored logged-in flag without both an email and a password, for example after a failed
		// decrypt left the password empty, is reset and written back, so the manager does not
		// start logged in without credentials.
		if(loggedIn && !hasCredentials()) {
			loggedIn = false;
			saveLoggedIn();
		}
	}
	
	/**
	 * The token is only held in memory here; it reaches the preferences on the next
	 * saveCredentials call.
	 */
	public final void setToken(String token) {
		this.token = token;
	}

	/**
	 * Reads the stored email, not the field, so an email set with setEmail but not yet saved does
	 * not count.
	 */
	public final boolean hasSavedEmail() {
		return !readerContext.getContext()
		.getSharedPreferences("DigiMag", Context.MODE_PRIVATE)
		.getString("subscription_email", "")
		.equals("");
	}
	
	private void saveLoggedIn() {
		SharedPreferences preferences = readerContext.getContext().getSharedPreferences("DigiMag", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("subscription_loggedIn", loggedIn);
		editor.commit();
	}
	
	/**
	 * All four values go out in one commit; if encryption throws, an empty password is stored, and
	 * the next constructor then resets a stored logged-in flag to false.
	 */
	public final void saveCredentials() {
		SharedPreferences preferences = readerContext.getContext().getSharedPreferences("DigiMag", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("subscription_email", email);
		String encodedPassword = "";
		try {
			encodedPassword = PasswordCipher.encrypt(DigiMagKioskSettings.DigiMagKioskLibrary_SecretKey, password);
		} catch (Exception e) {
			CustomObjectsReader.logDebug("SubscriptionManager", "Could not encrypt password.");
			e.printStackTrace();
		}
		editor.putString("subscription_password", encodedPassword);
		editor.putString("subscription_token", token);
		editor.putBoolean("subscription_loggedIn", loggedIn);
		editor.commit();
	}
	
	/**
	 * Only the stored values change; the in-memory fields keep their values until they are set
	 * again.
	 */
	public final void clearCredentials() {
		SharedPreferences preferences = readerContext.getContext().getSharedPreferences("DigiMag", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("subscription_email", "");
		editor.putString("subscription_password", "");
		editor.putString("subscription_token", "");
		editor.putBoolean("subscription_loggedIn", false);
		editor.commit();
	}

	/**
	 * Unlike clearCredentials this keeps the stored email, so hasSavedEmail stays true after a
	 * log-off.
	 */
	public final void clearSession() {
		SharedPreferences preferences = readerContext.getContext().getSharedPreferences("DigiMag", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("subscription_password", "");
		editor.putString("subscription_token", "");
		editor.putBoolean("subscription_loggedIn", false);
		editor.commit();
	}

	public final String getEmail() {
		return email;
	}

	public final void setEmail(String email) {
		// TextUtils.equals also treats two nulls as equal. Setting the same email keeps the
		// session; changing it calls setLoggedIn(false), which saves the flag and notifies
		// listeners before the new email is stored.
		if(!TextUtils.equals(this.email, email)) {
			setLoggedIn(false);
			this.email = email;
		}
	}

	public final String getPassword() {
		return this.password;
	}

	public final void setPassword(String password) {
		if(!TextUtils.equals(this.password, password)) {
			setLoggedIn(false);
			this.password = password;
		}
	}

	public final String getToken() {
		return token;
	}

	public final boolean hasCredentials() {
		return email != null && !"".equals(email) && password != null && !"".equals(password);
	}

	/**
	 * Saving and the event-bus notification happen only on an actual change, so setting the same
	 * value twice notifies once.
	 */
	public final void setLoggedIn(boolean loggedIn) {
		if(this.loggedIn != loggedIn) {
			this.loggedIn = loggedIn;
			saveLoggedIn();
			readerContext.getEventBus().notifyLogonStateChanged();
		}
	}

	public final boolean isLoggedIn() {
		return loggedIn;
	}
	
	public final void logOff() {
		// the log-off request carries the credentials: build it before they are cleared
		readerContext.getCdsConnector().logOff(new LogOffCallback(this));
		// Clearing these fields does not touch the preferences; the stored password and token are
		// cleared by clearSession in the callback.
		password = null;
		token = null;
	}
}
