package com.mirotor.database;

import com.mirotor.helper.FormatHelper;

/**
 * Case task row whose integer deleted flag is converted to a boolean on construction.
 */
public class CaseTask extends ManagedObject {
    private boolean deleted;

    /**
     * The edited and deleted arguments are database integer flags, not counts.
     */
    public CaseTask(String uuid, String value, int isVerified, int edited, int deleted) {
        super(uuid, value, isVerified);
        this.deleted = FormatHelper.convertFromDatabaseBoolean(deleted);
    }

    public boolean isDeleted() {
        return deleted;
    }
}
