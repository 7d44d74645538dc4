/*
 * Declares each configurable setting as an enum constant, grouped under dotted paths such as
 * "Root.Navigation". Constants built with one argument are groups: they hold only a path and act
 * as the parent of the constants that follow them. Constants built with three arguments are leaf
 * settings: they hold a display key, a default value and their group's path, and their own path
 * stays null. Because enum constants are singletons, a value passed to setOverrideValue is seen by
 * every user of that constant.
 */
package com.telsator.log;

public enum Setting {
	NAVIGATION("Root.Navigation"),
	/**
	 * NAVIGATION is declared before this constant because enum constants are created in
	 * declaration order; reading NAVIGATION.path here yields "Root.Navigation".
	 */
	NAVIGATION_SHOW_TOOLBAR_ON_OPENING_ISSUE("Show toolbar on opening issue", true, NAVIGATION.path),
	NAVIGATION_ALWAYS_SHOW_TOOLBARS("Always show toolbars", false, NAVIGATION.path),
	NAVIGATION_SHOW_FLIPVIEW_ON_SHOW_TOOLBAR("Show flipview on show toolbar", false, NAVIGATION.path),
	NAVIGATION_ORIENTATION_LOCK("Orientation lock", "", NAVIGATION.path),
	NAVIGATION_ALLOW_FULLSCREEN_ROTATION("Allow fullscreen object rotation when locked", false, NAVIGATION.path),
	NAVIGATION_FORCE_FULLSCREEN_VIDEO_ORIENTATION("Force fullscreen video orientation", "", NAVIGATION.path),
	NAVIGATION_TOOLBARITEMS("ToolbarItems", null, NAVIGATION.path),
	NAVIGATION_HORIZONTAL_NAVIGATION("Horizontal page navigation", false, NAVIGATION.path),
	NAVIGATION_NEWSFEED_URL("Newsfeed URL", "", NAVIGATION.path),
	NAVIGATION_CUSTOM_BUTTON_URL("Custom Button URL", "", NAVIGATION.path),
	NAVIGATION_CONTINUE_AUDIO("Continue audio within article", false, NAVIGATION.path),
	NAVIGATION_MAX_TOOLBARITEMS("Maximum number of toolbar items", 4, NAVIGATION.path),
	NAVIGATION_SCROLL_ARTICLES_WITH_TWO_FINGER_SCROLL("Scroll sections with two finger swipe", false, NAVIGATION.path),

	COLOR("Root.Colors"),
	COLOR_ENABLE_TRANSPARENT_WEBELEMENTS("Enable transparent Web Elements", true, COLOR.path),
	COLOR_ENABLE_NATIVE_SCROLLING_INDICATORS("Enable native scrolling indicators", false, COLOR.path),

	INTENTS("Root.Intents"),
	INTENTS_HELP("Help", "Help", INTENTS.path),
	INTENTS_TOC("TOC", "TOC", INTENTS.path),

	FLIPVIEW("Root.Flipview"),
	FLIPVIEW_ENABLE_SCRUBBER("Page scrubber enabled", false, FLIPVIEW.path),
	FLIPVIEW_SHOW_PAGE_NUMBER("Show page number", true, FLIPVIEW.path),
	FLIPVIEW_SHOW_BULLET("Show story bullet", true, FLIPVIEW.path),
	FLIPVIEW_SHOW_DESCRIPTION("Show story description", false, FLIPVIEW.path),
	FLIPVIEW_SHOW_FLIPVIEW_HEADER("Show flipview header", true, FLIPVIEW.path),
	FLIPVIEW_SHOW_SECTION_LABELS("Show section labels", true, FLIPVIEW.path),

	/**
	 * A nested group builds its path from its parent's path, which gives "Root.Flipview.Margins"
	 * here.
	 */
	FLIPVIEW_MARGINS(FLIPVIEW.path + ".Margins"),
	FLIPVIEW_MARGINS_ARTICLE_THUMB_MARGIN("Flipview article thumb margin", 40, FLIPVIEW_MARGINS.path),
	FLIPVIEW_MARGINS_PAGE_THUMB_MARGIN("Flipview page thumb margin", 5, FLIPVIEW_MARGINS.path),

	FLIPVIEW_THUMBS(FLIPVIEW.path + ".Thumbs"),
	FLIPVIEW_THUMBS_MIN_THUMB_HEIGHT("Minimum page thumb height", 100, FLIPVIEW_THUMBS.path),
	FLIPVIEW_THUMBS_MAX_THUMB_HEIGHT("Maximum page thumb height", 130, FLIPVIEW_THUMBS.path),
	FLIPVIEW_THUMBS_THUMBS_ORIENTATION_AWARE("Make thumbs orientation aware", false, FLIPVIEW_THUMBS.path),


	HOTZONES("Root.Hotzones"),
	HOTZONES_BELOW_INTERACTIVE_ELEMENTS("Keep underlying interactive elements active", false, HOTZONES.path),
	HOTZONES_TAP_TOP_TO_SHOW_TOOLBARS("Tap top to show toolbar", false, HOTZONES.path),
	HOTZONES_TAP_BOTTOM_TO_SHOW_TOOLBARS("Tap bottom to show toolbar", false, HOTZONES.path),
	HOTZONES_TAP_SIDES_FOR_NAVIGATION("Tap sides to navigate", false, HOTZONES.path),

	HOTZONES_AREAS(HOTZONES.path + ".Touch areas"),
	HOTZONES_AREAS_TOP_HEIGHT("top area height", 80, HOTZONES_AREAS.path),
	HOTZONES_AREAS_BOTTOM_HEIGHT("bottom area height", 80, HOTZONES_AREAS.path),
	HOTZONES_AREAS_LEFT_WIDTH("left area width", 44, HOTZONES_AREAS.path),
	HOTZONES_AREAS_RIGHT_WIDTH("right area width", 44, HOTZONES_AREAS.path),

	STORE("Root.Store"),
	STORE_HTML_STORE_URL("HTML Store URL", "", STORE.path),
	STORE_HTML_STORE_FALLBACK_URL("HTML Store fallback URL", "", STORE.path),
	STORE_ENABLE_FILTER("Enable filter", false, STORE.path),

	STORE_SUBSCRIPTIONS(STORE.path + ".Subscriptions"),
	STORE_SUBSCRIPTIONS_CACHE_TIME("Library cache time", 86400, STORE_SUBSCRIPTIONS.path),

	LIBRARY("Root.Library"),
	LIBRARY_AUTO_OPEN_MAGAZINE("Auto open magazine", false, LIBRARY.path),
	LIBRARY_ENABLE_LOGIN("Enable login button", false, LIBRARY.path),
	LIBRARY_ENABLE_LIBRARY_FILTER("Enable library filter", true, LIBRARY.path),
	LIBRARY_ENABLE_SEGMENT_FILTER("Enable library segment filter", true, LIBRARY.path),

	METRICS("Root.Metrics"),
	METRICS_FITTING(METRICS.path + ".Fitting"),
	METRICS_FITTING_FIT_MODE("Fit mode", "Fit width", METRICS_FITTING.path),

	METRICS_DEVICE_METRICS_CHECK("Check device metrics", false, METRICS.path),
	METRICS_DEVICE_METRICS_WARNING_URL("Device metrics warning URL", "", METRICS.path),
	METRICS_DEVICE_METRICS_WIDTH("Device width", 1280, METRICS.path),
	METRICS_DEVICE_METRICS_HEIGHT("Device height", 800, METRICS.path),
	METRICS_DEVICE_METRICS_DPI("Device dpi", 160, METRICS.path),

	ANALYTICS("Root.Tracking"),
	ANALYTICS_ENABLED("Enable integrated analytics", true, ANALYTICS.path),
	ANALYTICS_ENABLE_OPT_OUT("Enable opt-out", true, ANALYTICS.path),

	HIDDEN("Root.__hidden__"),
	HIDDEN_DISABLE_ACTION_BAR("Disable ActionBar", false, HIDDEN.path);

	final String key;
	/**
	 * Defaults mix Boolean, String and Integer values and may be null, as for
	 * NAVIGATION_TOOLBARITEMS, so the type depends on the constant.
	 */
	final Object defaultValue;
	final String parentPath;
	/**
	 * Set only for groups. The private field is still readable inside the enum body, which is how
	 * leaf constants take their parent path from a group declared above them.
	 */
	private String path;
	/**
	 * Stays null until setOverrideValue is called.
	 */
	Object overrideValue;

	/**
	 * Groups get an empty key, an empty parent path and no default value.
	 */
	Setting(final String path) {
		key = "";
		defaultValue = null;
		parentPath = "";
		this.path = path;
		this.overrideValue = null;
	}

	/**
	 * A leaf's path stays null, so only group constants can supply a parentPath to other
	 * constants.
	 */
	Setting(final String key, final Object defaultValue, final String parentPath) {
		this.key = key;
		this.defaultValue = defaultValue;
		this.parentPath = parentPath;
		this.path = null;
		this.overrideValue = null;
	}

	/**
	 * Replaces any earlier override; passing null clears it.
	 */
	public final void setOverrideValue(final Object newValue) {
		this.overrideValue = newValue;
	}

	@Override
	public final String toString() {
		// Shows the key, default value and parent path but not the path or the override value, so
		// a group prints with an empty key and an empty parent.
		return "[DMSetting: " + key + ", defaultValue : " + defaultValue + ", parents : " + parentPath + "]";
	}
}
