/*
 * Immutable contact: name, phone number and photo URI, all strings fixed by the constructor.
 */
package com.belvonex.controlcenter.service.tiles.model;

public class Contact {

    final public String name;
    final public String phoneNumber;
    final public String photoUri;

    public Contact(String name, String phoneNumber, String photoUri) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.photoUri = photoUri;
    }
}
