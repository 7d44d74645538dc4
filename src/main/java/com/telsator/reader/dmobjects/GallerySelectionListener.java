/*
 * Reports each gallery selection change to the reader's analytics, passing the selected position
 * and the owning slide show's fullscreen flag at that moment; a cleared selection is ignored.
 */
package com.telsator.reader.dmobjects;

import android.view.View;
import android.widget.AdapterView;

final class GallerySelectionListener implements AdapterView.OnItemSelectedListener {
    private SlideShowPage slideShow;

    GallerySelectionListener(SlideShowPage slideShow) {
        this.slideShow = slideShow;
    }

    @Override
    public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
        this.slideShow.reader.getAnalytics().trackSlideShow(position, this.slideShow.fullscreen);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
