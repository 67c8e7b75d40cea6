/*
 * Contact fields are set once in the constructor and then only read; isSelected is the one value
 * that can change.
 */
package com.bralelia.viva.models;

import android.graphics.Bitmap;

/**
 * A phone contact that can be picked.
 */
public class SelectUser {

    private String contactId, name, phone, email;
    private Bitmap thumb;

    /**
     * Public and mutable, unlike the contact fields, so a list can mark the contact as picked.
     */
    public boolean isSelected;

    public SelectUser(String contactId, String name, String phone, String email, Bitmap thumb) {
        this.contactId = contactId;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.thumb = thumb;
    }

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public Bitmap getThumb() {
        return thumb;
    }
}
