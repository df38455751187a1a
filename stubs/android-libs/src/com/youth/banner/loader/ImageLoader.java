/*
 * Small stand-in for the Banner library (com.youth.banner), written for this project from the
 * calls its screens make. Not the library's code.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner image into the ImageView of its page.
 */
public abstract class ImageLoader {

    /**
     * path is one of the objects handed to Banner.setImages.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
