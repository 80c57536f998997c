/*
 * An item record built only from uuid, value and verified, which are passed unchanged to
 * ManagedObject.
 */
package com.mirotor.database;

public class Item extends ManagedObject {

    public Item(String uuid, String value, int verified) {
        super(uuid, value, verified);
    }

}
