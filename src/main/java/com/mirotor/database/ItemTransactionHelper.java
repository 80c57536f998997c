/*
 * Builds the stock movement history of one item from the local SQLite database as a single raw
 * cursor. Callers construct it, call open() to get the writable database, run getCursor and call
 * close(). getCursor unions six SELECTs over sales lines, on-hand stock, item transactions and
 * receipts, all filtered by item, company, optional location and, except on-hand, a date range.
 * The rows come out newest first, each tagged in a "no" column by the branch it came from.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mirotor.helper.FormatHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemTransactionHelper {

    /*****************************************************************************
     * BEGIN MEMBERS                                                             *
     *****************************************************************************/

    private final DatabaseHelper mDatabaseHelper;

    /**
     * Stays null until open() runs; getCursor and isOpen need it set.
     */
    SQLiteDatabase mDatabase;

    /*****************************************************************************
     * BEGIN LIFECYCLE METHODS                                                   *
     *****************************************************************************/

    public ItemTransactionHelper(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
    }

    /**
     * Each call takes the writable database from DatabaseHelper and replaces the previous handle.
     */
    public void open() throws SQLException {
        mDatabase = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Does nothing when open() was never called or the database is already closed.
     */
    public void close() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    /**
     * Calls isOpen on mDatabase directly, so it throws a NullPointerException when open() has not
     * run yet.
     */
    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    /*****************************************************************************
     * BEGIN PUBLIC METHODS                                                      *
     *****************************************************************************/

    public Cursor getCursor(String pItemUUId, String pCompanyID, Date pStartDate, Date pEndDate,
                            String pLocationUUId) {
        // Today's date is written into the on-hand branch as a literal, so the current stock row
        // sorts as if dated today.
        String today = FormatHelper.DATE_SERVER.format(new Date());
        String startDate = FormatHelper.DATE_SERVER.format(pStartDate);
        String endDate = FormatHelper.DATE_SERVER.format(pEndDate);

        String issueCondition = " AND (pos.transdate >= ? AND pos.transdate <= ?)";
        String transCondition = " AND (t.transactiondate >= ? AND t.transactiondate <= ?)";
        String recvCondition = " AND (r.datereceive >= ? AND r.datereceive <= ?)";
        String onHandCondition = "";

        // pLocationUUId must not be null; an empty string means all locations, and then no
        // location placeholder is added to any branch.
        if (!pLocationUUId.isEmpty()) {
            issueCondition += " AND posdtl.locuuid = ? ";
            transCondition += " AND t.locuuid = ? ";
            recvCondition += " AND r.locuuid = ? ";
            onHandCondition = " AND onhand.locuuid = ? ";
        }

        // Sales lines of POS records with offline 0, 1 or 2, with quantity negated so stock
        // leaving shows as a negative amount; tagged no = 0.
        String createIssue = String.format("Select 0 as no, i.itemuuid, i.itemcode, -1*posdtl.itemqty as itemqty, pos.transdate, posdtl.posdetailuuid, loc.locname, pos.transno as description, pos.transno as transno,posdtl.itemcost As Cost, '' as refuuid1, '' as refuuid2, '' as paycomname From posdetail posdtl Left Join inventoryitem i On posdtl.itemuuid = i.itemuuid Left Join inventorylocation loc On posdtl.locuuid = loc.locuuid Inner Join pos On posdtl.posuuid = pos.posuuid where (pos.offline = 1 or pos.offline = 0 or pos.offline = 2) and posdtl.itemuuid = ? and posdtl.companyid = ? %s", issueCondition);
        // Repeats the lines of POS records with offline 0 with a positive quantity, tagged no =
        // -1.
        String createIssueReturn = String.format("Select -1 as no, i.itemuuid, i.itemcode, 1*posdtl.itemqty as itemqty, pos.transdate, posdtl.posdetailuuid, loc.locname, pos.transno as description, pos.transno as transno ,'' As Cost1, '' as refuuid1, '' as refuuid2, '' as paycomname FROM posdetail posdtl Left Join inventoryitem i On posdtl.itemuuid = i.itemuuid Left Join inventorylocation loc On posdtl.locuuid = loc.locuuid Inner Join pos On posdtl.posuuid = pos.posuuid where (pos.offline = 0) and posdtl.itemuuid = ? and posdtl.companyid = ? %s", issueCondition);
        // Current on-hand quantity, tagged no = -2; it takes item, company and location but no
        // date range.
        String createOnhand = String.format("Select -2 as no, i.itemuuid, i.itemcode, onhand.onhand, '%s' as dateonhand, onhand.itemuuid, loc.locname, 'on hand' as locname, '' as transno,'' As Cost1, '' as refuuid1, '' as refuuid2, '' as paycomname From inventoryitem_onhand onhand Left Join inventoryitem i On onhand.itemuuid = i.itemuuid Left Join inventorylocation loc On onhand.locuuid = loc.locuuid where onhand.itemuuid = ? and onhand.companyid = ? %s", today, onHandCondition);
        // The LIKE patterns are passed as format arguments rather than written into the format
        // string, so their % signs are not read as format conversions. The branch keeps rows that
        // are offline null or not '3' or '4', are not adjustments and have an empty refuuid1 or
        // one of the listed descriptions; tagged no = 0.
        String createTransaction = String.format("Select %s as no, i.itemuuid,i.itemcode, t.itemqty, t.transactiondate, t.refuuid, loc.locname, t.description, '' as transno ,t.itemprice As Cost1, refuuid1, refuuid2, paycomname From inventoryitem_transaction t Left Join inventoryitem i On t.itemuuid = i.itemuuid Left Join inventorylocation loc On t.locuuid = loc.locuuid LEFT JOIN vendor v ON v.vendor_uuid = t.vendoruuid where (t.offline is null or %s) and t.itemuuid =? and (refuuid1 = '' or refuuid1 is null or (refuuid1 <> '' and (description like '%s' or description like '%s')) or description = 'issue' or description like '%s') and refuuid != 'ADJUSTMENT' and t.companyid = ? %s", "0"," (t.offline <> '3' and t.offline <> '4') ", "INV%", "Item returned%", "Stock Issue Receive%", transCondition);
        // Received stock from invreceive, tagged no = 0, with the receive notes in the transno
        // column.
        String createRecv = String.format("Select 0 as no, i.itemuuid,i.itemcode, r.itemqty, r.datereceive, r.receiveuuid, loc.locname, 'receive' as locname, recnotes as transno, r.itemcost as Cost, '' as refuuid1, '' as refuuid2, '' as paycomname From invreceive r Left Join inventoryitem i On r.itemuuid = i.itemuuid Left Join inventorylocation loc On r.locuuid = loc.locuuid where r.itemuuid = ? and r.companyid = ? %s", recvCondition);
        // Same as the transaction branch but for rows that are offline null or '4', tagged no =
        // -4.
        String createDedReverseTemp = String.format("Select %s as no, i.itemuuid,i.itemcode, t.itemqty, t.transactiondate, t.refuuid, loc.locname, t.description, '' as transno ,t.itemprice As Cost1, refuuid1, refuuid2, paycomname From inventoryitem_transaction t Left Join inventoryitem i On t.itemuuid = i.itemuuid Left Join inventorylocation loc On t.locuuid = loc.locuuid LEFT JOIN vendor v ON v.vendor_uuid = t.vendoruuid where (t.offline is null or %s) and t.itemuuid =? and (refuuid1 = '' or refuuid1 is null or (refuuid1 <> '' and (description like '%s' or description like '%s')) or description = 'issue' or description like '%s') and refuuid != 'ADJUSTMENT' and t.companyid = ? %s", "-4"," t.offline = '4' ", "INV%", "Item returned%", "Stock Issue Receive%", transCondition);
        // UNION takes its column names from the first SELECT, so transdate and Cost name the date
        // and cost columns of every branch. UNION also drops rows that are identical across
        // branches. The sort is on dates as stored text.
        String createTransactionQry = String.format("select * from (%s UNION %s UNION %s UNION %s UNION %s UNION %s) z order by z.transdate desc", createIssue, createIssueReturn, createOnhand, createTransaction, createRecv, createDedReverseTemp);

        // Arguments must follow the placeholder order of the six branches in UNION order:
        // itemuuid, companyid, then start and end date except for on-hand, then the location when
        // given. That makes 22 values without a location and 28 with one.
        List<String> arryArgs = new ArrayList<>();
        arryArgs.add(pItemUUId);
        arryArgs.add(pCompanyID);
        arryArgs.add(startDate);
        arryArgs.add(endDate);

        if (!pLocationUUId.isEmpty()) {
            arryArgs.add(pLocationUUId);
        }

        arryArgs.add(pItemUUId);
        arryArgs.add(pCompanyID);
        arryArgs.add(startDate);
        arryArgs.add(endDate);

        if (!pLocationUUId.isEmpty()) {
            arryArgs.add(pLocationUUId);
        }

        arryArgs.add(pItemUUId);
        arryArgs.add(pCompanyID);

        if (!pLocationUUId.isEmpty()) {
            arryArgs.add(pLocationUUId);
        }

        arryArgs.add(pItemUUId);
        arryArgs.add(pCompanyID);
        arryArgs.add(startDate);
        arryArgs.add(endDate);

        if (!pLocationUUId.isEmpty()) {
            arryArgs.add(pLocationUUId);
        }

        arryArgs.add(pItemUUId);
        arryArgs.add(pCompanyID);
        arryArgs.add(startDate);
        arryArgs.add(endDate);

        if (!pLocationUUId.isEmpty()) {
            arryArgs.add(pLocationUUId);
        }

        arryArgs.add(pItemUUId);
        arryArgs.add(pCompanyID);
        arryArgs.add(startDate);
        arryArgs.add(endDate);

        if (!pLocationUUId.isEmpty()) {
            arryArgs.add(pLocationUUId);
        }

        // The caller owns the returned cursor and must close it.
        return mDatabase.rawQuery(createTransactionQry, arryArgs.toArray(new String[]{}));
    }
}
