package com.telsator.toolbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.log.Setting;
import com.telsator.repositories.AppComponents;

/**
 * Base class for the toolbars of the app. The value of alwaysShowToolbars is read from
 * the settings.
 * Be aware that toolbars are also used to display tabs which is also called navigation.
 * 
 */
public abstract class ToolbarBase {
    
    /**
     * Two instances to perform actions on navigational events. Either to subscribe to the one or the other
     * or both.
     */
    protected TabListener listener;
    /**
     * While no menu listener is set, menu clicks are reported as not consumed.
     */
    protected ButtonPredicate menuListener = null;
    
    /**
     * Property which indicates if the toolbars should always be shown, as read from the settings.
     */
    protected boolean alwaysShowToolbars;
    
    /**
	 * 
	 * Index of the selected tab on the toolbar.
     * 
     */
    protected int selectedIndex;
    
	protected Context context;
	protected AppComponents repository;
    
    
    /**
     * The always-show setting is read once here, so later changes to the setting are not seen by
     * an existing toolbar.
     */
    public ToolbarBase(AppComponents aRepository, Context aContext)
    {
        super();
        
        // -1 means no tab is selected.
        selectedIndex = -1;
		listener = null;
		repository = aRepository;
		context = aContext;
        //	If the toolbars must always be on the screen additional checks need to be added.
        alwaysShowToolbars = aRepository.getSettings().getBoolean(Setting.NAVIGATION_ALWAYS_SHOW_TOOLBARS);
    }
    

    /**
     * 
     * Adds a menu item to the menu bar.
     * 
	 * @param aAction The action of the item. Its ordinal is used as the item id.
	 * @param aStringId	The string that should be displayed on the button
	 * @param aDrawableId The image (by ID) that should be shown on the button.
	 * @param aFlag	 	The show-as-action flags of the menu item.
	 * @return The added item, or null if this toolbar has no menu.
     */
    public MenuItem addMenuItem(ToolbarAction aAction, int aStringId, int aDrawableId, int aFlag) {
    	// By default there is no menu, so nothing is added and null is returned.
    	return null;
    }

    /**
     * Returns the control that contains the toolbar.
     * 
     * @return The control that should be added to the superview of the reader.
     */
    public abstract View getView();
    
    public void removeMenuGroup(int aGroupId) {
    }

	/**
	 * Sets the menu that menu items are added to.
	 * 
	 * @param aMenu The menu to use.
	 */
    public void setMenu(Menu aMenu) {
    }

    public abstract void removeView(View aView);

	public abstract void addView(View aView, boolean addOffset);
	
	public final void setMenuListener(ButtonPredicate aListener) {
		this.menuListener = aListener;
	}
	
	
	/**
	 * Sets a listener to perform actions on navigation by tabs. When this is set and tabs are displayed
	 * this listener will get a message from the action that was performed. 
	 * @param aListener	The listener that is told which tab was selected or unselected. 
	 */
	public void setListener(TabListener aListener) {
		listener = aListener;
	}

	public void setMenuItemEnabled(ToolbarAction aAction, boolean aEnabled) {
		
	}
	
	public void removeTab(ToolbarTab aTab) {
		
	}
	
	/**
	 * 	Adds a tab to the toolbar.
	 * 
	 * @param aTab The ToolbarTab to add.
	 * @param aIndex Index = positioning sequence number. Lower indexes will come before higher indexes.
	 * @param aStringId The title that may be used for this tab.
	 * @param aDrawableId The image that may be used for this tab.
	 */
	public void addTab(ToolbarTab aTab, int aIndex, int aStringId, int aDrawableId) {
		
	}
	
	public abstract void show(boolean aAnimated); 
	
	public abstract ViewGroup getContainer();

	/**
	 * Selects a tab on the toolbar. As there are listeners that are notified on a selection, 
	 * this action could trigger them.
	 * 
	 * @param aTab	The Tab that should be triggered.
	 */
	public void selectTab(ToolbarTab aTab) 
	{
	}
	public abstract void hide(boolean aAnimated);
	
	public abstract void hideTopBar(boolean aAnimated);

	/**
	 * The default returns 0 for every tab, so a toolbar without tabs gives all of them the same
	 * position.
	 */
	public int indexOfTab(ToolbarTab aTab) {
		return 0;
	}

	/**
	 * The default toolbar has no tabs.
	 */
	public boolean hasTab(ToolbarTab aTab) {
		return false;
	}
	
	/**
	 * Returns the tab that is currently selected.
	 * @return The selected tab, or null if there is none.
	 */
	public ToolbarTab getSelectedTab() {
		return null;
	}
	
	public abstract void showTopBar(boolean aAnimated);

	public void clearMenu() {
		
	}

	public void showToolbar() {
	}

	public void toggleToolbar() {
	}

	public void showIfAlwaysOn() {
	}
	
	/**
	 * Returns the currently selected tab for a tab based implementation. If this toolbar does 
	 * not support tabs, then selectedIndex (-1 by default) is returned.
	 * 
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

}
