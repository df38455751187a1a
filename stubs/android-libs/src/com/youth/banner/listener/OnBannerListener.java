/*
 * Small stand-in for the Banner library (com.youth.banner), written for this project from the
 * calls its screens make. Not the library's code.
 */
package com.youth.banner.listener;

/**
 * Told which banner page was tapped.
 */
public interface OnBannerListener {

    /**
     * position indexes the list handed to Banner.setImages.
     */
    void OnBannerClick(int position);
}
