/*
 * Small stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this
 * project from the calls its screens make. Not the library's code.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Told which option the user chose.
 */
public interface OnOptionsSelectListener {

    /**
     * options1 is the index of the chosen option. Only one level of options is shown, so options2
     * and options3 are always 0. v is the view the choice was made in.
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
