package com.telsator.log;

import android.content.Context;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.True;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.communication.CdsConnector;
import com.telsator.digimagsolution.R;
import com.telsator.reader.pages.PageItem;
import com.telsator.resources.ExternalResourceManager;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * Constructing this with a resource manager loads DMSettings.plist into the Setting overrides as a
 * side effect. The PageItem methods do nothing or return empty values.
 */
public final class SettingsPageView implements PageItem {

	public SettingsPageView() {
	}

	public SettingsPageView(final ExternalResourceManager resourceManager) {
		// The root must be a Dict. Its entries are walked under the path "Root", which matches
		// group paths such as "Root.Navigation".
		final PList plist = CdsConnector.loadPlist(resourceManager, "file:///android_asset/DMSettings.plist");
		final Dict dict = (Dict) plist.getRootElement();
		final Map<String, PListObject> map = dict.getConfigMap();
		loadSettings(map, "Root");
	}

	/**
	 * Convenience accessors
	 */
	public static String getString(final Setting entity) {
		// An override wins over the default. The stored object must be a String, or this throws
		// ClassCastException.
		String result;
		if (entity.overrideValue != null) {
			result = (String) entity.overrideValue;
		} else {
			result = (String) entity.defaultValue;
		}
		return result;
	}

	public static int getInt(final Setting entity) {
		// Unboxing throws NullPointerException when neither value is set, as on group constants.
		// It throws ClassCastException when the value is not an Integer.
		int result;
		if (entity.overrideValue != null) {
			result = (Integer) entity.overrideValue;
		} else {
			result = (Integer) entity.defaultValue;
		}
		return result;
	}

	public static boolean getBoolean(final Setting entity) {
		boolean result;
		// Same rules as getInt, for Boolean.
		if (entity.overrideValue != null) {
			result = (Boolean) entity.overrideValue;
		} else {
			result = (Boolean) entity.defaultValue;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static Vector<String> getStringList(final Setting entity) {
		Vector<String> result;
		if (entity.overrideValue != null) {
			result = (Vector<String>) entity.overrideValue;
		} else {
			result = (Vector<String>) entity.defaultValue;
		}
		return result;
	}

	/**
	 * Every constant with this key and path takes the value. With no match, the value is dropped
	 * silently.
	 */
	private static void assignValue(final String key, final Object newValue, final String path) {
		for (final Setting setting : Setting.values()) {
			if (setting.key.equals(key) && setting.parentPath.equals(path)) {
				setting.setOverrideValue(newValue);
			}
		}
	}

	private void loadSettings(final Map<String, PListObject> map, final String parentPath) {
		for (final Entry<String, PListObject> entry : map.entrySet()) {
			// Recurse with the dotted path, e.g. "Root" and "Flipview" give "Root.Flipview", then
			// "Root.Flipview.Margins".
			if (entry.getValue().getType() == PListObjectType.DICT) {
				final String newPath = parentPath + "." + entry.getKey();
				loadSettings(((Dict) map.get(entry.getKey())).getConfigMap(), newPath);
			} else {

				final PListObject object = map.get(entry.getKey());
				final PListObjectType type = object.getType();
				// Types not handled below leave a plain Object, which is still assigned. Any
				// getter on that setting would then throw ClassCastException.
				Object value = new Object();
				if (type == PListObjectType.STRING) {
					value = ((com.longevitysoft.android.xml.plist.domain.String) object).getValue();
				} else if (type == PListObjectType.INTEGER) {
					value = ((com.longevitysoft.android.xml.plist.domain.Integer) object).getValue();
				} else if (type == PListObjectType.TRUE) {
					value = ((True) object).getValue();
				} else if (type == PListObjectType.FALSE) {
					value = ((False) object).getValue();
				} else if (type == PListObjectType.ARRAY) {
					Vector<String> vect = new Vector<String>();
					// Every array element must be a plist string, or the cast throws.
					for (final PListObject obj : (Array) object) {
						vect.add(((com.longevitysoft.android.xml.plist.domain.String) obj).getValue());
					}
					value = vect;
				}
				assignValue(entry.getKey(), value, parentPath);
			}
		}
	}

	@Override
	public View createView(Context context) {
		// Inflated with no parent, so the layout root's layout_ attributes are ignored until the
		// view is added to a container.
		return View.inflate(context, R.layout.dm_textview, null);
	}

	@Override
	public void onVisible(final ViewGroup parent) {
	}

	@Override
	public void onNonVisible(final ViewGroup parent) {
	}

	@Override
	public void onSelected(final ViewGroup parent) {
	}

	@Override
	public void onDeselected(final ViewGroup parent) {
	}

	@Override
	public void setOnClickListener(final ViewGroup parent, final View.OnClickListener listener) {
	}

	@Override
	public void setDownloadInterface(ProgressiveIssueDownloadInterface downloader) {
	}

	@Override
	public void setOnLongClickListener(ViewGroup parent, OnLongClickListener listener) {
	}

	@Override
	public void setBitmapsEnabled(boolean enabled) {
	}

	@Override
	public void setProgress(final float progress) {
	}

	@Override
	public void setError(final boolean error) {
	}

	@Override
	public void setDownloading(final boolean downloading) {
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public String getImageId() {
		return null;
	}

	@Override
	public void reloadSize() {
	}

	@Override
	public void setScale(float x, float y) {
	}

	@Override
	public void onDisappearing(ViewGroup parent) {
	}

	@Override
	public void onDisappearingStopped(ViewGroup parent) {
	}

	@Override
	public boolean isBitmapsEnabled() {
		return false;
	}

	@Override
	public void onRecycled(ViewGroup parent) {
	}
}
