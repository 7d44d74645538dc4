package com.telsator.reader.dmobjects.listeners;

import com.telsator.reader.dmobjects.DMObject;

public interface PageVisibilityListener {

    void onPageShown(DMObject page);

    void onPageHidden(DMObject dmObject);

}
