/*
 * Small stand-in for the Android-PickerView library (com.bigkoo.pickerview), written for this
 * project from the calls its screens make. Not the library's code.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the options as a list dialog; a tap on one closes it and reports that option's index to
 * the OnOptionsSelectListener. Only the first level of options is shown.
 */
public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final List<T> options = new ArrayList<>();
    private CharSequence title;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTitleText(CharSequence title) {
        this.title = title;
    }

    /**
     * options1Items are the options shown. The second and third levels are not shown.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        options.clear();
        if (options1Items != null) {
            options.addAll(options1Items);
        }
    }

    public void show() {
        CharSequence[] items = new CharSequence[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(options.get(i));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A list dialog closes itself after the tap.
                if (listener != null) {
                    listener.onOptionsSelect(which, 0, 0, ((AlertDialog) dialog).getListView());
                }
            }
        });
        builder.show();
    }
}
