package com.telsator.toolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a group of buttons that is related to each other and belong to
 * a certain container
 *
 */
public final class ToolbarButtonGroup {
    /**
     * Holds the inflated Views in insertion order, each tagged with its ToolbarButton. The casts
     * in every lookup depend on this.
     */
    private ArrayList<Object> buttons = new ArrayList<Object>();
    private Context context;
    private boolean hideDisabled;
    private ViewGroup container;

    /**
     * Creates a new ToolbarButtonGroup whose buttons are inflated into the container.
     * @param context the context used to inflate the buttons
     * @param container the view the buttons are added to
     * @param hideDisabled whether disabled actions are hidden instead of disabled
     */
    public ToolbarButtonGroup(Context context, ViewGroup container, boolean hideDisabled) {
        this.context = context;
        this.container = container;
        this.hideDisabled = hideDisabled;

        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates a new ToolbarButton for an action.
     * @param action the action of the button
     * @param layoutRes layout that represents this button
     * @param viewId the id of the button
     * @return toolbarButton
     */
    public static ToolbarButton createActionButton(ToolbarAction action, int layoutRes, int viewId) {
        return new ToolbarButton(action, layoutRes, viewId);
    }

    /**
     * Creates a new ToolbarButton for a tab.
     * @param tab the tab of the button
     * @param layoutRes layout that represents this button
     * @param viewId the id of the button
     * @return tab
     */
    public static ToolbarButton createTabButton(ToolbarTab tab, int layoutRes, int viewId) {
        return new ToolbarButton(tab, layoutRes, viewId);
    }

    private void setActionVisible(ToolbarAction action, boolean visible) {
        // GONE, so hidden action buttons take no space in the container.
        int visibility = visible ? View.VISIBLE : View.GONE;

        View item = findActionView(action);
        if (item != null) {
            item.setVisibility(visibility);
        }
    }

    private View findActionView(ToolbarAction action) {
        // Linear scan where the first match wins. Only ACTION buttons are compared, since tab
        // buttons have no action.
        for (Object bo : buttons) {
            View b = (View) bo;
            ToolbarButton tb = (ToolbarButton) b.getTag();
            if (tb.getType() == ToolbarItemType.ACTION && tb.getAction() == action) {
                return b;
            }
        }
        return null;
    }

    private View findTabView(ToolbarTab tab) {
        for (Object bo : buttons) {
            View b = (View) bo;
            ToolbarButton tb = (ToolbarButton) b.getTag();
            if (tb.getType() == ToolbarItemType.TAB && tb.getTab() == tab) {
                return b;
            }
        }
        return null;
    }

    /**
     * Adds a new button to the toolbarButtongroup
     * @param b the button to inflate
     * @param listener the click listener of the button
     * @return view
     */
    public final View addButton(ToolbarButton b, View.OnClickListener listener) {
        // Inflating with a root attaches the layout to the container. findViewById then searches
        // the whole container, so viewId must be unique there, or an earlier button with the same
        // id is found.
        View.inflate(context, b.layoutRes, container);
        View view = container.findViewById(b.viewId);
        view.setTag(b);
        view.setOnClickListener(listener);
        // Every button starts disabled. Tab buttons therefore report hasTab false until addTab
        // enables them.
        view.setEnabled(false);

        if (hideDisabled) {
            view.setVisibility(View.GONE);
        }

        // This makes sure the back and forward arrows can be rendered next to each other
        // in the topbar.
        if (b.getType() == ToolbarItemType.ACTION &&
                (b.getAction() == ToolbarAction.BACK || b.getAction() == ToolbarAction.FORWARD) &&
                buttons.size() > 0) {
            // Anchors to the previously added button, whatever its type. The cast works because
            // the params come from inflating into the container, which must be a RelativeLayout.
            View last = (View) buttons.get(buttons.size()-1);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, last.getId());
            view.setLayoutParams(params);
        }
        buttons.add(view);
        return view;
    }

    /**
     * Disables (or hides) all actions.
     */
    public final void disableActions() {
        updateActionStates(-1);
    }

    /**
     * Disables (or hides) the actions whose state matches,
     * or all actions when the state is -1.
     * @param state the state that is updated
     */
    public final void updateActionStates(int state) {
        @SuppressWarnings("unchecked")
        ArrayList<Object> copyActions = new ArrayList<Object>(buttons);
        Iterator<Object> iterator = copyActions.iterator();
        while (iterator.hasNext()) {
            View b = (View)iterator.next();
            ToolbarButton button = (ToolbarButton)b.getTag();
            if (button.getType() == ToolbarItemType.ACTION &&
                    (button.getState() == state || state == -1)) {

                // if the view exists then update its state
                ToolbarAction action = button.getAction();
                // Looked up by action, so with a duplicated action only the first view changes.
                View item = findActionView(action);
                if (item != null) {
                    item.getTag();
                    if (hideDisabled) {
                        setActionVisible(action, false);
                    } else {
                        setActionEnabled(action, false);
                    }
                }
            }
        }
    }

    /**
     * Activates the action for the button
     * @param action the action to activate
     */
    public final void activateAction(ToolbarAction action) {
        View item = findActionView(action);
        if (item != null) {
            ToolbarButton b = (ToolbarButton)item.getTag();
            // The state stays 256 after a later disable; it is never set back to -1.
            b.markDone();
            if (hideDisabled) {
                setActionVisible(action, true);
            } else {
                setActionEnabled(action, true);
            }
        }
    }

    public final void setActionEnabled(ToolbarAction action, boolean enabled) {
        View item = findActionView(action);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /**
     * A tab without a button is ignored.
     */
    public final void setTabSelected(ToolbarTab tab, boolean selected) {
        View item = findTabView(tab);
        if (item != null) {
            item.setSelected(selected);
        }
    }

    public final boolean isTabEnabled(ToolbarTab tab) {
        View item = findTabView(tab);
        // A tab without a button counts as not enabled.
        return item != null ? item.isEnabled() : false;
    }

    public final boolean hasAction(ToolbarAction action) {
        return findActionView(action) != null;
    }

    /**
     * Counts tab buttons only. With buttons COVER action, NEWSFEED tab, LIBRARY tab, LIBRARY has
     * index 1.
     */
    public final int getTabIndex(ToolbarTab tab) {
        int index = -1;
        for (Object bo : buttons) {
            View b = (View) bo;
            ToolbarButton tb = (ToolbarButton)b.getTag();
            if (tb.getType() == ToolbarItemType.TAB) {
                index++;
                if (tb.getTab() == tab) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Inverse of getTabIndex. A negative or too large index gives null.
     */
    public final ToolbarTab getTabAt(int index) {
        int ix = -1;
        for (Object bo : buttons) {
            View b = (View) bo;
            ToolbarButton tb = (ToolbarButton)b.getTag();
            if (tb.getType() == ToolbarItemType.TAB) {
                ix++;
                if (index == ix) {
                    return tb.getTab();
                }
            }
        }
        return null;
    }

    public final void setTabEnabled(ToolbarTab tab, boolean enabled) {
        View item = findTabView(tab);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }
}
