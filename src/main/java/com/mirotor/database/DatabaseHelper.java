/*
 * Opens the app's SQLite database and names its tables and columns for the data sources. onCreate
 * builds nine local tables, then has BMODatabase create the server tables and load the country
 * list from resources. Any rise in DATABASE_VERSION runs onUpgrade. That drops eight of the local
 * tables through dropAllTables and rebuilds them through onCreate, so their rows are lost rather
 * than migrated.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens mirotor.db. The tables have no primary key or unique constraint, so uuid uniqueness
 * is left to callers such as CustomerDataSource.createObject.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "mirotor.db";

    public static final String COLUMN_PAYMENT_TYPE = "payment_type";
    /**
     * Receipt constants keep the server-side column names, so a constant's name can differ from
     * its value; the receipt number is stored as "transno".
     */
    public static final String COLUMN_RECEIPT_NUMBER = "transno";
    public static final String COLUMN_TABLENO = "tableno";
    public static final String COLUMN_TABLE_NAME = "pos_layout_name";
    public static final String COLUMN_PAX = "pax";
    public static final String COLUMN_RECEIPT_UUID = "posuuid";
    public static final String COLUMN_TRANSDATE = "transdate";
    /**
     * Holds the same "amount" text as COLUMN_AMOUNT; receipt uses this constant and job_sheet uses
     * the other.
     */
    public static final String COLUMN_AMOUNT_TOTAL = "amount";
    public static final String COLUMN_AMOUNT_PAID = "paidamount";
    public static final String COLUMN_CUSTOMER_UUID = "customer_uuid";
    public static final String COLUMN_PERSON_ID = "personid";
    public static final String COLUMN_COM_NAME = "comname";
    public static final String COLUMN_ENABLE_CHARGE_AMOUNT = "s_charge_amount";
    public static final String COLUMN_PRICE_TITLE = "price_title";
    public static final String COLUMN_JOB_NUMBER = "job_number";
    public static final String COLUMN_SUBJECT = "subject";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_CUSTOMER = "customer_name";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_REMARK = "remark";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_IMAGE_LOCATION = "image_location";
    public static final String COLUMN_SERIAL_CONTROL = "serial_control";
    public static final String COLUMN_MANUFACTURING_CODE = "manufacturing_code";
    public static final String COLUMN_PHYSICAL_CHECK = "physical_check";
    public static final String COLUMN_COMPONENT = "component";
    public static final String COLUMN_DISPLAY = "display";
    public static final String COLUMN_CHANGE = "change";
    public static final String COLUMN_REORDER_LEVEL = "reorder_level";
    public static final String COLUMN_MAX_LEVEL = "max_level";
    public static final String COLUMN_SET = "column_set";
    public static final String COLUMN_TAX = "tax";
    public static final String COLUMN_ALL_CATEGORY = "all_category";
    public static final String COLUMN_BALANCE = "balance";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_ORDER = "column_order";
    // table names
    public static final String TABLE_CUSTOMER = "customer_net";
    public static final String TABLE_CATEGORY = "category";
    public static final String TABLE_TASK = "task";
    public static final String TABLE_CASE_TASK = "case_task";
    public static final String TABLE_JOB_SHEET = "job_sheet";
    public static final String TABLE_ITEM_IMAGE = "item_image";
    public static final String TABLE_ITEM = "item";
    /**
     * Package-private, so only code in com.mirotor.database can use these two table names.
     */
    static final String TABLE_RECEIPT = "receipt";
    static final String TABLE_ITEM_UNIT = "item_unit";
    // common columns
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_VERIFIED = "verified";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_EDITED = "edited";
    /**
     * Raising this number wipes and rebuilds the local tables on existing installs through
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 15;
    /**
     * Square brackets quote the table name in SQLite, and IF NOT EXISTS makes each create a no-op
     * for a table that is already present.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS [%s]";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS [%s]";

    /**
     * Kept for onCreate, which reads the country list from its resources.
     */
    private final Context mContext;

    public DatabaseHelper(Context context) {
        // Only records the name and version; the file is opened, and onCreate or onUpgrade run, on
        // the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Builds a comma-separated list of "?" for a parameter list: 3 gives "?,?,?" and 1 gives "?".
     * Zero or a negative size throws.
     */
    public static String generatePlaceholders(int size) {
        if (size < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            List<String> sb = new ArrayList<String>();

            for (int i = 0; i < size; i++) {
                sb.add("?");
            }

            return TextUtils.join(",", sb);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //category

        String createQuery = String.format(CREATE_TABLE, TABLE_CATEGORY) + "("
                + COLUMN_UUID + " VARCHAR(40), "
                + COLUMN_VALUE + " TEXT, "
                + COLUMN_VERIFIED + " SMALLINT NOT NULL DEFAULT 0 )";
        // verified, edited and deleted are declared NOT NULL DEFAULT 0 throughout, so inserts that
        // omit them still store 0.
        db.execSQL(createQuery);

        //customer_net

        createQuery = String.format(CREATE_TABLE, TABLE_CUSTOMER) + "("
                + COLUMN_UUID + " VARCHAR(40), "
                + COLUMN_VALUE + " TEXT, "
                + COLUMN_VERIFIED + " SMALLINT NOT NULL DEFAULT 0, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_PHONE + " TEXT, "
                + COLUMN_EMAIL + " TEXT, "
                + COLUMN_EDITED + " SMALLINT NOT NULL DEFAULT 0 )";
        // In customer_net, name, phone and email copy fields out of value for searching and
        // sorting. SQLite still gives each row an implicit rowid, which CustomerDataSource aliases
        // as _id.
        db.execSQL(createQuery);

        //task

        createQuery = String.format(CREATE_TABLE, TABLE_TASK) + "("
                + COLUMN_UUID + " VARCHAR(40), "
                + COLUMN_CUSTOMER_UUID + " VARCHAR(40), "
                + COLUMN_VALUE + " TEXT, "
                + COLUMN_VERIFIED + " SMALLINT NOT NULL DEFAULT 0, "
                + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_CUSTOMER + " TEXT, "
                + COLUMN_DATE + " TEXT, "
                + COLUMN_STATUS + " TEXT, "
                + "status_uuid VARCHAR(40), "
                + COLUMN_EDITED + " SMALLINT NOT NULL DEFAULT 0, "
                + COLUMN_DELETED + " SMALLINT NOT NULL DEFAULT 0 )";

        db.execSQL(createQuery);

        //case_task

        createQuery = String.format(CREATE_TABLE, TABLE_CASE_TASK) + "("
                + COLUMN_UUID + " VARCHAR(40), "
                + COLUMN_VALUE + " TEXT, "
                + COLUMN_VERIFIED + " SMALLINT NOT NULL DEFAULT 0, "
                + COLUMN_SUBJECT + " TEXT, "
                + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_CUSTOMER + " TEXT, "
                + COLUMN_CUSTOMER_UUID + " TEXT, "
                + COLUMN_NUMBER + " TEXT, "
                + COLUMN_DATE + " TEXT, "
                + COLUMN_EDITED + " SMALLINT NOT NULL DEFAULT 0, "
                + COLUMN_DELETED + " SMALLINT NOT NULL DEFAULT 0 )";
        // case_task declares customer_uuid as TEXT where task uses VARCHAR(40); SQLite gives both
        // text affinity.
        db.execSQL(createQuery);

        //job_sheet

        createQuery = String.format(CREATE_TABLE, TABLE_JOB_SHEET) + "("
                + COLUMN_UUID + " VARCHAR(40), "
                + COLUMN_VALUE + " TEXT, "
                + COLUMN_VERIFIED + " SMALLINT NOT NULL DEFAULT 0, "
                + COLUMN_JOB_NUMBER + " TEXT, "
                + COLUMN_CUSTOMER + " TEXT, "
                + COLUMN_AMOUNT + " TEXT, "
                + COLUMN_REMARK + " TEXT, "
                + COLUMN_DATE + " TEXT, "
                + COLUMN_EDITED + " SMALLINT NOT NULL DEFAULT 0, "
                + COLUMN_DELETED + " SMALLINT NOT NULL DEFAULT 0 )";
        db.execSQL(createQuery);

        //item_image

        createQuery = String.format(CREATE_TABLE, TABLE_ITEM_IMAGE) + "("
                + COLUMN_UUID + " VARCHAR(40), "
                + COLUMN_VALUE + " TEXT, "
                + COLUMN_VERIFIED + " SMALLINT NOT NULL DEFAULT 0 )";
        db.execSQL(createQuery);

        //item

        createQuery = String.format(CREATE_TABLE, TABLE_ITEM) + "("
                + COLUMN_UUID + " VARCHAR(40), "
                + COLUMN_VALUE + " TEXT, "
                + COLUMN_VERIFIED + " SMALLINT NOT NULL DEFAULT 0, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_CATEGORY + " TEXT, "
                + "category_uuid VARCHAR(40), "
                + COLUMN_PRICE + " INTEGER, "
                + COLUMN_BALANCE + " INTEGER, "
                + COLUMN_MANUFACTURING_CODE + " TEXT, "
                + COLUMN_PHYSICAL_CHECK + " TEXT, "
                + COLUMN_SERIAL_CONTROL + " TEXT, "
                + COLUMN_COMPONENT + " TEXT, "
                + COLUMN_DISPLAY + " TEXT, "
                + COLUMN_IMAGE_LOCATION + " TEXT, "
                + COLUMN_ORDER + " TEXT, "
                + COLUMN_TAX + " TEXT, "
                + COLUMN_PRICE_TITLE + " TEXT, "
                + COLUMN_ALL_CATEGORY + " TEXT, "
                + COLUMN_CHANGE + " TEXT, "
                + COLUMN_REORDER_LEVEL + " TEXT, "
                + COLUMN_MAX_LEVEL + " TEXT, "
                + COLUMN_SET + " TEXT, "
                + COLUMN_STATUS + " TEXT, "
                + COLUMN_LOCATION + " TEXT )";
        // price and balance are INTEGER, while the other added item columns are TEXT.
        db.execSQL(createQuery);

        //receipt

        createQuery = String.format(CREATE_TABLE, TABLE_RECEIPT) + "("
                + COLUMN_UUID + " VARCHAR(40), "
                + COLUMN_VALUE + " TEXT, "
                + COLUMN_VERIFIED + " SMALLINT NOT NULL DEFAULT 0, "
                + COLUMN_RECEIPT_NUMBER + " TEXT,"
                + COLUMN_TABLENO + " TEXT,"
                + COLUMN_TABLE_NAME + " TEXT,"
                + COLUMN_PAX + " TEXT,"
                + COLUMN_RECEIPT_UUID + " TEXT,"
                + COLUMN_TRANSDATE + " TEXT,"
                + COLUMN_STATUS + " TEXT,"
                + COLUMN_AMOUNT_TOTAL + " TEXT,"
                + COLUMN_AMOUNT_PAID + " TEXT,"
                + COLUMN_PAYMENT_TYPE + " TEXT,"
                + COLUMN_CUSTOMER_UUID + " TEXT,"
                + COLUMN_PERSON_ID + " TEXT,"
                + COLUMN_COM_NAME + " TEXT,"
                + COLUMN_ENABLE_CHARGE_AMOUNT + " TEXT)";

        // The receipt column clauses are joined with "," and no space, which SQLite accepts.
        db.execSQL(createQuery);

        // item Unit
        createQuery = String.format(CREATE_TABLE, TABLE_ITEM_UNIT) + "("
                + COLUMN_UUID + " VARCHAR(40), "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_VERIFIED + " SMALLINT NOT NULL DEFAULT 0 )";
        // item_unit has no value column, unlike the other local tables, and dropAllTables does not
        // drop it.
        db.execSQL(createQuery);

        // The server tables, so every standalone job finds the tables it reads and writes also
        // before a sync brings their rows (pos_payment_type also in client mode, by the receipt search)
        BMODatabase.createAll(db);
        // Runs on every onCreate, so it runs again after each upgrade.
        BMODatabase.fillCountries(db, mContext.getResources());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops first and then recreates; rows in the dropped tables are not carried over, and the
        // old and new version numbers are not consulted.
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Drops eight tables. item_unit and the BMODatabase tables are not dropped here, and
     * onCreate's IF NOT EXISTS then leaves item_unit as it was.
     */
    private void dropAllTables(SQLiteDatabase db) {
        // A failing drop skips the drops after it and is swallowed, so onUpgrade still goes on to
        // onCreate.
        try {
            String deleteQuery = String.format(DROP_TABLE, TABLE_CATEGORY);
            db.execSQL(deleteQuery);
            deleteQuery = String.format(DROP_TABLE, TABLE_CUSTOMER);
            db.execSQL(deleteQuery);
            deleteQuery = String.format(DROP_TABLE, TABLE_TASK);
            db.execSQL(deleteQuery);
            deleteQuery = String.format(DROP_TABLE, TABLE_CASE_TASK);
            db.execSQL(deleteQuery);
            deleteQuery = String.format(DROP_TABLE, TABLE_JOB_SHEET);
            db.execSQL(deleteQuery);
            deleteQuery = String.format(DROP_TABLE, TABLE_ITEM_IMAGE);
            db.execSQL(deleteQuery);
            deleteQuery = String.format(DROP_TABLE, TABLE_ITEM);
            db.execSQL(deleteQuery);
            deleteQuery = String.format(DROP_TABLE, TABLE_RECEIPT);
            db.execSQL(deleteQuery);
        } catch (Exception e) {
            // toString only builds a string, so the exception is discarded.
            e.toString();
        }
    }

}
