package com.mirotor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import com.mirotor.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class BmoOnline {
    public interface OnActionCompleteListener {
        void onActionComplete(String message, boolean done);
        void onActionComplete(String message);
    }

    public static class ServerRequestDirect {
        protected String sendRequest(String... params) {
            InputStream is = null;
            String address = params[0];
            Log.d("BmoOnline", "URL: " + address);
            if (params[1].equals("Post")) is = BmoOnline.ByPostMethod(address, params[2]);
            else is = BmoOnline.ByGetMethod(params[0]);
            if (is != null) return BmoOnline.ConvertStreamToString(is);
            else return "Something went wrong";
        }
    }

    public void uploadReceipt(Context context, String key, String companyId, String posuuid) {
        String param1 = String.format("key=%s", key);
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String branchuuid = getBranchUUID(db, posuuid);
        ServerRequest syncRequest = new ServerRequest(output -> {
            String sql = String.format("offline = 2 OR (pos_uuid IS NULL AND (void IS NULL OR void = '0') %s) AND companyid = ?", (!output.isEmpty()) ? " AND transdate > ? " : "");
            List<String> currliteral = new ArrayList<>();
            if (!output.isEmpty()) {
                currliteral.add(output);
            }
            currliteral.add(companyId);
            String sqlcurr = "pos p LEFT OUTER JOIN pos_uuid pu ON " +
                    "pu.pos_uuid = p.posuuid";

            Cursor cursor = db.query(sqlcurr, null, sql, currliteral.toArray(new String[0]), null, null, null);
            while (cursor.moveToNext()) {
                String param2 = String.format("key=%s&posuuid=%s", key, cursor.getString(cursor.getColumnIndex("posuuid")));
                new ServerRequestDirect().sendRequest("https://api.pos-cloud.example/API/delete_pos_receipt.php", "Post", param2);

                byte[] base64 = Base64.decode(new ServerRequestDirect().sendRequest("https://api.pos-cloud.example/APIv2/get_pos_uuid.php", "Post", param2), Base64.DEFAULT);
                String test = Arrays.toString(base64);
                if (TextUtils.isEmpty(test) || test.contentEquals("Your account expired")) return;

                ByteArrayInputStream is = new ByteArrayInputStream(base64);
                StringBuilder sb = new StringBuilder();

                //read GZIP
                try {
                    GZIPInputStream gStream = new GZIPInputStream(is);
                    InputStreamReader reader = new InputStreamReader(gStream);
                    BufferedReader in = new BufferedReader(reader);
                    String read;
                    while ((read = in.readLine()) != null) {
                        sb.append(read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String temp = sb.toString();
                String[] arraytemp = temp.split("\\(\\^\\|\\^\\)");
                if (!TextUtils.isEmpty(arraytemp[0])) continue;

                String posuuidcur = cursor.getString(cursor.getColumnIndex("posuuid")).replace("'", "");
                String param3 = "key=" + key +
                        "&posuuid=" + cursor.getString(cursor.getColumnIndex("posuuid")) +
                        "&branchuuid=" + cursor.getString(cursor.getColumnIndex("branchuuid")) +
                        "&transno=" + cursor.getString(cursor.getColumnIndex("transno")) +
                        "&personid=" + cursor.getString(cursor.getColumnIndex("personid")) +
                        "&customerid=" + cursor.getString(cursor.getColumnIndex("customerid")) +
                        "&custname=" + cursor.getString(cursor.getColumnIndex("custname")) +
                        "&custcontact=" + cursor.getString(cursor.getColumnIndex("custcontact")) +
                        "&insertby=" + cursor.getString(cursor.getColumnIndex("insertby")) +
                        "&transdate=" + cursor.getString(cursor.getColumnIndex("transdate")) +
                        "&void=" + cursor.getString(cursor.getColumnIndex("void")) +
                        "&customeruuid=" + cursor.getString(cursor.getColumnIndex("customeruuid")) +
                        "&tableno=" + cursor.getString(cursor.getColumnIndex("tableno")) +
                        "&duedate=" + cursor.getString(cursor.getColumnIndex("duedate")) +
                        "&warrantydate=" + cursor.getString(cursor.getColumnIndex("warrantydate")) +
                        "&status=" + cursor.getString(cursor.getColumnIndex("status")) +
                        "&servicedate=" + cursor.getString(cursor.getColumnIndex("servicedate")) +
                        "&voiddate=" + cursor.getString(cursor.getColumnIndex("voiddate")) +
                        "&alert1=" + cursor.getString(cursor.getColumnIndex("alert1")) +
                        "&alert2=" + cursor.getString(cursor.getColumnIndex("alert2")) +
                        "&alert3=" + cursor.getString(cursor.getColumnIndex("alert3")) +
                        "&refund=" + cursor.getString(cursor.getColumnIndex("refund")) +
                        "&pos_headeruuid=" + cursor.getString(cursor.getColumnIndex("pos_headeruuid")) +
                        "&currency=" + cursor.getString(cursor.getColumnIndex("currency")) +
                        "&posted_mall=" + cursor.getString(cursor.getColumnIndex("posted_mall")) +
                        "&dbver=" + cursor.getString(cursor.getColumnIndex("dbver")) +
                        "&do_no=" + cursor.getString(cursor.getColumnIndex("do_no")) +
                        "&do_uuid=" + cursor.getString(cursor.getColumnIndex("do_uuid")) +
                        "&terminal_no=" + cursor.getString(cursor.getColumnIndex("terminal_no")) +
                        "&void_reason=" + cursor.getString(cursor.getColumnIndex("void_reason")) +
                        "&updatedate=" + cursor.getString(cursor.getColumnIndex("updatedate")) +
                        "&adminuuid=" + cursor.getString(cursor.getColumnIndex("adminuuid")) +
                        "&personuuid=" + cursor.getString(cursor.getColumnIndex("personuuid")) +
                        "&installment=" + cursor.getString(cursor.getColumnIndex("installment")) +
                        "&installment_remind_fre=" + cursor.getString(cursor.getColumnIndex("installment_remind_fre")) +
                        "&installment_next_reminder=" + cursor.getString(cursor.getColumnIndex("installment_next_reminder")) +
                        "&pickup_donedate=" + cursor.getString(cursor.getColumnIndex("pickup_donedate")) +
                        "&warranty_donedate=" + cursor.getString(cursor.getColumnIndex("warranty_donedate")) +
                        "&service_donedate=" + cursor.getString(cursor.getColumnIndex("service_donedate")) +
                        "&post_date=" + cursor.getString(cursor.getColumnIndex("post_date")) +
                        "&currencyRate=" + cursor.getString(cursor.getColumnIndex("currencyRate"));
                new ServerRequestDirect().sendRequest("https://api.pos-cloud.example/API/set_pos.php", "Post", param3);

                ((OnActionCompleteListener) context).onActionComplete(String.format(Locale.US, "Receipt %d pos", cursor.getPosition() + 1), false);

                ContentValues cv = new ContentValues();
                cv.put("pos_uuid", cursor.getString(cursor.getColumnIndex("posuuid")));
                cv.put("to_sync", "0");
                cv.put("sync_done", "1");
                cv.put("post_date", cursor.getString(cursor.getColumnIndex("transdate")));
                db.insert("pos_uuid", null, cv);

                //get posdetail
                Cursor posdetailhcur = db.query("posdetail", new String[]{
                        "posid",
                        "posuuid",
                        "companyid",
                        "itemid",
                        "itemuuid",
                        "remark",
                        "itemid2",
                        "itemid_drink",
                        "setid",
                        "elementlist",
                        "transno",
                        "price",
                        "itemqty",
                        "discount",
                        "service_charge_enable",
                        "service_charge_by",
                        "service_charge",
                        "locid",
                        "locuuid",
                        "balanceuuid",
                        "serial_id",
                        "datecreation",
                        "insertby",
                        "propheaderid",
                        "propdetailid",
                        "itemcost",
                        "parent_itemuuid",
                        "posdetailuuid",
                        "unituuid",
                        "itemcode",
                        "sequence",
                        "distri_extra_disc",
                        "distri_extra_disc_pct",
                        "distri_extra_disc_ttl",
                        "distri_srvc_charge",
                        "distri_srvc_pct",
                        "distri_srvc_ttl",
                        "distri_tax",
                        "distri_tax_pct",
                        "distri_tax_ttl",
                        "dtl_status_uuid",
                        "itemcount"
                }, "posuuid = ?", new String[]{posuuidcur}, null, null, null);
                while (posdetailhcur.moveToNext()) {
                    String param4 = "key=" + key +
                            "&posuuid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("posuuid")) +
                            "&itemid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("itemid")) +
                            "&itemuuid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("itemuuid")) +
                            "&remark=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("remark")) +
                            "&itemid2=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("itemid2")) +
                            "&itemid_drink=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("itemid_drink")) +
                            "&setid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("setid")) +
                            "&elementlist=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("elementlist")) +
                            "&transno=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("transno")) +
                            "&price=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("price")) +
                            "&itemqty=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("itemqty")) +
                            "&discount=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("discount")) +
                            "&service_charge_enable=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("service_charge_enable")) +
                            "&service_charge_by=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("service_charge_by")) +
                            "&service_charge=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("service_charge")) +
                            "&locid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("locid")) +
                            "&locuuid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("locuuid")) +
                            "&balanceuuid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("balanceuuid")) +
                            "&serial_id=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("serial_id")) +
                            "&datecreation=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("datecreation")) +
                            "&insertby=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("insertby")) +
                            "&propheaderid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("propheaderid")) +
                            "&propdetailid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("propdetailid")) +
                            "&itemcost=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("itemcost")) +
                            "&parent_itemuuid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("parent_itemuuid")) +
                            "&posdetailuuid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("posdetailuuid")) +
                            "&itemcode=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("itemcode")) +
                            "&unituuid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("unituuid")) +
                            "&sequence=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("sequence")) +
                            "&distri_extra_disc=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("distri_extra_disc")) +
                            "&distri_extra_disc_pct=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("distri_extra_disc_pct")) +
                            "&distri_extra_disc_ttl=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("distri_extra_disc_ttl")) +
                            "&distri_srvc_charge=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("distri_srvc_charge")) +
                            "&distri_srvc_pct=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("distri_srvc_pct")) +
                            "&distri_srvc_ttl=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("distri_srvc_ttl")) +
                            "&distri_tax=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("distri_tax")) +
                            "&distri_tax_pct=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("distri_tax_pct")) +
                            "&distri_tax_ttl=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("distri_tax_ttl")) +
                            "&dtl_status_uuid=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("dtl_status_uuid")) +
                            "&itemcount=" + posdetailhcur.getString(posdetailhcur.getColumnIndex("itemcount"));
                    new ServerRequestDirect().sendRequest("https://api.pos-cloud.example/API/set_pos_detail_unicode.php", "Post", param4);
                    ((OnActionCompleteListener) context).onActionComplete(String.format(Locale.US, "Receipt %d unicode", cursor.getPosition() + 1), false);
                }
                posdetailhcur.close();

                //get pos_detail_ext
                String sqlpdx = "pos_detail_ext ext LEFT JOIN posdetail dtl ON " +
                        "ext.posdtluuid = dtl.posdetailuuid";

                Cursor pdxcur = db.query(sqlpdx, new String[]{
                        "ext.companyid",
                        "ext.posdtluuid",
                        "ext.tax_type",
                        "ext.tax_amount",
                        "ext.adminuuid",
                        "ext.ccardChargeType",
                        "ext.ccardChargeAmt",
                        "ext.autoDiscChargeType",
                        "ext.autoDiscChargeAmt",
                        "ext.priceuuid",
                        "ext.tax_code",
                        "ext.complete_date",
                        "ext.tourism_tax_type",
                        "ext.tourism_tax_amount",
                        "ext.tourism_tax_value"
                }, "dtl.posuuid = ?", new String[]{posuuidcur}, null, null, null);
                while (pdxcur.moveToNext()) {
                    String param5 = "key=" + key +
                            "&companyid=" + pdxcur.getString(pdxcur.getColumnIndex("companyid")) +
                            "&posdtluuid=" + pdxcur.getString(pdxcur.getColumnIndex("posdtluuid")) +
                            "&tax_type=" + pdxcur.getString(pdxcur.getColumnIndex("tax_type")) +
                            "&tax_amount=" + pdxcur.getString(pdxcur.getColumnIndex("tax_amount")) +
                            "&adminuuid=" + pdxcur.getString(pdxcur.getColumnIndex("adminuuid")) +
                            "&ccardChargeType=" + pdxcur.getString(pdxcur.getColumnIndex("ccardChargeType")) +
                            "&ccardChargeAmt=" + pdxcur.getString(pdxcur.getColumnIndex("ccardChargeAmt")) +
                            "&autoDiscChargeType=" + pdxcur.getString(pdxcur.getColumnIndex("autoDiscChargeType")) +
                            "&autoDiscChargeAmt=" + pdxcur.getString(pdxcur.getColumnIndex("autoDiscChargeAmt")) +
                            "&priceuuid=" + pdxcur.getString(pdxcur.getColumnIndex("priceuuid")) +
                            "&tax_code=" + pdxcur.getString(pdxcur.getColumnIndex("tax_code")) +
                            "&complete_date=" + pdxcur.getString(pdxcur.getColumnIndex("complete_date")) +
                            "&tourism_tax_type=" + pdxcur.getString(pdxcur.getColumnIndex("tourism_tax_type")) +
                            "&tourism_tax_amount=" + pdxcur.getString(pdxcur.getColumnIndex("tourism_tax_amount")) +
                            "&tourism_tax_value=" + pdxcur.getString(pdxcur.getColumnIndex("tourism_tax_value"));
                    new ServerRequestDirect().sendRequest("https://api.pos-cloud.example/API/set_pos_detail_ext.php", "Post", param5);
                    ((OnActionCompleteListener) context).onActionComplete(String.format(Locale.US, "Receipt %d detail", cursor.getPosition() + 1), false);
                }
                pdxcur.close();

                //get pos_payment
                Cursor pospaycur = db.query("pos_payment", new String[]{
                        "pos_payment_id",
                        "transno",
                        "companyid",
                        "posid",
                        "posuuid",
                        "payment_type",
                        "amount",
                        "paidamount",
                        "cc_no",
                        "card_type",
                        "bank_name",
                        "check_no",
                        "cc_code",
                        "cc_fname",
                        "cc_lname",
                        "cc_authorization",
                        "insertby",
                        "discount",
                        "voucher",
                        "otax_type",
                        "otax_amount",
                        "s_charge_type",
                        "s_charge_amount",
                        "custom_voucher_no",
                        "custom_voucher_value",
                        "otax_value",
                        "s_charge_value",
                        "coupon_value",
                        "third_voucher_value",
                        "rounding_adjustment",
                        "prepaid_value",
                        "redeem_value",
                        "tourism_tax_enabled",
                        "tourism_tax_type",
                        "tourism_tax_amount",
                        "tourism_tax_value"
                }, "posuuid = ?", new String[]{posuuidcur}, null, null, null);
                while (pospaycur.moveToNext()) {
                    String param6 = "key=" + key +
                            "&transno=" + pospaycur.getString(pospaycur.getColumnIndex("transno")) +
                            "&posid=" + pospaycur.getString(pospaycur.getColumnIndex("posid")) +
                            "&posuuid=" + pospaycur.getString(pospaycur.getColumnIndex("posuuid")) +
                            "&payment_type=" + pospaycur.getString(pospaycur.getColumnIndex("payment_type")) +
                            "&amount=" + pospaycur.getString(pospaycur.getColumnIndex("amount")) +
                            "&paidamount=" + pospaycur.getString(pospaycur.getColumnIndex("paidamount")) +
                            "&cc_no=" + pospaycur.getString(pospaycur.getColumnIndex("cc_no")) +
                            "&card_type=" + pospaycur.getString(pospaycur.getColumnIndex("card_type")) +
                            "&bank_name=" + pospaycur.getString(pospaycur.getColumnIndex("bank_name")) +
                            "&check_no=" + pospaycur.getString(pospaycur.getColumnIndex("check_no")) +
                            "&cc_code=" + pospaycur.getString(pospaycur.getColumnIndex("cc_code")) +
                            "&cc_fname=" + pospaycur.getString(pospaycur.getColumnIndex("cc_fname")) +
                            "&cc_lname=" + pospaycur.getString(pospaycur.getColumnIndex("cc_lname")) +
                            "&cc_authorization=" + pospaycur.getString(pospaycur.getColumnIndex("cc_authorization")) +
                            "&insertby=" + pospaycur.getString(pospaycur.getColumnIndex("insertby")) +
                            "&discount=" + pospaycur.getString(pospaycur.getColumnIndex("discount")) +
                            "&voucher=" + pospaycur.getString(pospaycur.getColumnIndex("voucher")) +
                            "&otax_type=" + pospaycur.getString(pospaycur.getColumnIndex("otax_type")) +
                            "&otax_amount=" + pospaycur.getString(pospaycur.getColumnIndex("otax_amount")) +
                            "&s_charge_type=" + pospaycur.getString(pospaycur.getColumnIndex("s_charge_type")) +
                            "&s_charge_amount=" + pospaycur.getString(pospaycur.getColumnIndex("s_charge_amount")) +
                            "&custom_voucher_no=" + pospaycur.getString(pospaycur.getColumnIndex("custom_voucher_no")) +
                            "&custom_voucher_value=" + pospaycur.getString(pospaycur.getColumnIndex("custom_voucher_value")) +
                            "&otax_value=" + pospaycur.getString(pospaycur.getColumnIndex("otax_value")) +
                            "&s_charge_value=" + pospaycur.getString(pospaycur.getColumnIndex("s_charge_value")) +
                            "&coupon_value=" + pospaycur.getString(pospaycur.getColumnIndex("coupon_value")) +
                            "&third_voucher_value=" + pospaycur.getString(pospaycur.getColumnIndex("third_voucher_value")) +
                            "&rounding_adjustment=" + pospaycur.getString(pospaycur.getColumnIndex("rounding_adjustment")) +
                            "&prepaid_value=" + pospaycur.getString(pospaycur.getColumnIndex("prepaid_value")) +
                            "&redeem_value=" + pospaycur.getString(pospaycur.getColumnIndex("redeem_value")) +
                            "&tourism_tax_enabled=" + pospaycur.getString(pospaycur.getColumnIndex("tourism_tax_enabled")) +
                            "&tourism_tax_type=" + pospaycur.getString(pospaycur.getColumnIndex("tourism_tax_type")) +
                            "&tourism_tax_amount=" + pospaycur.getString(pospaycur.getColumnIndex("tourism_tax_amount")) +
                            "&tourism_tax_value=" + pospaycur.getString(pospaycur.getColumnIndex("tourism_tax_value"));
                    new ServerRequestDirect().sendRequest("https://api.pos-cloud.example/API/set_pos_payment.php", "Post", param6);

                    ((OnActionCompleteListener) context).onActionComplete(String.format(Locale.US, "Receipt %d payment", cursor.getPosition() + 1), false);
                }
                pospaycur.close();

                //get payment history
                Cursor paymenthistcur = db.query("pos_payment_hist", null, "posuuid = ? AND (offline = '1' OR offline = '2' OR offline = '3')", new String[]{posuuidcur}, null, null, null);
                while (paymenthistcur.moveToNext()) {
                    String param7 = "key=" + key +
                            "&pos_payment_hist_id=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("pos_payment_hist_id")) +
                            "&pos_payment_hist_uuid=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("pos_payment_hist_uuid")) +
                            "&transno=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("transno")) +
                            "&companyid=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("companyid")) +
                            "&posid=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("posid")) +
                            "&posuuid=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("posuuid")) +
                            "&payment_type=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("payment_type")) +
                            "&amount=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("amount")) +
                            "&paidamount=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("paidamount")) +
                            "&cc_no=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("cc_no")) +
                            "&card_type=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("card_type")) +
                            "&bank_name=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("bank_name")) +
                            "&check_no=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("check_no")) +
                            "&cc_code=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("cc_code")) +
                            "&cc_expiration=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("cc_expiration")) +
                            "&cc_fname=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("cc_fname")) +
                            "&cc_lname=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("cc_lname")) +
                            "&cc_authorization=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("cc_authorization")) +
                            "&insertby=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("insertby")) +
                            "&insertdate=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("insertdate")) +
                            "&discount=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("discount")) +
                            "&voucher=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("voucher")) +
                            "&otax_type=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("otax_type")) +
                            "&otax_amount=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("otax_amount")) +
                            "&s_charge_type=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("s_charge_type")) +
                            "&s_charge_amount=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("s_charge_amount")) +
                            "&remark=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("remark")) +
                            "&tendered=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("tendered")) +
                            "&allowance_employee_uuid=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("allowance_employee_uuid")) +
                            "&room_no=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("room_no")) +
                            "&privilege_card_no=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("privilege_card_no")) +
                            "&payment_type_name=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("payment_type_name")) +
                            "&cc_service_percent=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("cc_service_percent")) +
                            "&cc_service_amount=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("cc_service_amount")) +
                            "&cc_trace_no=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("cc_trace_no")) +
                            "&cc_approval_code=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("cc_approval_code")) +
                            "&other_percent=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("other_percent")) +
                            "&other_amount=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("other_amount")) +
                            "&offline=" + paymenthistcur.getString(paymenthistcur.getColumnIndex("offline"));

                    new ServerRequestDirect().sendRequest("https://api.pos-cloud.example/API/set_pos_payment_hist.php", "Post", param7);

                    ((OnActionCompleteListener) context).onActionComplete(String.format(Locale.US, "Receipt %d payment history", cursor.getPosition() + 1), false);
                }
                paymenthistcur.close();

                //get items cost
                Cursor itemcosthistorycur = db.query("item_cost", null, "refuuid1 = ? AND (offline = '1' OR offline = '2' OR offline = '3')", new String[]{posuuidcur}, null, null, null);
                while (itemcosthistorycur.moveToNext()) {
                    String param8 = "key=" + key +
                            "&item_cost_id=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("item_cost_id")) +
                            "&item_cost_uuid=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("item_cost_uuid")) +
                            "&companyid=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("companyid")) +
                            "&refuuid1=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("refuuid1")) +
                            "&refuuid2=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("refuuid2")) +
                            "&ref=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("ref")) +
                            "&itemuuid=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("itemuuid")) +
                            "&cost_price=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("cost_price")) +
                            "&costtypeuuid=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("costtypeuuid")) +
                            "&description=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("description")) +
                            "&datecreation=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("datecreation")) +
                            "&created_by=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("created_by")) +
                            "&offline=" + itemcosthistorycur.getString(itemcosthistorycur.getColumnIndex("offline"));
                    new ServerRequestDirect().sendRequest("https://api.pos-cloud.example/API/set_pos_item_cost.php", "Post", param8);

                    ((OnActionCompleteListener) context).onActionComplete(String.format(Locale.US, "Receipt %d item cost", cursor.getPosition() + 1), false);
                }
                itemcosthistorycur.close();

                ContentValues cv0 = new ContentValues();
                cv0.put("offline", "0");
                db.update("pos", cv0, "companyid = ? AND branchuuid = ? AND posuuid = ?", new String[]{companyId, branchuuid, posuuidcur});

                ContentValues cv1 = new ContentValues();
                cv1.put("offline", "0");
                db.update("pos_payment_hist", cv1, "companyid = ? AND posuuid = ? AND offline = '1'", new String[]{companyId, posuuidcur});

                ContentValues cv2 = new ContentValues();
                cv2.put("offline", "0");
                db.update("item_cost", cv2, "companyid = ? AND refuuid1 = ? AND (offline = '1' OR offline = '2')", new String[]{companyId, posuuidcur});
            }

            String sql1 = "pu.post_date > '2000-01-01 00:00:00' AND p.companyid = ?";
            Cursor posUUID = db.query("pos_uuid pu LEFT OUTER JOIN pos p ON pu.pos_uuid = p.posuuid", new String[]{"count(pos_uuid) as cnt"}, sql1, new String[]{companyId}, null, null, null);
            if (posUUID.getCount() > 0) {
                posUUID.moveToFirst();
                if (posUUID.getInt(posUUID.getColumnIndex("cnt")) > 0)
                    setPOSDate(db, companyId);
            }
            posUUID.close();

            ((OnActionCompleteListener) context).onActionComplete(String.format(Locale.US, "Receipt %d", cursor.getPosition() + 1));
            cursor.close();
        });
        syncRequest.execute("https://api.pos-cloud.example/API/get_sync_start_date2.php", "Post", param1);
    }
}
