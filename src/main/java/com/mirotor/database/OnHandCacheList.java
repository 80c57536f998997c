/*
 * Holds one on-hand quantity of an item at a location, in three public, mutable fields.
 */
package com.mirotor.database;

public class OnHandCacheList {
    public String itemuuid;
    public Double qty;
    public String location;

    public OnHandCacheList(String itemuuid, Double qty, String location) {
        this.itemuuid = itemuuid;
        this.qty = qty;
        this.location = location;
    }
}
