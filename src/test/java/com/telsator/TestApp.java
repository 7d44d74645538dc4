package com.telsator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telsator.digimagsolution.R;
import com.telsator.publisher.settings.DigiMagKioskSettings;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.stubs.cds.CdsServer;
import com.telsator.stubs.market.MarketBillingStandIn;
import com.telsator.toolbar.ToolbarTab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Starts the app in a test as its host does: the CDS stand-in, the market stand-in, then MainActivity. */
public final class TestApp {

	private static CdsServer cds;

	/** The controller of the activity started last (for configuration changes). */
	public static ActivityController<MainActivity> controller;

	private TestApp() {
	}

	/** The CDS stand-in, one for the test run, on the port the server setting names. */
	public static synchronized CdsServer cds() {
		// Created once and then shared by every test of the run; synchronized so concurrent
		// callers get the same server.
		if (cds == null) {
			try {
				// Port 0 lets the system pick a free port, and the property then points the
				// setting at it.
				cds = CdsServer.start(0);
				System.setProperty("digimag.cds.url", cds.getRpcUrl());
				// The setting is read once per class loader: an earlier test may have fixed it already.
				if (!cds.getRpcUrl().equals(DigiMagKioskSettings.DigiMag_CdsServerUrl)) {
					cds.stop();
					// Restarts on the port the already fixed URL names, so the app's requests
					// still reach this server: a URL ending in :8123 gives port 8123.
					cds = CdsServer.start(new URL(DigiMagKioskSettings.DigiMag_CdsServerUrl).getPort());
				}
			} catch (IOException e) {
				// Unchecked, so callers need not declare IOException.
				throw new IllegalStateException(e);
			}
		}
		return cds;
	}

	public static MainActivity start() throws Exception {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public static MainActivity start(Intent intent) throws Exception {
		cds();
		// Registered before the activity is built, so a bind to the billing intent during setup()
		// gets this binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				MarketBillingStandIn.bindIntent(), MarketBillingStandIn.componentName(),
				Robolectric.setupService(MarketBillingStandIn.class).onBind(null));
		// Forces MainActivity as the target whatever action the intent carries, such as one given
		// with -Daction.
		intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity activity = controller.get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The activity's controller, as the app's screens reach it. */
	public static ReaderContext services(MainActivity activity) {
		return (ReaderContext) activity.getReaderContext();
	}

	/** Runs the main looper until done holds, while server calls and downloads finish in the background. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds. The condition is checked again after the
		// loop, so it may turn true in the last round and still pass.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Runs the main looper for a while, for calls whose end shows no sign. */
	public static void settle() throws InterruptedException {
		// A fixed wait of about one second: 20 rounds of 50 ms.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	public static Fragment shownFragment(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	public static void select(MainActivity activity, ToolbarTab which) {
		ActionBar bar = activity.getActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			// Tags are compared by identity, so the tag must be the very object passed in.
			if (bar.getTabAt(i).getTag() == which) {
				bar.getTabAt(i).select();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached only when no tab carries the tag.
		throw new AssertionError("No tab " + which);
	}
}
