package com.example.alexa.ole.adapter;

/**
 * What PendingPayAdapter asks of the screen that lists the orders.
 */
public interface IPendingPayCallback {

    /**
     * An order changed (e.g. it was cancelled); reload the list filtered by flag.
     */
    void onUpdateUI(String flag);
}
