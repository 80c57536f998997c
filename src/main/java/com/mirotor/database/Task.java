/*
 * Holds one task, extending ManagedObject with a customer UUID and edited/deleted flags. The
 * constructor turns the integer database flags into booleans with
 * FormatHelper.convertFromDatabaseBoolean; the setters change only this object.
 */
package com.mirotor.database;

import com.mirotor.helper.FormatHelper;

public class Task extends ManagedObject {
    private String customerUUID;
    private boolean deleted;
    private boolean edited;

    public Task(String uuid, String customerUUID, String value, int isVerified, int edited, int deleted) {
        super(uuid, value, isVerified);
        this.customerUUID = customerUUID;
        this.edited = FormatHelper.convertFromDatabaseBoolean(edited);
        this.deleted = FormatHelper.convertFromDatabaseBoolean(deleted);
    }

    public String getCustomerUUID() {
        return customerUUID;
    }

    public void setCustomerUUID(String customerUUID) {
        this.customerUUID = customerUUID;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
