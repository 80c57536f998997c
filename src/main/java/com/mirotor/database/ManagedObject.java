/*
 * Base type for stored records: uuid and value are fixed at construction. The verified flag starts
 * from the database integer, converted by FormatHelper, and can later be changed through
 * setVerified.
 */
package com.mirotor.database;

import com.mirotor.helper.FormatHelper;

public abstract class ManagedObject {
    private final String uuid;
    private final String value;
    private boolean verified;

    ManagedObject(String uuid, String value, int verified) {
        this.uuid = uuid;
        this.value = value;
        this.verified = FormatHelper.convertFromDatabaseBoolean(verified);
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
