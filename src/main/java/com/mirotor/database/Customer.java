/*
 * Holds a customer's name and edited flag on top of the uuid, cid and counter passed to
 * ManagedObject.
 */
package com.mirotor.database;

import com.mirotor.helper.FormatHelper;

public class Customer extends ManagedObject {
    
    private String name;
    private boolean edited;
    
    /**
     * edited arrives as the database integer and is converted to a boolean once here.
     */
    public Customer(String uuid, String cid, int counter, String name, int edited) {
        super(uuid, cid, counter);
        
        this.name = name;
        this.edited = FormatHelper.convertFromDatabaseBoolean(edited);
    }
    
    public String getName() {
        return name;
    }
    
    public boolean isEdited() {
        return edited;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

}
