package com.mirotor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mirotor.database.BMODatabase;
import com.mirotor.helper.FormatHelper;
import java.io.InputStream;

/**
 * Pushes inventory items flagged in the offline column to the backend, together with their prices
 * and payment schedules. Rows with offline 1 or 2 are picked up, and every path ends by setting
 * offline to 0.
 */
public class BmoOnline {
    /**
     * Holds no state, so each call site makes a new instance. sendRequest starts no thread of its
     * own and runs on the caller's thread.
     */
    public static class ServerRequestDirect {
        // params: URL, method ("Post" or anything else for GET), request body
        protected String sendRequest(String... params) {
            // All three params are read, so GET callers must still pass a third value. Fewer than
            // three throws ArrayIndexOutOfBoundsException.
            String MAIN_URL = params[0];
            String PARAMETERS = params[2];
            Log.d("BmoOnline", "URL: " + MAIN_URL);

            InputStream inputStream;
            // The match is exact and case-sensitive: "POST" or "post" falls through to GET, and a
            // null method throws NullPointerException.
            if (params[1].equals("Post")) {
                inputStream = ByPostMethod(MAIN_URL, PARAMETERS);
            } else {
                inputStream = ByGetMethod(MAIN_URL);
            }

            if (inputStream != null) {
                String result = ConvertStreamToString(inputStream);
                return result;
            } else {
                // A missing stream yields this non-empty text rather than null or "". Callers that
                // test for an empty reply therefore take a failed request as a real answer.
                String result = "Something went wrong";
                return result;
            }
        }
    }

    /**
     * Order matters here. The first pass uploads items as new and checks each price on the server.
     * The second pass re-sends offline = 2 items as updates. The bulk resets at the end run last,
     * so no flag is cleared before its pass has read it. Replies to the set_* calls are never
     * checked, and no transaction wraps the local updates. cid goes into every body as the key
     * field.
     */
    public static void uploadItem(SQLiteDatabase db, String cid){
        // These run before the queries below, which read all three tables.
        BMODatabase.createTB(db,"inventoryitem");
        BMODatabase.createTB(db,"schedule_pay_date");
        BMODatabase.createTB(db,"itemprice");
        BMODatabase.isTableStructureIntact(db,"inventoryitem");
        BMODatabase.isTableStructureIntact(db,"schedule_pay_date");
        BMODatabase.isTableStructureIntact(db,"itemprice");
        DatabaseUtils.queryNumEntries( db, "inventoryitem i LEFT JOIN temp_table tt ON tt.tempuuid = i.itemuuid", "(i.offline = 1 OR i.offline = 2) AND tt.tempuuid IS NULL");
        // The LEFT JOIN with tt.tempuuid IS NULL keeps only items whose uuid has no temp_table
        // row. Offline 2 items are included, so they get the insert upload here and the update
        // upload in the second pass. COALESCE with an alias gives null columns a default (-1, 0 or
        // '') and a plain name for getColumnIndex. Uncoalesced null columns reach String.format as
        // null and are sent as the text "null".
        Cursor c = db.query("inventoryitem i LEFT JOIN temp_table tt ON tt.tempuuid = i.itemuuid", new String[] { "i.itemuuid",
                "i.itemcode", "i.itemdesc", "i.usageunituuid", "i.usageqty", "i.categoryuuid", "i.insertby", "i.mfgcode",
                "i.physicalcheck", "i.display", "i.pos_sequence", "i.inv_imagepath", "i.typenote", "i.inventory", "i.consignment",
                "i.tax_type", "i.tax_enabled", "i.tax_amount", "i.usage5unituuid", "i.standard_price", "i.redeemable",
                "i.affiliate_model", "i.propertiesid", "i.mfg_expiry_ctrl", "i.custom_expiry_ctrl", "i.must_change_price",
                "i.batch", "i.serial_ctrl_online", "i.tax_code", "i.datecreation", "i.serial_ctrl", "i.salesgl", "i.purchasegl",
                "i.cogsgl", "i.status", "i.tax_gluuid", "i.item_btn_colour", "i.nickname", "i.customer_check", "i.qty_by_time",
                "i.add_to_locker", "i.max_commission", "i.must_change_qty", "i.auto_pettycash_out",
                "COALESCE(i.disc_qty_limit, -1) as disc_qty_limit",
                "COALESCE(i.qty_limit,-1) as qty_limit",
                "COALESCE(i.non_profit,0) as non_profit",
                "COALESCE(i.auto_hide,0) as auto_hide",
                "COALESCE(i.options_limit,0) as options_limit",
                "COALESCE(i.must_service_by,0) as must_service_by",
                "COALESCE(i.tourism_tax_enabled,0) as tourism_tax_enabled",
                "COALESCE(i.tourism_tax_type,'') as tourism_tax_type",
                "COALESCE(i.tourism_tax_amount,0) as tourism_tax_amount",
                "COALESCE(i.tourism_tax_gluuid,'') as tourism_tax_gluuid",
                "COALESCE(i.add_to_locker_days,'') as add_to_locker_days" },
                // selection criteria
                "(i.offline = 1 OR i.offline = 2) AND tt.tempuuid IS NULL",
                // selection arguments
                null,
                // groupBy
                null,
                // having
                null,
                // orderBy
                null);

        while (c.moveToNext()) {
            // The query already left out temp_table matches, so this check only differs if
            // temp_table gains a row during the loop. Either way, the price pass and the offline
            // reset below still run for the item.
            long temp_inserted = DatabaseUtils.queryNumEntries( db, "temp_table", "tempuuid = ?",new String[] {  c
                    .getString(c.getColumnIndex("itemuuid")) });
            boolean itemuuid_exists = temp_inserted > 0;
            if(!itemuuid_exists) {
                String usageqty = c.getString(c.getColumnIndex("usageqty"));
                // A null or empty usageqty is sent as "1".
                if(TextUtils.isEmpty(usageqty)){
                    usageqty = "1";
                }
                // Only itemcode and itemdesc go through replaceSpecialCharacter and
                // FormatHelper.convertToBase64String. Every other value is inserted into the body
                // as is, without URL encoding, so it must not contain '&' or '='.
                String itemcode = replaceSpecialCharacter(c.getString(c.getColumnIndex("itemcode")));
                String itemdesc = replaceSpecialCharacter(c.getString(c.getColumnIndex("itemdesc")));
                String dateCreation = c.getString(c.getColumnIndex("datecreation"));
                // Values bind to %s by position, so the argument list must stay in the same order
                // as the keys. Too few arguments throws MissingFormatArgumentException, and extra
                // ones are silently dropped.
                String bodyParameters = String.format("key=%s&itemuuid=%s&itemcode=%s&itemdesc=%s&usageunituuid=%s&physicalcheck=%s&usageqty=%s&categoryuuid=%s&display=%s&insertby=%s&pos_sequence=%s&mfgcode=%s&inventory=%s&typenote=%s&consignment=%s&tax_type=%s&tax_enabled=%s&tax_amount=%s&usage5unituuid=%s&standard_price=%s&redeemable=%s&affiliate_model=%s&propertiesid=%s&mfg_expiry_ctrl=%s&must_change_price=%s&batch=%s&custom_expiry_ctrl=%s&tax_code=%s&serial_ctrl_online=%s&datecreation=%s&serial_ctrl=%s&salesgl=%s&purchasegl=%s&cogsgl=%s&statsus=%s&tax_gluuid=%s&item_btn_colour=%s&nickname=%s&customer_check=%s&qty_by_time=%s&add_to_locker=%s&max_commission=%s&must_change_qty=%s&auto_pettycash_out=%s&disc_qty_limit=%s&qty_limit=%s&non_profit=%s&auto_hide=%s&options_limit=%s&must_service_by=%s&tourism_tax_enabled=%s&tourism_tax_type=%s&tourism_tax_amount=%s&tourism_tax_gluuid=%s&add_to_locker_days=%s",
                        cid, c.getString(c.getColumnIndex("itemuuid")), FormatHelper.convertToBase64String(itemcode), FormatHelper.convertToBase64String(itemdesc), c.getString(c.getColumnIndex("usageunituuid")),
                        c.getString(c.getColumnIndex("physicalcheck")), usageqty, c.getString(c.getColumnIndex("categoryuuid")),
                        c.getString(c.getColumnIndex("display")), c.getString(c.getColumnIndex("insertby")), c.getString(c.getColumnIndex("pos_sequence")), c.getString(c.getColumnIndex("mfgcode")),
                        c.getString(c.getColumnIndex("inventory")), c.getString(c.getColumnIndex("typenote")), c.getString(c.getColumnIndex("consignment")), c.getString(c.getColumnIndex("tax_type")),
                        c.getString(c.getColumnIndex("tax_enabled")), c.getString(c.getColumnIndex("tax_amount")), c.getString(c.getColumnIndex("usage5unituuid")), c.getString(c.getColumnIndex("standard_price")), c.getString(c.getColumnIndex("redeemable")), c.getString(c.getColumnIndex("affiliate_model")),
                        c.getString(c.getColumnIndex("propertiesid")), c.getString(c.getColumnIndex("mfg_expiry_ctrl")), c.getString(c.getColumnIndex("must_change_price")), c.getString(c.getColumnIndex("batch")),
                        c.getString(c.getColumnIndex("custom_expiry_ctrl")), c.getString(c.getColumnIndex("tax_code")), c.getString(c.getColumnIndex("serial_ctrl_online")),
                        dateCreation, c.getString(c.getColumnIndex("serial_ctrl")), c.getString(c.getColumnIndex("salesgl")), c.getString(c.getColumnIndex("purchasegl")), c.getString(c.getColumnIndex("cogsgl")),
                        c.getString(c.getColumnIndex("status")), c.getString(c.getColumnIndex("tax_gluuid")), c.getString(c.getColumnIndex("item_btn_colour")), c.getString(c.getColumnIndex("nickname")),
                        c.getString(c.getColumnIndex("customer_check")), c.getString(c.getColumnIndex("qty_by_time")), c.getString(c.getColumnIndex("add_to_locker")), c.getString(c.getColumnIndex("max_commission")),
                        c.getString(c.getColumnIndex("must_change_qty")), c.getString(c.getColumnIndex("auto_pettycash_out")), c.getString(c.getColumnIndex("disc_qty_limit")), c.getString(c.getColumnIndex("qty_limit")),
                        c.getString(c.getColumnIndex("non_profit")), c.getString(c.getColumnIndex("auto_hide")), c.getString(c.getColumnIndex("options_limit")), c.getString(c.getColumnIndex("must_service_by")),
                        c.getString(c.getColumnIndex("tourism_tax_enabled")), c.getString(c.getColumnIndex("tourism_tax_type")), c.getString(c.getColumnIndex("tourism_tax_amount")),
                        c.getString(c.getColumnIndex("tourism_tax_gluuid")), c.getString(c.getColumnIndex("add_to_locker_days")));
                String URL = "https://api.backend.example/API/set_inv_item_unicode.php";
                ServerRequestDirect serverRequestDirect = new ServerRequestDirect();
                // The reply is discarded, so the offline reset below runs whether or not the
                // upload succeeded.
                serverRequestDirect.sendRequest(URL, "Post", bodyParameters);
            }
            // This runs for every item of the first pass, including ones skipped at the temp_table
            // check. The LEFT JOIN keeps prices without a schedule, with the sc columns null. A
            // price with several schedule rows comes back once per row and is checked and sent
            // each time.
            Cursor cc = db.query("itemprice p LEFT JOIN schedule_pay_date sc ON p.priceuuid = sc.priceuuid", new String[] { "p.itemuuid",
                    "p.locuuid", "p.price", "p.companyid", "p.pricechangeable", "p.membership_category_uuid",
                    "p.allcategory", "p.discount", "p.discount1", "p.discount2", "p.discounttype", "p.up_net",
                    "p.currency", "p.selling_unit", "p.costtype", "p.insertby", "p.cost", "p.reorder_level",
                    "p.qty", "p.priceuuid", "p.reorder_level", "p.price_title", "p.payment_type_id",
                    "sc."+"day", "sc."+"month", "sc."+"alert_date", "sc."+"payment_time", "sc."+"dateadded", "sc."+"added_by",
                    "sc."+"pay_alert_type_id", "sc."+"initiate_actuuid", "sc."+"expired_actuuid", "sc."+"membercat_uuid", "sc."+"a_uuid",
                    "sc."+"b_uuid", "sc."+"flag1", "sc."+"flag2", "sc."+"flag3", "p.allbranch", "p.sales_agent_comm_entitle",
                    "p.effective_fr", "p.effective_to", "p.min_qty", "p.qty_change", "p.time_from", "p.time_to",
                    "p.offline", "p.promo_time_type", "p.membership_fixprice", "p.membership_fixprice_enable", "p.datecreation",
                    "p.qtyto","p.average_cost","p.max_level",
                    "p.effective_weekdays"},
                    // selection criteria
                    "p.itemuuid = ?",
                    // selection arguments
                    new String[] { c.getString(c.getColumnIndex("itemuuid")) },
                    // groupBy
                    null,
                    // having
                    null,
                    // orderBy
                    null);
            while (cc.moveToNext()) {
                String checkParameters = String.format("key=%s&priceuuid=%s",cid,cc.getString(cc.getColumnIndex("priceuuid")));
                String URL2 = "https://api.backend.example/API/get_inv_item_priceuuid.php";
                ServerRequestDirect serverRequest = new ServerRequestDirect();
                String resultPrice = serverRequest.sendRequest(URL2,"Post",checkParameters);
                // Trimming makes a whitespace-only reply count as empty.
                resultPrice = resultPrice.trim();
                System.out.println("Price UUID : "+resultPrice);
                // An empty reply is taken as the priceuuid not being on the server, so the price
                // is inserted. Any other reply skips the price and its schedule, including the
                // "Something went wrong" fallback from a failed request.
                if(TextUtils.isEmpty(resultPrice)) {
                    String bodyParameters = String.format("key=%s&priceuuid=%s&itemuuid=%s&locuuid=%s&selling_unit=%s&cost=%s&costtype=%s&price=%s&insertby=%s&pricechangeable=%s&membership_category_uuid=%s&allcategory=%s&discount=%s&discount1=%s&discount2=%s&discounttype=%s&up_net=%s&currency=%s&qty=%s&price_title=%s&payment_type_id=%s&reorder_level=%s&allbranch=%s&sales_agent_comm_entitle=%s&effective_fr=%s&effective_to=%s&min_qty=%s&qty_change=%s&time_from=%s&offline=%s&time_to=%s&promo_time_type=%s&membership_fixprice=%s&membership_fixprice_enable=%s&datecreattion=%s&qtyto=%s&average_cost=%s&max_level=%s&effective_weekdays=%s",
                            cid, cc.getString(cc.getColumnIndex("priceuuid")), cc.getString(cc.getColumnIndex("itemuuid")), cc.getString(cc.getColumnIndex("locuuid")),
                            cc.getString(cc.getColumnIndex("selling_unit")), cc.getString(cc.getColumnIndex("cost")), cc.getString(cc.getColumnIndex("costtype")), cc.getString(cc.getColumnIndex("price")),
                            cc.getString(cc.getColumnIndex("insertby")), cc.getString(cc.getColumnIndex("pricechangeable")), cc.getString(cc.getColumnIndex("membership_category_uuid")), cc.getString(cc.getColumnIndex("allcategory")),
                            cc.getString(cc.getColumnIndex("discount")), cc.getString(cc.getColumnIndex("discount1")), cc.getString(cc.getColumnIndex("discount2")), cc.getString(cc.getColumnIndex("discounttype")),
                            cc.getString(cc.getColumnIndex("up_net")), cc.getString(cc.getColumnIndex("currency")), cc.getString(cc.getColumnIndex("qty")), cc.getString(cc.getColumnIndex("price_title")),
                            cc.getString(cc.getColumnIndex("payment_type_id")), cc.getString(cc.getColumnIndex("reorder_level")), cc.getString(cc.getColumnIndex("allbranch")), cc.getString(cc.getColumnIndex("sales_agent_comm_entitle")),
                            cc.getString(cc.getColumnIndex("effective_fr")), cc.getString(cc.getColumnIndex("effective_to")), cc.getString(cc.getColumnIndex("min_qty")), cc.getString(cc.getColumnIndex("qty_change")),
                            cc.getString(cc.getColumnIndex("time_from")), cc.getString(cc.getColumnIndex("offline")), cc.getString(cc.getColumnIndex("time_to")), cc.getString(cc.getColumnIndex("promo_time_type")),
                            cc.getString(cc.getColumnIndex("membership_fixprice")), cc.getString(cc.getColumnIndex("membership_fixprice_enable")), cc.getString(cc.getColumnIndex("datecreation")),
                            cc.getString(cc.getColumnIndex("qtyto")), cc.getString(cc.getColumnIndex("average_cost")), cc.getString(cc.getColumnIndex("max_level")),
                            cc.getString(cc.getColumnIndex("effective_weekdays")));
                    String URL = "https://api.backend.example/API/set_inv_item_price.php";
                    ServerRequestDirect serverRequestDirect = new ServerRequestDirect();
                    serverRequestDirect.sendRequest(URL, "Post", bodyParameters);
                    // A schedule is sent only when payment_type_id is non-empty. Its alert and
                    // account fields come from the LEFT JOIN and go out as "null" when no schedule
                    // row matched.
                    if (!TextUtils.isEmpty(cc.getString(cc.getColumnIndex("payment_type_id")))) {
                        String szd = String.format("key=%s&payment_type_id=%s&itemuuid=%s&priceuuid=%s&pay_alert_type_id=%s&initiate_actuuid=%s&expired_actuuid=%s&membercat_uuid=%s",
                                cid, cc.getString(cc.getColumnIndex("payment_type_id")), cc.getString(cc.getColumnIndex("itemuuid")), cc.getString(cc.getColumnIndex("priceuuid")),
                                cc.getString(cc.getColumnIndex("pay_alert_type_id")), cc.getString(cc.getColumnIndex("initiate_actuuid")), cc.getString(cc.getColumnIndex("expired_actuuid")),
                                cc.getString(cc.getColumnIndex("membercat_uuid")));
                        String URL3 = "https://api.backend.example/API/set_schedule_pay_date.php";
                        ServerRequestDirect serverRequest3 = new ServerRequestDirect();
                        serverRequest3.sendRequest(URL3, "Post", szd);
                    }
                }
            }
            // Closed per item, since a new price cursor is opened on each pass of the outer loop.
            cc.close();
            ContentValues data = new ContentValues();
            data.put("offline", 0);
            // Only offline = 1 is cleared here. Offline = 2 rows keep their flag so the second
            // query still selects them.
            db.update("inventoryitem", data, "itemuuid = ? AND offline = 1", new String[]{c.getString(c.getColumnIndex("itemuuid"))});
        }
        c.close();
        ContentValues dd = new ContentValues();
        dd.put("offline", 0);
        // This also clears offline = 1 items that the temp_table join left out, so those are
        // marked as synced without having been sent.
        db.update("inventoryitem", dd, "offline = 1", null);
        // Second pass: every offline = 2 item, with no temp_table filter, is sent as an update
        // carrying dateupdate instead of datecreation. Items inserted in the first pass arrive
        // here too.
        Cursor c2 = db.query("inventoryitem", new String[] { "itemuuid",
                "itemcode", "itemdesc", "usageunituuid", "physicalcheck", "usageqty", "categoryuuid", "insertby",
                "mfgcode", "display", "pos_sequence", "inv_imagepath", "typenote", "inventory", "consignment",
                "tax_type", "tax_enabled", "tax_amount", "usage5unituuid", "standard_price", "redeemable",
                "affiliate_model", "propertiesid", "mfg_expiry_ctrl", "custom_expiry_ctrl", "must_change_price",
                "serial_ctrl_online", "batch", "serial_ctrl", "tax_code", "dateupdate", "salesgl", "purchasegl",
                "cogsgl", "status", "tax_gluuid", "item_btn_colour", "nickname", "customer_check", "qty_by_time",
                "add_to_locker", "max_commission", "must_change_qty", "auto_pettycash_out",
                "COALESCE(disc_qty_limit, -1) as disc_qty_limit",
                "COALESCE(qty_limit,-1) as qty_limit",
                "COALESCE(non_profit,0) as non_profit",
                "COALESCE(auto_hide,0) as auto_hide",
                "COALESCE(options_limit,0) as options_limit",
                "COALESCE(must_service_by,0) as must_service_by",
                "COALESCE(tourism_tax_enabled,0) as tourism_tax_enabled",
                "COALESCE(tourism_tax_type,'') as tourism_tax_type",
                "COALESCE(tourism_tax_amount,0) as tourism_tax_amount",
                "COALESCE(tourism_tax_gluuid,'') as tourism_tax_gluuid",
                "COALESCE(add_to_locker_days,'') as add_to_locker_days"
        },
                // selection criteria
                "offline = 2",
                // selection arguments
                null,
                // groupBy
                null,
                // having
                null,
                // orderBy
                null);

        while (c2.moveToNext()) {
            String itemcode = replaceSpecialCharacter(c2.getString(c2.getColumnIndex("itemcode")));
            String itemdesc = replaceSpecialCharacter(c2.getString(c2.getColumnIndex("itemdesc")));
            String bodyParameters = String.format("key=%s&itemcode=%s&itemdesc=%s&itemuuid=%s&usageunituuid=%s&categoryuuid=%s&physicalcheck=%s&display=%s&pos_sequence=%s&mfgcode=%s&inventory=%s&typenote=%s&consignment=%s&tax_type=%s&tax_enabled=%s&tax_amount=%s&usage5unituuid=%s&standard_price=%s&redeemable=%s&affiliate_model=%s&mfg_expiry_ctrl=%s&custom_expiry_ctrl=%s&must_change_price=%s&propertiesid=%s&serial_ctrl_online=%s&batch=%s&tax_code=%s&serial_ctrl=%s&dateupdate=%s&salesgl=%s&purchasegl=%s&cogsgl=%s&status=%s&tax_gluuid=%s&item_btn_colour=%s&nickname=%s&customer_check=%s&qty_by_time=%s&add_to_locker=%s&max_commission=%s&must_change_qty=%s&auto_pettycash_out=%s&dis_qty_limit=%s&qty_limit=%s&non_profit=%s&auto_hide=%s&options_limit=%s&must_service_by=%s&tourism_tax_enabled=%s&tourism_tax_type=%s&tourism_tax_amount=%s&tourism_tax_gluuid=%s&add_to_locker_days=%s",
                    cid, FormatHelper.convertToBase64String(itemcode), FormatHelper.convertToBase64String(itemdesc), c2.getString(c2.getColumnIndex("itemuuid")), c2.getString(c2.getColumnIndex("usageunituuid")), c2.getString(c2.getColumnIndex("categoryuuid")),
                    c2.getString(c2.getColumnIndex("physicalcheck")), c2.getString(c2.getColumnIndex("display")), c2.getString(c2.getColumnIndex("pos_sequence")), c2.getString(c2.getColumnIndex("mfgcode")),
                    c2.getString(c2.getColumnIndex("inventory")), c2.getString(c2.getColumnIndex("typenote")), c2.getString(c2.getColumnIndex("consignment")), c2.getString(c2.getColumnIndex("tax_type")),
                    c2.getString(c2.getColumnIndex("tax_enabled")), c2.getString(c2.getColumnIndex("tax_amount")), c2.getString(c2.getColumnIndex("usage5unituuid")), c2.getString(c2.getColumnIndex("standard_price")),
                    c2.getString(c2.getColumnIndex("redeemable")), c2.getString(c2.getColumnIndex("affiliate_model")), c2.getString(c2.getColumnIndex("mfg_expiry_ctrl")), c2.getString(c2.getColumnIndex("custom_expiry_ctrl")),
                    c2.getString(c2.getColumnIndex("must_change_price")), c2.getString(c2.getColumnIndex("propertiesid")),  c2.getString(c2.getColumnIndex("serial_ctrl_online")),
                    c2.getString(c2.getColumnIndex("batch")), c2.getString(c2.getColumnIndex("tax_code")), c2.getString(c2.getColumnIndex("serial_ctrl")), c2.getString(c2.getColumnIndex("dateupdate")),
                    c2.getString(c2.getColumnIndex("salesgl")), c2.getString(c2.getColumnIndex("purchasegl")), c2.getString(c2.getColumnIndex("cogsgl")), c2.getString(c2.getColumnIndex("status")),
                    c2.getString(c2.getColumnIndex("tax_gluuid")), c2.getString(c2.getColumnIndex("item_btn_colour")), c2.getString(c2.getColumnIndex("nickname")), c2.getString(c2.getColumnIndex("customer_check")),
                    c2.getString(c2.getColumnIndex("qty_by_time")), c2.getString(c2.getColumnIndex("add_to_locker")), c2.getString(c2.getColumnIndex("max_commission")), c2.getString(c2.getColumnIndex("must_change_qty")),
                    c2.getString(c2.getColumnIndex("auto_pettycash_out")), c2.getString(c2.getColumnIndex("disc_qty_limit")), c2.getString(c2.getColumnIndex("qty_limit")), c2.getString(c2.getColumnIndex("non_profit")),
                    c2.getString(c2.getColumnIndex("auto_hide")), c2.getString(c2.getColumnIndex("options_limit")), c2.getString(c2.getColumnIndex("must_service_by")), c2.getString(c2.getColumnIndex("tourism_tax_enabled")),
                    c2.getString(c2.getColumnIndex("tourism_tax_type")),
                    c2.getString(c2.getColumnIndex("tourism_tax_amount")),c2.getString(c2.getColumnIndex("tourism_tax_gluuid")),c2.getString(c2.getColumnIndex("add_to_locker_days")));
            String URL = "https://api.backend.example/API/set_inv_item_update_unicode.php";
            ServerRequestDirect serverRequestDirect = new ServerRequestDirect();
            serverRequestDirect.sendRequest(URL, "Post", bodyParameters);

            Cursor cc = db.query("itemprice p LEFT JOIN schedule_pay_date sc ON p.priceuuid = sc.priceuuid", new String[] { "p.itemuuid",
                    "p.locuuid", "p.price", "p.companyid", "p.pricechangeable", "p.membership_category_uuid",
                    "p.allcategory", "p.discount", "p.discount1", "p.discount2", "p.discounttype", "p.up_net",
                    "p.currency", "p.selling_unit", "p.costtype", "p.insertby", "p.cost", "p.reorder_level",
                    "p.qty", "p.priceuuid", "p.reorder_level", "p.price_title", "p.payment_type_id",
                    "sc."+"day", "sc."+"month", "sc."+"alert_date", "sc."+"payment_time", "sc."+"dateadded", "sc."+"added_by",
                    "sc."+"pay_alert_type_id", "sc."+"initiate_actuuid", "sc."+"expired_actuuid", "sc."+"membercat_uuid", "sc."+"a_uuid",
                    "sc."+"b_uuid", "sc."+"flag1", "sc."+"flag2", "sc."+"flag3", "p.allbranch", "p.sales_agent_comm_entitle",
                    "p.effective_fr", "p.effective_to", "p.min_qty", "p.qty_change", "p.time_from", "p.time_to",
                    "p.offline", "p.promo_time_type", "p.membership_fixprice", "p.membership_fixprice_enable", "p.dateupdate",
            "p.qtyto","p.average_cost","p.max_level",
            "p.effective_weekdays"},
                    // selection criteria
                    "p.itemuuid = ?",
                    // selection arguments
                    new String[] { c2.getString(c2.getColumnIndex("itemuuid")) },
                    // groupBy
                    null,
                    // having
                    null,
                    // orderBy
                    null);

            // Unlike the first pass, every price of the item goes to the update endpoint with no
            // existence check, whatever the price's own offline flag.
            while (cc.moveToNext()) {
                String bodyParameters2 = String.format("key=%s&itemuuid=%s&locuuid=%s&price=%s&pricechangeable=%s&membership_category_uuid=%s&allcategory=%s&discount=%s&discount1=%s&discount2=%s&discounttype=%s&up_net=%s&currency=%s&insertby=%s&cost=%s&costtype=%s&reorder_level=%s&priceuuid=%s&price_title=%s&payment_type_id=%s&qty=%s&allbranch=%s&sales_agent_comm_entitle=%s&effective_fr=%s&effective_to=%s&min_qty=%s&qty_change=%s&offline=%s&time_from=%s&time_to=%s&promo_time_type=%s&membership_fixprice=%s&membership_fixprice_enable=%s&dateupdate=%s&qtyto=%s&average_cost=%s&max_level=%s&effective_weekdays=%s",
                        cid, cc.getString(cc.getColumnIndex("itemuuid")), cc.getString(cc.getColumnIndex("locuuid")), cc.getString(cc.getColumnIndex("price")),
                        cc.getString(cc.getColumnIndex("pricechangeable")), cc.getString(cc.getColumnIndex("membership_category_uuid")), cc.getString(cc.getColumnIndex("allcategory")),
                        cc.getString(cc.getColumnIndex("discount")), cc.getString(cc.getColumnIndex("discount1")), cc.getString(cc.getColumnIndex("discount2")), cc.getString(cc.getColumnIndex("discounttype")),
                        cc.getString(cc.getColumnIndex("up_net")), cc.getString(cc.getColumnIndex("currency")), cc.getString(cc.getColumnIndex("insertby")), cc.getString(cc.getColumnIndex("cost")),
                        cc.getString(cc.getColumnIndex("costtype")), cc.getString(cc.getColumnIndex("reorder_level")), cc.getString(cc.getColumnIndex("priceuuid")), cc.getString(cc.getColumnIndex("price_title")),
                        cc.getString(cc.getColumnIndex("payment_type_id")), cc.getString(cc.getColumnIndex("qty")), cc.getString(cc.getColumnIndex("allbranch")), cc.getString(cc.getColumnIndex("sales_agent_comm_entitle")),
                        cc.getString(cc.getColumnIndex("effective_fr")), cc.getString(cc.getColumnIndex("effective_to")), cc.getString(cc.getColumnIndex("min_qty")), cc.getString(cc.getColumnIndex("qty_change")),
                        cc.getString(cc.getColumnIndex("offline")), cc.getString(cc.getColumnIndex("time_from")), cc.getString(cc.getColumnIndex("time_to")), cc.getString(cc.getColumnIndex("promo_time_type")),
                        cc.getString(cc.getColumnIndex("membership_fixprice")), cc.getString(cc.getColumnIndex("membership_fixprice_enable")), cc.getString(cc.getColumnIndex("dateupdate")),
                        cc.getString(cc.getColumnIndex("qtyto")), cc.getString(cc.getColumnIndex("average_cost")), cc.getString(cc.getColumnIndex("max_level")),
                        cc.getString(cc.getColumnIndex("effective_weekdays")));
                URL = "https://api.backend.example/API/set_inv_item_price_update.php";
                serverRequestDirect = new ServerRequestDirect();
                serverRequestDirect.sendRequest(URL, "Post", bodyParameters2);
                if (!TextUtils.isEmpty(cc.getString(cc.getColumnIndex("payment_type_id")))) {
                    String szd = String.format("key=%s&payment_type_id=%s&itemuuid=%s&priceuuid=%s&pay_alert_type_id=%s&initiate_actuuid=%s&expired_actuuid=%s&membercat_uuid=%s",
                            cid, cc.getString(cc.getColumnIndex("payment_type_id")), cc.getString(cc.getColumnIndex("itemuuid")), cc.getString(cc.getColumnIndex("priceuuid")),
                            cc.getString(cc.getColumnIndex("pay_alert_type_id")), cc.getString(cc.getColumnIndex("initiate_actuuid")), cc.getString(cc.getColumnIndex("expired_actuuid")),
                            cc.getString(cc.getColumnIndex("membercat_uuid")));
                    String URL3 = "https://api.backend.example/API/set_schedule_pay_date_update.php";
                    ServerRequestDirect serverRequest3 = new ServerRequestDirect();
                    serverRequest3.sendRequest(URL3, "Post", szd);
                }
            }
            cc.close();
            ContentValues data2 = new ContentValues();
            data2.put("offline", 0);
            // This clears both flag values for this item. The bulk update after the loop clears
            // any flagged row this loop did not reach.
            db.update("inventoryitem", data2, "itemuuid = ? AND (offline = 1 OR offline = 2)", new String[]{c2.getString(c2.getColumnIndex("itemuuid"))});
        }
        c2.close();
        ContentValues d1 = new ContentValues();
        d1.put("offline", 0);
        // After this, no inventoryitem row keeps offline 1 or 2, whatever the server replied.
        db.update("inventoryitem", d1, "offline=1 OR offline = 2", null);
        ContentValues d2 = new ContentValues();
        d2.put("offline", 0);
        // Price rows are never selected by their own offline flag and go out only through their
        // item. A flagged price under an unflagged item is therefore cleared here without being
        // sent.
        db.update("itemprice", d2, "offline=1 OR offline = 2", null);
    }

}
