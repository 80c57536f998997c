/*
 * ManagedObject holding one item image's uuid, value and verified flag.
 */
package com.mirotor.database;

public class ItemImage extends ManagedObject {
    public ItemImage(final String uuid, final String value, final int verified) {
        super(uuid, value, verified);
    }
}
