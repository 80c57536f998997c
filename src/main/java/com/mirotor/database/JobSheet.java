package com.mirotor.database;

/**
 * Job sheet row; only its uuid, value and verified flag are kept.
 */
public class JobSheet extends ManagedObject {

    /**
     * The edited and deleted arguments are database integer flags, not counts.
     */
    public JobSheet(String uuid, String value, int isVerified, int edited, int deleted) {
        super(uuid, value, isVerified);
    }
}
