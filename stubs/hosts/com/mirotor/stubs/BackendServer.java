/*
 * Stand-in for the vendor's online backend (a web service that can't be had here) that the app
 * syncs with in standalone mode through BmoOnline, LoginHelper, LoginActivity and RegisterActivity.
 * It is not the vendor's service: a plain HTTP server on loopback (the JDK's com.sun.net.httpserver)
 * that the system property backend_url points the app's backend calls at. The URL path decides the
 * endpoint; every call is a POST form body key=<apikey>&... . Each download endpoint answers in the
 * reply format its parser in the app reads: Base64 of gzipped text with records split by (^|^), or
 * plain text with records split by (^v^) or (^|^); fields split by ~~ in the order the parser reads
 * them (a position the parser skips stays empty). Replies are built from its own data file
 * (stubs/hosts/backend-data.txt) and from what the app uploads, kept in memory: an uploaded record
 * is in the next download. Device registration and the payment check always refuse. A key other
 * than the data file's gets "Your account expired"; any other path gets 404.
 */
package com.mirotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

/**
 * Each request is handled in three steps: the form body is parsed, then, under a lock on the
 * instance, the key is checked before anything else, and the request is dispatched to a fixed
 * handler first, then to an upload, then to a download. A path listed in more than one map, as
 * /APIv2/get_posdetail_ext.php is, therefore goes to its handler. Downloads filter the in-memory
 * rows by request fields that name reply fields, then page them with limitFr and limitRows.
 * Uploads write into the same row lists, so all state lasts only as long as this instance. The
 * constructor reads the data file once.
 */
public class BackendServer {

    public static final String DATA_FILE = "stubs/hosts/backend-data.txt";

    private static final String PROTOCOL = "(^|^)";
    private static final String VALUE_SEPARATOR = "(^v^)";
    private static final String INPUT = "~~";
    private static final String EXPIRED = "Your account expired";

    /** How a download's records reach the app. */
    private enum Format {
        /** Base64 of gzip; records split by (^|^) (splitProtocolInputString after the gunzip). */
        GZIP,
        /** Plain text; records split by (^v^) (PATTERN_VALUE / splitValueInputString). */
        VALUE,
        /** Plain text; records split by (^|^) (syncGLAcc's own split). */
        PLAIN
    }

    private static final Format GZIP = Format.GZIP;
    private static final Format VALUE = Format.VALUE;
    private static final Format PLAIN = Format.PLAIN;

    /** A download: the table it reads and its fields in reply order, "name" or "name=column". */
    private static class Download {
        final Format format;
        final String table;
        final String[] fields;

        Download(Format format, String table, String fields) {
            this.format = format;
            this.table = table;
            this.fields = fields.split(INPUT, -1);
        }
    }

    /** An upload: the table it writes, the field that names the record, renamed and Base64 fields. */
    private static class Upload {
        final String table;
        final String key;
        final Map<String, String> renamed = new HashMap<>();
        final List<String> base64;

        Upload(String table, String key, String[] renamed, String... base64) {
            this.table = table;
            this.key = key;
            for (String pair : renamed) {
                String[] names = pair.split("=");
                this.renamed.put(names[0], names[1]);
            }
            this.base64 = Arrays.asList(base64);
        }
    }

    private final Map<String, List<Map<String, String>>> mTables;
    private final Map<String, Download> mDownloads = new HashMap<>();
    private final Map<String, Upload> mUploads = new HashMap<>();
    private final Map<String, Function<Map<String, String>, String>> mHandlers = new HashMap<>();
    private final HttpServer mServer;

    public BackendServer(int port) throws IOException {
        mTables = load(Paths.get(DATA_FILE));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::serve);
        downloads();
        uploads();

        // LoginActivity/RegisterActivity.register read "<serial>|<trial expiry>"; an expiry that is
        // not a date sets saved_trial_expiry_time to 0, a trial already over.
        mHandlers.put("/offlinepos_register.php", form -> "0|Device registration refused");
        // LoginActivity.activation stores the reply as "paid"; isPaid decrypts it, which fails.
        mHandlers.put("/offlinepos_chkpayment.php", form -> "0");
        // uploadReceipt: the date after which receipts are sent; empty sends every pending one.
        mHandlers.put("/API/get_sync_start_date2.php", form -> setting("sync_start_date"));
        // uploadItem: the priceuuid when the backend has that price, else empty.
        mHandlers.put("/API/get_inv_item_priceuuid.php",
                form -> find(rows("itemprice"), "priceuuid", form.get("priceuuid")) == null ? "" : form.get("priceuuid"));
        mHandlers.put("/API/delete_pos_receipt.php", this::deleteReceipt);
        // syncReceipt only checks that the reply is there.
        mHandlers.put("/APIv2/get_pos_total.php", form -> gzip(String.valueOf(rows("pos").size())));
        mHandlers.put("/APIv2/get_posdetail_ext.php", this::posDetailExt);
    }

    public void start() {
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A value of the data file's [settings] table. */
    public String setting(String key) {
        Map<String, String> row = find(rows("settings"), "key", key);
        return row == null ? "" : row.get("value");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(readAll(exchange.getRequestBody()));
        String reply;
        synchronized (this) {
            if (mDownloads.containsKey(path) || mUploads.containsKey(path) || mHandlers.containsKey(path)) {
                if (!setting("apikey").equals(form.get("key"))) {
                    reply = EXPIRED;
                } else if (mHandlers.containsKey(path)) {
                    reply = mHandlers.get(path).apply(form);
                } else if (mUploads.containsKey(path)) {
                    reply = upload(mUploads.get(path), form);
                } else {
                    reply = download(mDownloads.get(path), form);
                }
            } else {
                reply = null;
            }
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Download endpoints: path, format, table, fields in the order the app's parser reads them.

    private void get(String path, Format format, String table, String fields) {
        mDownloads.put(path, new Download(format, table, fields));
    }

    private void downloads() {
        // LoginHelper.initializeStandaloneDatabase -> writeAdmin: username, password, admin id at
        // 7 and admin uuid at 25, records split by (^v^).
        get("/API/get_admin_android.php", VALUE, "admin",
                "username~~password~~~~~~~~~~~~admin_id~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~adminuuid");
        // importItemTemp, importInventoryReceiveTemp, importContactHistoryTemp: the uuids the
        // backend already holds, read from the table the matching upload writes.
        get("/APIv2/get_item_temp.php", GZIP, "inventoryitem",
                "tempid=itemid~~tempuuid=itemuuid~~datecreation~~dateupdate~~datedelete");
        get("/APIv2/get_invreceive_temp.php", GZIP, "invreceive2",
                "tempid=id~~tempuuid=receiveuuid~~datecreation=entrydate~~dateupdate");
        get("/APIv2/get_contacthistory_temp.php", GZIP, "contacthistory",
                "contacthistory_id_temp=contact_hist_id~~histuuid~~updated_on");
        // uploadReceipt: a record when the backend holds the receipt.
        get("/APIv2/get_pos_uuid.php", GZIP, "pos", "posuuid");
        get("/API/get_a_barcode_setting.php", VALUE, "a_barcode_setting",
                "companyid~~barcodeid~~barcodeuuid~~barcode_set_name~~days_expiry~~mfgcode_start~~mfgcode_end~~"
                + "price_start~~price_end~~decimal~~qty_start~~qty_end~~dateinsert~~qty_decimal");
        get("/API/get_affiliate_model.php", VALUE, "affiliate_model",
                "model_id~~model_uuid~~companyid~~model_name~~description~~commission_type~~condition_id~~"
                + "conditional~~payable_limit~~rebounce~~recursive~~created_on~~created_by~~updated_on~~"
                + "updated_by~~minWidth~~matching_bonus_depth~~matching_bonus~~max_comm_by_cat~~startpoint~~"
                + "insert_pool");
        get("/APIv2/get_inventoryitem_transaction.php", GZIP, "inventoryitem_transaction",
                "transactionid~~locid~~locuuid~~itemid~~itemuuid~~itemqty~~transactiondate~~companyid~~"
                + "itemprice~~description~~refuuid~~datecreation~~transactionuuid~~customeruuid~~balanceuuid~~"
                + "priceuuid~~currentqty~~currency~~refuuid1~~refuuid2~~refuuid3");
        get("/APIv2/get_item_category.php", GZIP, "itemcategory",
                "categoryid~~categoryuuid~~parent_id~~category~~pin~~voucher~~utility_bill~~description~~"
                + "instruction~~pos_display~~content~~ecommerce~~online_only~~branch_prepaid_only~~locuuid~~"
                + "companyid~~datedelete~~datecreation~~dateupdate~~insertby~~updateby~~pickupdt_enable~~"
                + "pickupdt_day~~pickupdt_time~~warranty_enable~~warranty_day~~warranty_time~~service_enable~~"
                + "service_day~~service_time~~parent_catuuid~~disable~~voucher_minimum_usage~~cust_prepaid~~"
                + "discount~~discount_type~~discount_enabled~~ticket~~print_ticket~~tax_enable~~tax_value~~"
                + "tax_type~~batch~~sequence~~colour~~category_all_branch~~category_image~~level~~purchase_limit");
        get("/APIv2/get_composite_item.php", GZIP, "inventoryitem_component",
                "componentid~~companyid~~componentuuid~~itemid~~itemuuid~~elementid~~elementuuid~~elementqty~~"
                + "element_unituuid~~element_group~~priceid");
        get("/APIv2/get_configuration.php", GZIP, "configuration",
                "configuration_value~~configuration_key~~companyid~~branchuuid~~defaultPTCashAcc");
        get("/APIv2/get_currencies.php", GZIP, "currencies",
                "currencies_id~~companyid~~title~~code~~rate~~default_currency~~glgainuuid~~gllossuuid~~"
                + "decimal_allowed~~currencies_uuid");
        get("/APIv2/get_customer_voucher.php", GZIP, "customer_voucher",
                "cvoucherid~~companyid~~cvoucheruuid~~customeruuid~~cvoucher_from~~cvoucher_to~~value~~"
                + "valuetype~~create_date");
        get("/APIv2/get_cust_terms.php", GZIP, "customerterms",
                "termid~~companyid~~verbal~~maxdebt~~dispercent~~disday~~disdaymonth~~netdueday~~insertby~~"
                + "updateby");
        get("/APIv2/get_admin_table.php", GZIP, "admin",
                "admin_id~~company_id~~usertype~~usercode~~title~~username~~fullname~~othername~~business_name~~"
                + "password~~last_comm_period~~user_level~~email~~glaccuuid~~privilege~~grouppermissionid~~"
                + "orgchart_units_id_1~~orgchart_units_id_2~~orgchart_units_id_3~~editable~~lastlogin~~branch~~"
                + "department_id~~section_id~~employee_type_id~~leave_approval_type_id~~membership_category_id~~"
                + "address~~mobile_no~~home_no~~office_no~~fax_no~~ic~~remark~~active~~datejoin~~dateresign~~"
                + "reason_resign~~dateconfirm~~dateretire~~contract_start_date~~contract_expired_date~~"
                + "leaveadjustment~~annualleave~~sickleave~~created_on~~created_by~~updated_on~~updated_by~~"
                + "no_of_child~~sex~~blood~~physician~~physician_cont~~weight~~height~~dob~~photo~~photo2~~photo3~~"
                + "photo4~~photo5~~music_id~~city~~state~~zip~~country~~bank_name~~bank_acc_no~~"
                + "international_gateway~~international_gateway_accno~~emer_name1~~emer_address1~~emer_phone1~~"
                + "emer_mphone1~~emer_relation1~~emer_name2~~emer_phone2~~emer_mphone2~~emer_relation2~~iprovider~~"
                + "ipolicy~~igroup~~iaccno~~iphone~~ifax~~comment~~mobile_no2~~terminate_date~~companyuuid~~"
                + "marital~~jobtype~~jobtitle~~jobdesc~~cantravel~~canrelocate~~transport~~edu_qualification~~"
                + "studyfield~~studymajor~~school~~grade~~skills~~languages~~customeruuid~~nationality~~"
                + "placeofbirth~~race~~religion~~passportno~~epfno~~socsono~~incometaxno~~accommodation_address~~"
                + "companycar_provided_date~~companycar_type~~companycar_model~~companycar_year~~sp_name~~sp_icno~~"
                + "sp_incometaxno~~sp_occupation~~sp_employer~~sp_employer_add~~sp_employer_city~~"
                + "sp_employer_state~~sp_employer_postcode~~sp_employer_phone~~name_child1~~sex_child1~~"
                + "dob_child1~~name_child2~~sex_child2~~dob_child2~~name_child3~~sex_child3~~dob_child3~~"
                + "isms_username~~isms_password~~isms_header~~isms_footer~~add1~~add2~~add3~~website~~smtpserver~~"
                + "smtpusername~~smtppassword~~fromname~~out_mail_port~~out_mail_host~~out_mail_secure_prefix~~"
                + "mail_port~~mail_service~~mail_service_option~~mail_footer~~mail_invoice~~mail_commission~~"
                + "mail_sleeptime~~mail_delaytime~~use_defsmtp~~default_replyto~~prop_comm_ini_value~~"
                + "property_commissin_type_id~~sms_balance~~hub_exclude_own_commission~~badge_no~~user_notes~~"
                + "pay_from~~pay_check_memo~~pay_frequency~~last_payroll_id~~working_pattern_id~~login_from_url~~"
                + "last_pay_raise~~qualification~~created_by_commission~~agent_commission~~isms_company_use~~"
                + "is_employee~~google_uname~~google_password~~sales_target~~login_worktime~~adminuuid~~"
                + "allow_max_give_disc~~allow_max_give_disc_type~~employee_type_uuid~~leave_approval_type_uuid~~"
                + "departmentuuid~~sectionuuid~~working_pattern_uuid~~agent_commission_target~~"
                + "allow_max_extra_disc~~agreement_date~~re_confirm_agree~~agreement_ip~~re_agree_ip");
        get("/APIv2/get_doc_option.php", GZIP, "doc_option",
                "doc_op_id~~doc_op_uuid~~companyid~~docuuid~~itemgroupuuid~~option_name~~option_price");
        get("/APIv2/get_doc_goods_exchange.php", GZIP, "doc_goods_exchange",
                "doc_ge_id~~docgeuuid~~companyid~~posuuid~~posdetailuuid~~refposdetailuuid~~itemqty~~amount~~"
                + "return_onhand~~balanceuuid~~serialuuid");
        get("/APIv2/get_doc_service_by.php", GZIP, "doc_service_by",
                "doc_service_by_id~~docsrvcbyuuid~~companyid~~posdtluuid~~adminuuid~~commission");
        get("/API/get_events.php", VALUE, "events",
                "events_id~~events_uuid~~event_catuuid~~group_event~~company_id~~user_id~~customerid~~"
                + "customeruuid~~cpid~~subject~~subject_id~~related_to_type~~related_to_id~~related_to_name~~"
                + "branch_id~~department_id~~section_id~~employee_type_id~~leave_approval_type_id~~event_type_id~~"
                + "events_heading~~event_day~~event_date_desc~~event_description~~additional_info~~"
                + "event_video_link~~additional_description~~event_http_link~~event_location~~event_category_id~~"
                + "event_entrance_fee~~event_organizer~~isreplacement~~isholiday~~isappointment~~isevent~~"
                + "numeric_date~~leave_no_of_day~~events_date~~from_date~~to_date~~date_apply~~events_time~~"
                + "events_time_to~~event_resume_date~~events_venue~~events_venue_remark~~events_reminder_date~~"
                + "reminder_sms~~reminder_email~~events_body~~events_icon~~events_publish~~events_status~~"
                + "created_date~~leave_type_id~~relief_person~~emergency_contact~~reason_reject~~"
                + "appointment_assign_by~~appointment_customer~~appointment_close_reason~~event_image~~event_eb~~"
                + "event_ep~~event_fp~~event_vm~~event_pf~~created_by~~updated_date~~updated_by~~branchuuid~~"
                + "employee_type_uuid~~crm_mycall_detail_id~~cost_event~~max_attend~~max_owner~~needApproved~~"
                + "event_confirm~~show_join~~show_create~~show_apply~~source~~reserve_table_no~~reserve_desc~~"
                + "reserve_status~~e_reminder_chk~~e_reminder2~~e_reminder_chk2~~e_reminder3~~e_reminder_chk3~~"
                + "color");
        get("/APIv2/get_inv_loc.php", GZIP, "inventorylocation",
                "branchid~~locname~~locuuid~~companyid~~locid~~branchuuid~~pettycashgluuid~~ccgluuid~~orgluuid~~"
                + "locadd~~locadd2~~city~~state~~postcode~~country~~webadd~~datecreation~~datedelete~~dateupdate~~"
                + "insertby~~updateby~~csgluuid");
        get("/APIv2/get_inventoryitem_balance.php", GZIP, "inventoryitem_balance",
                "balanceid~~balanceuuid~~receiveuuid~~locid~~locuuid~~itemid~~itemuuid~~vendoruuid~~initialqty~~"
                + "balance~~balance_usage~~itemcost~~priceuuid~~track~~companyid~~datereceive~~creation_date~~"
                + "mfg_expiry_date~~expiry_date~~receive_tax");
        get("/API/get_inventoryProperties.php", VALUE, "inventoryProperties",
                "typeid~~typename~~max_prop_detail~~case_status");
        get("/APIv2/get_item.php", GZIP, "inventoryitem",
                "itemcode~~companyid~~itemuuid~~~~itemdesc~~serial_ctrl~~on_demand~~force_remark~~API~~"
                + "inventory~~service_charge_enable~~service_charge_by~~service_charge~~mfgcode~~~~datedelete~~"
                + "usageunituuid~~categoryuuid~~partial_delivery~~force_serial_inv~~force_serial_cs~~itemid~~"
                + "consignment~~asset~~physicalcheck~~usageqty~~fixed_stock~~inv_imagepath~~pos_sequence~~"
                + "tax_type~~tax_enabled~~tax_amount~~activate_member~~membership_cat_uuid~~typenote~~"
                + "usage5unituuid~~standard_price~~cost_price_ctrl~~affiliate_model~~propertiesid~~"
                + "mfg_expiry_ctrl~~custom_expiry_ctrl~~must_change_price~~batch~~serial_ctrl_online~~tax_code~~"
                + "datecreation~~dateupdate~~salesgl~~purchasegl~~cogsgl");
        get("/APIv2/get_item_split.php", GZIP, "inventoryitem",
                "itemcode~~companyid~~itemuuid~~~~itemdesc~~serial_ctrl~~on_demand~~force_remark~~API~~"
                + "inventory~~service_charge_enable~~service_charge_by~~service_charge~~mfgcode~~~~datedelete~~"
                + "usageunituuid~~categoryuuid~~partial_delivery~~force_serial_inv~~force_serial_cs~~itemid~~"
                + "consignment~~asset~~physicalcheck~~usageqty~~fixed_stock~~inv_imagepath~~pos_sequence~~"
                + "tax_type~~tax_enabled~~tax_amount~~activate_member~~membership_cat_uuid~~typenote~~"
                + "usage5unituuid~~standard_price~~cost_price_ctrl~~affiliate_model~~propertiesid~~"
                + "mfg_expiry_ctrl~~custom_expiry_ctrl~~must_change_price~~batch~~serial_ctrl_online~~tax_code~~"
                + "datecreation~~dateupdate~~salesgl~~purchasegl~~cogsgl~~status~~tax_gluuid~~reorderlevel~~"
                + "item_btn_colour~~nickname~~customer_check~~qty_by_time~~add_to_locker~~max_commission~~"
                + "must_change_qty~~auto_pettycash_out~~disc_qty_limit~~qty_limit~~non_profit~~auto_hide~~"
                + "options_limit~~must_service_by~~tourism_tax_enabled~~tourism_tax_type~~tourism_tax_amount~~"
                + "tourism_tax_gluuid~~add_to_locker_days~~price_type~~price_type_amount");
        get("/APIv2/get_itemcategory_branch.php", GZIP, "itemcategory_branch",
                "category_branchid~~category_branchuuid~~categoryuuid~~branchuuid~~companyid");
        get("/APIv2/get_item_group_v2.php", GZIP, "item_group",
                "itemgroupid~~itemgroupuuid~~companyid~~groupname~~currencyid~~price~~sequence~~offline");
        get("/APIv2/get_item_group_item.php", GZIP, "item_group_item",
                "igroupid~~companyid~~item_groupuuid~~itemuuid~~optional~~igroupuuid~~def");
        get("/APIv2/get_item_set.php", GZIP, "item_set",
                "itemsetid~~itemsetuuid~~companyid~~setname~~itemuuid~~priceuuid~~status~~parentuuid~~"
                + "item_set_colour");
        get("/APIv2/get_item_set_item.php", GZIP, "item_set_item",
                "isetid~~isetuuid~~companyid~~itemsetuuid~~itemuuid~~qty");
        get("/APIv2/get_item_type.php", GZIP, "itemtype",
                "typeid~~typeuuid~~companyid~~typename~~description~~datecreation~~datedelete~~item_type_colour");
        get("/APIv2/get_mem_cat.php", GZIP, "membership_category",
                "category_desc~~companyid~~membership_category_id~~membership_category_uuid~~status~~"
                + "category_details~~cat_commission~~overriding_commission~~upper_cat_uuid~~auto_level_up~~"
                + "level_up_sales_range~~level_up_sales_range_days~~level_up_min_direct_member~~comm_sales_range~~"
                + "comm_sales_range_days~~min_personal_sales~~min_personal_sales_range~~"
                + "min_personal_sales_range_days~~max_commission~~max_commission_range~~max_commission_range_days~~"
                + "entitle_comm~~min_group_sales~~min_personal_sales_level~~include_owner~~min_group_members~~"
                + "withdraw_min_personal_sales~~withdraw_max_personal_sales~~min_comm_avail~~max_withdrawable~~"
                + "delta_commission~~enable_member_discount~~member_discount_amount~~member_discount_type~~"
                + "member_minimun_purchase~~member_today_sales_sum~~member_sales_sum_range");
        get("/APIv2/get_taxcode.php", GZIP, "taxcode",
                "taxcodeid~~listing_type~~countrycode~~taxcodeuuid~~taxtype~~desc~~taxcode~~taxpercentage~~"
                + "taxcodedesc");
        get("/APIv2/get_pos_payment_type.php", GZIP, "pos_payment_type",
                "payment_type_id~~payment_type");
        get("/APIv2/get_full_payment_type.php", GZIP, "payment_type",
                "payment_type_id~~name~~days_to_payment~~payment_times~~months_to_add");
        get("/APIv2/get_item_price_all.php", GZIP, "itemprice",
                "priceid~~priceuuid~~itemid~~itemuuid~~locid~~locuuid~~price~~price_agent~~price_title~~~~"
                + "payment_type_id~~pay_alert~~companyid~~vendoruuid~~datecreation~~dateupdate~~insertby~~"
                + "updateby~~selling_unit~~qty~~pricechangeable~~currency~~membership_category_uuid~~allbranch~~"
                + "allcategory~~cost~~costtype~~average_cost~~effective_fr~~effective_to~~min_price~~unit_price~~"
                + "discount~~discount1~~discount2~~discounttype~~up_net~~reorder_level~~parent_priceuuid~~"
                + "sales_agent_comm_entitle~~min_qty~~qty_change~~time_from~~time_to~~promo_time_type~~"
                + "membership_fixprice~~membership_fixprice_enable");
        get("/APIv2/get_pos_ext.php", GZIP, "pos_ext",
                "pos_ext_id~~companyid~~posuuid~~adminuuid~~installment~~installment_remind_fre~~"
                + "installment_next_reminder~~table_occupied~~inventorylocation~~inv_time_from~~inv_time_to~~"
                + "void_return~~prepaid_credit");
        get("/APIv2/get_pos_header.php", GZIP, "pos_header",
                "pos_headerid~~companyid~~pos_headeruuid~~pos_line1~~pos_line2~~pos_line3~~pos_line4~~pos_line5~~"
                + "imagepath~~~~pos_header_name~~pos_receipt_label~~pos_line6~~pos_header_default");
        get("/APIv2/get_pos_layout.php", GZIP, "pos_layout",
                "pos_layout_uuid~~pos_layout_id~~companyid~~branchuuid~~pos_layout_type~~pos_layout_flip~~"
                + "pos_layout_mirror~~pos_layout_x~~pos_layout_y~~pos_layout_name~~pos_layout_scrapped~~"
                + "created_by~~created_on~~updated_by~~updated_on~~pos_floor~~color~~parent_layout~~"
                + "pos_layout_rotate");
        get("/APIv2/get_pos_payment_cvoucher.php", GZIP, "pos_payment_cvoucher",
                "cpaymentid~~cpvoucheruuid~~companyid~~posuuid~~cvoucheruuid~~cvoucherno");
        get("/APIv2/get_pos_payment_3voucher.php", GZIP, "pos_payment_3voucher",
                "cpaymentid~~cpvoucheruuid~~companyid~~posuuid~~cvoucherno~~cvouchervalue~~cvouchertype~~"
                + "cvoucherremark");
        get("/APIv2/get_unit.php", GZIP, "unit",
                "companyid~~unitid~~unituuid~~unitname~~description~~datecreation~~datedelete");
        get("/APIv2/get_vendor.php", GZIP, "vendor",
                "vendorid~~vendor_uuid~~vendortermsid~~vendortermsuuid~~companyid~~vendorcode~~paycomname~~"
                + "paysalutation~~payfname~~paymname~~paylname~~paysuffix~~payadd~~payadd2~~payadd3~~paycity~~"
                + "paystate~~paypostcode~~paycountry~~paymailstop~~paywebadd~~payfederalid~~ordercomname~~"
                + "ordername~~orderadd~~orderadd2~~ordercity~~orderstate~~orderpostcode~~ordercountry~~"
                + "ordermailstop~~paymenttype~~bankrouting~~bankacc~~approved~~glaccuuid~~insertby~~adminuuid~~"
                + "datecreation~~dateupdate~~datedelete~~insertdate~~approvedate~~terminateddate~~terminateby~~"
                + "terminatereason~~terminatebyuuid~~updateby~~updatebyuuid~~paynon~~noreturnaccepted~~leadtime~~"
                + "defaultshippingmethod~~defaultbilldesc~~customeracc~~reason_approved~~vendor_desc~~refid~~"
                + "taxid~~hub_vendor_type~~last_po_no~~last_po_date~~brn~~dategststatusverified~~branchuuid");
        get("/APIv2/get_voucher_category.php", GZIP, "itemcategory_voucher",
                "categoryuuid~~category~~categoryid~~description~~companyid~~pos_display~~online_only~~"
                + "branch_prepaid_only~~pin~~~~instruction");
        get("/APIv2/get_general_ledger.php", GZIP, "generalledger",
                "glid~~companyid~~refuuid~~refno~~refno2~~refdate~~dr~~cr~~balance~~glaccuuid~~description~~qty~~"
                + "uprice~~journaltype~~ispaid~~paidamount~~customeruuid~~vendoruuid~~itemuuid~~cashbook~~datedue~~"
                + "reconuuid~~reconcile~~reconcileby~~reconcileon~~close_status~~closedate~~insertby~~inserton~~"
                + "updateby~~updateon~~custom_type~~gluuid~~parent_glid~~parent_gluuid~~specialID");
        get("/APIv2/get_petty_cash_notes_preset.php", GZIP, "petty_cash_notes_preset",
                "petty_cash_notes_preset_id~~petty_cash_notes_preset_uuid~~petty_cash_notes_preset_name~~"
                + "petty_cash_notes_preset_active~~company_id~~petty_cash_notes_preset_value~~currencies_code");
        get("/APIv2/get_petty_cash_notes.php", GZIP, "petty_cash_notes",
                "petty_cash_notes_id~~petty_cash_notes_uuid~~petty_cash_notes_preset_uuid~~gluuid~~company_id~~"
                + "petty_cash_notes_count~~offline");
        get("/APIv2/get_petty_cash_custom_type.php", GZIP, "petty_cash_custom_type",
                "pc_custom_type_id~~pc_custom_type_uuid~~company_id~~pc_custom_type_name~~default_type~~type");
        get("/APIv2/get_company_branch.php", GZIP, "company_branch",
                "branchid~~companyid~~branchuuid~~locuuid~~branch_name~~status~~vendor_uuid~~customeruuid~~"
                + "adminid~~credit~~branch_reg_no~~reg_no2~~reg_no3~~company_addr1~~company_addr2~~"
                + "company_addr_city~~company_addr_state~~company_addr_postcode~~company_addr_country~~"
                + "company_addr_phone~~company_addr_fax~~company_addr_header~~description~~letter_head~~"
                + "company_addr_datecreated~~default_vendor~~expirydate~~website~~email");
        get("/APIv2/get_contacts.php", GZIP, "customer",
                "~~~~customeruuid~~companyid~~datedelete~~insertby~~datecreation~~customerid~~comname~~admin_id~~"
                + "categoryuuid~~glaccuuid~~salutation~~picname~~fname~~mname~~lname~~add1~~add2~~add3~~add4~~"
                + "city~~state~~postcode~~country~~webadd~~assign_to~~dateupdate~~updateby~~sales_id~~"
                + "old_customer_id~~old_agent_id~~old_company~~mrg~~credit_limit~~credit_balance~~bill_add1~~"
                + "bill_add2~~bill_add3~~bill_city~~bill_state~~bill_postcode~~bill_country~~username~~password~~"
                + "password_hint~~email~~office_no3~~office_no2~~office_no~~fax_no~~contact_person~~status~~"
                + "last_login~~currency_code~~finance_id~~payment_term_id~~customer_status_id~~print_status_id~~"
                + "customer_status_id_date~~sms_rate_id~~enable_sms~~sms_credit_limit~~free_sms~~"
                + "invoice_page_break~~business_type_id~~custremark~~potential~~membership_category_id~~"
                + "membership_category_uuid~~membership_anchor_leg1~~membership_anchor_leg2~~dob~~sex~~photo~~"
                + "photo1~~datejoin~~ic~~nationality~~placeofbirth~~member_refno~~active~~dateresign~~"
                + "member_status~~member_date_elected~~job_position~~job_company~~full_address~~job_field~~"
                + "company_no~~photo_remark1~~marital_status~~race~~bank_name~~bank_acc_no~~bank_branch~~"
                + "bank_acc_no2~~bank_name2~~bank_acc_no3~~bank_name3~~term~~referral_name~~referral_icno~~"
                + "referral_code~~referral_id~~beneficiary_name~~beneficiary_icno~~photo_remark2~~"
                + "beneficiary_relationship~~passport~~confirmed~~bouncecount~~htmlemail~~subscribepage~~"
                + "rssfrequency~~foreignkey~~disabled~~master_agent_commission~~last_sales_order_date~~"
                + "last_sales_order_uuid~~created_by~~year_established~~master_agent~~total_employees~~"
                + "supply_ability~~product_export~~product_import~~main_customer~~minimum_order~~shipping_fees~~"
                + "packaging_details~~delivery_time~~payment_terms~~company_profile~~business_profile~~"
                + "individual_networks~~company_networks~~business_type~~tax~~surcharge~~discount~~groupuuid~~"
                + "remark~~BMO_privilege_card_no~~custom_member_no~~customerbrn~~gst_verified_on~~gstno~~"
                + "outstanding_amt~~promise_pay_date~~next_call_date~~credit_balance_company~~"
                + "credit_balance_reset_frequency~~credit_balance_reset_value~~disable_collect_redeem");
        get("/API/get_glacc.php", PLAIN, "glacc",
                "glaccid~~glaccuuid~~companyid~~parent_code~~GLacc~~accdesc~~acctypeid~~remark~~GLcostcenter~~"
                + "begining_dr~~begining_cr~~datecreation~~datedelete~~status~~ledgerfor~~deleted~~deleteby~~"
                + "insertby~~dateupdate~~updateby");
        get("/APIv2/get_inventory_onhand.php", GZIP, "inventoryitem_onhand",
                "onhandid~~companyid~~itemuuid~~locuuid~~onhand~~inserton");
        get("/API/get_permission.php", VALUE, "grouppermission_function",
                "grouppermissionid~~functionid~~~~function_allow");
        get("/APIv2/get_pos_splited.php", GZIP, "pos",
                "pos_uuid=posuuid~~~~branchuuid~~transno~~personid~~customerid~~custname~~custcontact~~datecreation~~"
                + "insertby~~transdate~~void~~customeruuid~~tableno~~duedate~~warrantydate~~servicedate~~status~~~~"
                + "~~~~alert1~~alert2~~alert3~~pos_headeruuid~~currency~~posted_mall~~dbver~~do_no~~do_uuid~~"
                + "terminal_no~~void_reason~~updatedate~~adminuuid~~personuuid~~installment~~"
                + "installment_remind_fre~~installment_next_reminder~~pickup_donedate~~warranty_donedate~~"
                + "service_donedate~~post_date~~currencyRate");
        get("/APIv2/get_posdetail.php", GZIP, "posdetail",
                "posdetailid~~posid~~posuuid~~companyid~~itemid~~itemuuid~~remark~~itemid2~~itemid_drink~~setid~~"
                + "elementlist~~transno~~price~~itemqty~~discount~~service_charge_enable~~service_charge_by~~"
                + "service_charge~~locid~~locuuid~~balanceuuid~~serial_id~~datecreation~~insertby~~propheaderid~~"
                + "propdetailid~~serialno~~itemcost~~parent_itemuuid~~posdetailuuid~~unituuid~~itemcode~~sequence~~"
                + "distri_extra_disc~~distri_extra_disc_pct~~distri_extra_disc_ttl~~distri_srvc_charge~~"
                + "distri_srvc_pct~~distri_srvc_ttl~~distri_tax~~distri_tax_pct~~distri_tax_ttl~~dtl_status_uuid~~"
                + "itemcount~~chk");
        get("/APIv2/get_posdetail_ext.php", GZIP, "pos_detail_ext",
                "posdtlexid~~companyid~~posdtluuid~~tax_type~~tax_amount~~adminuuid~~ccardChargeType~~"
                + "ccardChargeAmt~~autoDiscChargeType~~autoDiscChargeAmt~~priceuuid~~tax_code~~complete_date~~"
                + "tourism_tax_type~~tourism_tax_amount~~tourism_tax_value");
        get("/APIv2/get_pospayment.php", GZIP, "pos_payment",
                "pos_payment_id~~transno~~companyid~~posid~~posuuid~~payment_type~~amount~~paidamount~~cc_no~~"
                + "card_type~~bank_name~~check_no~~cc_code~~cc_expiration~~cc_fname~~cc_lname~~cc_authorization~~"
                + "insertby~~insertdate~~discount~~voucher~~otax_type~~otax_amount~~s_charge_type~~"
                + "s_charge_amount~~custom_voucher_no~~custom_voucher_value~~otax_value~~s_charge_value~~"
                + "coupon_value~~third_voucher_value~~rounding_adjustment~~prepaid_value~~redeem_value~~"
                + "tourism_tax_enabled~~tourism_tax_type~~tourism_tax_amount~~tourism_tax_value");
        get("/APIv2/get_pos_payment_hist_by_posuuid.php", GZIP, "pos_payment_hist",
                "pos_payment_hist_id~~pos_payment_hist_uuid~~transno~~companyid~~posid~~posuuid~~payment_type~~"
                + "amount~~paidamount~~cc_no~~card_type~~bank_name~~check_no~~cc_code~~cc_expiration~~cc_fname~~"
                + "cc_lname~~cc_authorization~~insertby~~insertdate~~discount~~voucher~~otax_type~~otax_amount~~"
                + "s_charge_type~~s_charge_amount~~remark~~tendered~~allowance_employee_uuid~~room_no~~"
                + "privilege_card_no~~payment_type_name~~cc_service_percent~~cc_service_amount~~cc_trace_no~~"
                + "cc_approval_code~~other_percent~~other_amount");
        get("/APIv2/get_pos_item_cost_by_posuuid.php", GZIP, "item_cost",
                "item_cost_id~~item_cost_uuid~~companyid~~posuuid=refuuid1~~refuuid2~~ref~~itemuuid~~cost_price~~"
                + "costtypeuuid~~description~~datecreation~~created_by");
        get("/APIv2/get_pos_progress_status.php", GZIP, "pos_progress_status",
                "pos_prog_id~~pos_prog_uuid~~companyid~~posuuid~~posdtluuid~~status~~create_date~~insert_by~~"
                + "cancelnotice~~itemcode~~itemuuid");
        get("/APIv2/get_vehicle_doc.php", GZIP, "vehicle_doc",
                "vehicle_doc_id~~vehicle__docuuid~~vhcuuid~~companyid~~refuuid~~refuuid1~~created_date~~mileage~~"
                + "next_serv_date~~next_serv_remark~~next_serv_mileage");
        get("/APIv2/get_vehicle.php", GZIP, "vehicle",
                "vhcid~~companyid~~vhcuuid~~customeruuid~~regno~~created_byuuid~~model~~maker~~mileage~~color~~"
                + "remark~~buyingprice~~sellingprice~~create_date~~photo1~~photo2~~photo3~~photo4~~photo5~~photo6~~"
                + "photo7~~photo8~~photo9~~photo10~~vin~~engine_no~~road_tax_expiry~~chassis_no");
        get("/APIv2/get_contacthistory_task.php", GZIP, "contacthistory_task",
                "task_id~~task_uuid~~subject~~companyid~~branchuuid~~department_id~~section_id~~customeruuid~~"
                + "task_desc~~status~~priority~~appointment~~eventuuid~~file_path~~file_path1~~file_path2~~"
                + "file_remark~~file_remark1~~file_remark2~~reminder_date~~reminder_chk~~reminder_date2~~"
                + "reminder2_chk~~reminder_date3~~reminder3_chk~~reminder_sms~~reminder_email~~alert_cust~~"
                + "reminded~~refuuid~~refuuid1~~refuuid2~~task_date~~start_date~~end_date~~due_date~~"
                + "task_type_uuid~~mileage~~calendar~~task_location~~task_transport~~created_by~~created_byuuid~~"
                + "created_on~~update_by~~update_byuuid~~update_on~~task_no~~invoiceuuid");
        get("/APIv2/get_contacthistory_task_member.php", GZIP, "contacthistory_task_member",
                "memid~~memuuid~~companyid~~adminid~~adminuuid~~taskuuid");
        get("/APIv2/get_contacthistory_histuuid_multi.php", GZIP, "contacthistory",
                "contact_hist_id~~histuuid~~groupuuid~~taskuuid~~order~~customeruuid~~companyid~~itemuuid~~"
                + "description~~upload_path~~reminder_date~~remind_by_email~~remind_by_sms~~remind_cust~~"
                + "remind_admin~~remind_calendar_display~~calendar_display~~appointment~~transit~~location~~"
                + "statusid~~statusuuid~~cheque_currency~~cheque_currency_uuid~~cheque_currency_rate~~"
                + "cheque_amount~~cheque_detail~~cheque_other~~header_notify~~history_date~~service_by~~"
                + "updated_on~~updated_by~~updated_byuuid~~createdate~~created_by~~created_byuuid~~"
                + "promise_pay_date~~next_call_date~~clientuuid~~collectoruuid~~account_no~~outstanding_amt~~"
                + "principle_amt~~ptp_amt~~cp_date~~cp_amt~~last_pay_date~~last_pay_amt~~service_no~~client_ref~~"
                + "aging~~card_no~~x_30_days~~x_60_days~~x_90_days~~current~~time_in~~time_out");
        get("/APIv2/get_contacthistory_status.php", GZIP, "contacthistory_status",
                "statusid~~statusuuid~~status_name~~companyid");
        get("/APIv2/get_contacthistory_serviceby2.php", GZIP, "contacthistory_serviceby",
                "service_id~~companyid~~serviceuuid~~histuuid~~serviceby~~servicebyuuid~~createdby~~"
                + "createdbyuuid~~createdon");
        get("/APIv2/get_jobsheet_opto.php", GZIP, "jobsheet_opto",
                "jobuuid~~jobno~~companyid~~refuuid~~customeruuid~~optometry_admin_uuid~~optician_admin_uuid~~"
                + "jobdate~~R_SPH~~R_CYL~~R_AX~~R_ADD~~R_VA~~L_SPH~~L_CYL~~L_AX~~L_ADD~~L_VA~~PD~~SEG_HT~~OC_HT~~"
                + "frame~~lenses~~remark~~photo1~~photo_remark1~~photo2~~photo_remark2~~photo3~~photo_remark3~~"
                + "photo4~~photo_remark4~~opto_print~~photo1_print~~photo2_print~~photo3_print~~photo4_print~~"
                + "photo5~~photo_remark5~~photo5_print~~photo6~~photo_remark6~~photo6_print~~L_SEG_HT~~L_OC_HT~~"
                + "R_PD~~L_PD~~jobprefix~~branchuuid~~R_BC~~L_BC~~R_DIA~~L_DIA~~lens_type~~history~~"
                + "photo_eye_draw_R~~photo_eye_draw_remark_R~~photo_eye_draw_print_R~~photo_eye_draw_L~~"
                + "photo_eye_draw_remark_L~~photo_eye_draw_print_L");
        get("/APIv2/get_jobsheet_opto_ext.php", GZIP, "jobsheet_opto_ext",
                "jobextuuid~~jobuuid~~companyid~~opto_ext_type~~R_SPH~~R_CYL~~R_AX~~R_ADD~~R_VA~~L_SPH~~L_CYL~~"
                + "L_AX~~L_ADD~~L_VA~~N_PD~~R_PD~~L_PD~~R_SEG_HT~~L_SEG_HT~~R_OC_HT~~L_OC_HT~~opto_print~~"
                + "jobextid~~R_BC~~L_BC~~R_DIA~~L_DIA~~lens_type");
        get("/APIv2/get_invreceive_multi.php", GZIP, "invreceive2",
                "id~~companyid~~receiveuuid~~invpoid~~pouuid~~itemid~~itemuuid~~vendorid~~vendoruuid~~locid~~"
                + "locuuid~~itemqty~~itemcost~~itemqtyused~~itemqtydamaged~~conversion~~track~~receiveunitnameid~~"
                + "passtoap~~apbillid~~gencompanyid~~cancel~~canceldate~~canceluserid~~entrydate~~entryuserid~~"
                + "lastchangedate~~invpodetailid~~invpodetailuuid~~status~~initials~~recnotes~~itempriceqty~~"
                + "serialno~~datereceive~~insertby~~shippingmethodid~~dateupdate~~receiveunconvertunituuid~~"
                + "receiveunconvertqty~~receiveunconvertcostunit~~receiveunconvertcost~~douuid~~dono~~dodate~~"
                + "invoiceuuid~~invoiceno~~invoicedate");
        get("/API/get_companyinfo.php", VALUE, "companyinfo",
                "companyid~~companycode~~companyname~~expirydate~~companyadd~~companyadd2~~companystate~~"
                + "companypostcode~~companycountry~~companyphone~~companyfax~~companycsphone~~companycsicno~~"
                + "companyahphone~~companyemail~~companyarmail~~companyordermail~~companyapmail~~companywebadd~~"
                + "companycity~~companymailadd~~companymailadd2~~companymailstate~~companymailpostcode~~"
                + "companymailcity~~companymailcountry~~comfiscalstart~~comfiscalend~~comearliesttrans~~"
                + "combankname~~comaccname~~combankaccount~~combankname2~~comaccname2~~combankaccount2~~"
                + "combankname3~~comaccname3~~combankaccount3~~combankname4~~comaccname4~~combankaccount4~~"
                + "company_est_date~~company_opr_date~~tax_no_ref~~emp_no~~datecreation~~dateupdate~~datedelete~~"
                + "deleteby~~insertby~~updateby~~status~~company_reg_no~~comlogo~~letterhead~~companyuuid~~"
                + "activationlink~~acc_status~~businesstype~~companytype~~module_id~~parent_company_id~~"
                + "next_child_company_code~~clinic_package_id~~clinic_case_id~~smtpserver~~smtpusername~~"
                + "smtppassword~~company_page_title~~company_domain_name~~company_eleave_faq_page~~"
                + "company_login_page~~company_logout_url~~company_mail_limit_send_per_month~~mailbox_address~~"
                + "mailbox_password~~mailbox_username~~mailbox_host~~mailbox_service~~mailbox_service_port~~"
                + "mailbox_smtp_limit~~upload_folder_name~~cutoffdate~~introducer_id~~payment_status~~"
                + "generate_payroll_script~~url_header~~last_login~~last_login_from~~show_diagram~~dashboard~~"
                + "ecomm~~demoaccount~~enabled_hrm_key~~hrdf~~branch_config~~max_email_per_day~~"
                + "total_daily_mail_usage~~mail_usage_dateupdate~~sales_person_with_membership~~deduct_qty_inv~~"
                + "deduct_qty_cs~~do_based_on~~inv_based_on~~system_start_date~~payment_page~~branch_limit~~"
                + "secondary_top_menu~~custom_label_group~~commissionpool~~emailAlertSMTP~~upload_storage~~"
                + "api_daily_count~~pos_terminal~~stock_alert~~round_up~~tax_type~~centralized_tax~~pos_tcp~~"
                + "gst_no~~vat_no");
    }

    // Upload endpoints: path, table, the field naming the record (a record with the same value is
    // replaced), fields the app names otherwise than the download does, and fields it sends as
    // Base64.

    private static final String[] SAME_NAMES = {};

    private void put(String path, Upload upload) {
        mUploads.put(path, upload);
    }

    private void uploads() {
        put("/API/set_item_category_unicode.php", new Upload("itemcategory", "categoryuuid", SAME_NAMES,
                "category", "description", "instruction"));
        put("/API/set_itemunit.php", new Upload("unit", "unituuid", SAME_NAMES));
        put("/API/set_petty_cash_custom_type.php", new Upload("petty_cash_custom_type", "pc_custom_type_uuid",
                new String[]{"companyid=company_id"}));
        put("/API/set_invreceive.php", new Upload("invreceive2", "receiveuuid", SAME_NAMES));
        put("/API/set_inventoryitem_balance.php", new Upload("inventoryitem_balance", "balanceuuid", SAME_NAMES));
        put("/API/set_adjustment.php", new Upload("inventoryitem_transaction", "transactionuuid",
                new String[]{"qty=itemqty", "desc=description"}));
        put("/API/set_pos_layout.php", new Upload("pos_layout", "pos_layout_uuid", SAME_NAMES));
        put("/API/set_inv_item_unicode.php", new Upload("inventoryitem", "itemuuid",
                new String[]{"statsus=status"}, "itemcode", "itemdesc"));
        put("/API/set_inv_item_update_unicode.php", new Upload("inventoryitem", "itemuuid",
                new String[]{"dis_qty_limit=disc_qty_limit"}, "itemcode", "itemdesc"));
        put("/API/set_inv_item_price.php", new Upload("itemprice", "priceuuid",
                new String[]{"datecreattion=datecreation"}));
        put("/API/set_inv_item_price_update.php", new Upload("itemprice", "priceuuid", SAME_NAMES));
        put("/API/set_schedule_pay_date.php", new Upload("schedule_pay_date", "priceuuid", SAME_NAMES));
        put("/API/set_schedule_pay_date_update.php", new Upload("schedule_pay_date", "priceuuid", SAME_NAMES));
        put("/API/set_contacthistory_task.php", new Upload("contacthistory_task", "task_uuid", SAME_NAMES));
        put("/API/set_contacthistory_task_member.php", new Upload("contacthistory_task_member", "memuuid", SAME_NAMES));
        put("/API/set_contacthistory2.php", new Upload("contacthistory", "histuuid", SAME_NAMES));
        put("/API/set_pos.php", new Upload("pos", "posuuid", SAME_NAMES));
        put("/API/set_pos_detail_unicode.php", new Upload("posdetail", "posdetailuuid", SAME_NAMES));
        put("/API/set_pos_detail_ext.php", new Upload("pos_detail_ext", "posdtluuid", SAME_NAMES));
        put("/API/set_pos_payment.php", new Upload("pos_payment", "", SAME_NAMES));
        put("/API/set_pos_payment_hist.php", new Upload("pos_payment_hist", "pos_payment_hist_uuid", SAME_NAMES));
        put("/API/set_pos_item_cost.php", new Upload("item_cost", "item_cost_uuid", SAME_NAMES));
    }

    // Handlers.

    private String download(Download download, Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : rows(download.table)) {
            if (selected(download, row, form)) rows.add(row);
        }
        // importItemBatch and syncReceiptSub ask page by page until a page is empty.
        if (form.containsKey("limitFr") && form.containsKey("limitRows")) {
            int from = Math.min(Integer.parseInt(form.get("limitFr")), rows.size());
            rows = rows.subList(from, Math.min(from + Integer.parseInt(form.get("limitRows")), rows.size()));
        }
        return reply(download, rows);
    }

    /**
     * A request field other than the key that names a field of the reply selects the rows holding
     * its value; "x_multi" (or a value like ":a:,:b:") lists several values of x.
     */
    private static boolean selected(Download download, Map<String, String> row, Map<String, String> form) {
        for (Map.Entry<String, String> entry : form.entrySet()) {
            String name = entry.getKey().replaceFirst("_multi$", "");
            String column = column(download, name);
            if (entry.getKey().equals("key") || entry.getValue().isEmpty() || column == null) continue;
            List<String> values = Arrays.asList(entry.getValue().replace(":", "").split(","));
            if (!values.contains(get(row, column))) return false;
        }
        return true;
    }

    /** The table column behind the reply field called name, or null if the reply has none. */
    private static String column(Download download, String name) {
        for (String field : download.fields) {
            String[] parts = field.split("=");
            if (!name.isEmpty() && parts[0].equals(name)) return parts[parts.length - 1];
        }
        return null;
    }

    private static String reply(Download download, List<Map<String, String>> rows) {
        List<String> records = new ArrayList<>();
        for (Map<String, String> row : rows) {
            List<String> values = new ArrayList<>();
            for (String field : download.fields) {
                String[] parts = field.split("=");
                values.add(field.isEmpty() ? "" : get(row, parts[parts.length - 1]));
            }
            records.add(String.join(INPUT, values));
        }
        switch (download.format) {
            case GZIP:
                return gzip(String.join(PROTOCOL, records));
            case VALUE:
                return String.join(VALUE_SEPARATOR, records);
            default:
                return String.join(PROTOCOL, records);
        }
    }

    /**
     * Keeps an uploaded record: replaces the one with the same key value, or adds it. The backend
     * knows the company from the key, so a record sent without companyid gets the key's company.
     */
    private String upload(Upload upload, Map<String, String> form) {
        Map<String, String> record = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getKey().equals("key")) continue;
            String column = upload.renamed.getOrDefault(entry.getKey(), entry.getKey());
            String value = entry.getValue();
            if (upload.base64.contains(column)) {
                value = percentDecode(new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8));
            }
            record.put(column, value);
        }
        record.putIfAbsent("companyid", setting("companyid"));
        List<Map<String, String>> rows = rows(upload.table);
        Map<String, String> existing = upload.key.isEmpty() ? null : find(rows, upload.key, record.get(upload.key));
        if (existing != null) {
            existing.putAll(record);
        } else {
            rows.add(record);
        }
        return "";
    }

    /** uploadReceipt deletes a receipt before it sends it again. */
    private String deleteReceipt(Map<String, String> form) {
        String posuuid = form.get("posuuid");
        List<String> details = new ArrayList<>();
        for (Map<String, String> row : rows("posdetail")) {
            if (posuuid.equals(row.get("posuuid"))) details.add(row.get("posdetailuuid"));
        }
        rows("pos").removeIf(row -> posuuid.equals(row.get("posuuid")));
        rows("posdetail").removeIf(row -> posuuid.equals(row.get("posuuid")));
        rows("pos_detail_ext").removeIf(row -> details.contains(row.get("posdtluuid")));
        rows("pos_payment").removeIf(row -> posuuid.equals(row.get("posuuid")));
        rows("pos_payment_hist").removeIf(row -> posuuid.equals(row.get("posuuid")));
        rows("item_cost").removeIf(row -> posuuid.equals(row.get("refuuid1")));
        return "";
    }

    /** syncReceiptSub_dtl_ext asks by receipt; the extensions name the receipt's lines. */
    private String posDetailExt(Map<String, String> form) {
        List<String> details = new ArrayList<>();
        for (Map<String, String> row : rows("posdetail")) {
            if (form.get("posuuid").equals(row.get("posuuid"))) details.add(row.get("posdetailuuid"));
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : rows("pos_detail_ext")) {
            if (details.contains(row.get("posdtluuid"))) rows.add(row);
        }
        return reply(mDownloads.get("/APIv2/get_posdetail_ext.php"), rows);
    }

    // Helpers.

    private List<Map<String, String>> rows(String table) {
        return mTables.computeIfAbsent(table, name -> new ArrayList<>());
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> row : rows) {
            if (get(row, column).equals(value)) return row;
        }
        return null;
    }

    private static String get(Map<String, String> row, String column) {
        String value = row.get(column);
        return value == null ? "" : value;
    }

    private static String gzip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) bytes.write(buffer, 0, length);
        return bytes.toByteArray();
    }

    /**
     * The app writes the body with DataOutputStream.writeBytes (one byte per char) and encodes
     * nothing but '&' (as %26, inside some values), so fields split on '&' and '=' and only %XX is
     * decoded; '+' stays '+', as it does in the Base64 values.
     */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            if (equals < 0) form.put(pair, "");
            else form.put(pair.substring(0, equals), percentDecode(pair.substring(equals + 1)));
        }
        return form;
    }

    private static String percentDecode(String value) {
        StringBuilder decoded = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length() && value.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                decoded.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                decoded.append(c);
            }
        }
        return decoded.toString();
    }

    /**
     * Layout: a line "[table]" starts a table, the next line names its columns, and each further
     * line is one row. Fields are split by '|'. Blank lines and lines starting with '#' are skipped.
     */
    private static Map<String, List<Map<String, String>>> load(Path file) throws IOException {
        Map<String, List<Map<String, String>>> tables = new HashMap<>();
        List<Map<String, String>> rows = null;
        String[] columns = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                rows = new ArrayList<>();
                tables.put(line.substring(1, line.length() - 1), rows);
                columns = null;
            } else if (columns == null) {
                columns = line.split("\\|", -1);
            } else {
                String[] fields = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) row.put(columns[i], i < fields.length ? fields[i] : "");
                rows.add(row);
            }
        }
        return tables;
    }
}
