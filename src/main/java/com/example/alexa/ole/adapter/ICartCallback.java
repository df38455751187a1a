package com.example.alexa.ole.adapter;

/**
 * What CartAdapter asks of the screen that shows the cart.
 */
public interface ICartCallback {

    /**
     * The cart changed on the server; reload it.
     */
    void onUpdateUI();

    /**
     * A row's checkbox changed; the selection and total must be recomputed.
     */
    void checkBoxControl(String control);
}
