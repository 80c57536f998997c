package com.mirotor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import com.mirotor.database.BMODatabase;
import com.mirotor.helper.FormatHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;

/**
 * Each import posts the key to one server script, Base64-decodes and gunzips the reply, splits it
 * into records and fields, and inserts every record into the local table of the same name. All
 * imports follow this same flow.
 */
public class BmoOnline {

    /**
     * The action name tells the caller which import finished, e.g. "Tax Code" or "Item Price".
     */
    public interface OnActionCompleteListener {
        void onActionComplete(String actionName);
        void onActionComplete(String actionName, boolean result);
    }

    /**
     * Downloads membership categories into membership_category. Each record carries 37 fields,
     * mapped by position.
     */
    public static void import_member_category(final SQLiteDatabase sqLiteDatabase, String key, final OnActionCompleteListener mListener) {
        // The key is concatenated as is, so it must already be valid form-encoded text. An '&' or
        // '=' in it would change the posted fields.
        String post_data = "key=" + key;

        new ServerRequest(s -> {
            // response is Base64-encoded gzip data
            byte[] responseByte = Base64.decode(s, 0);
            String other = Arrays.toString(responseByte);

            if (!TextUtils.isEmpty(other) && !other.contains("Your account expired")) {
                ByteArrayInputStream bais = new ByteArrayInputStream(responseByte);
                StringBuilder sb = new StringBuilder();
                try {
                    GZIPInputStream gzin = new GZIPInputStream(bais);
                    // With no charset given, the reader uses the platform default, which is UTF-8
                    // on Android.
                    InputStreamReader is = new InputStreamReader(gzin);
                    BufferedReader br = new BufferedReader(is);
                    String read;
                    // readLine drops the line terminators, so a reply spread over several lines is
                    // joined with no separator. The delimiters FormatHelper splits on therefore
                    // cannot be newlines.
                    while ((read = br.readLine()) != null) {
                        sb.append(read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String raw = sb.toString();
                String[] result2 = FormatHelper.splitProtocolInputString(raw);

                BMODatabase.createTB(sqLiteDatabase, "membership_category");
                // A failed structure check is swallowed, so the import still inserts into the
                // table as it stands.
                try {
                    BMODatabase.isTableStructureIntact(sqLiteDatabase, "membership_category");
                }catch (Exception e){
                    String databaseException = e.toString();
                }

                for (String itemx : result2) {
                    // Empty records and the "Something went wrong" marker are skipped, not parsed.
                    if (TextUtils.isEmpty(itemx) || itemx.contentEquals("Something went wrong")) {

                    } else {
                        // A record must split into at least 37 fields (indexes 0 to 36). A shorter
                        // one throws inside the callback and stops the remaining inserts and the
                        // listener call.
                        String[] result = FormatHelper.splitInputString(itemx);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("category_desc", result[0]);
                        contentValues.put("companyid", result[1]);
                        contentValues.put("membership_category_id", result[2]);
                        contentValues.put("membership_category_uuid", result[3]);
                        contentValues.put("status", result[4]);

                        contentValues.put("category_details", result[5]);
                        contentValues.put("cat_commission", result[6]);
                        contentValues.put("overriding_commission", result[7]);
                        contentValues.put("upper_cat_uuid", result[8]);
                        contentValues.put("auto_level_up", result[9]);

                        contentValues.put("level_up_sales_range", result[10]);
                        contentValues.put("level_up_sales_range_days", result[11]);
                        contentValues.put("level_up_min_direct_member", result[12]);
                        contentValues.put("comm_sales_range", result[13]);
                        contentValues.put("comm_sales_range_days", result[14]);

                        contentValues.put("min_personal_sales", result[15]);
                        contentValues.put("min_personal_sales_range", result[16]);
                        contentValues.put("min_personal_sales_range_days", result[17]);
                        contentValues.put("max_commission", result[18]);
                        contentValues.put("max_commission_range", result[19]);
                        contentValues.put("max_commission_range_days", result[20]);
                        contentValues.put("entitle_comm", result[21]);
                        contentValues.put("min_group_sales", result[22]);
                        contentValues.put("min_personal_sales_level", result[23]);
                        contentValues.put("include_owner", result[24]);
                        contentValues.put("min_group_members", result[25]);

                        contentValues.put("withdraw_min_personal_sales", result[26]);
                        contentValues.put("withdraw_max_personal_sales", result[27]);
                        contentValues.put("min_comm_avail", result[28]);
                        contentValues.put("max_withdrawable", result[29]);
                        contentValues.put("delta_commission", result[30]);
                        contentValues.put("enable_member_discount", result[31]);
                        contentValues.put("member_discount_amount", result[32]);
                        contentValues.put("member_discount_type", result[33]);
                        contentValues.put("member_minimun_purchase", result[34]);
                        contentValues.put("member_today_sales_sum", result[35]);

                        contentValues.put("member_sales_sum_range", result[36]);

                        // insert returns -1 on a constraint or column error instead of throwing,
                        // so a bad row is dropped and the loop moves on. Nothing here deletes
                        // earlier rows, so running the import again appends the rows again unless
                        // the table's own constraints reject them.
                        sqLiteDatabase.insert("membership_category", null, contentValues);

                    }
                }

                // Called once, after every record has been tried, and only when the expiry check
                // passed. For an expired account the listener is never called.
                mListener.onActionComplete("Member Category");

            }
        }).execute("https://api.vendor.example/APIv2/get_mem_cat.php", "Post", post_data);

    }

    /**
     * Downloads tax codes into taxcode. Each record carries 9 fields, and every row is stored with
     * offline = "0".
     */
    public static void importTaxCode(final SQLiteDatabase sqLiteDatabase, String key, final OnActionCompleteListener mListener) {
        String post_data = "key=" + key;

        new ServerRequest(s -> {
            // response is Base64-encoded gzip data
            byte[] responseByte = Base64.decode(s, 0);
            String other = Arrays.toString(responseByte);

            // Here the expiry text is also looked for in the raw response string s.
            if (!TextUtils.isEmpty(other) && !other.contains("Your account expired") && !s.contains("Your account expired")) {
                ByteArrayInputStream bais = new ByteArrayInputStream(responseByte);
                StringBuilder sb = new StringBuilder();
                try {
                    GZIPInputStream gzin = new GZIPInputStream(bais);
                    InputStreamReader is = new InputStreamReader(gzin);
                    BufferedReader br = new BufferedReader(is);
                    String read;
                    while ((read = br.readLine()) != null) {
                        sb.append(read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String raw = sb.toString();
                String[] result2 = FormatHelper.splitProtocolInputString(raw);

                BMODatabase.createTB(sqLiteDatabase, "taxcode");
                try {
                    BMODatabase.isTableStructureIntact(sqLiteDatabase, "taxcode");
                }catch (Exception e){
                    String databaseException = e.toString();
                }

                for (String itemx : result2) {
                    if (TextUtils.isEmpty(itemx) || itemx.contentEquals("Something went wrong") || itemx.equals("")) {

                    } else {
                        // A tax code record must split into at least 9 fields (indexes 0 to 8).
                        String result[] = FormatHelper.splitInputString(itemx);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("taxcodeid", result[0]);
                        contentValues.put("listing_type", result[1]);
                        contentValues.put("countrycode", result[2]);
                        contentValues.put("taxcodeuuid", result[3]);
                        contentValues.put("taxtype", result[4]);

                        contentValues.put("desc", result[5]);
                        contentValues.put("taxcode", result[6]);
                        contentValues.put("taxpercentage", result[7]);
                        contentValues.put("taxcodedesc", result[8]);
                        // Rows written by this import always carry offline = "0".
                        contentValues.put("offline", "0");

                        sqLiteDatabase.insert("taxcode", null, contentValues);

                    }
                }

                mListener.onActionComplete("Tax Code");

            }
        }).execute("https://api.vendor.example/APIv2/get_taxcode.php", "Post", post_data);

    }

    /**
     * Downloads POS payment types into pos_payment_type. Each record is an id and a type in fields
     * 0 and 1.
     */
    public static void importPaymentType(final SQLiteDatabase sqLiteDatabase, String key, final OnActionCompleteListener mListener) {
        String post_data = "key=" + key;

        new ServerRequest(s -> {
            // response is Base64-encoded gzip data
            byte[] responseByte = Base64.decode(s, 0);
            String other = Arrays.toString(responseByte);

            if (!TextUtils.isEmpty(other) && !other.contains("Your account expired") && !s.contains("Your account expired")) {
                ByteArrayInputStream bais = new ByteArrayInputStream(responseByte);
                StringBuilder sb = new StringBuilder();
                try {
                    GZIPInputStream gzin = new GZIPInputStream(bais);
                    InputStreamReader is = new InputStreamReader(gzin);
                    BufferedReader br = new BufferedReader(is);
                    String read;
                    while ((read = br.readLine()) != null) {
                        sb.append(read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String raw = sb.toString();
                String[] result2 = FormatHelper.splitProtocolInputString(raw);

                BMODatabase.createTB(sqLiteDatabase, "pos_payment_type");
                try {
                    BMODatabase.isTableStructureIntact(sqLiteDatabase, "pos_payment_type");
                }catch (Exception e){
                    String databaseException = e.toString();
                }

                for (String itemx : result2) {
                    if (TextUtils.isEmpty(itemx) || itemx.contentEquals("Something went wrong")) {

                    } else {
                        // A record must split into at least 2 fields.
                        String result[] = FormatHelper.splitInputString(itemx);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("payment_type_id", result[0]);
                        contentValues.put("payment_type", result[1]);
                        sqLiteDatabase.insert("pos_payment_type", null, contentValues);

                    }
                }

                mListener.onActionComplete("POS Payment Type");

            }
        }).execute("https://api.vendor.example/APIv2/get_pos_payment_type.php", "Post", post_data);

    }

    /**
     * Downloads the full payment types into payment_type. Each record holds 5 fields: id, name,
     * days to payment, payment times and months to add.
     */
    public static void ImportPaymentType_table(final SQLiteDatabase sqLiteDatabase, String key, final OnActionCompleteListener mListener) {
        String post_data = "key=" + key;

        new ServerRequest(s -> {
            // response is Base64-encoded gzip data
            byte[] responseByte = Base64.decode(s, 0);
            String other = Arrays.toString(responseByte);

            if (!TextUtils.isEmpty(other) && !other.contains("Your account expired")) {
                ByteArrayInputStream bais = new ByteArrayInputStream(responseByte);
                StringBuilder sb = new StringBuilder();
                try {
                    GZIPInputStream gzin = new GZIPInputStream(bais);
                    InputStreamReader is = new InputStreamReader(gzin);
                    BufferedReader br = new BufferedReader(is);
                    String read;
                    while ((read = br.readLine()) != null) {
                        sb.append(read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String raw = sb.toString();
                String[] result2 = FormatHelper.splitProtocolInputString(raw);

                BMODatabase.createTB(sqLiteDatabase, "payment_type");
                try {
                    BMODatabase.isTableStructureIntact(sqLiteDatabase, "payment_type");
                }catch (Exception e){
                    String databaseException = e.toString();
                }

                for (String itemx : result2) {
                    if (TextUtils.isEmpty(itemx) || itemx.contentEquals("Something went wrong")) {

                    } else {
                        // A record must split into at least 5 fields (indexes 0 to 4).
                        String result[] = FormatHelper.splitInputString(itemx);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("payment_type_id", result[0]);
                        contentValues.put("name", result[1]);
                        contentValues.put("days_to_payment", result[2]);
                        contentValues.put("payment_times", result[3]);
                        contentValues.put("months_to_add", result[4]);
                        sqLiteDatabase.insert("payment_type", null, contentValues);

                    }
                }

                mListener.onActionComplete("Full Payment Type");

            }
        }).execute("https://api.vendor.example/APIv2/get_full_payment_type.php", "Post", post_data);

    }

    /**
     * Downloads the item prices for one location into itemprice. The location is sent as locuuid
     * and also written into every row.
     */
    public static void importPrice(final SQLiteDatabase sqLiteDatabase, String key, String loc_uuid, final OnActionCompleteListener mListener) {
        // Both key and loc_uuid are concatenated as is and must already be form-encoded.
        String post_data = "key=" + key + "&locuuid=" + loc_uuid;

        new ServerRequest(s -> {
            // response is Base64-encoded gzip data
            byte[] responseByte = Base64.decode(s, 0);
            String other = Arrays.toString(responseByte);

            if (!TextUtils.isEmpty(other) && !other.contains("Your account expired")) {
                ByteArrayInputStream bais = new ByteArrayInputStream(responseByte);
                StringBuilder sb = new StringBuilder();
                try {
                    GZIPInputStream gzin = new GZIPInputStream(bais);
                    InputStreamReader is = new InputStreamReader(gzin);
                    BufferedReader br = new BufferedReader(is);
                    String read;
                    while ((read = br.readLine()) != null) {
                        sb.append(read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String raw = sb.toString();
                String[] result2 = FormatHelper.splitProtocolInputString(raw);

                BMODatabase.createTB(sqLiteDatabase, "itemprice");
                try {
                    BMODatabase.isTableStructureIntact(sqLiteDatabase, "itemprice");
                }catch (Exception e){
                    String databaseException = e.toString();
                }

                for (String itemx : result2) {
                    if (TextUtils.isEmpty(itemx) || itemx.contentEquals("Something went wrong") || itemx.equals("")) {

                    } else {
                        String result[] = FormatHelper.splitInputString(itemx);

                        ContentValues contentValues = new ContentValues();
                        // A price record must split into at least 47 fields (indexes 0 to 46). A
                        // shorter one throws ArrayIndexOutOfBoundsException inside the callback,
                        // which stops the remaining inserts and the listener call.
                        contentValues.put("priceid", result[0]);
                        contentValues.put("priceuuid", result[1]);
                        contentValues.put("itemid", result[2]);
                        contentValues.put("itemuuid", result[3]);
                        contentValues.put("locid", result[4]);
                        // The location column takes the loc_uuid argument, not a record field, so
                        // every row is stored under the requested location. Fields 5 and 9 of a
                        // price record are never read.
                        contentValues.put("locuuid", loc_uuid);
                        contentValues.put("price", result[6]);
                        contentValues.put("price_agent", result[7]);
                        contentValues.put("price_title", result[8]);
                        contentValues.put("payment_type_id", result[10]);

                        contentValues.put("pay_alert", result[11]);
                        contentValues.put("companyid", result[12]);
                        contentValues.put("vendoruuid", result[13]);
                        contentValues.put("datecreation", result[14]);
                        contentValues.put("dateupdate", result[15]);
                        contentValues.put("insertby", result[16]);
                        contentValues.put("updateby", result[17]);
                        contentValues.put("selling_unit", result[18]);
                        contentValues.put("qty", result[19]);
                        contentValues.put("pricechangeable", result[20]);
                        contentValues.put("currency", result[21]);
                        contentValues.put("membership_category_uuid", result[22]);
                        // Only an exact "1" is stored as "1". Any other text, such as "", "true"
                        // or " 1", becomes "0"; allcategory below follows the same rule.
                        contentValues.put("allbranch", result[23].contentEquals("1") ? "1" : "0");
                        contentValues.put("allcategory", result[24].contentEquals("1") ? "1" : "0");
                        contentValues.put("offline", "0");

                        contentValues.put("cost", result[25]);
                        contentValues.put("costtype", result[26]);
                        contentValues.put("average_cost", result[27]);
                        contentValues.put("effective_fr", result[28]);
                        contentValues.put("effective_to", result[29]);
                        contentValues.put("min_price", result[30]);
                        contentValues.put("unit_price", result[31]);
                        contentValues.put("discount", result[32]);
                        contentValues.put("discount1", result[33]);
                        contentValues.put("discount2", result[34]);
                        contentValues.put("discounttype", result[35]);
                        contentValues.put("up_net", result[36]);
                        contentValues.put("reorder_level", result[37]);
                        contentValues.put("parent_priceuuid", result[38]);
                        contentValues.put("sales_agent_comm_entitle", result[39]);

                        contentValues.put("min_qty", result[40]);
                        contentValues.put("qty_change", result[41]);
                        contentValues.put("time_from", result[42]);
                        contentValues.put("time_to", result[43]);
                        contentValues.put("promo_time_type", result[44]);
                        contentValues.put("membership_fixprice", result[45]);
                        contentValues.put("membership_fixprice_enable", result[46]);

                        sqLiteDatabase.insert("itemprice", null, contentValues);

                    }
                }

                mListener.onActionComplete("Item Price");

            }
        }).execute("https://api.vendor.example/APIv2/get_item_price_all.php", "Post", post_data);

    }

    /**
     * Downloads POS extension settings into pos_ext. Each record carries 13 fields, and every row
     * is stored with offline = "0".
     */
    public static void importPosExt(final SQLiteDatabase sqLiteDatabase, String key, final OnActionCompleteListener mListener) {
        String post_data = "key=" + key;

        new ServerRequest(s -> {
            // response is Base64-encoded gzip data
            byte[] responseByte = Base64.decode(s, 0);
            String other = Arrays.toString(responseByte);

            if (!TextUtils.isEmpty(other) && !other.contains("Your account expired") && !s.contains("Your account expired")) {
                ByteArrayInputStream bais = new ByteArrayInputStream(responseByte);
                StringBuilder sb = new StringBuilder();
                try {
                    GZIPInputStream gzin = new GZIPInputStream(bais);
                    InputStreamReader is = new InputStreamReader(gzin);
                    BufferedReader br = new BufferedReader(is);
                    String read;
                    while ((read = br.readLine()) != null) {
                        sb.append(read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String raw = sb.toString();
                String[] result2 = FormatHelper.splitProtocolInputString(raw);

                BMODatabase.createTB(sqLiteDatabase, "pos_ext");
                try {
                    BMODatabase.isTableStructureIntact(sqLiteDatabase, "pos_ext");
                }catch (Exception e){
                    String databaseException = e.toString();
                }

                for (String itemx : result2) {
                    if (TextUtils.isEmpty(itemx) || itemx.contentEquals("Something went wrong") || itemx.equals("")) {

                    } else {
                        // A record must split into at least 13 fields (indexes 0 to 12).
                        String result[] = FormatHelper.splitInputString(itemx);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("pos_ext_id", result[0]);
                        contentValues.put("companyid", result[1]);
                        contentValues.put("posuuid", result[2]);
                        contentValues.put("adminuuid", result[3]);

                        contentValues.put("installment", result[4]);
                        contentValues.put("installment_remind_fre", result[5]);
                        contentValues.put("installment_next_reminder", result[6]);
                        contentValues.put("table_occupied", result[7]);

                        contentValues.put("inventorylocation", result[8]);
                        contentValues.put("inv_time_from", result[9]);
                        contentValues.put("inv_time_to", result[10]);
                        contentValues.put("void_return", result[11]);
                        contentValues.put("prepaid_credit", result[12]);
                        contentValues.put("offline", "0");

                        sqLiteDatabase.insert("pos_ext", null, contentValues);

                    }
                }

                mListener.onActionComplete("POS Ext");

            }
        }).execute("https://api.vendor.example/APIv2/get_pos_ext.php", "Post", post_data);

    }

    /**
     * Downloads receipt headers into pos_header. Fields 0 to 8 and 10 to 13 are used, and
     * create_date is set locally.
     */
    public static void importPosHeader(final SQLiteDatabase sqLiteDatabase, String key, final OnActionCompleteListener mListener) {
        String post_data = "key=" + key;

        new ServerRequest(s -> {
            // response is Base64-encoded gzip data
            byte[] responseByte = Base64.decode(s, 0);
            String other = Arrays.toString(responseByte);

            if (!TextUtils.isEmpty(other) && !other.contains("Your account expired") && !s.contains("Your account expired")) {
                ByteArrayInputStream bais = new ByteArrayInputStream(responseByte);
                StringBuilder sb = new StringBuilder();
                try {
                    GZIPInputStream gzin = new GZIPInputStream(bais);
                    InputStreamReader is = new InputStreamReader(gzin);
                    BufferedReader br = new BufferedReader(is);
                    String read;
                    while ((read = br.readLine()) != null) {
                        sb.append(read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String raw = sb.toString();
                String[] result2 = FormatHelper.splitProtocolInputString(raw);

                BMODatabase.createTB(sqLiteDatabase, "pos_header");
                try {
                    BMODatabase.isTableStructureIntact(sqLiteDatabase, "pos_header");
                }catch (Exception e){
                    String databaseException = e.toString();
                }

                for (String itemx : result2) {
                    if (TextUtils.isEmpty(itemx) || itemx.contentEquals("Something went wrong") || itemx.equals("")) {

                    } else {
                        // A header record must split into at least 14 fields (indexes 0 to 13).
                        String result[] = FormatHelper.splitInputString(itemx);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("pos_headerid", result[0]);
                        contentValues.put("companyid", result[1]);
                        contentValues.put("pos_headeruuid", result[2]);
                        contentValues.put("pos_line1", result[3]);
                        contentValues.put("pos_line2", result[4]);
                        contentValues.put("pos_line3", result[5]);
                        contentValues.put("pos_line4", result[6]);
                        contentValues.put("pos_line5", result[7]);
                        contentValues.put("imagepath", result[8]);
                        // create_date is the device's current time formatted with DATE_SERVER, not
                        // a server value. Field 9 of the record is never read.
                        contentValues.put("create_date", FormatHelper.DATE_SERVER.format(new Date()));
                        contentValues.put("pos_header_name", result[10]);
                        contentValues.put("pos_receipt_label", result[11]);
                        contentValues.put("pos_line6", result[12]);
                        contentValues.put("pos_header_default", result[13]);
                        contentValues.put("offline", "0");

                        sqLiteDatabase.insert("pos_header", null, contentValues);

                    }
                }

                mListener.onActionComplete("POS Header");

            }
        }).execute("https://api.vendor.example/APIv2/get_pos_header.php", "Post", post_data);

    }

    /**
     * Downloads table layouts into pos_layout. Each record carries 19 fields, and every row is
     * stored with offline = "0".
     */
    public static void importPosLayout(final SQLiteDatabase sqLiteDatabase, String key, final OnActionCompleteListener mListener) {
        String post_data = "key=" + key;

        new ServerRequest(s -> {
            // response is Base64-encoded gzip data
            byte[] responseByte = Base64.decode(s, 0);
            String other = Arrays.toString(responseByte);

            if (!TextUtils.isEmpty(other) && !other.contains("Your account expired") && !s.contains("Your account expired")) {
                ByteArrayInputStream bais = new ByteArrayInputStream(responseByte);
                StringBuilder sb = new StringBuilder();
                try {
                    GZIPInputStream gzin = new GZIPInputStream(bais);
                    InputStreamReader is = new InputStreamReader(gzin);
                    BufferedReader br = new BufferedReader(is);
                    String read;
                    while ((read = br.readLine()) != null) {
                        sb.append(read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String raw = sb.toString();
                String[] result2 = FormatHelper.splitProtocolInputString(raw);

                BMODatabase.createTB(sqLiteDatabase, "pos_layout");
                try {
                    BMODatabase.isTableStructureIntact(sqLiteDatabase, "pos_layout");
                }catch (Exception e){
                    String databaseException = e.toString();
                }

                for (String itemx : result2) {
                    if (TextUtils.isEmpty(itemx) || itemx.contentEquals("Something went wrong") || TextUtils.isEmpty(itemx)) {

                    } else {
                        // The whole record is printed to standard output before it is inserted.
                        System.out.println("POS LAYOUT : " + itemx);
                        // A layout record must split into at least 19 fields (indexes 0 to 18).
                        String result[] = FormatHelper.splitInputString(itemx);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("pos_layout_uuid", result[0]);
                        contentValues.put("pos_layout_id", result[1]);
                        contentValues.put("companyid", result[2]);
                        contentValues.put("branchuuid", result[3]);
                        contentValues.put("pos_layout_type", result[4]);

                        contentValues.put("pos_layout_flip", result[5]);
                        contentValues.put("pos_layout_mirror", result[6]);
                        contentValues.put("pos_layout_x", result[7]);
                        contentValues.put("pos_layout_y", result[8]);
                        contentValues.put("pos_layout_name", result[9]);

                        contentValues.put("pos_layout_scrapped", result[10]);
                        contentValues.put("created_by", result[11]);
                        contentValues.put("created_on", result[12]);
                        contentValues.put("updated_by", result[13]);
                        contentValues.put("updated_on", result[14]);

                        contentValues.put("pos_floor", result[15]);
                        contentValues.put("color", result[16]);
                        contentValues.put("parent_layout", result[17]);
                        contentValues.put("pos_layout_rotate", result[18]);
                        contentValues.put("offline", "0");

                        sqLiteDatabase.insert("pos_layout", null, contentValues);

                    }
                }

                mListener.onActionComplete("POS Layout");

            }
        }).execute("https://api.vendor.example/APIv2/get_pos_layout.php", "Post", post_data);

    }

}
