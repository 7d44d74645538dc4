/*
 * Supplies one text row per entry of the viewer's sectionNames list to the flip viewer's label
 * gallery. The count and every label are read from the viewer at call time, so the gallery shows
 * the list as it is when it asks. getView inflates the row layout only for a new view and keeps
 * its text view in a LabelHolder tag, so a recycled view skips the lookup.
 */
package com.telsator.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsator.digimagsolution.R;
import com.telsator.log.CustomObjectsReader;

/**
 * Label adapter class for the gallery view of the flipviewer.
 */
public final class LabelAdapter extends BaseAdapter {    
    /** Cached copy of FlipViewer. */
    private FlipViewer viewer;
    
    /**
     * Constructor.
     * 
     * @param viewer cached copy of FlipViewer
     */
    public LabelAdapter(final FlipViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * {@inheritDoc}.
     */
    public int getCount() {
        CustomObjectsReader.logDebug("FlipViewer", "LabelAdapter.getCount = " + viewer.sectionNames.size());
        return viewer.sectionNames.size();
    }

    /**
     * {@inheritDoc}.
     */
    public Object getItem(int position) {
        // No item object is exposed; the label text is reached only through sectionNames.
        return null;
    }

    /**
     * {@inheritDoc}.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View page = convertView;
        CustomObjectsReader.logDebug("FlipViewer", "LabelAdapter.getView position = " + position);
        LabelHolder holder;
        if (convertView == null) {
            // Inflates with the host's context and a null root, so no parent layout parameters are
            // applied at inflation.
            LayoutInflater vi = (LayoutInflater) viewer.host.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            page = vi.inflate(R.layout.labelgallery_supporting, null);
            holder = new LabelHolder();
            holder.label = (TextView) page.findViewById(R.id.LabelTextView);
            page.setTag(holder);
        } else {
            holder = (LabelHolder) convertView.getTag();
        }
        // The label is re-read at each call, so a position past the list's current size throws.
        holder.label.setText(viewer.sectionNames.get(position));
        return page;
    }
}
