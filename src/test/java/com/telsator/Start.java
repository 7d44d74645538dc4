package com.telsator;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its host would: the CDS stand-in, then MainActivity with the launcher
 * intent (or -Daction=... and -Dextras=key=value,key=value). Lets it settle, prints the selected
 * tab and the texts on screen, and saves target/screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		String action = System.getProperty("action", "");
		if (action.length() > 0) {
			intent = new Intent(action);
		}
		// Each key=value pair becomes an extra. Entries without '=' are skipped, which includes
		// the single empty entry an unset property gives. Only the first '=' splits, so a value
		// may itself contain '='.
		for (String extra : System.getProperty("extras", "").split(",")) {
			if (extra.contains("=")) {
				String key = extra.substring(0, extra.indexOf('='));
				String value = extra.substring(extra.indexOf('=') + 1);
				// Whole numbers, optionally negative, go in as int extras: count=5 gives int 5,
				// while name=5a gives a String. A number outside int range makes parseInt throw.
				if (value.matches("-?\\d+")) {
					intent.putExtra(key, Integer.parseInt(value));
				} else {
					intent.putExtra(key, value);
				}
			}
		}
		MainActivity activity = TestApp.start(intent);
		// About three seconds of idling with real sleeps lets background server calls post their
		// results; the idle after the loop runs what the last sleep let in.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();

		ActionBar bar = activity.getActionBar();
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++) {
			tabs.append(i > 0 ? ", " : "").append(bar.getTabAt(i).getTag());
		}
		System.out.println("Toolbar tabs: " + tabs);
		System.out.println("Selected tab: " + (bar.getSelectedTab() != null ? bar.getSelectedTab().getTag() : "none"));
		View root = activity.getWindow().getDecorView();
		printTexts(root);

		// Needs a laid-out decor view, since a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
		TestApp.cds().stop();
	}

	private static void printTexts(View view) {
		// Hidden and gone views are skipped with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("Text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
