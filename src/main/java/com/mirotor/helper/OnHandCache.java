/*
 * Holds a fixed on-hand quantity for one item at one location; all three values are set once in
 * the constructor.
 */
package com.mirotor.helper;

/**
 * An immutable helper class for storing On Hand quantity
 */
public class OnHandCache {

    private final String itemUUID;
    private final double quantity;
    private final String location;

    public OnHandCache(String id, double value, String locationID) {
        itemUUID = id;
        quantity = value;
        location = locationID;
    }

    public String getItemUUID() {
        return itemUUID;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getLocation() {
        return location;
    }

}
