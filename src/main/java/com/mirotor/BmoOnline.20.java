package com.mirotor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mirotor.database.BMODatabase;
import com.mirotor.helper.FormatHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class BmoOnline {

    /**
     * Only the one-argument form is called in this class.
     */
    public interface OnActionCompleteListener {
        void onActionComplete(String message);
        void onActionComplete(String message, boolean isOk);
    }


    public static void importJobSheetOpto(final SQLiteDatabase myDb, String licensekey, final OnActionCompleteListener listener) {
        String nameValuePairs;

        nameValuePairs = String.format("key=%s",licensekey);

        // A response that is not valid Base64 makes Base64.decode throw IllegalArgumentException
        // inside this callback.
        ServerRequest serverRequest = new ServerRequest(result -> {
            // The response is Base64-encoded gzip data
            byte[] data = Base64.decode(result, Base64.DEFAULT);
            String text = Arrays.toString(data);

            if(!TextUtils.isEmpty(text) && !text.contains("Your account expired") && !result.contains("Your account expired")) {
                String[] delimitedResult;

                InputStream inputStream = new ByteArrayInputStream(data);
                //define a string variable to hold the read line
                String line_compressed;

                StringBuilder content2 = new StringBuilder();
                // A body that is not gzip fails in the GZIPInputStream constructor with an
                // IOException, and content2 stays empty.
                try {
                    //Extract our .gz file.
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

                    //Pass the Gzipinputstream to an inputstreamreader
                    InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);

                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    //loop through the buffered reader
                    //and store each line in the stringbuilder
                    while ((line_compressed = bufferedReader.readLine()) != null) {
                        // readLine strips line breaks, so the decompressed lines are joined with
                        // no separator. Records are found only by the delimiters FormatHelper
                        // splits on.
                        content2.append(line_compressed);
                    }
                } catch (IOException e) {
                    // After a read error, the text gathered so far is still parsed below.
                    e.printStackTrace();
                }

                delimitedResult = FormatHelper.splitProtocolInputString(content2.toString());
                BMODatabase.createTB(myDb, "jobsheet_opto");
                BMODatabase.isTableStructureIntact(myDb, "jobsheet_opto");
                // The table is emptied before any row is inserted, so after a sync it holds only
                // what this response carried. This also runs when decompression failed, so an
                // unreadable response leaves the table empty.
                myDb.delete("jobsheet_opto",null,null);
                for (String myString : delimitedResult) {
                    // Blank records and the literal "Something went wrong" are skipped, and the
                    // loop goes on to the next record.
                    if (!TextUtils.isEmpty(myString) && !myString.contentEquals("Something went wrong") && !TextUtils.isEmpty(myString)) {
                        // Each record must split into at least 61 fields. A shorter record throws
                        // ArrayIndexOutOfBoundsException, which stops the remaining inserts and
                        // the listener call. Extra fields are ignored.
                        String delimitedSingle[] = FormatHelper.splitInputString(myString);
                        ContentValues values = new ContentValues();
                        values.put("jobuuid",delimitedSingle[0] );
                        values.put("jobno",delimitedSingle[1] );
                        values.put("companyid",delimitedSingle[2] );
                        values.put("refuuid",delimitedSingle[3] );
                        values.put("customeruuid",delimitedSingle[4] );
                        values.put("optometry_admin_uuid",delimitedSingle[5] );
                        values.put("optician_admin_uuid",delimitedSingle[6] );
                        values.put("jobdate",delimitedSingle[7] );
                        values.put("R_SPH",delimitedSingle[8] );
                        values.put("R_CYL",delimitedSingle[9] );
                        values.put("R_AX",delimitedSingle[10] );
                        values.put("R_ADD",delimitedSingle[11] );
                        values.put("R_VA",delimitedSingle[12] );
                        values.put("L_SPH",delimitedSingle[13] );
                        values.put("L_CYL",delimitedSingle[14] );
                        values.put("L_AX",delimitedSingle[15] );
                        values.put("L_ADD",delimitedSingle[16] );
                        values.put("L_VA",delimitedSingle[17] );
                        values.put("PD",delimitedSingle[18] );
                        values.put("SEG_HT",delimitedSingle[19] );
                        values.put("OC_HT",delimitedSingle[20] );
                        values.put("frame",delimitedSingle[21] );
                        values.put("lenses",delimitedSingle[22] );
                        values.put("remark",delimitedSingle[23] );
                        values.put("photo1",delimitedSingle[24] );
                        values.put("photo_remark1",delimitedSingle[25] );
                        values.put("photo2",delimitedSingle[26] );
                        values.put("photo_remark2",delimitedSingle[27] );
                        values.put("photo3",delimitedSingle[28] );
                        values.put("photo_remark3",delimitedSingle[29] );
                        values.put("photo4",delimitedSingle[30] );
                        values.put("photo_remark4",delimitedSingle[31] );
                        values.put("opto_print",delimitedSingle[32] );
                        values.put("photo1_print",delimitedSingle[33] );
                        values.put("photo2_print",delimitedSingle[34] );
                        values.put("photo3_print",delimitedSingle[35] );
                        values.put("photo4_print",delimitedSingle[36] );
                        values.put("photo5",delimitedSingle[37] );
                        values.put("photo_remark5",delimitedSingle[38] );
                        values.put("photo5_print",delimitedSingle[39] );
                        values.put("photo6",delimitedSingle[40] );
                        values.put("photo_remark6",delimitedSingle[41] );
                        values.put("photo6_print",delimitedSingle[42] );
                        values.put("L_SEG_HT",delimitedSingle[43] );
                        values.put("L_OC_HT",delimitedSingle[44] );
                        values.put("R_PD",delimitedSingle[45] );
                        values.put("L_PD",delimitedSingle[46] );
                        values.put("jobprefix",delimitedSingle[47] );
                        values.put("branchuuid",delimitedSingle[48] );
                        values.put("R_BC",delimitedSingle[49] );
                        values.put("L_BC",delimitedSingle[50] );
                        values.put("R_DIA",delimitedSingle[51] );
                        values.put("L_DIA",delimitedSingle[52] );
                        values.put("lens_type",delimitedSingle[53] );
                        values.put("history",delimitedSingle[54] );
                        values.put("photo_eye_draw_R",delimitedSingle[55] );
                        values.put("photo_eye_draw_remark_R",delimitedSingle[56] );
                        values.put("photo_eye_draw_print_R",delimitedSingle[57] );
                        values.put("photo_eye_draw_L",delimitedSingle[58] );
                        values.put("photo_eye_draw_remark_L",delimitedSingle[59] );
                        values.put("photo_eye_draw_print_L",delimitedSingle[60] );

                        // offline = 0 is set on every imported row, apart from the server fields.
                        values.put("offline", 0);
                        myDb.insert("jobsheet_opto", null, values);
                    }
                }
                // The listener is called only when the response passed the check above. A rejected
                // response reports nothing.
                listener.onActionComplete("Job Sheet Optometrist synced");
            }
        });
        // The body is "key=" followed by the license key as given, so "AB12" is sent as
        // "key=AB12".
        serverRequest.execute(new String[]{"https://api.sync-host.example/APIv2/get_jobsheet_opto.php", "Post", nameValuePairs});

    }

    /**
     * This follows the same flow as importJobSheetOpto on jobsheet_opto_ext. Each record must
     * split into at least 28 fields.
     */
    public static void importJobSheetOptoExt(final SQLiteDatabase myDb, String licensekey, final OnActionCompleteListener listener) {
        String nameValuePairs;

        nameValuePairs = String.format("key=%s",licensekey);

        ServerRequest serverRequest = new ServerRequest(result -> {
            // The response is Base64-encoded gzip data
            byte[] data = Base64.decode(result, Base64.DEFAULT);
            String text = Arrays.toString(data);

            if(!TextUtils.isEmpty(text) && !text.contains("Your account expired") && !result.contains("Your account expired")) {
                String[] delimitedResult;

                InputStream inputStream = new ByteArrayInputStream(data);
                //define a string variable to hold the read line
                String line_compressed;

                StringBuilder content2 = new StringBuilder();
                try {
                    //Extract our .gz file.
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

                    //Pass the Gzipinputstream to an inputstreamreader
                    InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);

                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    //loop through the buffered reader
                    //and store each line in the stringbuilder
                    while ((line_compressed = bufferedReader.readLine()) != null) {
                        content2.append(line_compressed);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                delimitedResult = FormatHelper.splitProtocolInputString(content2.toString());
                BMODatabase.createTB(myDb, "jobsheet_opto_ext");
                BMODatabase.isTableStructureIntact(myDb, "jobsheet_opto_ext");
                myDb.delete("jobsheet_opto_ext",null,null);
                for (String myString : delimitedResult) {
                    if (!TextUtils.isEmpty(myString) && !myString.contentEquals("Something went wrong") && !TextUtils.isEmpty(myString)) {
                        String delimitedSingle[] = FormatHelper.splitInputString(myString);
                        ContentValues values = new ContentValues();
                        values.put("jobextuuid",delimitedSingle[0] );
                        values.put("jobuuid",delimitedSingle[1] );
                        values.put("companyid",delimitedSingle[2] );
                        values.put("opto_ext_type",delimitedSingle[3] );
                        values.put("R_SPH",delimitedSingle[4] );
                        values.put("R_CYL",delimitedSingle[5] );
                        values.put("R_AX",delimitedSingle[6] );
                        values.put("R_ADD",delimitedSingle[7] );
                        values.put("R_VA",delimitedSingle[8] );
                        values.put("L_SPH",delimitedSingle[9] );
                        values.put("L_CYL",delimitedSingle[10] );
                        values.put("L_AX",delimitedSingle[11] );
                        values.put("L_ADD",delimitedSingle[12] );
                        values.put("L_VA",delimitedSingle[13] );
                        values.put("N_PD",delimitedSingle[14] );
                        values.put("R_PD",delimitedSingle[15] );
                        values.put("L_PD",delimitedSingle[16] );
                        values.put("R_SEG_HT",delimitedSingle[17] );
                        values.put("L_SEG_HT",delimitedSingle[18] );
                        values.put("R_OC_HT",delimitedSingle[19] );
                        values.put("L_OC_HT",delimitedSingle[20] );
                        values.put("opto_print",delimitedSingle[21] );
                        values.put("jobextid",delimitedSingle[22] );
                        values.put("R_BC",delimitedSingle[23] );
                        values.put("L_BC",delimitedSingle[24] );
                        values.put("R_DIA",delimitedSingle[25] );
                        values.put("L_DIA",delimitedSingle[26] );
                        values.put("lens_type",delimitedSingle[27] );
                        values.put("offline", 0);
                        myDb.insert("jobsheet_opto_ext", null, values);
                    }
                }
                listener.onActionComplete("Job Sheet Optometrist Ext synced");
            }
        });
        serverRequest.execute(new String[]{"https://api.sync-host.example/APIv2/get_jobsheet_opto_ext.php", "Post", nameValuePairs});

    }

    /**
     * temp_table holds the server's list of receive uuids with their update dates, which
     * importInventoryReceive compares against invreceive2. Each record needs at least 4 fields,
     * and no offline flag is written.
     */
    public static void importInventoryReceiveTemp(final SQLiteDatabase myDb, String licensekey, final OnActionCompleteListener listener) {
        String nameValuePairs;

        nameValuePairs = String.format("key=%s",licensekey);

        ServerRequest serverRequest = new ServerRequest(result -> {
            // The response is Base64-encoded gzip data
            byte[] data = Base64.decode(result, Base64.DEFAULT);
            String text = Arrays.toString(data);

            if(!TextUtils.isEmpty(text) && !text.contains("Your account expired") && !result.contains("Your account expired")) {
                String[] delimitedResult;

                InputStream inputStream = new ByteArrayInputStream(data);
                //define a string variable to hold the read line
                String line_compressed;

                StringBuilder content2 = new StringBuilder();
                try {
                    //Extract our .gz file.
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

                    //Pass the Gzipinputstream to an inputstreamreader
                    InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);

                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    //loop through the buffered reader
                    //and store each line in the stringbuilder
                    while ((line_compressed = bufferedReader.readLine()) != null) {
                        content2.append(line_compressed);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                delimitedResult = FormatHelper.splitProtocolInputString(content2.toString());
                BMODatabase.createTB(myDb, "temp_table");
                BMODatabase.isTableStructureIntact(myDb, "temp_table");
                myDb.delete("temp_table",null,null);
                for (String myString : delimitedResult) {
                    if (!TextUtils.isEmpty(myString) && !myString.contentEquals("Something went wrong") && !TextUtils.isEmpty(myString)) {
                        String delimitedSingle[] = FormatHelper.splitInputString(myString);
                        ContentValues values = new ContentValues();
                        values.put("tempid",delimitedSingle[0] );
                        values.put("tempuuid",delimitedSingle[1] );
                        values.put("datecreation",delimitedSingle[2] );
                        values.put("dateupdate",delimitedSingle[3] );
                        myDb.insert("temp_table", null, values);
                    }
                }
                listener.onActionComplete("Inventory Receive Temp synced");
            }
        });
        serverRequest.execute(new String[]{"https://api.sync-host.example/APIv2/get_invreceive_temp.php", "Post", nameValuePairs});

    }

    /**
     * This rebuilds invreceive2 from temp_table: it clears the table, drops outdated or unlisted
     * uuids, then fetches the missing uuids in parts. importInventoryReceiveTemp must have filled
     * temp_table first.
     */
    public static int importInventoryReceive(final SQLiteDatabase myDb, String licensekey, final OnActionCompleteListener listener) {
        int nReturn = 0;
        BMODatabase.createTB(myDb, "invreceive2");
        BMODatabase.isTableStructureIntact(myDb, "invreceive2");
        // The whole local table is cleared here, before the reconcile queries below read it, and
        // rows marked offline are removed along with the rest.
        myDb.delete("invreceive2", null, null);

        // Local receives that are outdated or no longer listed on the server
        String strSQL = "SELECT tt.tempuuid AS tempuuid FROM temp_table tt LEFT JOIN invreceive2 ir "
                + "ON ir.receiveuuid = tt.tempuuid "
                + "WHERE (STRFTIME('%y',tt.dateupdate) > 2000 AND tt.dateupdate > ir.dateupdate) "
                + "UNION SELECT ir.receiveuuid AS tempuuid FROM invreceive2 ir "
                + "LEFT JOIN temp_table tt ON tt.tempuuid = ir.receiveuuid "
                + "WHERE (tt.tempuuid IS NULL AND ir.offline = '0')";
        // The first branch picks uuids whose temp_table update date is newer than the local row's.
        // The second picks local rows with offline = '0' whose uuid is absent from temp_table.
        // UNION removes duplicate uuids.
        Cursor c = myDb.rawQuery(strSQL, null);

        while (c.moveToNext()) {
            System.out.println(c.getString(c.getColumnIndex("tempuuid")));
            // Deleting the row makes it count as missing, so the next query sends it to be fetched
            // again.
            myDb.delete("invreceive2","receiveuuid = ?",new String[]{c.getString(c.getColumnIndex("tempuuid"))});
        }
        // The cursor is closed before c is reused for the next query.
        c.close();

        String[] columnToReturn = new String[] {
                "tt.tempuuid"
        };

        List ReceiveGuid = new ArrayList();
        int count = 0;
        int part = 0;
        // Receives listed on the server but missing locally are fetched in parts
        c = myDb.query(
                "temp_table tt LEFT JOIN invreceive2 ir ON ir.receiveuuid = tt.tempuuid",
                columnToReturn,
                "ir.receiveuuid IS NULL",
                null,
                null,
                null,
                null);
        // The rows read here are uuids in temp_table with no local invreceive2 row.
        while (c.moveToNext()) {
            // Each uuid is wrapped in colons and the list is joined with commas. For example,
            // uuids a and b give ":a:,:b:" as receiveuuid_multi.
            ReceiveGuid.add(":"+c.getString(c.getColumnIndex("tempuuid"))+":");
            count += 1;
            if (count == 20) {
                part += 1;
                // The part number only labels that part's completion message.
                importInventoryReceiveViaInventoryReceiveUUID(myDb, licensekey, TextUtils.join(",",ReceiveGuid), part, listener);
                ReceiveGuid.clear();
            }
        }
        // Any uuids still collected after the loop go out as one final part. Nothing is sent when
        // the list is empty.
        if (ReceiveGuid.size() > 0) {
            part += 1;
            importInventoryReceiveViaInventoryReceiveUUID(myDb, licensekey, TextUtils.join(",",ReceiveGuid), part, listener);
        }
        c.close();
        // The value returned is the number of part requests started. Each part reports "Inventory
        // Receive Part N synced" through the listener only when its own response passes the check.
        nReturn = part;
        return nReturn;
    }

    private static void importInventoryReceiveViaInventoryReceiveUUID(final SQLiteDatabase myDb, String licensekey, String receiveuuid_multi, final int part, final OnActionCompleteListener listener) {
        // Both values go into the form body unencoded, so they must not contain '&' or '='.
        String nameValuePairs = String.format("key=%s&receiveuuid_multi=%s", licensekey, receiveuuid_multi);

        ServerRequest serverRequest = new ServerRequest(result -> {
            // The response is Base64-encoded gzip data
            byte[] data = Base64.decode(result, Base64.DEFAULT);
            String text = Arrays.toString(data);

            if(!TextUtils.isEmpty(text) && !text.contains("Your account expired")) {
                String[] delimitedResult;

                InputStream inputStream = new ByteArrayInputStream(data);
                //define a string variable to hold the read line
                String line_compressed;

                StringBuilder content2 = new StringBuilder();
                try {
                    //Extract our .gz file.
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

                    //Pass the Gzipinputstream to an inputstreamreader
                    InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);

                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    //loop through the buffered reader
                    //and store each line in the stringbuilder
                    while ((line_compressed = bufferedReader.readLine()) != null) {
                        content2.append(line_compressed);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // There is no delete here. Each part adds to invreceive2, which
                // importInventoryReceive cleared before sending any part.
                delimitedResult = FormatHelper.splitProtocolInputString(content2.toString());

                for (String myString : delimitedResult) {
                    // Each record must split into at least 48 fields, or the inserts stop with
                    // ArrayIndexOutOfBoundsException.
                    if (!TextUtils.isEmpty(myString) && !myString.contentEquals("Something went wrong") && !TextUtils.isEmpty(myString)) {
                        String delimitedSingle[] = FormatHelper.splitInputString(myString);
                        ContentValues values = new ContentValues();
                        values.put("id",delimitedSingle[0] );
                        values.put("companyid",delimitedSingle[1] );
                        values.put("receiveuuid",delimitedSingle[2] );
                        values.put("invpoid",delimitedSingle[3] );
                        values.put("pouuid",delimitedSingle[4] );
                        values.put("itemid",delimitedSingle[5] );
                        values.put("itemuuid",delimitedSingle[6] );
                        values.put("vendorid",delimitedSingle[7] );
                        values.put("vendoruuid",delimitedSingle[8] );
                        values.put("locid",delimitedSingle[9] );
                        values.put("locuuid",delimitedSingle[10] );
                        values.put("itemqty",delimitedSingle[11] );
                        values.put("itemcost",delimitedSingle[12] );
                        values.put("itemqtyused",delimitedSingle[13] );
                        values.put("itemqtydamaged",delimitedSingle[14] );
                        values.put("conversion",delimitedSingle[15] );
                        values.put("track",delimitedSingle[16] );
                        values.put("receiveunitnameid",delimitedSingle[17] );
                        values.put("passtoap",delimitedSingle[18] );
                        values.put("apbillid",delimitedSingle[19] );
                        values.put("gencompanyid",delimitedSingle[20] );
                        values.put("cancel",delimitedSingle[21] );
                        values.put("canceldate",delimitedSingle[22] );
                        values.put("canceluserid",delimitedSingle[23] );
                        values.put("entrydate",delimitedSingle[24] );
                        values.put("entryuserid",delimitedSingle[25] );
                        values.put("lastchangedate",delimitedSingle[26] );
                        values.put("invpodetailid",delimitedSingle[27] );
                        values.put("invpodetailuuid",delimitedSingle[28] );
                        values.put("status",delimitedSingle[29] );
                        values.put("initials",delimitedSingle[30] );
                        values.put("recnotes",delimitedSingle[31] );
                        values.put("itempriceqty",delimitedSingle[32] );
                        values.put("serialno",delimitedSingle[33] );
                        values.put("datereceive",delimitedSingle[34] );
                        values.put("insertby",delimitedSingle[35] );
                        values.put("shippingmethodid",delimitedSingle[36] );
                        values.put("dateupdate",delimitedSingle[37] );
                        values.put("receiveunconvertunituuid",delimitedSingle[38] );
                        values.put("receiveunconvertqty",delimitedSingle[39] );
                        values.put("receiveunconvertcostunit",delimitedSingle[40] );
                        values.put("receiveunconvertcost",delimitedSingle[41] );
                        values.put("douuid",delimitedSingle[42] );
                        values.put("dono",delimitedSingle[43] );
                        values.put("dodate",delimitedSingle[44] );
                        values.put("invoiceuuid",delimitedSingle[45] );
                        values.put("invoiceno",delimitedSingle[46] );
                        values.put("invoicedate",delimitedSingle[47] );
                        // offline = 0 is what the reconcile query in importInventoryReceive
                        // matches when it removes local rows no longer listed in temp_table.
                        values.put("offline", 0);
                        myDb.insert("invreceive2", null, values);
                    }
                }
                listener.onActionComplete(String.format(Locale.US, "Inventory Receive Part %d synced",part));
            }
        });
        serverRequest.execute(new String[]{"https://api.sync-host.example/APIv2/get_invreceive_multi.php", "Post", nameValuePairs});

    }

    private static String replaceSpecialCharacter (String string) {
        // Only '&' is replaced, so a value cannot split a form field. For example, "a&b" becomes
        // "a%26b". Every other character passes through unchanged.
        return string.replace("&" , "%26");
    }

    /**
     * Copies post_date from pos_uuid onto the matching pos rows of one company. The condition on
     * p.companyid drops pos_uuid rows with no pos match, so the outer join behaves as an inner
     * join. The date is compared as text, which orders correctly only for values in 'YYYY-MM-DD
     * hh:mm:ss' form.
     */
    private void setPOSDate(SQLiteDatabase myDb, String companyid) {
        Cursor c = myDb.query(
                "pos_uuid pu LEFT OUTER JOIN pos p ON pu.pos_uuid = p.posuuid",
                new String[]{"pos_uuid",
                        "pu.post_date"
                },
                "pu.post_date > '2000-01-01 00:00:00'"
                        + " AND p.companyid = ?",
                new String[] { companyid },
                null, null, null
        );
        while (c.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("post_date", c.getString(c.getColumnIndex("post_date")));
            // Every matching pos row is overwritten, even when it already holds the same date.
            myDb.update("pos", values, "posuuid = ?", new String[]{
                    c.getString(c.getColumnIndex("pos_uuid"))
            });
        }
        c.close();
    }

    /**
     * Opens a GET request to the given URL.
     *
     * @param mUrl the URL to request
     * @return the response stream, or null if the request failed
     */
    static InputStream ByGetMethod(String mUrl) {
        InputStream iStream = null;
        int response = -1;

        try {
            URL url = new URL(mUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 5000 ms. A timeout is logged and gives
            // null.
            httpConn.setReadTimeout(5000);
            httpConn.setConnectTimeout(5000);
            httpConn.setRequestMethod("GET");
            httpConn.setDoInput(true);
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                // The caller owns the returned stream and must close it. The connection is not
                // disconnected here.
                iStream = httpConn.getInputStream();
            }
        } catch (Exception e) {
            Log.e("BmoOnline", "Error in GetData", e);
        }

        return iStream;
    }

    /**
     * This is the POST variant of ByGetMethod. postValue is the raw form body, and the result is
     * null after any error or a status other than 200.
     */
    static InputStream ByPostMethod(String mUrl, String postValue) {
        InputStream iStream = null;
        int response = -1;

        try {
            URL url = new URL(mUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setReadTimeout(5000);
            httpConn.setConnectTimeout(5000);
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            //Make connection and send the post body
            httpConn.connect();
            DataOutputStream os = new DataOutputStream(httpConn.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the body must stay within
            // single-byte characters.
            os.writeBytes(postValue);
            os.flush();
            // The body stream is closed before getResponseCode so the request is complete when the
            // status is read.
            os.close();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                iStream = httpConn.getInputStream();
            }
        } catch (Exception e) {
            Log.e("BmoOnline", "Error in GetData", e);
        }

        return iStream;
    }

    /**
     * is must not be null, and it is always closed, even after a read error. Bytes are decoded
     * with the platform default charset.
     */
    static String ConvertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped, so "a\nb" is returned as "ab".
                sb.append(line);
            }
        } catch (Exception e) {
            // After a read error, the text read so far is still returned.
            Log.e("BmoOnline", "Error in ConvertStreamToString", e);
        } finally {
            try {
                is.close();
            } catch (Exception ex) {
                Log.e("BmoOnline", "Error in ConvertStreamToString",ex);
            }
        }
        return sb.toString();
    }

}
