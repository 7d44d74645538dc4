package com.telsator.toolbar;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.repositories.AppComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Toolbar implementation that uses the platform ActionBar. The navigation tabs and the menu
 * are shown on this ActionBar.
 * 
 */
public final class ActionBarToolbar extends ToolbarBase implements ActionBar.TabListener, MenuItem.OnMenuItemClickListener {
	
	/**
	 *	All tabs as they are allowed in this application. A HashMap is used for finding the proper
	 *	tab object more easily when a tab needs to be removed from the ActionBar.
	 */
	private HashMap<ToolbarTab, ActionBar.Tab> tabs;
	
	/**
	 *	The list with allowed tabs in the intended order, as read from the settings.
	 */
	private ArrayList<ToolbarTab> tabTypes;
	private Menu menu = null;
	private ActionBar actionBar;
	private FrameLayout contentFrame;
	
	
    /**
     * The tab order is read before anything else can call addTab, because addTab positions tabs
     * through indexOfTab.
     */
    public ActionBarToolbar(ActionBar aActionBar, AppComponents aRepository, Context aContext) 
    {
        super(aRepository, aContext);
        tabs = new HashMap<ToolbarTab, ActionBar.Tab>();
        tabTypes = new ArrayList<ToolbarTab>();
        actionBar = aActionBar;
        contentFrame = (FrameLayout)View.inflate(aContext, R.layout.toolbar_frame, null);
        loadTabItems();
    }
    
    private void loadTabItems() {
		// Setting names map to tab types in the listed order. Unknown names are skipped. A
		// repeated name keeps only its first position for indexOfTab.
		List<String> toolbarItems = repository.getSettings().getStringList(Setting.NAVIGATION_TOOLBARITEMS);
		for (String lToolbarItem : toolbarItems) {
			if (lToolbarItem.equals("Buy")) {
				tabTypes.add(ToolbarTab.STORE);
			} else if (lToolbarItem.equals("Library")) {
				tabTypes.add(ToolbarTab.LIBRARY);
			} else if (lToolbarItem.equals("Magazine")) {
				tabTypes.add(ToolbarTab.READER);
			} else if (lToolbarItem.equals("Feed")) {
				tabTypes.add(ToolbarTab.NEWSFEED);
			} else if (lToolbarItem.equals("Custom Button")) {
				tabTypes.add(ToolbarTab.CUSTOM);
			} else {
				CustomObjectsReader.logDebug("ToolBarHoneycomb", "Unsupported tab: " + lToolbarItem);
				// Don't add unsupported tabs.
				
			}
		}
    }
	
	/**
	 *
	 *	Adds an item with the given title and icon to the menu. The ordinal of the action is
	 *	used as the item id, clicks are handled by this toolbar.
	 * 
	 */
    @Override
	public final MenuItem addMenuItem(ToolbarAction aAction, int aStringId, int aDrawableId, int aFlag) {
    	// setMenu must be called first: after clearMenu the menu is null and this call throws
    	// NullPointerException. The action ordinal becomes the item id so onMenuItemClick can map
    	// it back.
    	MenuItem item = menu.add(256, aAction.ordinal(), 0, aStringId);
    	// Text is always requested alongside whatever show-as-action flags the caller passes.
    	item.setIcon(aDrawableId).setShowAsAction(aFlag | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	item.setOnMenuItemClickListener(this);
    	return item;
    }
	
    @Override
	public final View getView() {
		return this.contentFrame;
	}
	
    @Override
	public final void removeMenuGroup(int aGroupId) {
    	if (menu != null) {
    		menu.removeGroup(aGroupId);
    	}
    }
	
    @Override
	public final void setMenu(Menu aMenu) {
    	this.menu = aMenu;
	}
	
	@Override
	public final void removeView(View aView) {
		contentFrame.removeView(aView);
	}
	
	@Override
	public final void addView(View aView, boolean addOffset) {
		ViewGroup.LayoutParams original = aView.getLayoutParams();
		// Existing layout params must already be FrameLayout params or the cast fails. Views
		// without params fill the frame.
		FrameLayout.LayoutParams params = original == null ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) : (FrameLayout.LayoutParams)original;
		// The offset uses the ActionBar height at the moment of the call.
		if (addOffset)
			params.topMargin = actionBar.getHeight();
		else 
			params.topMargin = 0;
		
		aView.setLayoutParams(params);
		contentFrame.addView(aView);
	}
	
	/**
	 *	When a navigation listener is set, the ActionBar switches to tab navigation
	 *	and shows its custom view.
	 * 
	 */
	@Override
	public final void setListener(TabListener aListener) {
		super.setListener(aListener);
		if (aListener != null) {
			// This call sets the whole set of display options, so any other option that was on is
			// turned off. A null listener leaves the navigation mode unchanged.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
	}
	
	@Override
	public final void setMenuItemEnabled(ToolbarAction aAction, boolean aEnabled) {
		if (menu != null) {
			MenuItem item = menu.findItem(aAction.ordinal());
			if (item != null) item.setEnabled(aEnabled);
		}
	}

	@Override
	public final void hideTopBar(boolean aAnimated) {
		// Not used by the ActionBar.
	}	

	@Override
	public final void removeTab(ToolbarTab aTab)
	{
		actionBar.removeTab(tabs.get(aTab));
		// The key is kept with a null value so hasTab reports false for a removed tab.
		tabs.put(aTab, null);
	}
	
	@Override
	public final void addTab(ToolbarTab aTab, int aIndex, int title, int icon) {
		ActionBar.Tab tab = actionBar.newTab().setTag(aTab).setTabListener(this);
		tab.setIcon(icon).setText(title);
		// Search for the first tab with a higher order as then this tab should be placed before that position and the other tabs after.
		int tabCount = actionBar.getTabCount();
		for (int i = 0; i < tabCount; i++) {
			// aIndex is a position in the settings order and is turned into an ActionBar position.
			// Example: settings order STORE, LIBRARY, READER with STORE and READER shown; adding
			// LIBRARY (1) finds READER (2) at position 1 and inserts there. Tabs missing from the
			// settings have index -1 and never count as higher.
			if (indexOfTab((ToolbarTab)actionBar.getTabAt(i).getTag()) > aIndex) {
				aIndex = i;
				break;
			}
		}
		// Never insert past the end of the current tabs.
		if (aIndex >= tabCount) {
			aIndex = tabCount;
		}
		// Added without being selected, so no selection callback fires here.
		actionBar.addTab(tab, aIndex, false);
		tabs.put(aTab, tab);
	}

	@Override
	public final int indexOfTab(ToolbarTab aTab) {
		return tabTypes.indexOf(aTab);
	}
	
	@Override
	public final boolean hasTab(ToolbarTab aTab) {
		return tabs.get(aTab) != null;
	}
	
	@Override
	public final void selectTab(ToolbarTab aTab) {
		int index = -1;
		int tabCount = actionBar.getTabCount();
		for (int i = 0; i < tabCount; i++) {
			if (aTab == actionBar.getTabAt(i).getTag()) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			// Selecting a tab triggers onTabSelected, which notifies the listener.
			actionBar.setSelectedNavigationItem(index);
		}
	}
	
	@Override
	public final ToolbarTab getSelectedTab() {
		ActionBar.Tab selectedTab = actionBar.getSelectedTab();
		return selectedTab != null ? (ToolbarTab)selectedTab.getTag() : null;
	}


	@Override
	public final void  showTopBar(boolean aAnimated) {
		// Not used by the ActionBar.
	}
	
	
	@Override
	public final void onTabReselected(ActionBar.Tab aTab, FragmentTransaction aTransaction) {
		// not needed
	}
	
	@Override
	public final void onTabSelected(ActionBar.Tab aTab, FragmentTransaction aFragmentTransaction) {
		if (listener != null) listener.onTabSelected((ToolbarTab)aTab.getTag());
	}
	
	@Override
	public final void onTabUnselected(ActionBar.Tab aTab, FragmentTransaction aTransaction) {
		if (listener != null) listener.onTabUnselected((ToolbarTab)aTab.getTag());
	}

	@Override
	public final void clearMenu() {
		this.menu = null;
	}

	@Override
	public final void showToolbar() {
		this.show(true);
	}
	
	@Override
	public final void toggleToolbar() {
		// With alwaysShowToolbars set, toggling only ever shows the bar.
		if ((alwaysShowToolbars) || (actionBar.isShowing() == false)) {
			show(true);
		}
		else {
			hide(false);
		}
	}

	@Override
	public final void showIfAlwaysOn() {
		if (alwaysShowToolbars) {
			show(true);
		}
	}
	
	@Override
	public final void hide(boolean aAnimated) {
		// If the toolbars should always be shown, only an animated hide is done. 
		if ((actionBar.isShowing() == true) && ((aAnimated) || (alwaysShowToolbars == false))) {
			actionBar.hide();
			// Dims the system bars while the ActionBar is hidden. Listeners are told the toolbar
			// is hidden.
			contentFrame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			repository.getToolbarDispatcher().notifyListeners(false, aAnimated);
		}
	}
	
	@Override
	public final void show(boolean aAnimated) {
		if (actionBar.isShowing() == false) {
			actionBar.show();
			// Listeners always receive false for animated, whatever aAnimated was.
			repository.getToolbarDispatcher().notifyListeners(true, false);
		} 
	}

	@Override
	public final ViewGroup getContainer() {
		return contentFrame;
	}

	@Override
	public final int getSelectedIndex() {
		return actionBar.getSelectedNavigationIndex();
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		boolean consume = false;
		if (menuListener != null)
		{
			CustomObjectsReader.logDebug("ToolBarHoneycomb", "onMenuItemClick");
			// Ids are ordinals set by addMenuItem. An item with any other id outside the enum
			// range throws ArrayIndexOutOfBoundsException.
			ToolbarAction action = ToolbarAction.values()[item.getItemId()];
			consume = this.menuListener.onActionSelected(action);
		}
		return consume;
	}
}
