package com.telsator.reader.dmobjects.listeners;

import com.telsator.reader.dmobjects.Hotspot;

public interface SlideSelectionListener {

    void onSlideSelected(Hotspot slidePosition);

    void onSlideFullscreenChanged(Hotspot slidePosition, boolean fullscreen);

}
