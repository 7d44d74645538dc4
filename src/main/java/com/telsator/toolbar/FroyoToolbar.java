/*
 * Inflates the toolbar_frame layout with a top bar for back and forward buttons, a content
 * container, and a tab bar inside a RelativeLayout whose buttons come from the
 * NAVIGATION_TOOLBARITEMS setting. Each bar's buttons live in their own ToolbarButtonGroup, and
 * action calls go to the top bar group when it holds the action and to the tab bar group
 * otherwise. Tab selection runs through switchToTab, which updates the button views, the
 * TabListener from ToolbarBase and selectedIndex. Showing and hiding switch the visibility of the
 * tab bar wrapper and the top bar, with optional animations, and report tab bar changes to the
 * repository's toolbar dispatcher.
 */
package com.telsator.toolbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telsator.digimagsolution.R;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.publisher.settings.DigiMagSettings;
import com.telsator.repositories.AppComponents;

import java.util.ArrayList;

/**
 * Toolbar with a top bar for the back and forward actions and a bottom tab bar,
 * placed around a content container.
 */
public final class FroyoToolbar extends ToolbarBase {
	
    private ViewGroup rootView;
    private RelativeLayout tabBarWrapper;
    private ViewGroup tabBar;
    private ViewGroup topBar;
    /**
     * Content views are added here by addView, with margins that leave room for the bars.
     */
    private FrameLayout container;
    private ToolbarButtonGroup topBarButtons;
    private ToolbarButtonGroup tabBarButtons;

    public FroyoToolbar(AppComponents repository, Context context) {
    	super(repository, context);
        this.rootView = (ViewGroup)View.inflate(context, R.layout.toolbar_frame, null);

        // the main-frame of views

        this.topBar = (ViewGroup)this.rootView.findViewById(R.id.topBarView);

        this.container = (FrameLayout)this.rootView.findViewById(R.id.contentView);
        this.tabBarWrapper = (RelativeLayout)this.rootView.findViewById(R.id.tabbarWrapper);
        this.tabBar = (ViewGroup)this.tabBarWrapper.findViewById(R.id.tabBarView);
        
        // Top bar buttons are hidden while disabled, tab bar buttons are only disabled
        this.topBarButtons = new ToolbarButtonGroup(context, this.topBar, true);
        this.tabBarButtons = new ToolbarButtonGroup(context, this.tabBar, false);

        ArrayList<ToolbarButton> bs;

        bs = new ArrayList<ToolbarButton>();
        // Back is added before forward; addButton places forward to the right of the last button
        // added, which is back, so the two arrows sit side by side.
        bs.add(ToolbarButtonGroup.createActionButton(ToolbarAction.BACK, R.layout.topbar_button_back, R.id.backImageView));
        bs.add(ToolbarButtonGroup.createActionButton(ToolbarAction.FORWARD, R.layout.topbar_button_forward, R.id.forwardImageView));

        for (ToolbarButton b : bs) {
        	CustomObjectsReader.logDebug("ToolBarFroyo", "loadButton top:" + b.toString());
            // addButton inflates each button disabled, and in this group also hidden, so it stays
            // out of sight until addMenuItem activates its action.
            topBarButtons.addButton(b, new TopBarClickListener(this));
        }

        // The tab bar buttons follow the order of the configured item list.
        bs = buildTabButtons();

        for (ToolbarButton b : bs) {
        	CustomObjectsReader.logDebug("ToolBarFroyo", "loadButton bottom:" + b.toString());
            this.tabBarButtons.addButton(b, new TabBarClickListener(this));
        }
    }
    
    /**
     * Does nothing when no TabListener is set. Otherwise the previous tab is unselected and
     * reported before the new one is selected and reported, so reselecting the current tab gives
     * both calls for the same tab. When the tab has no button in the tab bar, getTabIndex returns
     * -1 and the old selectedIndex is kept.
     */
    final void switchToTab(ToolbarTab tab) {
        if (listener != null) {
            ToolbarTab previous = getSelectedTab();

            if (previous != null) {
                tabBarButtons.setTabSelected(previous, false);
                listener.onTabUnselected(previous);
            }

            tabBarButtons.setTabSelected(tab, true);
            listener.onTabSelected(tab);

            int index = tabBarButtons.getTabIndex(tab);
            if (index != -1) {
                this.selectedIndex = index;
            }
        }
    }

    /**
     * Maps each configured item name to a button in list order, matching names exactly and
     * case-sensitively; unknown names are logged and skipped. Home, TOC, Help, FlipView and
     * Account become action buttons, while Feed, Custom Button, Magazine, Buy and Library become
     * tab buttons.
     */
    private ArrayList<ToolbarButton> buildTabButtons() {
        ArrayList<ToolbarButton> buttons = new ArrayList<ToolbarButton>();

        this.repository.getSettings();

        // Build the buttons for the configured toolbar items
        for (String item : SettingsPageView.getStringList(Setting.NAVIGATION_TOOLBARITEMS)) {
            if (item.equals("Home")) {
                buttons.add(tabBarButtons.createActionButton(ToolbarAction.COVER, R.layout.tabbar_button_home, R.id.coverImageView));
            } else if (item.equals("TOC")) {
                buttons.add(tabBarButtons.createActionButton(ToolbarAction.TOC, R.layout.tabbar_button_toc, R.id.contentsImageView));
            } else if (item.equals("Help")) {
                buttons.add(tabBarButtons.createActionButton(ToolbarAction.HELP, R.layout.tabbar_button_help, R.id.helpImageView));
            } else if (item.equals("FlipView")) {
                buttons.add(tabBarButtons.createActionButton(ToolbarAction.FLIPVIEW, R.layout.tabbar_button_flipview, R.id.pageviewerImageView));
            } else if (item.equals("Feed")) {
                buttons.add(tabBarButtons.createTabButton(ToolbarTab.NEWSFEED, R.layout.tabbar_button_feed, R.id.newsfeedImageView));
            } else if (item.equals("Custom Button")) {
                buttons.add(tabBarButtons.createTabButton(ToolbarTab.CUSTOM, R.layout.tabbar_button_custom, R.id.customImageView));
            } else if (item.equals("Magazine")) {
                buttons.add(tabBarButtons.createTabButton(ToolbarTab.READER, R.layout.tabbar_button_magazine, R.id.magazineImageView));
            } else if (item.equals("Buy")) {
                buttons.add(tabBarButtons.createTabButton(ToolbarTab.STORE, R.layout.tabbar_button_buy, R.id.storeImageView));
            } else if (item.equals("Library")) {
                buttons.add(tabBarButtons.createTabButton(ToolbarTab.LIBRARY, R.layout.tabbar_button_library, R.id.LibraryImageView));
            } else if (item.equals("Account")) {
                buttons.add(tabBarButtons.createActionButton(ToolbarAction.MYACCOUNT, R.layout.tabbar_button_account, R.id.myaccountImageView));
            } else {
            	CustomObjectsReader.logDebug("ToolBarFroyo", "Unsupported toolbar item: " + item);
            }
        }

        return buttons;
    }

    /**
     * Only the action is used: the string, drawable and flag are ignored and null is returned
     * because no MenuItem exists. The matching button is activated in whichever group holds it; an
     * action held by neither group reaches activateAction on the tab bar, which finds no view and
     * does nothing.
     */
    @Override
	public final MenuItem addMenuItem(ToolbarAction action, int stringId, int drawableId, int flag) {
    	if(topBarButtons.hasAction(action)) {
    		topBarButtons.activateAction(action);
    	} else {
    		tabBarButtons.activateAction(action);
    	}
        return null;
    }

	@Override
	public final View getView() {
        return this.rootView;
	}

	/**
	 * The group id is compared with each action button's state, which is -1 until activateAction
	 * marks it 256. So removeMenuGroup(256) turns off every activated action, and -1 turns off all
	 * actions, hiding them in the top bar and disabling them in the tab bar.
	 */
	@Override
	public final void removeMenuGroup(int groupId) {
        this.topBarButtons.updateActionStates(groupId);
        this.tabBarButtons.updateActionStates(groupId);
	}

	@Override
	public final void setMenu(Menu menu) {
		// Don't do anything
		
	}

	@Override
	public final void removeView(View view) {
        this.container.removeView(view);
	}

	/**
	 * Existing layout params are reused and must be FrameLayout.LayoutParams or the cast fails;
	 * without params the view fills the container. With addOffset a 48 pixel top bar and a 56
	 * pixel tab bar give margins of 48 and 56. A top bar that is not visible gives a top margin of
	 * 0, while the tab bar height is used whatever its visibility. Heights are read at call time,
	 * so before the first layout pass they are 0.
	 */
	@Override
	public final void addView(View view, boolean addOffset) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        FrameLayout.LayoutParams params;
        if (layoutParams != null) {
            params = (FrameLayout.LayoutParams)layoutParams;
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        }
        
        if(addOffset) {
            if (this.topBar.getVisibility() == View.VISIBLE) {
                params.topMargin = this.topBar.getHeight();
            } else {
                params.topMargin = 0;
            }
            params.bottomMargin = this.tabBar.getHeight();
        } else {
            params.topMargin = 0;
            params.bottomMargin = 0;
        }
        
        view.setLayoutParams(params);
        this.container.addView(view);
	}

	@Override
	public final void setListener(TabListener l) {
		super.setListener(l);
	}

	/**
	 * Only the enabled flag changes here, so a top bar button that its group keeps hidden stays
	 * hidden.
	 */
	@Override
	public final void setMenuItemEnabled(ToolbarAction action, boolean enabled) {
        if(topBarButtons.hasAction(action)) {
            this.topBarButtons.setActionEnabled(action, enabled);
        } else {
            this.tabBarButtons.setActionEnabled(action, enabled);
        }
	}

	/**
	 * Tab buttons are never removed from the bar: removing only disables the button, and addTab
	 * re-enables it, ignoring index, title and icon.
	 */
	@Override
	public final void removeTab(ToolbarTab tab) {
        this.tabBarButtons.setTabEnabled(tab, false);
	}

	@Override
	public final void addTab(ToolbarTab tab, int index, int titleResource, int iconResource) {
        this.tabBarButtons.setTabEnabled(tab, true);
	}

	/**
	 * The tab bar part runs only when the wrapper is not visible, so repeated calls do not notify
	 * the dispatcher again, and the animation is skipped when toolbars are always shown. The top
	 * bar is shown in either case.
	 */
	@Override
	public final void show(boolean animated) {
        if (this.tabBarWrapper.getVisibility() != View.VISIBLE) {
            if (animated && !this.alwaysShowToolbars) {
                Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.popup_show);
                animation.setDuration(DigiMagSettings.bottomBarAnimationDuration);
                this.tabBarWrapper.startAnimation(animation);
            }

            this.tabBarWrapper.setVisibility(View.VISIBLE);
            this.repository.getToolbarDispatcher().notifyListeners(true, false);
        }

        showTopBar(animated);
	}

	@Override
	public final ViewGroup getContainer() {
		return this.container;
	}

	@Override
	public final void selectTab(ToolbarTab tab) {
		switchToTab(tab);
	}

	/**
	 * With toolbars always shown, only an animated call hides anything. Both bars become INVISIBLE
	 * rather than GONE, so they keep their space in the layout.
	 */
	@Override
	public final void hide(boolean animated) {
        if (animated || !this.alwaysShowToolbars) {
            if (this.tabBarWrapper.getVisibility() == View.VISIBLE) {
                // Hide the tabbar
                if (animated) {
                    Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.popup_hide);
                    animation.setDuration(DigiMagSettings.bottomBarAnimationDuration);
                    this.tabBarWrapper.startAnimation(animation);
                }
                this.tabBarWrapper.setVisibility(View.INVISIBLE);
                this.repository.getToolbarDispatcher().notifyListeners(false, animated);
            }
            hideTopBar(animated);
        }
	}

	@Override
	public final int indexOfTab(ToolbarTab tab) {
        return this.tabBarButtons.getTabIndex(tab);
	}

	/**
	 * selectedIndex counts only tab buttons, as getTabIndex does, so action buttons placed between
	 * tabs do not shift it.
	 */
	@Override
	public final ToolbarTab getSelectedTab() {
        return this.selectedIndex != -1 ? this.tabBarButtons.getTabAt(this.selectedIndex) : null;
	}

	@Override
	public final void showTopBar(boolean animated) {
        if (this.topBar.getVisibility() != View.VISIBLE) {
            if (animated && !this.alwaysShowToolbars) {
                Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.topbar_show);
                animation.setDuration(DigiMagSettings.topBarAnimationDuration);
                this.topBar.startAnimation(animation);
            }
            this.topBar.setVisibility(View.VISIBLE);
        }

	}

	/**
	 * Turns off every action button in both bars; tab buttons keep their state.
	 */
	@Override
	public final void clearMenu() {
        this.topBarButtons.disableActions();
        this.tabBarButtons.disableActions();
	}

	/**
	 * Unlike hide, this does not check alwaysShowToolbars, so the top bar can be hidden even when
	 * toolbars are always shown.
	 */
	@Override
	public final void hideTopBar(boolean animated) {
        if (this.topBar.getVisibility() == View.VISIBLE) {
            if (animated) {
                Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.topbar_hide);
                animation.setDuration(DigiMagSettings.topBarAnimationDuration);
                this.topBar.startAnimation(animation);
            }
            this.topBar.setVisibility(View.INVISIBLE);
        }
	}

	/**
	 * A tab counts as present only while its button is enabled. Buttons start disabled, so a tab
	 * reads as absent until addTab, and a tab with no button gives false.
	 */
	@Override
	public final boolean hasTab(ToolbarTab tab) {
        return this.tabBarButtons.isTabEnabled(tab);
	}

	@Override
	public final void showToolbar() {
        show(true);		
	}

	/**
	 * Only an INVISIBLE wrapper counts as hidden, which is the state hide leaves; with
	 * always-shown toolbars, toggling can only show.
	 */
	@Override
	public final void toggleToolbar() {
        if (this.alwaysShowToolbars) {
            show(true);
        } else if (this.tabBarWrapper.getVisibility() == View.INVISIBLE) {
            this.show(true);
        } else {
            this.hide(true);
        }
	}

	@Override
	public final void showIfAlwaysOn() {
        if (this.alwaysShowToolbars) {
            this.show(true);
        }
	}
}
