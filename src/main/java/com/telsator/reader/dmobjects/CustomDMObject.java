/*
 * Hosts a view supplied by a class that is named in configuration and loaded at run time. Once
 * both the custom class key and the config string are set, loadExternal maps the key to a class
 * name, instantiates that class through the class loader and initializes it. Later page callbacks
 * are forwarded to that instance. onPageSelected wraps its view in a positioned container, and
 * destroyView hands the view back when the page is deselected or unloaded.
 */
package com.telsator.reader.dmobjects;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.telsator.apis.reader.dmobjects.ExternalDMObjectInterface;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;

public final class CustomDMObject extends DMObject {

	private String customClass = null;
	private String config = null;
	private String baseUrl;
	private ExternalDMObjectInterface external = null;
	private View view;
	private FrameLayout container;

	public CustomDMObject(final String objectId, final int left, final int top, final int width, final int height, final IssueManager reader, final String baseUrl) {
		super(objectId, left, top, width, height, reader);
		this.baseUrl = baseUrl;
	}

	/**
	 * Called from both setters, but it only acts when customClass and config are both non-null, so
	 * the setters may run in either order. Calling either setter again after both are set reloads
	 * and reinitializes the external object.
	 */
	private void loadExternal() {
		String extClass = "";
		if (this.customClass != null && this.config != null) {
			final CustomObjectsReader customObjsReader = new CustomObjectsReader(this.reader.getResourceManager());
			// readValue maps the configured key to a fully qualified class name, and null means
			// there is no mapping.
			extClass = customObjsReader.readValue(this.customClass);
			if (extClass == null) {
				CustomObjectsReader.logDebug("CustomDMObject", "Unable to map custom object class type '" + this.customClass + "' to a class name.");
			}
			if (extClass != null) {
				final ClassLoader loader = getClass().getClassLoader();
				try {
					final Class<?> c = loader.loadClass(extClass);
					// newInstance needs an accessible no-argument constructor, and the class must
					// implement ExternalDMObjectInterface or the cast fails.
					this.external = (ExternalDMObjectInterface) c.newInstance();
				} catch (final ClassNotFoundException e) {
					CustomObjectsReader.logDebug("CustomDMObject", "Unable to load external DMObject class.");
				} catch (final InstantiationException e) {
					CustomObjectsReader.logDebug("CustomDMObject", "Unable to instantiate external DMObject class.");
				} catch (final IllegalAccessException e) {
					CustomObjectsReader.logDebug("CustomDMObject", "Unable to instantiate external DMObject class, constructor not accessible.");
				}
				// Only an instance that was created successfully is initialized. It receives the
				// activity, the base URL, the raw config and a navigation wrapper for page jumps.
				if (this.external != null) {
					this.external.initialize(this.reader.getActivity(), this.baseUrl, this.config, new DMNavigation(this.reader.getReaderController()));
				}
			}
		}
	}

	/**
	 * Keyed on container rather than view, so the external object is told about destruction even
	 * when getView returned null; in that case it receives null.
	 */
	private void destroyView() {
		if (this.container != null) {
			if (this.external != null) {
				this.external.onViewDestroyed(this.view);
			}
			this.view = null;
			this.container = null;
		}
	}

	@Override
	public final void pageInView() {
	}

	@Override
	public final void onPageLoad(final FrameLayout pageLayout) {
		if (this.external != null) {
			this.external.onPageLoad();
		}
	}

	public final void setCustomClass(final String customClass) {
		this.customClass = customClass;
		loadExternal();
	}

	@Override
	public final void pageOutOfView() {
	}

	@Override
	public final void onPageSelected(final FrameLayout pageLayout) {
		final Context ctx = pageLayout.getContext();

		this.container = new FrameLayout(ctx);
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		params.setMargins(super.getLeft(), super.getTop(), 0, 0);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		this.container.setLayoutParams(params);

		// Without a loaded external class, the empty container is still added to the page.
		if (this.external != null) {
			this.view = this.external.getView(ctx);
			if (this.view != null) {
				this.container.addView(this.view);
			}
		} else {
			CustomObjectsReader.logDebug("CustomDMObject", "Unable to create view, external DMObject class is not loaded.");
		}
		pageLayout.addView(this.container);
	}

	public final void setConfig(final String config) {
		this.config = config;
		loadExternal();
	}

	@Override
	public final void onPageUnload(final FrameLayout pageLayout) {
		// The view is released before the external object is told that the page unloaded.
		destroyView();
		if (this.external != null) {
			this.external.onPageUnload();
		}
	}

	@Override
	public final void onPageNoLongerSelected(final FrameLayout pageLayout) {
		destroyView();
	}

	@Override
	public final void onPageDisappearing(final FrameLayout pageLayout) {
		if (this.external != null) {
			this.external.onPageDisappearing(this.view);
		}
	}

	@Override
	public final void onPageDisappearingStopped(final FrameLayout pageLayout) {
		if (this.external != null) {
			this.external.onPageDisappearingStopped(this.view);
		}
	}

}
