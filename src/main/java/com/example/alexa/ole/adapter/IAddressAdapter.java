package com.example.alexa.ole.adapter;

/**
 * What AddressAdapter asks of the screen that lists the addresses.
 */
public interface IAddressAdapter {

    /**
     * The delete button of a row was tapped: confirm with the user, then delete addressId.
     */
    void deleteAddress(String message, String title, String addressId);
}
