/*
 * Holds one option's name, id and price, which never change, and a selection flag that callers
 * flip with toggleSelected or set directly.
 */
package com.mirotor.helper;

/**
 * A helper class for storing Option States
 */
public class ItemOption {
    private final String name;
    private final String price;
    private final String uuid;
    private boolean selected;

    public ItemOption(String optionName, String optionID, String optionPrice, boolean preSelected) {
        name = optionName;
        uuid = optionID;
        price = optionPrice;
        selected = preSelected;
    }

    public String getName() {
        return name;
    }

    public String getUUID() {
        return uuid;
    }

    public String getPrice() {
        return price;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Each call flips the flag, so two calls leave it as it was.
     */
    public void toggleSelected() {
        selected = !this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
