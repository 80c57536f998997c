package com.mirotor;

import android.content.SharedPreferences;
import java.util.HashMap;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Arrays;
import android.content.Context;
import android.preference.PreferenceManager;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.tripleDes;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import com.mirotor.database.BMODatabase;
import com.mirotor.helper.FormatHelper;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import android.os.AsyncTask;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import android.database.sqlite.SQLiteException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import com.mirotor.database.InventoryItem;
import com.mirotor.database.OnHandCacheList;
import java.util.Locale;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask is deprecated on current Android, and this class is built on it, so those warnings are
 * silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class BmoOnline {

    /**
     * Kept at 9 characters, under the 23-character tag limit that older Android releases enforce
     * for android.util.Log.
     */
    private static final String LOG_TAG = "BmoOnline";

    /**
     * This is public, static and not final, so any code can reassign it. A new value is seen by
     * every caller in the process from then on. Reassigning it mid-run means data encoded before
     * and after the change used different values.
     */
    public static String ENC_KEY = "25092017";

    /**
     * Never assigned in this class, so it is null until a subclass or other code in this package
     * sets it. Check for null before reading preferences through it.
     */
    protected SharedPreferences mSharedPreferences;

    /**
     * An instance field, so each BmoOnline can target its own server. Reassigning it affects only
     * that object, and only requests built after the change.
     */
    public String varBMOLink = "https://api.posserver.example/";

    /**
     * These are compile-time constants, so Java copies their values into every class that reads
     * them. Changing a value here only takes effect in callers once they are recompiled too. The
     * values are 12 digits, well beyond the int limit of 2147483647 (for example 201211161052), so
     * parse them as long or keep them as text.
     */
    public final static String PERM_COST = "201211161052";
    public final static String PERM_DISABLE_VIEW_COST_TYPE = "201409191226";
    public final static String PERM_DISABLE_RECEIPT_Z_REPORT = "201504071326";

    /**
     * Declared static final like the uppercase codes above, so it is also inlined into callers.
     * Read it through the class name, not through an instance.
     */
    public final static String perm_Voucher_online = "20130708536";

    /**
     * Each of these gets its value in the constructor, and each
     * is public and writable per instance.
     */
    public String perm_Disable_receipt_room_service;
    public String perm_Disable_Edit_Employee;
    public String perm_disable_vendor;
    public String perm_disable_account_payable;
    public String perm_disable_vehicle;
    public String perm_disable_add_item_by_item_name;
    public String perm_disable_add_item_by_mfg_code;
    public String perm_disable_hide_show_categories;
    public String perm_disable_receipt_report_order_report;
    public String perm_disable_receipt_report_item_category_with_barcode;
    public String perm_disable_receipt_report_receipt_with_payment_details;
    public String perm_disable_receipt_report_receipt_by_payment_types_with_bank_charge;
    public String perm_disable_receipt_report_receipt_by_payment_types_with_details;
    public String perm_disable_receipt_report_receipt_details_exclusive;
    public String perm_disable_receipt_report_receipt_details_inclusive;
    public String perm_disable_receipt_report_custom_receipt_details_incl;
    public String perm_disable_receipt_report_receipt_with_tax_summary;
    public String perm_disable_receipt_report_receipt_by_payment_types_with_tax_only;
    public String perm_disable_receipt_report_receipt_by_payment_types_with_service_charges_only;
    public String perm_disable_receipt_report_item_sales_with_description;
    public String perm_disable_receipt_report_item_sales_with_profit_and_cost;
    public String perm_disable_receipt_report_item_sales_with_total_sales;
    public String perm_disable_receipt_report_item_sales_with_total_sales_description;
    public String perm_disable_receipt_report_breakfast_lunch_and_dinner_sales;
    public String perm_disable_receipt_report_item_sales_report_by_member_category;
    public String perm_disable_receipt_report_service_by_custom;
    public String perm_disable_receipt_report_opened_by_detail_with_item_description;
    public String perm_disable_receipt_report_gst_by_receipt;
    public String perm_disable_receipt_report_gst_by_receipt_with_total;
    public String perm_disable_receipt_report_daily_sales_report_summary;
    public String perm_disable_receipt_report_daily_item_sales_summary;
    public String perm_disable_receipt_report_summary_report;
    public String perm_disable_receipt_report_payment_type_day_by_day;
    public String perm_disable_receipt_report_payment_type_with_sales;
    public String perm_disable_receipt_report_aging;
    public String perm_disable_receipt_report_incomplete_payment_receipt;
    public String perm_disable_receipt_report_total_bank_charges;
    public String perm_disable_receipt_report_dpulze_mall;
    public String perm_disable_receipt_report_nu_sentral_report_generator;
    public String perm_disable_receipt_report_item_sales_with_total_sales_sales_taxes;
    public String perm_disable_receipt_report_opened_by_detail_with_sales_tax;
    public String perm_hide_totals_in_receipt_list;
    public String perm_disable_cash_in;
    public String perm_disable_cash_out;
    public String perm_disable_hrm_login;
    public String perm_disable_receipt_report_item_options;
    public String perm_disable_receipt_report_tax_for_voucher_coupon;
    public String perm_disable_receipt_report_hourly_item_sales;
    public String perm_disable_receipt_report_service_commission;
    public String perm_disable_receipt_report_opened_by_commission;
    public String perm_disable_receipt_report_daily_summary_with_tax_code;
    public String perm_disable_receipt_report_80mm_payment_type_sales;
    public String perm_disable_receive;
    public String perm_disable_quick_receive;
    public String perm_mirotor_disable_make_payment;
    public String perm_disable_add_contact;
    public String perm_allow_set_cash_in_out_date;
    public String perm_disable_split_receipt;
    public String perm_disable_combine_receipt;
    public String perm_disable_dummy_cash_list;
    public String perm_disable_system_button;
    public String perm_disable_menu_contact_button;
    public String perm_disable_inventory_button;
    public String perm_disable_accounting_button;
    public String perm_disable_receipt_report_gst_by_receipt_detail;
    public String perm_disable_receipt_report_gst_by_receipt_with_payment_details;
    public String perm_disable_receipt_report_sales_by_tax_type;
    public String perm_disable_receipt_report_item_sales_with_total_sales_with_open_by;
    public String perm_disable_receipt_report_daily_item_sales;
    public String perm_disable_receipt_report_item_sales_with_latest_cost;
    public String perm_disable_receipt_report_item_sales_with_other_cost;
    public String perm_disable_receipt_report_item_sales_with_stock_onhand;
    public String perm_disable_receipt_report_item_sales_details_with_remark;
    public String perm_disable_receipt_report_item_details_sales_by_tax_code;
    public String perm_disable_receipt_report_item_sales_details_with_cost_and_profit;
    public String perm_disable_receipt_report_service_by_profit_commission;
    public String perm_disable_receipt_report_opened_by_detail_with_servicer;
    public String perm_disable_receipt_report_payment_type_with_collected_values;
    public String perm_disable_receipt_report_sales_by_points;
    public String perm_disable_receipt_report_selected_payment_type;
    public String perm_disable_receipt_report_monthly_sales_summary;
    public String perm_disable_receipt_report_customized_summary;
    public String perm_disable_receipt_report_daily_table_serve_pax;
    public String perm_disable_receipt_report_nets_payment_daily_summary;
    public String perm_disable_receipt_report_hourly_report_for_design_village;
    public String perm_disable_receipt_report_receipt_by_payment_type_with_date;
    public String perm_disable_receipt_report_receipt_by_all_payment_types_with_details;
    public String perm_limit_list_view_to_opened_by;
    public String perm_disable_receipt_list_select_date;
    public String perm_disable_petty_cash_select_date;
    public String perm_disable_isms_email_button;
    public String perm_disable_locker;
    public String perm_disable_add_invoice;
    public String perm_disable_edit_invoice;
    public String perm_disable_add_quotation;
    public String perm_disable_edit_quotation;
    public String perm_hide_return_item_manually;
    public String perm_disable_search_contact_history_button;
    public String perm_disable_receipt_report_hourly_80mm;
    public String perm_disable_receipt_report_atria_mall;
    public String perm_disable_receipt_report_one_utama_mall;
    public String perm_disable_receipt_report_kuantan_city_mall;
    public String perm_disable_receipt_report_klia2;
    public String perm_disable_receipt_report_goods_exchange;
    public String perm_disable_receipt_report_customers_visited;
    public String perm_disable_receipt_report_receipt_details_with_remark;
    public String perm_disable_receipt_report_receipt_by_customer_with_commission;
    public String perm_disable_receipt_report_receipt_by_customer;
    public String perm_disable_receipt_report_receipt_detail_with_commission;
    public String perm_disable_receipt_report_receipt_detail_with_commission_and_tax;
    public String perm_disable_receipt_report_item_sales_80mm_with_set;
    public String perm_disable_receipt_report_item_sales_barcode;
    public String perm_disable_receipt_report_item_sales_detail_with_remark2;
    public String perm_disable_receipt_report_sales_by_customer_with_contact;
    public String perm_disable_receipt_report_service_by_commission_with_tax;
    public String perm_disable_receipt_report_inserted_by;
    public String perm_disable_receipt_report_service_by_with_items_and_admin;
    public String perm_disable_receipt_report_payment_type_day_by_day_with_profit;
    public String perm_disable_receipt_report_payment_type_by_customer;
    public String perm_disable_receipt_report_allowance_entertainment_with_detail;
    public String perm_disable_receipt_report_allowance_oc_with_details;
    public String perm_disable_receipt_report_bank_card_payment_history;
    public String perm_disable_receipt_report_delivered_by;
    public String perm_disable_receipt_report_receipt_by_customer_with_ic_and_custom_member_no;

    /**
     * Like the other static final codes, these are inlined into callers at compile time. The three
     * values are distinct strings, so they must be compared by equals rather than ==.
     */
    public final static String PERM_DISABLE_REFUND_WHEN_VOIDING = "201710131258";
    public final static String PERM_DISABLE_RETURN_ITEM_WHEN_VOIDING = "201709221641";
    public final static String PERM_DISABLE_RETURN_ITEM_MANUALLY = "201709221642";

/**
 * Holds the permission key strings as public fields, plus a map and a file name for admin data.
 * The static validateUser checks an id and password hash against the "AdminTemp" table.
 */
	public final String generalAdminFileLoc = "oldbad.inf";
	/**
	 * The map reference is final, but its entries can still be added, replaced or removed.
	 */
	public final HashMap<String, String> dicAdminAll = new HashMap<String, String>();

	//Perm Keys
	public String perm_disable_edit_item_on_the_fly = "201410240943";
	/**
	 * Each key is a plain string, not a number, and the keys differ in length ("12" next to
	 * twelve-digit values). Any lookup by value must match the whole string exactly. A dropped or
	 * extra digit gives a different key.
	 */
	public String perm_Perform_Price_Change = "12";
	public String perm_Setting = "201207181545";
	public String perm_Sync_Button = "201207181547";
	public String perm_Petty_Cash = "201207181548";
	public String perm_Inventory = "201207181549";
	public String perm_Pin_Reload = "201207181550";
	public String perm_isms = "201207181551";
	public String perm_Disable_Edit_Cost = "201409191224";
	public String perm_Disable_Edit_Cost_Type = "201409191225";
	public String perm_Receipt_List_Total = "201305311113";
	public String perm_Cash_Display_on_Button = "201305311121";
	/**
	 * These two keys are eleven digits, one fewer than most of their neighbours. A value must be
	 * copied exactly as written, not padded to match the others.
	 */
	public String perm_Export_Receipt = "20130531401";
	public String perm_Open_Cash_Drawer = "20130531403";
	public String perm_Receipt_button = "201306200308";
	public String perm_Modify_Credit_Limit = "201306211145";
	public String perm_Void_Receipt = "201307080106";
	public String perm_Perform_Discount = "201307091141";
	public String perm_Item_serial_online = "201307141213";
	public String perm_petty_cash_total = "201305311122";
	public String perm_Adjustment_btn = "201308280104";
	public String perm_Perform_Adjustment = "2014128646";
	public String perm_Modify_reorder = "1002130952";

	public String perm_Disable_receipt_report_category  = "2013181151";
	public String perm_Disable_receipt_report_customer  = "2013181154";
	/**
	 * This field and perm_daily_summary_btn hold the same string "201308021027". Anything that
	 * looks up either one by value finds the same entry, so the two cannot be granted or denied
	 * separately. Changing one value splits them.
	 */
	public String perm_Disable_receipt_report_daily_summary  = "201308021027";
	public String perm_daily_summary_btn  ="201308021027";
	public String perm_Disable_receipt_report_item  = "2013181152";
	public String perm_Disable_receipt_report_payment_type  = "2013181155";
	public String perm_Disable_receipt_report_Print_Item  = "2013181153";
	public String perm_Disable_receipt_report_profit  = "2013181158";
	public String perm_Profit_button  = "201305311118";
	public String perm_Disable_receipt_report_service  = "2013181156";
	public String perm_Disable_receipt_report_service_by_detail  = "2013181157";

	public String perm_Disable_receipt_report_opened_by  = "20140418920";
	public String perm_Disable_receipt_report_voided  = "20140418921";
	public String perm_Disable_receipt_report_service_by_category  = "201405160954";

	public String perm_Disable_receipt_report_item_by_category  = "201406101508";
	public String perm_Disable_New_item  = "20140418547";

	public String perm_disable_edit_contact  = "201405231147";
	public String perm_disable_contact_button  = "201405231148";
	public String perm_disable_extra_discount_edit  = "201407211435";
	public String perm_disable_petty_cash_button  = "201408111510";
	public String perm_disable_petty_cash_search_button  = "201409301750";
	public String perm_disable_camera_button  = "201410151241";
	public String perm_disable_appointment_button  = "201410151242";
	public String perm_disable_layout_button  = "201410151243";
	public String perm_disable_attendance_button  = "201410151244";
	public String perm_allow_edit_receipt  = "201408201340";
	public String perm_allow_edit_receipt_no  = "201409031300";
	public String perm_disable_view_alert  = "201409050950";
	public String perm_disable_edit_item  = "201409241710";
	public String perm_disable_receipt_report_payment_type_with_tax  = "201410021735";
	public String perm_disable_receipt_report_hourly  = "201410021736";
	public String perm_disable_receipt_report_hourly_nu_sentral  = "201410021737";
	public String perm_allow_adjust_prepaid_credit  = "201410161651";
	public String perm_allow_adjust_commission  = "201410161652";
	public String perm_allow_verify_attendance_clock  = "201410171412";
	public String perm_allow_edit_vendor  = "201111211001";

	public String perm_disable_split_payment_button = "201411041000";
	public String perm_disable_printing_button = "201411041001";
	public String perm_disable_operation_button = "201411041002";
	public String perm_disable_modify_order  = "201501091543";
	public String perm_disable_modify_ordered_item  = "201612071511";
	public String perm_disable_new_receipt  = "201501161752";
	public String perm_disable_delete_pos_item  = "201501161753";

	public String perm_disable_receipt_report_summary  = "201502101706";

	public String perm_disable_receipt_report_item_sales_by_type  = "201502111631";
	public String perm_disable_receipt_report_allowance_entertainment  = "201502111632";
	public String perm_disable_receipt_report_allowance_oc  = "201502111633";
	public String perm_disable_receipt_report_receipt_status  = "201502111634";
	public String perm_disable_receipt_report_item_sales_report  = "201502111635";
	public String perm_disable_receipt_report_GST_audit_file  = "201502111636";
	public String perm_disable_receipt_report_opened_by_detail  = "201502111637";
	public String perm_disable_receipt_report_item_sales_by_discount  = "201502111638";
	public String perm_disable_receipt_report_item_sales_by_remarks  = "201502111639";
	public String perm_disable_receipt_report_item_sales_by_prepaid  = "201502111640";
	public String perm_disable_receipt_report_item_sales_by_serial  = "201502111641";
	public String perm_disable_receipt_report_item_sales_by_cash  = "201502111642";
	public String perm_disable_receipt_report_item_sales_by_credit_card  = "201502111643";
	public String perm_disable_receipt_report_receipt_extra_discount  = "201502111644";

	public String perm_disable_receipt_report_item_sales_80  = "201502111645";
	public String perm_disable_receipt_report_paradigm_mall  = "201502111646";
	public String perm_disable_receipt_report_far_east_organisation  = "201502111647";
	public String perm_disable_receipt_report_the_quill_city_mall  = "201502111648";
	public String perm_Disable_receipt_report_sungei_wang_plaza  = "201502111649";

	public String perm_Disable_receipt_report_all  = "201503131814";

	public String perm_Disable_receipt_report_receipt_log  = "201504071320";
	public String perm_Disable_receipt_average_sales_per_pax  = "201504071321";
	public String perm_Disable_receipt_lunch_and_dinner_sales  = "201504071322";
	public String perm_Disable_receipt_item_sales_by_tax_code  = "201504071323";
	public String perm_Disable_receipt_item_sales_voided  = "201504071324";
	public String perm_Disable_receipt_voided_by_void_date  = "201504071325";
	public String perm_Disable_receipt_summary_report  = "201504071327";
	public String perm_Disable_receipt_petty_cash_report  = "201504071328";
	public String perm_Disable_receipt_capitaland  = "201504071329";
	public String perm_Disable_receipt_credit_cards_by_day  = "201504071330";
	public String perm_Disable_receipt_credit_cards_by_month  = "201504071331";

	/**
	 * Every field assigned here also needs its declaration in the class. The values are set once
	 * per instance, so each new BmoOnline starts with the same keys.
	 */
	public BmoOnline() {
		// Perm keys whose fields are declared with the rest of the class
		perm_Disable_receipt_room_service = "201504071332";
		perm_Disable_Edit_Employee = "20150521250";
		perm_disable_vendor = "201506251845";
		perm_disable_account_payable = "201506251846";
		perm_disable_vehicle = "201506251847";
		perm_disable_add_item_by_item_name = "201509101613";
		perm_disable_add_item_by_mfg_code = "201509101614";
		perm_disable_hide_show_categories = "201509101615";
		perm_disable_receipt_report_order_report = "201509221648";
		perm_disable_receipt_report_item_category_with_barcode = "201509221649";
		perm_disable_receipt_report_receipt_with_payment_details = "201509221650";
		perm_disable_receipt_report_receipt_by_payment_types_with_bank_charge = "201509221651";
		perm_disable_receipt_report_receipt_by_payment_types_with_details = "201509221652";
		perm_disable_receipt_report_receipt_details_exclusive = "201509221653";
		perm_disable_receipt_report_receipt_details_inclusive = "201509221654";
		perm_disable_receipt_report_custom_receipt_details_incl = "201509221655";
		perm_disable_receipt_report_receipt_with_tax_summary = "201509221656";
		perm_disable_receipt_report_receipt_by_payment_types_with_tax_only = "201509221657";
		perm_disable_receipt_report_receipt_by_payment_types_with_service_charges_only = "201509221658";
		perm_disable_receipt_report_item_sales_with_description = "201509221659";
		perm_disable_receipt_report_item_sales_with_profit_and_cost = "201509221660";
		perm_disable_receipt_report_item_sales_with_total_sales = "201509221661";
		perm_disable_receipt_report_item_sales_with_total_sales_description = "201509221662";
		perm_disable_receipt_report_breakfast_lunch_and_dinner_sales = "201509221663";
		perm_disable_receipt_report_item_sales_report_by_member_category = "201509221664";
		perm_disable_receipt_report_service_by_custom = "201509221665";
		perm_disable_receipt_report_opened_by_detail_with_item_description = "201509221666";
		perm_disable_receipt_report_gst_by_receipt = "201509221667";
		perm_disable_receipt_report_gst_by_receipt_with_total = "201509221668";
		perm_disable_receipt_report_daily_sales_report_summary = "201509221669";
		perm_disable_receipt_report_daily_item_sales_summary = "201509221670";
		perm_disable_receipt_report_summary_report = "201509221671";
		perm_disable_receipt_report_payment_type_day_by_day = "201509221672";
		perm_disable_receipt_report_payment_type_with_sales = "201509221673";
		perm_disable_receipt_report_aging = "201509221674";
		perm_disable_receipt_report_incomplete_payment_receipt = "201509221675";
		perm_disable_receipt_report_total_bank_charges = "201509221676";
		perm_disable_receipt_report_dpulze_mall = "201509221677";
		perm_disable_receipt_report_nu_sentral_report_generator = "201509221678";
		perm_disable_receipt_report_item_sales_with_total_sales_sales_taxes = "201509221679";
		perm_disable_receipt_report_opened_by_detail_with_sales_tax = "201509221680";
		perm_hide_totals_in_receipt_list = "201510011713";
		perm_disable_cash_in = "201511031237";
		perm_disable_cash_out = "201511031238";
		perm_disable_hrm_login = "201512021330";
		perm_disable_receipt_report_item_options = "201512031726";
		perm_disable_receipt_report_tax_for_voucher_coupon = "201512031727";
		perm_disable_receipt_report_hourly_item_sales = "201512031728";
		perm_disable_receipt_report_service_commission = "201512031729";
		perm_disable_receipt_report_opened_by_commission = "201512031730";
		perm_disable_receipt_report_daily_summary_with_tax_code = "201512031731";
		perm_disable_receipt_report_80mm_payment_type_sales = "201512031732";
		perm_disable_receive = "201512040917";
		perm_disable_quick_receive = "201512040918";
		perm_mirotor_disable_make_payment = "201603211315";
		perm_disable_add_contact = "201603311612";
		perm_allow_set_cash_in_out_date = "201605091926";
		perm_disable_split_receipt = "201608151537";
		perm_disable_combine_receipt = "201608151538";
		perm_disable_dummy_cash_list = "201608260957";
		perm_disable_system_button = "201609271651";
		perm_disable_menu_contact_button = "201609271652";
		perm_disable_inventory_button = "201609271653";
		perm_disable_accounting_button = "201609271654";
		perm_disable_receipt_report_gst_by_receipt_detail = "201611301215";
		perm_disable_receipt_report_gst_by_receipt_with_payment_details = "201611301222";
		perm_disable_receipt_report_sales_by_tax_type = "201611301225";
		perm_disable_receipt_report_item_sales_with_total_sales_with_open_by = "201611301231";
		perm_disable_receipt_report_daily_item_sales = "201611301239";
		perm_disable_receipt_report_item_sales_with_latest_cost = "201611301241";
		perm_disable_receipt_report_item_sales_with_other_cost = "201611301245";
		perm_disable_receipt_report_item_sales_with_stock_onhand = "201611301248";
		perm_disable_receipt_report_item_sales_details_with_remark = "201611301251";
		perm_disable_receipt_report_item_details_sales_by_tax_code = "201611301255";
		perm_disable_receipt_report_item_sales_details_with_cost_and_profit = "201611301259";
		perm_disable_receipt_report_service_by_profit_commission = "201611301303";
		perm_disable_receipt_report_opened_by_detail_with_servicer = "201611301306";
		perm_disable_receipt_report_payment_type_with_collected_values = "201611301309";
		perm_disable_receipt_report_sales_by_points = "201611301316";
		perm_disable_receipt_report_selected_payment_type = "201611301319";
		perm_disable_receipt_report_monthly_sales_summary = "201611301322";
		perm_disable_receipt_report_customized_summary = "201611301324";
		perm_disable_receipt_report_daily_table_serve_pax = "201611301328";
		perm_disable_receipt_report_nets_payment_daily_summary = "201611301331";
		perm_disable_receipt_report_hourly_report_for_design_village = "201611301334";
		perm_disable_receipt_report_receipt_by_payment_type_with_date = "201611301419";
		perm_disable_receipt_report_receipt_by_all_payment_types_with_details = "201611301422";
		perm_limit_list_view_to_opened_by = "201612030928";
		perm_disable_receipt_list_select_date = "201702061121";
		perm_disable_petty_cash_select_date = "201702061122";
		perm_disable_isms_email_button = "201706011219";
		perm_disable_locker = "201707031856";
		perm_disable_add_invoice = "201707311144";
		perm_disable_edit_invoice = "201707311145";
		perm_disable_add_quotation = "201707311146";
		perm_disable_edit_quotation = "201707311147";
		perm_hide_return_item_manually = "201709221643";
		perm_disable_search_contact_history_button = "201710091252";
		perm_disable_receipt_report_hourly_80mm = "201711091135";
		perm_disable_receipt_report_atria_mall = "201711091136";
		perm_disable_receipt_report_one_utama_mall = "201711091137";
		perm_disable_receipt_report_kuantan_city_mall = "201711091138";
		perm_disable_receipt_report_klia2 = "201711091139";
		perm_disable_receipt_report_goods_exchange = "201711091140";
		perm_disable_receipt_report_customers_visited = "201711091141";
		perm_disable_receipt_report_receipt_details_with_remark = "201711091142";
		perm_disable_receipt_report_receipt_by_customer_with_commission = "201711091143";
		perm_disable_receipt_report_receipt_by_customer = "201711091144";
		perm_disable_receipt_report_receipt_detail_with_commission = "201711091145";
		perm_disable_receipt_report_receipt_detail_with_commission_and_tax = "201711091146";
		perm_disable_receipt_report_item_sales_80mm_with_set = "201711091147";
		perm_disable_receipt_report_item_sales_barcode = "201711091148";
		perm_disable_receipt_report_item_sales_detail_with_remark2 = "201711091149";
		perm_disable_receipt_report_sales_by_customer_with_contact = "201711091150";
		perm_disable_receipt_report_service_by_commission_with_tax = "201711091151";
		perm_disable_receipt_report_inserted_by = "201711091152";
		perm_disable_receipt_report_service_by_with_items_and_admin = "201711091153";
		perm_disable_receipt_report_payment_type_day_by_day_with_profit = "201711091154";
		perm_disable_receipt_report_payment_type_by_customer = "201711091155";
		perm_disable_receipt_report_allowance_entertainment_with_detail = "201711091156";
		perm_disable_receipt_report_allowance_oc_with_details = "201711091157";
		perm_disable_receipt_report_bank_card_payment_history = "201711091158";
		perm_disable_receipt_report_delivered_by = "201711221613";
		perm_disable_receipt_report_receipt_by_customer_with_ic_and_custom_member_no = "201711231817";
	}

	// Returns true when the "AdminTemp" table holds a row with the given id and password hash
	public static boolean validateUser(SQLiteDatabase db, String username, String hashOfPassword, String sqliteTempTableName){
		boolean ret = false;
		// A null column list selects every column in table order. The reads below rely on that
		// order, with the id in column 0 and the stored hash in column 1. Reordering the table's
		// columns would break the match without any error.
		Cursor cursor = db.query("AdminTemp", null, null, null, null, null, null);
		// The loop runs over every row and does not stop at the first match. With an empty table
		// the result stays false. With several rows for the same id, one matching hash is enough.
		// Once ret is true, later rows cannot set it back to false.
		while(cursor.moveToNext())
		{
			String id = cursor.getString(0);
			// getString returns null for an SQL NULL value. Both columns must therefore hold text
			// in every row, or the equals and getBytes calls throw.
			byte[] storedHash = cursor.getString(1).getBytes();
			// hashOfPassword must not be null, because getBytes is called on it for each row. When
			// the table is empty the loop body never runs, so a null value does not throw.
			byte[] givenHash = hashOfPassword.getBytes();
			// Both strings go through the same default-charset getBytes conversion. Within one
			// process, equal strings give equal byte arrays, so the check matches only when the
			// stored and given hashes are identical strings. Case, padding and encoding of the
			// hash must agree exactly, because no normalisation happens here.
			if (id.equals(username) && Arrays.equals(storedHash, givenHash))
				ret = true;
		}
		// The cursor is closed only after the loop finishes. An exception inside the loop leaves
		// it open.
		cursor.close();
		return ret;

	}

    public void dropDB(Context context) {
        DatabaseHelper mydatahelper = new DatabaseHelper(context);
        SQLiteDatabase mydatabase = mydatahelper.getWritableDatabase();
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS a_barcode_setting; ");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemcategory");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS configuration");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS currencies");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventoryitem");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemcategory_branch");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS item_group");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS item_group_item");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemtype");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS taxcode");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_payment_type");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemprice");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS unit");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_uuid");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS posdetail");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_detail_ext");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_payment");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_payment_hist");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS item_cost");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS companyinfo");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_layout");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS customer");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS doc_option");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS doc_service_by");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS admin");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemcategory_voucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventory_barcode");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_header");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS customerterms");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS doc_goods_exchange");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS grouppermission_function");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS customer_voucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_payment_cvoucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_payment_3voucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventoryitem_transaction");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventoryitem_balance");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS glacc");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS glacc");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS item_set");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS membership_category");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS affiliate_model");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventoryProperties");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventory_onhand");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS pos_ext");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS events");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS vendor");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS payment_type");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS generalledger");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS jobsheet_opto");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS jobsheet_opto_ext");
        } catch (Exception e) {
            e.toString();
        }
        mydatabase.close();
    }

    public void clearDB_all(Context context) {
        DatabaseHelper mydatahelper = new DatabaseHelper(context);
        SQLiteDatabase mydatabase = mydatahelper.getWritableDatabase();
        try {
            mydatabase.execSQL("DELETE FROM a_barcode_setting");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemcategory");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM configuration");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM currencies");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemcategory_branch");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_group");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_group_item");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemtype");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM taxcode");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_type");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemprice");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM unit");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_uuid");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM posdetail");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_detail_ext");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_hist");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_cost");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM companyinfo");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_layout");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("Drop table customer");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_option");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_service_by");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM admin");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemcategory_voucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventory_barcode");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_header");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM customerterms");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_goods_exchange");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM grouppermission_function");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM customer_voucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_cvoucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_3voucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_transaction");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_balance");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM glacc");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_component");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_set");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM membership_category");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM affiliate_model");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryProperties");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS country");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventory_onhand");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_ext");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM events");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM vendor");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM payment_type");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM generalledger");
        } catch (Exception e) {
            e.toString();
        }
        mydatabase.close();
    }

    public void clearDB(Context context) {
        DatabaseHelper mydatahelper = new DatabaseHelper(context);
        SQLiteDatabase mydatabase = mydatahelper.getWritableDatabase();
        try {
            mydatabase.execSQL("DELETE FROM a_barcode_setting");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS itemcategory");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM configuration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM currencies");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemcategory_branch");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_group");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_group_item");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemtype");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM taxcode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_type");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemprice");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM unit");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_uuid");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM companyinfo");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_layout");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("Drop table customer");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_option");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_service_by");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM admin");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM itemcategory_voucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventory_barcode");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_header");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM customerterms");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM doc_goods_exchange");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM grouppermission_function");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM customer_voucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_cvoucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_payment_3voucher");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_transaction");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_balance");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM glacc");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryitem_component");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM item_set");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM membership_category");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM affiliate_model");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM inventoryProperties");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS country");
            BMODatabase.createTB(mydatabase, "country");
            BMODatabase.fillCountries(mydatabase, context.getResources());
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DROP TABLE IF EXISTS inventory_onhand");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM pos_ext");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM events");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM vendor");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM payment_type");
        } catch (Exception e) {
            e.toString();
        }
        try {
            mydatabase.execSQL("DELETE FROM generalledger");
        } catch (Exception e) {
            e.toString();
        }
        if (isTableExists(mydatabase, "petty_cash_notes_preset")) {
            mydatabase.delete("petty_cash_notes_preset", null, null);
        }
        if (isTableExists(mydatabase, "petty_cash_custom_type")) {
            mydatabase.delete("petty_cash_custom_type", null, null);
        }
    }

    private boolean isTableExists(SQLiteDatabase database, String tableName) {
        Cursor cursor = database.query(true, "sqlite_master", new String[]{"tbl_name"}, "tbl_name = ?", new String[]{tableName}, null, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    // The decrypted code has the form "flag|uuid"; flag "1" means paid.
    public static boolean isPaid(String UUID, String code) {
        boolean paid = false;
        tripleDes tp = new tripleDes();
        String decryptedString = "";
        try {
            decryptedString = tp._decrypt(code, UUID);
        } catch (Exception e) {
        }
        if (decryptedString.isEmpty()) {
            return false;
        } else {
            String[] result = decryptedString.split("\\|");
            if (result.length > 1 && UUID.equals(result[1])) {
                if (result[0].equals("1")) {
                    paid = true;
                }
            }
            return paid;
        }
    }

    public boolean isTrialValid(Context context) {
        boolean result = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long expTime = prefs.getLong(context.getString(R.string.saved_trial_expiry_time), 0);

        Date expDate = new Date(expTime);
        Date currentDate = new Date();

        if (currentDate.before(expDate)) {
            result = true;
        }
        return result;
    }

    public void clear_inv_cache(Context ct) {
        DatabaseHelper mydatahelper = new DatabaseHelper(ct);
        SQLiteDatabase mydatabase = mydatahelper.getWritableDatabase();
        try {
            mydatabase.execSQL("delete from inventoryitem_onhand_cache");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String decryptMsg(byte[] cipherText, SecretKey secret) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        /* Decrypt the message with AES in ECB mode. */
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }

	/**
	 * Rebuilds dicAdminAll from the private file "oldbad.inf". Records are split on "~~", fields
	 * on ';', and the key is field 0 lowercased.
	 */
	public void loadAdmin(Context mContext) throws IOException {

		FileInputStream fis = null;
		try {
			fis = mContext.openFileInput("oldbad.inf");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// No file yet: nothing to load
			return;
		}
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader bufferedReader = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine strips line breaks and the lines are appended directly, so records must be
		// separated by "~~", not by newlines.
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line);
		}

		if(!sb.toString().equals("")){
			String str = sb.toString();
			String[] arrAll = str.split("~~");
			String[] arr2;
			String bsmreturn;
			String newary;
			// The map is cleared only when the file has content. With an empty file the previous
			// entries stay and only an error is logged.
			dicAdminAll.clear();

			for (String s : arrAll) {
				// Each record needs at least 22 ';'-separated fields (writeAdmin writes 22) or the
				// indexing below throws; a 23rd is added when present.
				// String.split drops trailing empty fields, so a record ending in empty fields
				// comes out shorter.
				arr2 = s.split(";");
				if(arr2.length > 22)
					newary = ";" + arr2[22];
				else
					newary = "";
				// The value is fields 1 to 21 joined by ';', then ';' plus newary, which itself
				// starts with ';'. For fields a..u plus v this gives "a;...;u;;v".
				bsmreturn = arr2[1]+";"+arr2[2]+";"+arr2[3]+";"+arr2[4]+";"+arr2[5]+";"+arr2[6]+";"+arr2[7]+";"+arr2[8]+";"+
						arr2[9]+";"+arr2[10]+";"+arr2[11]+";"+arr2[12]+";"+arr2[13]+";"+arr2[14]+";"+
						arr2[15]+";"+arr2[16]+";"+arr2[17]+";"+arr2[18]+";"+arr2[19]
						+";"+arr2[20]+";"+arr2[21] + ";" + newary;
				// Keys are compared lowercased and the first record wins, so "Bob" and "bob" keep
				// only the earlier one.
				if(!dicAdminAll.containsKey(arr2[0].toLowerCase())){
					dicAdminAll.put(arr2[0].toLowerCase(), bsmreturn);
				}
			}
		}
		else{
			Log.e("BmoOnline", "Error in load admin");
		}
	}

	/**
	 * Stores each admin record of the response in AdminTemp and writes the last record's etc
	 * string to "oldbad.inf". An empty or exact "Your account expired." response changes nothing.
	 */
	public void writeAdmin(Context mContext, String result) {
		if(!TextUtils.isEmpty(result) && !result.contentEquals("Your account expired.")) {
			final String[] arrAll = FormatHelper.splitValueInputString(result);
			String[] arr2;
			String username, password, adminid;
			String lastestdata="";
			final DatabaseHelper db = new DatabaseHelper(mContext);
			final SQLiteDatabase databse = db.getWritableDatabase();
			// AdminTemp is dropped and recreated on every call, so it holds only the records from
			// this response.
			databse.execSQL("Drop table IF EXISTS AdminTemp");
			databse.execSQL("CREATE TABLE IF NOT EXISTS AdminTemp (username  VARCHAR(50), password  VARCHAR(50), adminid integer , adminuuid VARCHAR(50), etc TEXT)");
			databse.execSQL("Delete from AdminTemp");
			for (String s : arrAll) {
				// This is a break, not a skip: records after the first empty or "Something went
				// wrong" entry are never inserted.
				if (s.equals("") || s.contentEquals("Something went wrong"))
					break;
				// The -1 limit keeps trailing empty fields so index 25 stays reachable. Each
				// record needs at least 26 "~~"-separated fields.
				arr2 = s.split("~~", -1);
				username = arr2[0];
				password = arr2[1];
				adminid = arr2[7];
				String adminuuid = arr2[25];
				lastestdata = arr2[2]+";"+arr2[3]+";"+arr2[4]+";"+arr2[5]+";"+arr2[6]+";"+arr2[7]+";"+arr2[8]+";"+arr2[9]+";"+
						arr2[10]+";"+arr2[11]+";"+arr2[12]+";"+arr2[13]+";"+arr2[14]+";"+arr2[15]+";"+
						arr2[16]+";"+arr2[17]+";"+arr2[18]+";"+arr2[19]+";"+arr2[20]
						+";"+arr2[21] + ";" + arr2[22];
				// etc holds fields 2 to 22 joined by ';', with the username (field 0) appended
				// last.
				lastestdata += ";" + arr2[0];
				ContentValues values = new ContentValues();
				values.put("username", username);
				values.put("password", password);
				values.put("adminid", adminid);
				values.put("adminuuid", adminuuid);
				values.put("etc", lastestdata);
				databse.insert("AdminTemp",null,values);
			}
			// Only the last record's etc string is written. If no record was inserted, an empty
			// string is written, and the next loadAdmin then logs an error.
			try{
				FileOutputStream fos = mContext.openFileOutput("oldbad.inf", Context.MODE_PRIVATE);
				fos.write(lastestdata.getBytes());
				fos.close();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Downloads barcode settings and appends them to a_barcode_setting without clearing existing
	 * rows first.
	 */
	public static void importABarcodeSetting(SQLiteDatabase db, String localkey,OnActionCompleteListener OnActionCompleteListener) {

		String body;
		body = "key=" + localkey;
		new BmoOnline.ServerRequest(result -> {
			// The table is created and checked before the response is examined, so it exists even
			// when the response is rejected.
			BMODatabase.createTB(db, "a_barcode_setting");
			BMODatabase.isTableStructureIntact(db, "a_barcode_setting");
			// The contains check already covers the exact-match check before it.
			if (!TextUtils.isEmpty(result) && !result.contentEquals("Your account expired") && !result.contains("Your account expired")) {
				String[] arrValOutlet = FormatHelper.PATTERN_VALUE.split(result);
				int i = 0;
				for (String strValOutlet : arrValOutlet) {
					if (!TextUtils.isEmpty(strValOutlet) && !strValOutlet.contentEquals("Something went wrong")) {
						System.out.println(strValOutlet + " : " + i++);
						String[] arr = FormatHelper.splitInputString(strValOutlet);
						ContentValues values = new ContentValues();
						values.put("companyid", arr[0]);
						values.put("barcodeid", arr[1]);
						values.put("barcodeuuid", arr[2]);
						values.put("barcode_set_name", arr[3]);
						values.put("days_expiry", arr[4]);
						values.put("mfgcode_start", arr[5]);
						values.put("mfgcode_end", arr[6]);
						values.put("price_start", arr[7]);
						values.put("price_end", arr[8]);
						values.put("decimal", arr[9]);
						values.put("qty_start", arr[10]);
						values.put("qty_end", arr[11]);
						values.put("dateinsert", arr[12]);
						values.put("qty_decimal", arr[13]);
						db.insert("a_barcode_setting", null, values);
					}
				}
				// The listener is called only for an accepted response, never for an empty or
				// expired one.
				OnActionCompleteListener.onActionComplete("Barcode Setting");
			}
		}).execute("https://api.vendor.example/API/get_a_barcode_setting.php", "Post", body);
	}

	/**
	 * Downloads affiliate models and appends them to affiliate_model with offline "0". Each record
	 * needs at least 21 fields.
	 */
	public static void importAffiliateModel(SQLiteDatabase db, String localkey,OnActionCompleteListener OnActionCompleteListener) {

		String body;
		body = "key=" + localkey;
		new BmoOnline.ServerRequest(result -> {
			BMODatabase.createTB(db, "affiliate_model");
			BMODatabase.isTableStructureIntact(db, "affiliate_model");
			if (!result.contentEquals("") && !result.contentEquals("Your account expired") && !result.contains("Your account expired")) {
				String[] arrValOutlet = FormatHelper.PATTERN_VALUE.split(result);
				for (String strValOutlet : arrValOutlet) {
					if (!TextUtils.isEmpty(strValOutlet) && !strValOutlet.contentEquals("Something went wrong")) {
						String[] arr = FormatHelper.splitInputString(strValOutlet);
						ContentValues values = new ContentValues();
						values.put("model_id", arr[0]);
						values.put("model_uuid", arr[1]);
						values.put("companyid", arr[2]);
						values.put("model_name", arr[3]);
						values.put("description", arr[4]);
						values.put("commission_type", arr[5]);
						values.put("condition_id", arr[6]);
						values.put("conditional", arr[7]);
						values.put("payable_limit", arr[8]);
						values.put("rebounce", arr[9]);
						values.put("recursive", arr[10]);
						values.put("created_on", arr[11]);
						values.put("created_by", arr[12]);
						values.put("updated_on", arr[13]);
						values.put("updated_by", arr[14]);
						values.put("minWidth", arr[15]);
						values.put("matching_bonus_depth", arr[16]);
						values.put("matching_bonus", arr[17]);
						values.put("max_comm_by_cat", arr[18]);
						values.put("startpoint", arr[19]);
						values.put("insert_pool", arr[20]);
						// offline "0" marks a row as matching the server. uploadCategory skips
						// such rows in itemcategory.
						values.put("offline", "0");
						db.insert("affiliate_model", null, values);
					}
				}
				OnActionCompleteListener.onActionComplete("get affiliate model");
			}
		}).execute("https://api.vendor.example/API/get_affiliate_model.php", "Post", body);
	}

	public static void importAdjustment(SQLiteDatabase db, String localkey,OnActionCompleteListener OnActionCompleteListener) {
		// Imported adjustments are tagged offline = 4, so while any such row exists no download
		// starts. In that case the listener is never called.
		if(DatabaseUtils.queryNumEntries(db, "inventoryitem_transaction", "offline = 4") != 0){
			return ;
		}
		String body;
		body = "key=" + localkey;
		new BmoOnline.ServerRequest(result -> {
			// The response is Base64 text wrapping gzip data. The expiry check on the raw result
			// catches a plain-text reply.
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text) && !text.contains("Your account expired") && !result.contains("Your account expired")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				StringBuilder sb = new StringBuilder();
				try {
					GZIPInputStream gis = new GZIPInputStream(bais);
					InputStreamReader is = new InputStreamReader(gis);
					BufferedReader br = new BufferedReader(is);
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// sb holds whatever was read before any IOException, so a partly decompressed
				// payload is still parsed.
				String[] arrInputData = FormatHelper.splitProtocolInputString(sb.toString());
				BMODatabase.createTB(db, "inventoryitem_transaction");
				BMODatabase.isTableStructureIntact(db, "inventoryitem_transaction");
				// Old offline = 4 rows are removed only after a response passes the expiry check,
				// so a rejected response leaves them in place. A gzip failure still deletes them
				// and may insert nothing, and the listener still fires.
				db.delete("inventoryitem_transaction", "offline = ?", new String[]{"4"});
				for (String arrayInputDatum : arrInputData) {
					if (!TextUtils.isEmpty(arrayInputDatum) && !arrayInputDatum.contentEquals("Something went wrong")) {
						String[] arr = FormatHelper.splitInputString(arrayInputDatum);
						ContentValues values = new ContentValues();
						values.put("transactionid", arr[0]);
						values.put("locid", arr[1]);
						values.put("locuuid", arr[2]);
						values.put("itemid", arr[3]);
						values.put("itemuuid", arr[4]);
						values.put("itemqty", arr[5]);
						values.put("transactiondate", arr[6]);
						values.put("companyid", arr[7]);
						values.put("itemprice", arr[8]);
						values.put("description", arr[9]);
						values.put("refuuid", arr[10]);
						values.put("datecreation", arr[11]);
						values.put("transactionuuid", arr[12]);
						values.put("customeruuid", arr[13]);
						values.put("balanceuuid", arr[14]);
						values.put("priceuuid", arr[15]);
						values.put("currentqty", arr[16]);
						values.put("currency", arr[17]);
						values.put("refuuid1", arr[18]);
						values.put("refuuid2", arr[19]);
						values.put("refuuid3", arr[20]);
						values.put("offline", "4");
						db.insert("inventoryitem_transaction", null, values);
					}
				}
				OnActionCompleteListener.onActionComplete("Adjustment");
			}
		}).execute("https://api.vendor.example/APIv2/get_inventoryitem_transaction.php", "Post", body);
	}

	/**
	 * Downloads Base64+gzip categories and appends them to itemcategory. Each record needs at
	 * least 49 fields.
	 */
	public static void importCategory(SQLiteDatabase db, String localkey, OnActionCompleteListener onActionCompleteListener) {
		String body = "key=" + localkey;
		new BmoOnline.ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text) && !text.contains("Your account expired")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				StringBuilder sb = new StringBuilder();
				try {
					GZIPInputStream gis = new GZIPInputStream(bais);
					InputStreamReader is = new InputStreamReader(gis);
					BufferedReader br = new BufferedReader(is);
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				String[] arrInputData = FormatHelper.splitProtocolInputString(sb.toString());
				BMODatabase.createTB(db, "itemcategory");
				BMODatabase.isTableStructureIntact(db, "itemcategory");
				for (String arrayInputDatum : arrInputData) {
					if (!TextUtils.isEmpty(arrayInputDatum) && !arrayInputDatum.contentEquals("Something went wrong")) {
						String[] arr = FormatHelper.splitInputString(arrayInputDatum);

						ContentValues values = new ContentValues();
						values.put("categoryid", arr[0]);
						values.put("categoryuuid", arr[1]);
						values.put("parent_id", arr[2]);
						values.put("category", arr[3]);
						values.put("pin", arr[4]);
						values.put("voucher", arr[5]);
						values.put("utility_bill", arr[6]);
						values.put("description", arr[7]);
						values.put("instruction", arr[8]);
						values.put("pos_display", arr[9]);
						values.put("content", arr[10]);
						values.put("ecommerce", arr[11]);
						values.put("online_only", arr[12]);
						values.put("branch_prepaid_only", arr[13]);
						values.put("locuuid", arr[14]);
						values.put("companyid", arr[15]);
						values.put("datedelete", arr[16]);
						values.put("datecreation", arr[17]);
						values.put("dateupdate", arr[18]);
						// TextUtils.isEmpty is true for null, so a null field is stored as "".
						values.put("insertby", TextUtils.isEmpty(arr[19]) ? "" : arr[19]);
						values.put("updateby", TextUtils.isEmpty(arr[20]) ? "" : arr[20]);
						values.put("pickupdt_enable", arr[21]);
						values.put("pickupdt_day", arr[22]);
						values.put("pickupdt_time", arr[23]);
						values.put("warranty_enable", arr[24]);
						values.put("warranty_day", arr[25]);
						values.put("warranty_time", arr[26]);
						values.put("service_enable", arr[27]);
						values.put("service_day", arr[28]);
						values.put("service_time", arr[29]);
						values.put("parent_catuuid", arr[30]);
						values.put("disable", arr[31]);
						values.put("voucher_minimum_usage", arr[32]);
						values.put("cust_prepaid", arr[33]);
						// Downloaded categories get offline "0" so uploadCategory does not send
						// them back.
						values.put("offline", "0");
						values.put("discount", arr[34]);
						values.put("discount_type", arr[35]);
						values.put("discount_enabled", arr[36]);
						values.put("ticket", arr[37]);
						values.put("print_ticket", arr[38]);
						values.put("tax_enable", TextUtils.isEmpty(arr[39]) ? "" : arr[39]);
						values.put("tax_value", TextUtils.isEmpty(arr[40]) ? "" : arr[40]);
						values.put("tax_type", arr[41]);
						values.put("batch", arr[42]);
						values.put("sequence", arr[43]);
						values.put("colour", arr[44]);
						values.put("category_all_branch", arr[45]);
						values.put("category_image", arr[46]);
						values.put("level", arr[47]);
						values.put("purchase_limit", arr[48]);
						db.insert("itemcategory", null, values);
					}
				}
				onActionCompleteListener.onActionComplete("Category");
			}
		}).execute("https://api.vendor.example/APIv2/get_item_category.php", "Post", body);
	}

	/**
	 * Sends one request per itemcategory row whose offline is not '0' and returns the row count at
	 * once. The uploads are still running when this returns, so the result is how many were
	 * started, not how many succeeded.
	 */
	public static int uploadCategory(SQLiteDatabase db, String localkey, OnActionCompleteListener OnActionCompleteListener) {
		BMODatabase.createTB(db, "itemcategory");
		BMODatabase.isTableStructureIntact(db, "itemcategory");
		Cursor c = db.query("itemcategory", null, "offline != '0'", null, null, null, null);
		int totalCategoryRow = c.getCount();
		int counting=0;
		while (c.moveToNext()) {
			String category = c.getString(c.getColumnIndex("category"));
			String descriptionC = c.getString(c.getColumnIndex("description"));
			String instructionC = c.getString(c.getColumnIndex("instruction"));
			// category, description and instruction must be non-null here or getBytes throws.
			// These three are sent as Base64 of their UTF-8 bytes, while the other columns are
			// sent as stored.
			byte[] data3 = category.getBytes(StandardCharsets.UTF_8);
			category = Base64.encodeToString(data3, Base64.DEFAULT);
			data3 = descriptionC.getBytes(StandardCharsets.UTF_8);
			descriptionC = Base64.encodeToString(data3, Base64.DEFAULT);
			data3 = instructionC.getBytes(StandardCharsets.UTF_8);
			instructionC = Base64.encodeToString(data3, Base64.DEFAULT);


			// Arguments must follow the placeholder order, where the three *_time fields come
			// after purchase_limit. A null column is formatted as the text null, and datedelete,
			// datecreation and dateupdate are always sent empty.
			String body = String.format("key=%s&categoryid=%s&categoryuuid=%s&parent_id=%s&parent_catuuid=%s&category=%s&pin=%s&" +
							"voucher=%s&description=%s&instruction=%s&pos_display=%s&content=%s&ecommerce=%s&online_only=%s&branch_prepaid_only=%s&" +
							"locuuid=%s&pickupdt_enable=%s&pickupdt_day=%s&" +
							"warranty_enable=%s&warranty_day=%s&service_enable=%s&service_day=%s&insertby=%s&updateby=%s&disable=%s&voucher_minimum_usage=%s&" +
							"cust_prepaid=%s&ticket=%s&print_ticket=%s&tax_enable=%s&tax_value=%s&tax_type=%s&" +
							"batch=%s&sequence=%s&colour=%s&category_all_branch=%s&category_image=%s&level=%s&purchase_limit=%s&" +
							"pickupdt_time=%s&warranty_time=%s&service_time=%s&" +
							"discount=%s&discount_type=%s&discount_enabled=%s&" +
							"offline=%s&datedelete=&datecreation=&dateupdate=",
					localkey, c.getString(c.getColumnIndex("categoryid")), c.getString(c.getColumnIndex("categoryuuid")),
					c.getString(c.getColumnIndex("parent_id")), c.getString(c.getColumnIndex("parent_catuuid")), category, c.getString(c.getColumnIndex("pin")), c.getString(c.getColumnIndex("voucher")),
					descriptionC, instructionC, c.getString(c.getColumnIndex("pos_display")), c.getString(c.getColumnIndex("content")),
					c.getString(c.getColumnIndex("ecommerce")),
					c.getString(c.getColumnIndex("online_only")),
					c.getString(c.getColumnIndex("branch_prepaid_only")),
					c.getString(c.getColumnIndex("locuuid")),
					c.getString(c.getColumnIndex("pickupdt_enable")), c.getString(c.getColumnIndex("pickupdt_day")), //pickup
					c.getString(c.getColumnIndex("warranty_enable")), c.getString(c.getColumnIndex("warranty_day")), //warranty
					c.getString(c.getColumnIndex("service_enable")), c.getString(c.getColumnIndex("service_day")), //servicing
					c.getString(c.getColumnIndex("insertby")),
					c.getString(c.getColumnIndex("updateby")),
					c.getString(c.getColumnIndex("disable")),
					c.getString(c.getColumnIndex("voucher_minimum_usage")),
					c.getString(c.getColumnIndex("cust_prepaid")),
					c.getString(c.getColumnIndex("ticket")),
					c.getString(c.getColumnIndex("print_ticket")),
					c.getString(c.getColumnIndex("tax_enable")),
					c.getString(c.getColumnIndex("tax_value")),
					c.getString(c.getColumnIndex("tax_type")),
					c.getString(c.getColumnIndex("batch")),
					c.getString(c.getColumnIndex("sequence")),
					c.getString(c.getColumnIndex("colour")),
					c.getString(c.getColumnIndex("category_all_branch")),
					c.getString(c.getColumnIndex("category_image")),
					c.getString(c.getColumnIndex("level")),
					c.getString(c.getColumnIndex("purchase_limit")),
					c.getString(c.getColumnIndex("pickupdt_time")), c.getString(c.getColumnIndex("warranty_time")), c.getString(c.getColumnIndex("service_time")),
					c.getString(c.getColumnIndex("discount")), c.getString(c.getColumnIndex("discount_type")), c.getString(c.getColumnIndex("discount_enabled")),
					c.getString(c.getColumnIndex("offline"))
			);
			counting++;
			// copy for use inside the callback
			int uploadedCount = counting;
			// uploadedCount is fixed when the request is sent, so the message gives the row's
			// position in send order, not how many have finished. The third row sent reports
			// "Category 3 uploaded" even if its response arrives first.
			new BmoOnline.ServerRequest(result -> OnActionCompleteListener.onActionComplete(String.format("Category %s uploaded", uploadedCount))).execute("https://api.vendor.example/API/set_item_category_unicode.php", "Post", body);
		}
		c.close();
		return totalCategoryRow;
	}

	/**
	 * Downloads Base64+gzip composite item components into inventoryitem_component. Each record
	 * needs at least 11 fields.
	 */
	public static void importCompositeItem(SQLiteDatabase db, String localkey, OnActionCompleteListener OnActionCompleteListener) {
		String body = "key=" + localkey;
		new BmoOnline.ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text) && !text.contains("Your account expired") && !result.contains("Your account expired")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				StringBuilder sb = new StringBuilder();
				try {
					GZIPInputStream gis = new GZIPInputStream(bais);
					InputStreamReader is = new InputStreamReader(gis);
					BufferedReader br = new BufferedReader(is);
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				String[] arrInputData = FormatHelper.splitProtocolInputString(sb.toString());
				BMODatabase.createTB(db, "inventoryitem_component");
				BMODatabase.isTableStructureIntact(db, "inventoryitem_component");
				for (String arrayInputDatum : arrInputData) {
					if (!TextUtils.isEmpty(arrayInputDatum) && !arrayInputDatum.contentEquals("Something went wrong")) {
						String[] arr = FormatHelper.splitInputString(arrayInputDatum);
						ContentValues values = new ContentValues();
						values.put("componentid", arr[0]);
						values.put("companyid", arr[1]);
						values.put("componentuuid", arr[2]);
						values.put("itemid", arr[3]);
						values.put("itemuuid", arr[4]);
						values.put("elementid", arr[5]);
						values.put("elementuuid", arr[6]);
						values.put("elementqty", arr[7]);
						values.put("element_unituuid", arr[8]);
						values.put("element_group", arr[9]);
						values.put("priceid", arr[10]);
						db.insert("inventoryitem_component", null, values);
					}
				}
				OnActionCompleteListener.onActionComplete("InventoryItem Component");
			}
		}).execute("https://api.vendor.example/APIv2/get_composite_item.php", "Post", body);
	}

/*
 * Downloads tables from the online service. Each import routine fetches a
 * table as Base64-encoded gzip data, decompresses it and writes its rows
 * into the local database.
 */
    /**
     * Performs one HTTP request off the calling thread and returns the response body as a string.
     */
    public static class MakeNetworkCall extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Expects three arguments: URL, method and form parameters. strings[2] is read even for
         * GET, so fewer than three arguments throw ArrayIndexOutOfBoundsException.
         */
        @Override
        protected String doInBackground(String... strings) {

            InputStream is;
            try {
                // Waits 100 ms before every request. An interruption is only printed and the
                // request still goes ahead.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String result="";

            String url=strings[0];
            String parameters=strings[2];
            Log.d("BmoOnline","URL: "+url);

            // The comparison is case-sensitive. Anything other than exactly "Post" uses GET, and
            // the parameters are then not sent.
            if (strings[1].equals("Post")) {
                is = ByPostMethod(url, parameters);
            }else{
                is=ByGetMethod(url);
            }
            if(is!=null) {
                result=ConvertStreamToString(is);

            }else{
                // This sentinel text is what the import routines filter out row by row; it is
                // returned instead of null, so callers always receive a string.
                result="Something went wrong";
            }

            return result;
        }

        /**
         * Runs on the UI thread after doInBackground and only logs. The value returned to get() is
         * not affected.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("BmoOnline","Result: "+s);
        }
    }
    /**
     * Returns immediately; the download and the inserts happen later in the ServerRequest
     * callback. db must still be open when that callback runs.
     */
    public static void importConfSetting(SQLiteDatabase db,String key,final OnActionCompleteListener listener){
        // key is sent as-is in the form body, so it must not contain characters that need form
        // encoding.
        String parameters = "key=" + key;

        new ServerRequest(value -> {
            String protocolInputStrings[] = null;
            // Base64.decode throws IllegalArgumentException on malformed input such as bad
            // padding. That exception leaves the callback before the guard, so nothing is imported
            // and the listener is not called.
            byte[] after = Base64.decode(value, Base64.DEFAULT);
            String check=Arrays.toString(after);
            // Arrays.toString renders the bytes as a bracketed decimal list. For example, gzip's
            // leading bytes 0x1f 0x8b appear as "[31, -117, ...]", and an empty array becomes
            // "[]". So the first two tests on check are always true, and the expiry text can only
            // be found in the raw value. When it is found, nothing is written and the listener is
            // never called, so a caller waiting on it gets no signal.
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")&&!value.contains("Your account expired")) {
                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    // No charset is given, so the platform default is used; on Android that is
                    // UTF-8.
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    // readLine strips line terminators, so the decompressed lines are joined with
                    // no separator between them. Row and field boundaries must come from
                    // delimiters inside the text, never from newlines.
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    // A corrupt or truncated gzip stream only prints the stack trace. Processing
                    // continues with whatever lines were read before the failure, possibly none,
                    // so the table is still created and the listener still fires.
                    e.printStackTrace();
                }

                protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());

                final String table="configuration";
                // The table is created before the check and the inserts so that a first import on
                // a fresh database has somewhere to write.
                BMODatabase.createTB(db,table);

                // The result of the structure check is not read; the inserts go ahead whatever it
                // returns.
                BMODatabase.isTableStructureIntact(db, table);

                String[] qryStrings=protocolInputStrings;
                for (String r:qryStrings) {
                    if(!r.isEmpty()) {
                        // Each configuration row needs at least 5 fields. A shorter row throws
                        // ArrayIndexOutOfBoundsException, which ends the loop, keeps the rows
                        // already inserted and skips the listener call. Rows are not compared with
                        // the "Something went wrong" text here.
                        String rawData[] = FormatHelper.splitInputString(r);

                        // Fields are positional, so the server's field order decides the columns.
                        // Here the value comes before the key.
                        String configuration_value = rawData[0];
                        String configuration_key = rawData[1];
                        String companyid = rawData[2];
                        String branchuuid = rawData[3];
                        String defaultPTCashAcc = rawData[4];

                        ContentValues cValues = new ContentValues();

                        cValues.put("configuration_value", configuration_value);
                        cValues.put("configuration_key", configuration_key);
                        cValues.put("companyid", companyid);
                        cValues.put("branchuuid", branchuuid);
                        cValues.put("defaultPTCashAcc", defaultPTCashAcc);
                        // Every imported configuration row is stored with offline "0".
                        cValues.put("offline", "0");

                        // Rows are appended and nothing clears the table first. A repeated import
                        // adds the same rows again unless a table constraint rejects them. insert
                        // reports such a rejection by returning -1, which is not checked.
                        db.insert(table, null, cValues);
                    }
                }
                // Called once, after every row has been inserted, with a label naming the imported
                // table.
                listener.onActionComplete("Configuration");
            }

        }).execute("https://api.service.example/APIv2/get_configuration.php", "Post",parameters);
    }
    /**
     * Synchronous variant: downloads and inserts currencies before returning, with no listener.
     */
    public static void importCurrencies(SQLiteDatabase db,String key){
        String parameters = "key=" + key;

        MakeNetworkCall networkCall=new MakeNetworkCall();
        try {
            // get() blocks the calling thread until the task finishes. AsyncTask runs on a serial
            // executor by default, so this also waits behind any task queued earlier. Interruption
            // or a failure inside the task lands in the catch blocks below and imports nothing.
            // There is no listener; the import is over when this method returns.
            String value=networkCall.execute("https://api.service.example/APIv2/get_currencies.php", "Post",parameters).get();
            byte[] after = Base64.decode(value, Base64.DEFAULT);String check=Arrays.toString(after);
            // Unlike the other imports, only the decoded byte list is tested here; the raw
            // response text is not searched for the expiry message.
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")) {

                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String[] protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());
                final String table = "currencies";
                BMODatabase.createTB(db, table);
                BMODatabase.isTableStructureIntact(db, table);
                for (String r : protocolInputStrings) {

                    // A row equal to the "Something went wrong" text that MakeNetworkCall returns
                    // when it gets no stream is skipped. Any other non-empty row is parsed.
                    if(!TextUtils.isEmpty(r)&&(!r.contentEquals("Something went wrong"))) {
                        // Each currency row needs at least 10 fields, indexes 0 to 9. A shorter
                        // row throws and stops the import with earlier rows already written.
                        String rawData[] = FormatHelper.splitInputString(r);
                        String sl = rawData[0];
                        String comid = rawData[1];
                        String title = rawData[2];
                        String code = rawData[3];
                        String rate = rawData[4];
                        String flag = rawData[5];
                        String glgainuuid = rawData[6];
                        String gllossuuid = rawData[7];
                        String decimal_allowed = rawData[8];
                        String currencies_uuid = rawData[9];


                        ContentValues cValues = new ContentValues();

                        // The server's field 0 is stored as currencies_id, and field 5 (flag) as
                        // default_currency.
                        cValues.put("currencies_id", sl);
                        cValues.put("companyid", comid);
                        cValues.put("title", title);
                        cValues.put("code", code);
                        cValues.put("rate", rate);
                        cValues.put("default_currency", flag);
                        cValues.put("glgainuuid", glgainuuid);
                        cValues.put("gllossuuid", gllossuuid);
                        cValues.put("decimal_allowed", decimal_allowed);
                        cValues.put("currencies_uuid", currencies_uuid);

                        cValues.put("offline", "0");

                        db.insert(table, null, cValues);
                    }

                }

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }
    /**
     * Asynchronous import of customer vouchers; rows are appended, never replacing earlier ones.
     */
    public static void importCustomerVoucher(SQLiteDatabase db,String key,final OnActionCompleteListener listener){
        String parameters = "key=" + key;

        new ServerRequest(value -> {
            String protocolInputStrings[] = null;
            byte[] after = Base64.decode(value, Base64.DEFAULT);
            String check=Arrays.toString(after);
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")&&!value.contains("Your account expired")) {
                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());

                final String table = "customer_voucher";
                BMODatabase.createTB(db, table);

                BMODatabase.isTableStructureIntact(db, table);

                String[] qryStrings = protocolInputStrings;
                for (String r : qryStrings) {
                    if(!r.equals("")&&!TextUtils.isEmpty(r)&&!r.contentEquals("Something went wrong")) {
                        // Each voucher row needs at least 9 fields, indexes 0 to 8.
                        String rawData[] = FormatHelper.splitInputString(r);

                        String cvoucherid = rawData[0];
                        String companyid = rawData[1];
                        String cvoucheruuid = rawData[2];
                        String customeruuid = rawData[3];
                        String cvoucher_from = rawData[4];
                        String cvoucher_to = rawData[5];
                        // Named value1 because a local inside the lambda may not reuse the name of
                        // the lambda parameter value.
                        String value1 = rawData[6];
                        String valuetype = rawData[7];
                        String create_date = rawData[8];

                        ContentValues cValues = new ContentValues();
                        cValues.put("cvoucherid", cvoucherid);
                        cValues.put("companyid", companyid);
                        cValues.put("cvoucheruuid", cvoucheruuid);
                        cValues.put("customeruuid", customeruuid);
                        cValues.put("cvoucher_from", cvoucher_from);
                        cValues.put("cvoucher_to", cvoucher_to);
                        cValues.put("value", value1);
                        cValues.put("valuetype", valuetype);
                        cValues.put("create_date", create_date);

                        cValues.put("offline", "0");

                        // Vouchers are appended like configuration rows, so a repeated import can
                        // duplicate them unless a constraint rejects them.
                        db.insert(table, null, cValues);
                    }

                }

                // Reached only when the expiry test passes and every row parsed without throwing.
                listener.onActionComplete("Customer Vouchers");
            }

        }).execute("https://api.service.example/APIv2/get_customer_voucher.php", "Post",parameters);
    }
    /**
     * Asynchronous import of customer terms, appended to any existing rows.
     */
    public static void importCustTerm(SQLiteDatabase db,String key,final OnActionCompleteListener listener){
        String parameters = "key=" + key;

        new ServerRequest(value -> {
            String protocolInputStrings[] = null;
            byte[] after = Base64.decode(value, Base64.DEFAULT);
            String check=Arrays.toString(after);
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")&&!value.contains("Your account expired")) {
                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());

                final String table = "customerterms";
                BMODatabase.createTB(db, table);

                BMODatabase.isTableStructureIntact(db, table);

                String[] qryStrings = protocolInputStrings;
                for (String r : qryStrings) {
                    if(!r.equals("")&&!TextUtils.isEmpty(r)&&!r.contentEquals("Something went wrong")) {
                        // Each customer-terms row needs at least 10 fields, indexes 0 to 9.
                        String rawData[] = FormatHelper.splitInputString(r);

                        String termid = rawData[0];
                        String companyid = rawData[1];
                        String verbal = rawData[2];
                        String maxdebt = rawData[3];
                        String distcount = rawData[4];
                        String disiday = rawData[5];
                        String discountday = rawData[6];
                        String netdueday = rawData[7];
                        String insertedby = rawData[8];
                        String updatedby = rawData[9];


                        // Several fields change name on the way in: distcount goes to dispercent,
                        // disiday to disday, discountday to disdaymonth, insertedby to insertby
                        // and updatedby to updateby.
                        ContentValues cValues = new ContentValues();
                        cValues.put("termid", termid);
                        cValues.put("companyid", companyid);
                        cValues.put("verbal", verbal);
                        cValues.put("maxdebt", maxdebt);
                        cValues.put("dispercent", distcount);
                        cValues.put("disday", disiday);
                        cValues.put("disdaymonth", discountday);
                        cValues.put("netdueday", netdueday);
                        cValues.put("insertby", insertedby);
                        cValues.put("updateby", updatedby);

                        // No offline value is written for customer terms, unlike configuration,
                        // currencies, vouchers and doc options.
                        db.insert(table, null, cValues);
                    }

                }

                // Reached only when the expiry test passes and no row throws.
                listener.onActionComplete("Customer Terms");
            }

        }).execute("https://api.service.example/APIv2/get_cust_terms.php", "Post",parameters);
    }
    /**
     * Asynchronous import that replaces the whole admin table with the downloaded rows.
     */
    public static void importAdmin_full(SQLiteDatabase db, String key, final OnActionCompleteListener listener){
        String parameters = "key=" + key;
        new ServerRequest(value -> {
            String protocolInputStrings[] = null;
            byte[] after = Base64.decode(value, Base64.DEFAULT);
            String check=Arrays.toString(after);
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")&&!value.contains("Your account expired")) {
                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());
                // Unlike the other tables except doc_option, admin is emptied before the new rows
                // go in.
                final String table = "admin";
                BMODatabase.createTB(db, table);
                // The delete below runs only after the response passes the expiry test, so an
                // expired account keeps the previous admin rows. A failed decompression still
                // reaches it and clears them. The delete and the inserts share no transaction, so
                // an exception partway through the loop leaves the table partly filled.
                BMODatabase.isTableStructureIntact(db, table);
                //delete old record
                db.delete(table, null, null);
                String[] qryStrings = protocolInputStrings;
                for (String r : qryStrings) {
                    if (!TextUtils.isEmpty(r) && !r.contentEquals("Something went wrong") && !r.equals("")) {
                        // Each admin row needs at least 198 fields, indexes 0 to 197. One short
                        // row throws, which leaves the table holding only the rows before it,
                        // since the old rows are already deleted.
                        String rawData[] = FormatHelper.splitInputString(r);
                        String admin_id = rawData[0];
                        String company_id = rawData[1];
                        String usertype = rawData[2];
                        String usercode = rawData[3];
                        String title = rawData[4];
                        String username = rawData[5];
                        String fullname = rawData[6];
                        String othername = rawData[7];
                        String business_name = rawData[8];
                        String password = rawData[9];
                        String last_comm_period = rawData[10];
                        String user_level = rawData[11];
                        String email = rawData[12];
                        String glaccuuid = rawData[13];
                        String privilege = rawData[14];
                        String grouppermissionid = rawData[15];
                        String orgchart_units_id_1 = rawData[16];
                        String orgchart_units_id_2 = rawData[17];
                        String orgchart_units_id_3 = rawData[18];
                        String editable = rawData[19];
                        String lastlogin = rawData[20];
                        String branch = rawData[21];
                        String department_id = rawData[22];
                        String section_id = rawData[23];
                        String employee_type_id = rawData[24];
                        String leave_approval_type_id = rawData[25];
                        String membership_category_id = rawData[26];
                        String address = rawData[27];
                        String mobile_no = rawData[28];
                        String home_no = rawData[29];
                        String office_no = rawData[30];
                        String fax_no = rawData[31];
                        String ic = rawData[32];
                        String remark = rawData[33];
                        String active = rawData[34];
                        String datejoin = rawData[35];
                        String dateresign = rawData[36];
                        String reason_resign = rawData[37];
                        String dateconfirm = rawData[38];
                        String dateretire = rawData[39];
                        String contract_start_date = rawData[40];
                        String contract_expired_date = rawData[41];
                        String leaveadjustment = rawData[42];
                        String annualleave = rawData[43];
                        String sickleave = rawData[44];
                        String created_on = rawData[45];
                        String created_by = rawData[46];
                        String updated_on = rawData[47];
                        String updated_by = rawData[48];
                        String no_of_child = rawData[49];
                        String sex = rawData[50];
                        String blood = rawData[51];
                        String physician = rawData[52];
                        String physician_cont = rawData[53];
                        String weight = rawData[54];
                        String height = rawData[55];
                        String dob = rawData[56];
                        String photo = rawData[57];
                        String photo2 = rawData[58];
                        String photo3 = rawData[59];
                        String photo4 = rawData[60];
                        String photo5 = rawData[61];
                        String music_id = rawData[62];
                        String city = rawData[63];
                        String state = rawData[64];
                        String zip = rawData[65];
                        String country = rawData[66];
                        String bank_name = rawData[67];
                        String bank_acc_no = rawData[68];
                        String international_gateway = rawData[69];
                        String international_gateway_accno = rawData[70];
                        String emer_name1 = rawData[71];
                        String emer_address1 = rawData[72];
                        String emer_phone1 = rawData[73];
                        String emer_mphone1 = rawData[74];
                        String emer_relation1 = rawData[75];
                        String emer_name2 = rawData[76];
                        String emer_phone2 = rawData[77];
                        String emer_mphone2 = rawData[78];
                        String emer_relation2 = rawData[79];
                        String iprovider = rawData[80];
                        String ipolicy = rawData[81];
                        String igroup = rawData[82];
                        String iaccno = rawData[83];
                        String iphone = rawData[84];
                        String ifax = rawData[85];
                        String comment = rawData[86];
                        String mobile_no2 = rawData[87];
                        String terminate_date = rawData[88];
                        String companyuuid = rawData[89];
                        String marital = rawData[90];
                        String jobtype = rawData[91];
                        String jobtitle = rawData[92];
                        String jobdesc = rawData[93];
                        String cantravel = rawData[94];
                        String canrelocate = rawData[95];
                        String transport = rawData[96];
                        String edu_qualification = rawData[97];
                        String studyfield = rawData[98];
                        String studymajor = rawData[99];
                        String school = rawData[100];
                        String grade = rawData[101];
                        String skills = rawData[102];
                        String languages = rawData[103];
                        String customeruuid = rawData[104];
                        String nationality = rawData[105];
                        String placeofbirth = rawData[106];
                        String race = rawData[107];
                        String religion = rawData[108];
                        String passportno = rawData[109];
                        String epfno = rawData[110];
                        String socsono = rawData[111];
                        String incometaxno = rawData[112];
                        String accommodation_address = rawData[113];
                        String companycar_provided_date = rawData[114];
                        String companycar_type = rawData[115];
                        String companycar_model = rawData[116];
                        String companycar_year = rawData[117];
                        String sp_name = rawData[118];
                        String sp_icno = rawData[119];
                        String sp_incometaxno = rawData[120];
                        String sp_occupation = rawData[121];
                        String sp_employer = rawData[122];
                        String sp_employer_add = rawData[123];
                        String sp_employer_city = rawData[124];
                        String sp_employer_state = rawData[125];
                        String sp_employer_postcode = rawData[126];
                        String sp_employer_phone = rawData[127];
                        String name_child1 = rawData[128];
                        String sex_child1 = rawData[129];
                        String dob_child1 = rawData[130];
                        String name_child2 = rawData[131];
                        String sex_child2 = rawData[132];
                        String dob_child2 = rawData[133];
                        String name_child3 = rawData[134];
                        String sex_child3 = rawData[135];
                        String dob_child3 = rawData[136];
                        String isms_username = rawData[137];
                        String isms_password = rawData[138];
                        String isms_header = rawData[139];
                        String isms_footer = rawData[140];
                        String add1 = rawData[141];
                        String add2 = rawData[142];
                        String add3 = rawData[143];
                        String website = rawData[144];
                        String smtpserver = rawData[145];
                        String smtpusername = rawData[146];
                        String smtppassword = rawData[147];
                        String fromname = rawData[148];
                        String out_mail_port = rawData[149];
                        String out_mail_host = rawData[150];
                        String out_mail_secure_prefix = rawData[151];
                        String mail_port = rawData[152];
                        String mail_service = rawData[153];
                        String mail_service_option = rawData[154];
                        String mail_footer = rawData[155];
                        String mail_invoice = rawData[156];
                        String mail_commission = rawData[157];
                        String mail_sleeptime = rawData[158];
                        String mail_delaytime = rawData[159];
                        String use_defsmtp = rawData[160];
                        String default_replyto = rawData[161];
                        String prop_comm_ini_value = rawData[162];
                        String property_commissin_type_id = rawData[163];
                        String sms_balance = rawData[164];
                        String hub_exclude_own_commission = rawData[165];
                        String badge_no = rawData[166];
                        String user_notes = rawData[167];
                        String pay_from = rawData[168];
                        String pay_check_memo = rawData[169];
                        String pay_frequency = rawData[170];
                        String last_payroll_id = rawData[171];
                        String working_pattern_id = rawData[172];
                        String login_from_url = rawData[173];
                        String last_pay_raise = rawData[174];
                        String qualification = rawData[175];
                        String created_by_commission = rawData[176];
                        String agent_commission = rawData[177];
                        String isms_company_use = rawData[178];
                        String is_employee = rawData[179];
                        String google_uname = rawData[180];
                        String google_password = rawData[181];
                        String sales_target = rawData[182];
                        String login_worktime = rawData[183];
                        String adminuuid = rawData[184];
                        String allow_max_give_disc = rawData[185];
                        String allow_max_give_disc_type = rawData[186];
                        String employee_type_uuid = rawData[187];
                        String leave_approval_type_uuid = rawData[188];
                        String departmentuuid = rawData[189];
                        String sectionuuid = rawData[190];
                        String working_pattern_uuid = rawData[191];
                        String agent_commission_target = rawData[192];
                        String allow_max_extra_disc = rawData[193];
                        String agreement_date = rawData[194];
                        String re_confirm_agree = rawData[195];
                        String agreement_ip = rawData[196];
                        String re_agree_ip = rawData[197];

                        ContentValues cValues = new ContentValues();

                        cValues.put("admin_id", admin_id);
                        cValues.put("company_id", company_id);
                        cValues.put("usertype", usertype);
                        cValues.put("usercode", usercode);
                        cValues.put("title", title);
                        cValues.put("username", username);
                        cValues.put("fullname", fullname);
                        cValues.put("othername", othername);
                        cValues.put("business_name", business_name);
                        cValues.put("password", password);
                        cValues.put("last_comm_period", last_comm_period);
                        cValues.put("user_level", user_level);
                        cValues.put("email", email);
                        cValues.put("glaccuuid", glaccuuid);
                        cValues.put("privilege", privilege);
                        cValues.put("grouppermissionid", grouppermissionid);
                        cValues.put("orgchart_units_id_1", orgchart_units_id_1);
                        cValues.put("orgchart_units_id_2", orgchart_units_id_2);
                        cValues.put("orgchart_units_id_3", orgchart_units_id_3);
                        cValues.put("editable", editable);
                        cValues.put("lastlogin", lastlogin);
                        cValues.put("branch", branch);
                        cValues.put("department_id", department_id);
                        cValues.put("section_id", section_id);
                        cValues.put("employee_type_id", employee_type_id);
                        cValues.put("leave_approval_type_id", leave_approval_type_id);
                        cValues.put("membership_category_id", membership_category_id);
                        cValues.put("address", address);
                        cValues.put("mobile_no", mobile_no);
                        cValues.put("home_no", home_no);
                        cValues.put("office_no", office_no);
                        cValues.put("fax_no", fax_no);
                        cValues.put("ic", ic);
                        cValues.put("remark", remark);
                        cValues.put("active", active);
                        cValues.put("datejoin", datejoin);
                        cValues.put("dateresign", dateresign);
                        cValues.put("reason_resign", reason_resign);
                        cValues.put("dateconfirm", dateconfirm);
                        cValues.put("dateretire", dateretire);
                        cValues.put("contract_start_date", contract_start_date);
                        cValues.put("contract_expired_date", contract_expired_date);
                        cValues.put("leaveadjustment", leaveadjustment);
                        cValues.put("annualleave", annualleave);
                        cValues.put("sickleave", sickleave);
                        cValues.put("created_on", created_on);
                        cValues.put("created_by", created_by);
                        cValues.put("updated_on", updated_on);
                        cValues.put("updated_by", updated_by);
                        cValues.put("no_of_child", no_of_child);
                        cValues.put("sex", sex);
                        cValues.put("blood", blood);
                        cValues.put("physician", physician);
                        cValues.put("physician_cont", physician_cont);
                        cValues.put("weight", weight);
                        cValues.put("height", height);
                        cValues.put("dob", dob);
                        cValues.put("photo", photo);
                        cValues.put("photo2", photo2);
                        cValues.put("photo3", photo3);
                        cValues.put("photo4", photo4);
                        cValues.put("photo5", photo5);
                        cValues.put("music_id", music_id);
                        cValues.put("city", city);
                        cValues.put("state", state);
                        cValues.put("zip", zip);
                        cValues.put("country", country);
                        cValues.put("bank_name", bank_name);
                        cValues.put("bank_acc_no", bank_acc_no);
                        cValues.put("international_gateway", international_gateway);
                        cValues.put("international_gateway_accno", international_gateway_accno);
                        cValues.put("emer_name1", emer_name1);
                        cValues.put("emer_address1", emer_address1);
                        cValues.put("emer_phone1", emer_phone1);
                        cValues.put("emer_mphone1", emer_mphone1);
                        cValues.put("emer_relation1", emer_relation1);
                        cValues.put("emer_name2", emer_name2);
                        cValues.put("emer_phone2", emer_phone2);
                        cValues.put("emer_mphone2", emer_mphone2);
                        cValues.put("emer_relation2", emer_relation2);
                        cValues.put("iprovider", iprovider);
                        cValues.put("ipolicy", ipolicy);
                        cValues.put("igroup", igroup);
                        cValues.put("iaccno", iaccno);
                        cValues.put("iphone", iphone);
                        cValues.put("ifax", ifax);
                        cValues.put("comment", comment);
                        cValues.put("mobile_no2", mobile_no2);
                        cValues.put("terminate_date", terminate_date);
                        cValues.put("companyuuid", companyuuid);
                        cValues.put("marital", marital);
                        cValues.put("jobtype", jobtype);
                        cValues.put("jobtitle", jobtitle);
                        cValues.put("jobdesc", jobdesc);
                        cValues.put("cantravel", cantravel);
                        cValues.put("canrelocate", canrelocate);
                        cValues.put("transport", transport);
                        cValues.put("edu_qualification", edu_qualification);
                        cValues.put("studyfield", studyfield);
                        cValues.put("studymajor", studymajor);
                        cValues.put("school", school);
                        cValues.put("grade", grade);
                        cValues.put("skills", skills);
                        cValues.put("languages", languages);
                        cValues.put("customeruuid", customeruuid);
                        cValues.put("nationality", nationality);
                        cValues.put("placeofbirth", placeofbirth);
                        cValues.put("race", race);
                        cValues.put("religion", religion);
                        cValues.put("passportno", passportno);
                        cValues.put("epfno", epfno);
                        cValues.put("socsono", socsono);
                        cValues.put("incometaxno", incometaxno);
                        cValues.put("accommodation_address", accommodation_address);
                        cValues.put("companycar_provided_date", companycar_provided_date);
                        cValues.put("companycar_type", companycar_type);
                        cValues.put("companycar_model", companycar_model);
                        cValues.put("companycar_year", companycar_year);
                        cValues.put("sp_name", sp_name);
                        cValues.put("sp_icno", sp_icno);
                        cValues.put("sp_incometaxno", sp_incometaxno);
                        cValues.put("sp_occupation", sp_occupation);
                        cValues.put("sp_employer", sp_employer);
                        cValues.put("sp_employer_add", sp_employer_add);
                        cValues.put("sp_employer_city", sp_employer_city);
                        cValues.put("sp_employer_state", sp_employer_state);
                        cValues.put("sp_employer_postcode", sp_employer_postcode);
                        cValues.put("sp_employer_phone", sp_employer_phone);
                        cValues.put("name_child1", name_child1);
                        cValues.put("sex_child1", sex_child1);
                        cValues.put("dob_child1", dob_child1);
                        cValues.put("name_child2", name_child2);
                        cValues.put("sex_child2", sex_child2);
                        cValues.put("dob_child2", dob_child2);
                        cValues.put("name_child3", name_child3);
                        cValues.put("sex_child3", sex_child3);
                        cValues.put("dob_child3", dob_child3);
                        cValues.put("isms_username", isms_username);
                        cValues.put("isms_password", isms_password);
                        cValues.put("isms_header", isms_header);
                        cValues.put("isms_footer", isms_footer);
                        cValues.put("add1", add1);
                        cValues.put("add2", add2);
                        cValues.put("add3", add3);
                        cValues.put("website", website);
                        cValues.put("smtpserver", smtpserver);
                        cValues.put("smtpusername", smtpusername);
                        cValues.put("smtppassword", smtppassword);
                        cValues.put("fromname", fromname);
                        cValues.put("out_mail_port", out_mail_port);
                        cValues.put("out_mail_host", out_mail_host);
                        cValues.put("out_mail_secure_prefix", out_mail_secure_prefix);
                        cValues.put("mail_port", mail_port);
                        cValues.put("mail_service", mail_service);
                        cValues.put("mail_service_option", mail_service_option);
                        cValues.put("mail_footer", mail_footer);
                        cValues.put("mail_invoice", mail_invoice);
                        cValues.put("mail_commission", mail_commission);
                        cValues.put("mail_sleeptime", mail_sleeptime);
                        cValues.put("mail_delaytime", mail_delaytime);
                        cValues.put("use_defsmtp", use_defsmtp);
                        cValues.put("default_replyto", default_replyto);
                        cValues.put("prop_comm_ini_value", prop_comm_ini_value);
                        cValues.put("property_commissin_type_id", property_commissin_type_id);
                        cValues.put("sms_balance", sms_balance);
                        cValues.put("hub_exclude_own_commission", hub_exclude_own_commission);
                        cValues.put("badge_no", badge_no);
                        cValues.put("user_notes", user_notes);
                        cValues.put("pay_from", pay_from);
                        cValues.put("pay_check_memo", pay_check_memo);
                        cValues.put("pay_frequency", pay_frequency);
                        cValues.put("last_payroll_id", last_payroll_id);
                        cValues.put("working_pattern_id", working_pattern_id);
                        cValues.put("login_from_url", login_from_url);
                        cValues.put("last_pay_raise", last_pay_raise);
                        cValues.put("qualification", qualification);
                        cValues.put("created_by_commission", created_by_commission);
                        cValues.put("agent_commission", agent_commission);
                        cValues.put("isms_company_use", isms_company_use);
                        // The puts follow a different order from the reads above; this is harmless
                        // because ContentValues is keyed by column name.
                        cValues.put("allow_max_give_disc", allow_max_give_disc);
                        cValues.put("is_employee", is_employee);
                        cValues.put("google_uname", google_uname);
                        cValues.put("google_password", google_password);
                        cValues.put("sales_target", sales_target);
                        cValues.put("login_worktime", login_worktime);
                        cValues.put("adminuuid", adminuuid);
                        cValues.put("allow_max_give_disc_type", allow_max_give_disc_type);
                        cValues.put("employee_type_uuid", employee_type_uuid);
                        cValues.put("leave_approval_type_uuid", leave_approval_type_uuid);
                        cValues.put("departmentuuid", departmentuuid);
                        cValues.put("sectionuuid", sectionuuid);
                        cValues.put("working_pattern_uuid", working_pattern_uuid);
                        cValues.put("agent_commission_target", agent_commission_target);
                        cValues.put("allow_max_extra_disc", allow_max_extra_disc);
                        cValues.put("agreement_date", agreement_date);
                        cValues.put("re_confirm_agree", re_confirm_agree);
                        cValues.put("agreement_ip", agreement_ip);
                        cValues.put("re_agree_ip", re_agree_ip);

                        // Admin rows are written without an offline value.
                        db.insert(table, null, cValues);
                    }

                }
                // Fires only after all rows are inserted. If any row throws, the table stays
                // half-filled and this is skipped.
                listener.onActionComplete("Admin");
            }

        }).execute("https://api.service.example/APIv2/get_admin_table.php", "Post",parameters);

    }
    /**
     * Asynchronous import of document options for one branch; suuid is sent as branchid and the
     * table is fully replaced.
     */
    public static void importdoc_option(SQLiteDatabase db,String key, String suuid, final OnActionCompleteListener listener){
        // key and suuid are appended without form encoding, so a value containing '&', '=' or '+'
        // would change the parameters the server receives.
        String parameters = "key=" + key+"&branchid="+suuid;

        new ServerRequest(value -> {
            String protocolInputStrings[] = null;
            byte[] after = Base64.decode(value, Base64.DEFAULT);
            String check=Arrays.toString(after);
            if(!TextUtils.isEmpty(check)&&!check.contains("Your account expired")&&!value.contains("Your account expired")) {
                ByteArrayInputStream gzipDecompressed = new ByteArrayInputStream(after);
                StringBuilder holder = new StringBuilder();
                String line = null;
                try {
                    GZIPInputStream gzipInput = new GZIPInputStream(gzipDecompressed);
                    InputStreamReader isr = new InputStreamReader(gzipInput);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    while ((line = bufferedReader.readLine()) != null) {
                        holder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                protocolInputStrings = FormatHelper.splitProtocolInputString(holder.toString());

                final String table = "doc_option";
                BMODatabase.createTB(db, table);

                // As with admin, every existing doc_option row is removed before inserting. A
                // decompression failure therefore empties the table, while an expired account
                // leaves it as it was.
                BMODatabase.isTableStructureIntact(db, table);
                //delete old record
                db.delete(table, null, null);

                String[] qryStrings = protocolInputStrings;
                for (String r : qryStrings) {
                    if (!TextUtils.isEmpty(r) && !r.contentEquals("Something went wrong") && !r.equals("")) {
                        String rawData[] = FormatHelper.splitInputString(r);
                        // ___ID	uuid	company_id	docuuid	itemgroupuuid	option_name	option_price

                        String id = rawData[0];
                        String uuuid = rawData[1];
                        String com_id = rawData[2];
                        String doc_uuid = rawData[3];
                        String itemgroupuuid = rawData[4];
                        String option_name = rawData[5];
                        String option_price = rawData[6];

                        ContentValues cValues = new ContentValues();

                        cValues.put("doc_op_id", id);
                        cValues.put("doc_op_uuid", uuuid);
                        cValues.put("companyid", com_id);
                        cValues.put("docuuid", doc_uuid);
                        cValues.put("itemgroupuuid", itemgroupuuid);
                        cValues.put("option_name", option_name);
                        cValues.put("option_price", option_price);
                        cValues.put("offline", "0");

                        db.insert(table, null, cValues);

                    }

                }
                // Fires only after the replace completes without an exception in the loop.
                listener.onActionComplete("DOC Option");
            }

        }).execute("https://api.service.example/APIv2/get_doc_option.php", "Post",parameters);

    }

    /**
     * Downloads the goods exchange documents and inserts them into the local table.
     * @param db             writable database
     * @param key            server API key
     * @param action_checker completion listener
     */
    public static void importDocGoodsExchange(SQLiteDatabase db, String key, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/APIv2/get_doc_goods_exchange.php";
        // The key is concatenated into the form body as-is, with no URL encoding. A key containing
        // & or = would be read by the server as extra parameters.
        String urlParameters  = "key="+key;

        new ServerRequest(response -> {
            // Base64.decode throws IllegalArgumentException on input that is not valid base64.
            // That exception escapes this callback, so the listener is not notified.
            byte [] encodeByte = Base64.decode(response, Base64.DEFAULT);
            String decoded = Arrays.toString(encodeByte);

            // When the account-expired text is found, the import stops here. Nothing is written,
            // and the listener is never called, so callers waiting for completion are not told.
            if(TextUtils.isEmpty(decoded) || decoded.contains("Your account expired") || response.contains("Your account expired")){
                return;
            }

            // the payload is base64-encoded gzip data
            InputStream inputStream = new ByteArrayInputStream(encodeByte);
            StringBuilder buf=new StringBuilder();

            GZIPInputStream gis= null;
            try {
                // A gzip or read error is only logged. Processing continues with whatever text was
                // read before the error, which may be nothing.
                gis = new GZIPInputStream(inputStream);
                // No charset is given, so the platform default charset decodes the text.
                InputStreamReader isr=new InputStreamReader(gis);
                BufferedReader br=new BufferedReader(isr);
                String line;
                // readLine drops line terminators, so lines are joined with no separator. For
                // example, "a|b" followed by "c" becomes "a|bc".
                while ((line=br.readLine())!=null) {
                    buf.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String barrStr[]=FormatHelper.splitProtocolInputString(buf.toString());

            //check table exist and add missing col
            String table_name="doc_goods_exchange";
            // The table is created and its columns checked before any row is written. Inserts on a
            // fresh install depend on this order.
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);

            for (String s : barrStr) {
                // Empty pieces and the network error marker are skipped rather than parsed as
                // records.
                if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong") || s.equals("")) {

                } else {
                    // The record must split into at least 11 fields (indexes 0 to 10), or the
                    // indexing below throws ArrayIndexOutOfBoundsException.
                    String[] arr = FormatHelper.splitInputString(s);

                    ContentValues contentValues  = new ContentValues();
                    contentValues.put("doc_ge_id",arr[0]);
                    contentValues.put("docgeuuid",arr[1]);
                    contentValues.put("companyid",arr[2]);
                    contentValues.put("posuuid",arr[3]);
                    contentValues.put("posdetailuuid",arr[4]);
                    contentValues.put("refposdetailuuid",arr[5]);
                    contentValues.put("itemqty",arr[6]);
                    contentValues.put("amount",arr[7]);
                    contentValues.put("return_onhand",arr[8]);
                    contentValues.put("balanceuuid",arr[9]);
                    contentValues.put("serialuuid",arr[10]);
                    // offline is not part of the payload. Every imported row gets "0".
                    contentValues.put("offline","0");

                    // Existing rows are not cleared in this import, so each run adds the
                    // downloaded rows to what is already stored. insert returns -1 on a failed
                    // row, and that is ignored.
                    db.insert(table_name, null, contentValues);
                }
            }
            // Reached only when the whole payload was processed without an uncaught exception.
            action_checker.onActionComplete("Goods Exchange");

        }).execute(url,"Post",urlParameters);

    }

    /**
     * Downloads the service-by documents and replaces the local table with them. The payload is
     * base64-encoded gzip text, the same as in importDocGoodsExchange.
     */
    public static void importDocServiceBy(SQLiteDatabase db, String key, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/APIv2/get_doc_service_by.php";
        String urlParameters  = "key="+key;

        new ServerRequest(response1 -> {
            byte [] encodeByte = Base64.decode(response1, Base64.DEFAULT);
            String decoded = Arrays.toString(encodeByte);

            if(TextUtils.isEmpty(decoded) || decoded.contains("Your account expired") || response1.contains("Your account expired")){
                return;
            }

            InputStream inputStream = new ByteArrayInputStream(encodeByte);
            StringBuilder buf=new StringBuilder();

            GZIPInputStream gis= null;
            try {
                gis = new GZIPInputStream(inputStream);
                InputStreamReader isr=new InputStreamReader(gis);
                BufferedReader br=new BufferedReader(isr);
                String line;
                while ((line=br.readLine())!=null) {
                    buf.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String barrStr[]=FormatHelper.splitProtocolInputString(buf.toString());

            //check table exist and add missing col
            String table_name="doc_service_by";
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);
            // The table is cleared right after the structure check and before inserting, so it
            // holds only the latest download.
            db.delete(table_name, null, null);
            for (String s : barrStr) {
                if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong") || s.equals("")) {

                } else {
                    // The record must split into at least 6 fields (indexes 0 to 5).
                    String[] arr = FormatHelper.splitInputString(s);

                    ContentValues contentValues  = new ContentValues();
                    contentValues.put("doc_service_by_id",arr[0]);
                    contentValues.put(" docsrvcbyuuid",arr[1]);
                    contentValues.put(" companyid",arr[2]);
                    contentValues.put(" posdtluuid",arr[3]);
                    contentValues.put(" adminuuid",arr[4]);
                    contentValues.put(" commission",arr[5]);
                    contentValues.put(" offline","0");

                    db.insert(table_name, null, contentValues);
                }
            }
            // Not called when the account-expired check returns early.
            action_checker.onActionComplete("DOC Service By");

        }).execute(url,"Post",urlParameters);

    }

    /**
     * Downloads events as plain text, with no base64 or gzip step, and appends them to the local
     * table.
     */
    public static void importEvents(SQLiteDatabase db, String key, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/API/get_events.php";
        String urlParameters  = "key="+key;

        new ServerRequest(response12 -> {

            //check table exist and add missing col
            String table_name="events";
            // The table is created and checked even when the response turns out to be empty or an
            // expired-account message.
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);
            // parse response

            if(response12.equals("") || response12.equals("Your account expired") || response12.contains("Your account expired")){

            }else{
                // Records are split by PATTERN_VALUE on the raw response, not by
                // splitProtocolInputString.
                String barrStr[]= FormatHelper.PATTERN_VALUE.split(response12);

                for (String s : barrStr) {

                    if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong")) {

                    } else{
                        // Each record must split into at least 92 fields (indexes 0 to 91), or the
                        // indexing below throws.
                        String[] s1 = FormatHelper.splitInputString(s);

                        ContentValues temp_db  = new ContentValues();
                        temp_db.put("events_id",s1[0]);
                        temp_db.put("events_uuid",s1[1]);
                        temp_db.put("event_catuuid",s1[2]);
                        temp_db.put("group_event",s1[3]);
                        temp_db.put("company_id",s1[4]);
                        temp_db.put("user_id",s1[5]);
                        temp_db.put("customerid",s1[6]);
                        temp_db.put("customeruuid",s1[7]);
                        temp_db.put("cpid",s1[8]);
                        temp_db.put("subject",s1[9]);
                        temp_db.put("subject_id",s1[10]);
                        temp_db.put("related_to_type",s1[11]);
                        temp_db.put("related_to_id",s1[12]);
                        temp_db.put("related_to_name",s1[13]);
                        temp_db.put("branch_id",s1[14]);
                        temp_db.put("department_id",s1[15]);
                        temp_db.put("section_id",s1[16]);
                        temp_db.put("employee_type_id",s1[17]);
                        temp_db.put("leave_approval_type_id",s1[18]);
                        temp_db.put("event_type_id",s1[19]);
                        temp_db.put("events_heading",s1[20]);
                        temp_db.put("event_day",s1[21]);
                        temp_db.put("event_date_desc",s1[22]);
                        temp_db.put("event_description",s1[23]);
                        temp_db.put("additional_info",s1[24]);
                        temp_db.put("event_video_link",s1[25]);
                        temp_db.put("additional_description",s1[26]);
                        temp_db.put("event_http_link",s1[27]);
                        temp_db.put("event_location",s1[28]);
                        temp_db.put("event_category_id",s1[29]);
                        temp_db.put("event_entrance_fee",s1[30]);
                        temp_db.put("event_organizer",s1[31]);
                        temp_db.put("isreplacement",s1[32]);
                        temp_db.put("isholiday",s1[33]);
                        temp_db.put("isappointment",s1[34]);
                        temp_db.put("isevent",s1[35]);
                        temp_db.put("numeric_date",s1[36]);
                        temp_db.put("leave_no_of_day",s1[37]);
                        temp_db.put("events_date",s1[38]);
                        temp_db.put("from_date",s1[39]);
                        temp_db.put("to_date",s1[40]);
                        temp_db.put("date_apply",s1[41]);
                        temp_db.put("events_time",s1[42]);
                        temp_db.put("events_time_to",s1[43]);
                        temp_db.put("event_resume_date",s1[44]);
                        temp_db.put("events_venue",s1[45]);
                        temp_db.put("events_venue_remark",s1[46]);
                        temp_db.put("events_reminder_date",s1[47]);
                        temp_db.put("reminder_sms",s1[48]);
                        temp_db.put("reminder_email",s1[49]);
                        temp_db.put("events_body",s1[50]);
                        temp_db.put("events_icon",s1[51]);
                        temp_db.put("events_publish",s1[52]);
                        temp_db.put("events_status",s1[53]);
                        temp_db.put("created_date",s1[54]);
                        temp_db.put("leave_type_id",s1[55]);
                        temp_db.put("relief_person",s1[56]);
                        temp_db.put("emergency_contact",s1[57]);
                        temp_db.put("reason_reject",s1[58]);
                        temp_db.put("appointment_assign_by",s1[59]);
                        temp_db.put("appointment_customer",s1[60]);
                        temp_db.put("appointment_close_reason",s1[61]);
                        temp_db.put("event_image",s1[62]);
                        temp_db.put("event_eb",s1[63]);
                        temp_db.put("event_ep",s1[64]);
                        temp_db.put("event_fp",s1[65]);
                        temp_db.put("event_vm",s1[66]);
                        temp_db.put("event_pf",s1[67]);
                        temp_db.put("created_by",s1[68]);
                        temp_db.put("updated_date",s1[69]);
                        temp_db.put("updated_by",s1[70]);
                        temp_db.put("branchuuid",s1[71]);
                        temp_db.put("employee_type_uuid",s1[72]);
                        temp_db.put("crm_mycall_detail_id",s1[73]);
                        temp_db.put("cost_event",s1[74]);
                        temp_db.put("max_attend",s1[75]);
                        temp_db.put("max_owner",s1[76]);
                        temp_db.put("needApproved",s1[77]);
                        temp_db.put("event_confirm",s1[78]);
                        temp_db.put("show_join",s1[79]);
                        temp_db.put("show_create",s1[80]);
                        temp_db.put("show_apply",s1[81]);
                        temp_db.put("source",s1[82]);
                        temp_db.put("reserve_table_no",s1[83]);
                        temp_db.put("reserve_desc",s1[84]);
                        temp_db.put("reserve_status",s1[85]);
                        temp_db.put("e_reminder_chk",s1[86]);
                        temp_db.put("e_reminder2",s1[87]);
                        temp_db.put("e_reminder_chk2",s1[88]);
                        temp_db.put("e_reminder3",s1[89]);
                        temp_db.put("e_reminder_chk3",s1[90]);
                        temp_db.put("color",s1[91]);
                        temp_db.put("offline","0");

                        db.insert(table_name, null, temp_db);
                    }
                }
                // Called only on the non-empty, non-expired branch. An empty or expired response
                // notifies no one.
                action_checker.onActionComplete("get_events");


            }

        }).execute(url,"Post",urlParameters);

    }

    /**
     * Unlike the other imports, this one is synchronous. get() blocks the calling thread until the
     * request finishes, and no listener is notified.
     */
    public static void importLocation(SQLiteDatabase db, String key){

        String url="https://api.backend.example/APIv2/get_inv_loc.php";
        String urlParameters  = "key="+key;

        try {
            // If the wait is interrupted or the task fails, control jumps to the catch blocks
            // below. They only log, so the table is left untouched.
            String response=new MakeNetworkCall().execute(url,"Post",urlParameters).get();

            byte [] encodeByte = Base64.decode(response, Base64.DEFAULT);

            response = Arrays.toString(encodeByte);

            if(TextUtils.isEmpty(response) || response.contains("Your account expired")){
                return;
            }

            InputStream inputStream = new ByteArrayInputStream(encodeByte);
            StringBuilder buf=new StringBuilder();

            GZIPInputStream gis= null;
            try {
                gis = new GZIPInputStream(inputStream);
                InputStreamReader isr=new InputStreamReader(gis);
                BufferedReader br=new BufferedReader(isr);
                String line;
                while ((line=br.readLine())!=null) {
                    buf.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String barrStr[]=FormatHelper.splitProtocolInputString(buf.toString());

            //check table exist and add missing col
            String table_name="inventorylocation";
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);
            // The table is fully replaced. It is cleared even when the gzip read failed, so an
            // unreadable payload leaves it empty.
            db.delete(table_name, null, null);

            for (String s : barrStr) {
                if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong") || s.equals("")) {

                } else {
                    // The record must split into at least 22 fields (indexes 0 to 21), or the
                    // indexing below throws.
                    String[] arr = FormatHelper.splitInputString(s);

                    ContentValues contentValues  = new ContentValues();
                    contentValues.put("branchid", arr[0]);
                    contentValues.put("locname", arr[1]);
                    contentValues.put("locuuid", arr[2]);
                    contentValues.put("companyid", arr[3]);
                    contentValues.put("locid",arr[4]);
                    contentValues.put("branchuuid",arr[5]);
                    contentValues.put("pettycashgluuid",arr[6]);
                    contentValues.put("ccgluuid",arr[7]);
                    contentValues.put("orgluuid",arr[8]);
                    contentValues.put("locadd",arr[9]);
                    contentValues.put("locadd2",arr[10]);
                    contentValues.put("city",arr[11]);
                    contentValues.put("state",arr[12]);
                    contentValues.put("postcode",arr[13]);
                    contentValues.put("country",arr[14]);
                    contentValues.put("webadd",arr[15]);
                    contentValues.put("datecreation",arr[16]);
                    contentValues.put("datedelete",arr[17]);
                    contentValues.put("dateupdate",arr[18]);
                    contentValues.put("insertby",arr[19]);
                    contentValues.put("updateby",arr[20]);
                    contentValues.put("csgluuid",arr[21]);
                    contentValues.put("offline","0");

                    db.insert(table_name, null, contentValues);
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads item balances and fully replaces the local table with them.
     */
    public static void importInventoryitemBalance(SQLiteDatabase db, String key, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/APIv2/get_inventoryitem_balance.php";
        String urlParameters  = "key="+key;

        new ServerRequest(response -> {
            byte [] encodeByte = Base64.decode(response, Base64.DEFAULT);
            String decoded = Arrays.toString(encodeByte);

            if(TextUtils.isEmpty(decoded) || decoded.contains("Your account expired") || response.contains("Your account expired")){
                return;
            }

            InputStream inputStream = new ByteArrayInputStream(encodeByte);
            StringBuilder buf=new StringBuilder();

            GZIPInputStream gis= null;
            try {
                gis = new GZIPInputStream(inputStream);
                InputStreamReader isr=new InputStreamReader(gis);
                BufferedReader br=new BufferedReader(isr);
                String line;
                while ((line=br.readLine())!=null) {
                    buf.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String barrStr[]=FormatHelper.splitProtocolInputString(buf.toString());

            //check table exist and add missing col
            String table_name="inventoryitem_balance";
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);
            // The table is cleared before insert, so a failed gzip read leaves it empty.
            db.delete(table_name, null, null);
            for (String s : barrStr) {
                if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong")) {

                } else {
                    // The record must split into at least 20 fields (indexes 0 to 19).
                    String[] arr = FormatHelper.splitInputString(s);

                    ContentValues contentValues  = new ContentValues();
                    contentValues.put("balanceid",arr[0]);
                    contentValues.put("balanceuuid",arr[1]);
                    contentValues.put("receiveuuid",arr[2]);
                    contentValues.put("locid",arr[3]);
                    contentValues.put("locuuid",arr[4]);
                    contentValues.put("itemid",arr[5]);
                    contentValues.put("itemuuid",arr[6]);
                    contentValues.put("vendoruuid",arr[7]);
                    contentValues.put("initialqty",arr[8]);
                    contentValues.put("balance",arr[9]);
                    contentValues.put("balance_usage",arr[10]);
                    contentValues.put("itemcost",arr[11]);
                    contentValues.put("priceuuid",arr[12]);
                    contentValues.put("track",arr[13]);
                    contentValues.put("companyid",arr[14]);
                    contentValues.put("datereceive",arr[15]);
                    contentValues.put("creation_date",arr[16]);
                    contentValues.put("mfg_expiry_date",arr[17]);
                    contentValues.put("expiry_date",arr[18]);
                    contentValues.put("receive_tax",arr[19]);
                    contentValues.put("offline","0");

                    db.insert(table_name, null, contentValues);
                }
            }
            action_checker.onActionComplete("Inventory Item Balance");

        }).execute(url,"Post",urlParameters);
    }

    /**
     * Downloads inventory properties as plain text and appends them. No rows are cleared first,
     * and no offline value is set.
     */
    public static void importInventoryProperties(SQLiteDatabase db, String key, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/API/get_inventoryProperties.php";
        String urlParameters  = "key="+key;

        new ServerRequest(response -> {

            //check table exist and add missing col
            String table_name="inventoryProperties";
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);

            // parse response
            if(response.equals("") || response.equals("Your account expired") || response.contains("Your account expired")){

            }else{
                String barrStr[]= FormatHelper.PATTERN_VALUE.split(response);

                for (String s : barrStr) {

                    if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong")) {

                    } else{
                        // Each record must split into at least 4 fields (indexes 0 to 3).
                        String[] s1 = FormatHelper.splitInputString(s);

                        ContentValues temp_db  = new ContentValues();
                        temp_db.put("typeid",s1[0]);
                        temp_db.put("typename",s1[1]);
                        temp_db.put("max_prop_detail",s1[2]);
                        temp_db.put("case_status",s1[3]);

                        db.insert(table_name, null, temp_db);
                    }
                }
                // Called only when the response was neither empty nor an expired-account message.
                action_checker.onActionComplete("get_inventoryProperties");

            }

        }).execute(url,"Post",urlParameters);

    }

    /**
     * Downloads the items for one location and appends them to inventoryitem. No rows are cleared
     * first.
     */
    public static void importItem(SQLiteDatabase db, String key, String location, OnActionCompleteListener action_checker){

        String url="https://api.backend.example/APIv2/get_item.php";
        // key and location are concatenated into the body without URL encoding, so neither may
        // contain & or =.
        String urlParameters  = "key="+key+"&locuuid="+location;

        new ServerRequest(response -> {
            byte [] encodeByte = Base64.decode(response, Base64.DEFAULT);
            // From here on, response holds the bracketed byte listing, such as "[31, -117, 8]",
            // not the server text.
            response = Arrays.toString(encodeByte);

            if(TextUtils.isEmpty(response) || response.contains("Your account expired")){
                return;
            }

            InputStream inputStream = new ByteArrayInputStream(encodeByte);
            StringBuilder buf=new StringBuilder();

            GZIPInputStream gis= null;
            try {
                gis = new GZIPInputStream(inputStream);
                InputStreamReader isr=new InputStreamReader(gis);
                BufferedReader br=new BufferedReader(isr);
                String line;
                while ((line=br.readLine())!=null) {
                    buf.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String barrStr[]=FormatHelper.splitProtocolInputString(buf.toString());

            //check table exist and add missing col
            String table_name="inventoryitem";
            BMODatabase.createTB(db,table_name);
            BMODatabase.isTableStructureIntact(db,table_name);

            for (String s : barrStr) {
                if(TextUtils.isEmpty(s) || s.contentEquals("Something went wrong") || s.equals("")) {

                } else {
                    // The record must split into at least 51 fields (indexes 0 to 50), or the
                    // indexing below throws.
                    String[] arr = FormatHelper.splitInputString(s);

                    String consignment = "";
                    // Boolean fields arrive as either "True" or "1", and both are stored as "1".
                    // For example, "True" becomes "1", while "False" or "0" becomes "0".
                    if(arr[22].equals("True") || arr[22].equals("1") )
                        consignment="1";
                    else
                        consignment ="0";

                    String asset = "";
                    if(arr[23].equals("True") || arr[23].equals("1") )
                        asset="1";
                    else
                        asset ="0";

                    String physicalcheck = "";
                    if(arr[24].equals("True") || arr[24].equals("1") )
                        physicalcheck="1";
                    else
                        physicalcheck ="0";

                    String kittemflag = "";
                    if(arr[26].equals("True") || arr[26].equals("1") )
                        kittemflag="1";
                    else
                        kittemflag ="1";

                    String add_config = "";
                    if(arr[37].equals("True") || arr[37].equals("1") )
                        add_config="1";
                    else
                        add_config ="1";

                    ContentValues contentValues  = new ContentValues();
                    contentValues.put("itemcode", arr[0]);
                    contentValues.put("companyid", arr[1]);
                    contentValues.put("itemuuid", arr[2]);
                    contentValues.put("itemdesc", arr[4]);
                    contentValues.put("serial_ctrl", arr[5]);
                    contentValues.put("on_demand", arr[6]);
                    contentValues.put("force_remark", arr[7]);
                    contentValues.put("API", arr[8]);
                    contentValues.put("inventory", arr[9]);
                    contentValues.put("service_charge_enable", arr[10]);
                    contentValues.put("service_charge_by", arr[11]);
                    contentValues.put("service_charge", arr[12]);
                    contentValues.put("mfgcode", arr[13]);
                    contentValues.put("datedelete", arr[15]);
                    contentValues.put("usageunituuid", arr[16]);
                    contentValues.put("categoryuuid", arr[17]);
                    contentValues.put("partial_delivery", arr[18]);
                    contentValues.put("force_serial_inv", arr[19]);
                    contentValues.put("force_serial_cs", arr[20]);
                    contentValues.put("itemid", arr[21]);
                    contentValues.put("consignment", consignment);
                    contentValues.put("asset", asset);
                    contentValues.put("physicalcheck", physicalcheck);
                    contentValues.put("usageqty", arr[25]);
                    contentValues.put("inv_imagepath", arr[27]);
                    contentValues.put("pos_sequence", arr[28]);
                    contentValues.put("tax_type", arr[29]);
                    contentValues.put("tax_enabled", arr[30]);
                    contentValues.put("tax_amount", arr[31]);
                    contentValues.put("activate_member", arr[32]);
                    contentValues.put("membership_cat_uuid", arr[33]);
                    contentValues.put("typenote", arr[34]);
                    contentValues.put("usage5unituuid", arr[35]);
                    contentValues.put("standard_price", arr[36]);
                    contentValues.put("affiliate_model", arr[38]);
                    contentValues.put("propertiesid", arr[39]);
                    contentValues.put("mfg_expiry_ctrl", arr[40]);
                    contentValues.put("custom_expiry_ctrl", arr[41]);
                    contentValues.put("must_change_price", arr[42]);
                    contentValues.put("batch", arr[43]);
                    contentValues.put("serial_ctrl_online", arr[44]);
                    contentValues.put("tax_code", arr[45]);
                    contentValues.put("datecreation", arr[46]);
                    contentValues.put("dateupdate", arr[47]);
                    contentValues.put("salesgl", arr[48]);
                    contentValues.put("purchasegl", arr[49]);
                    contentValues.put("cogsgl", arr[50]);
                    contentValues.put("offline","0");
                    // These two columns are not part of the payload. They are stored as empty
                    // strings.
                    contentValues.put("tax_gluuid","");
                    contentValues.put("item_btn_colour", "");

                    db.insert(table_name, null, contentValues);
                }
            }
            // Not reached when the account-expired check returns early, or when an exception
            // escapes the callback.
            action_checker.onActionComplete("Item");

        }).execute(url,"Post",urlParameters);

    }

/**
 * Static importers. Each one posts the API key, decodes a Base64 gzip response, splits it into
 * rows and fields, and inserts the rows into one local SQLite table.
 */
    /**
     * Starts a background import of inventory items and returns true straight away, before any row
     * is fetched. The listener receives "Item Batch" from onPostExecute once paging stops.
     */
    public static boolean importItemBatch(final SQLiteDatabase mybdb, final String apikey, final String locuuid, final OnActionCompleteListener onActionCompleteListener) {
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                final int offset = 200;

                // Each pass fetches one page of 200 rows; for example, i = 3 asks for limitFr 600,
                // limitRows 200. The loop ends through one of the breaks below, when a page
                // decodes or decompresses to nothing.
                for (int i=0; i<1000000; i++) {
                    int limitrows = offset*i;

                    String postData = String.format("key=%s&locuuid=%s&branchuuid=&limitFr=%s&limitRows=%s", apikey, locuuid, limitrows, offset);

                    String strData = new ServerRequestDirect().sendRequest("https://api.backoffice.example/APIv2/get_item_split.php", "Post", postData);

                    String[] strByteStreamArray;

                    // Flag 0 is Base64.DEFAULT. The body is Base64 of a gzip stream of protocol
                    // text.
                    byte[] decodeBytes = android.util.Base64.decode(strData, 0);
                    String strReadableResult = Arrays.toString(decodeBytes);

                    if (TextUtils.isEmpty(strReadableResult) || strReadableResult.contains("Your account expired"))
                    {
                        break;
                    }
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        // No charset is given, so the platform default is used, which is UTF-8 on
                        // Android.
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        // readLine strips line terminators, so the joined text has no newlines.
                        // Row and field splitting must rely on separators inside the text, not on
                        // line breaks.
                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // An empty page ends the import. A gzip stream that fails to open or read is
                    // caught above and leaves t empty, so a bad page also stops paging.
                    if (t.length()==0) {
                        break;
                    }

                    t.toString();

                    strByteStreamArray = FormatHelper.splitProtocolInputString(t.toString());

                    // Table setup runs again for every page, before that page's rows are inserted.
                    BMODatabase.createTB(mybdb, "inventoryitem");

                    BMODatabase.isTableStructureIntact(mybdb, "inventoryitem");

                    // Items are inserted as they arrive. Nothing is deleted first, so what a
                    // second run leaves behind depends on the inventoryitem table definition.
                    for (String item : strByteStreamArray) {
                        // Given the non-empty check, this only skips entries equal to the
                        // "Something went wrong" text that sendRequest returns when no stream came
                        // back.
                        if (!TextUtils.isEmpty(item) && (!item.contentEquals("Something went wrong") || item.equals(""))) {
                            String[] itememdata = FormatHelper.splitInputString(item);

                            String consignment="";
                            // Each row must have at least 75 fields (index 74 is read below). A
                            // shorter row throws ArrayIndexOutOfBoundsException inside
                            // doInBackground. Fields 3 and 14 are not stored.
                            String edc = itememdata[22], asset = itememdata[23],
                                    physicalcheck = itememdata[24], fixed_stock = "0",
                                    cost_price_ctrl = "0";
                            // Flag fields become "1" only for the exact strings "True" or "1"; any
                            // other value, including "true", becomes "0". Field 22 feeds the
                            // consignment column.
                            asset = (asset.equals("True") || asset.equals("1")) ? "1" : "0";
                            consignment = (edc.equals("True") || edc.equals("1")) ? "1" : "0";
                            physicalcheck = (physicalcheck.equals("True") || physicalcheck.equals("1")) ? "1" : "0";
                            fixed_stock = (itememdata[26].equals("True") || itememdata[26].equals("1")) ? "1" : "0";
                            cost_price_ctrl = (itememdata[37].equals("True") || itememdata[37].equals("1")) ? "1" : "0";
                            ContentValues values = new ContentValues();
                            values.put("itemcode", itememdata[0]);
                            values.put("companyid", itememdata[1]);
                            values.put("itemuuid", itememdata[2]);
                            values.put("itemdesc", itememdata[4]);
                            values.put("serial_ctrl", itememdata[5]);
                            values.put("on_demand", itememdata[6]);
                            values.put("force_remark", itememdata[7]);
                            values.put("API", itememdata[8]);
                            values.put("inventory", itememdata[9]);
                            values.put("service_charge_enable", itememdata[10]);
                            values.put("service_charge_by", itememdata[11]);
                            values.put("service_charge", itememdata[12]);
                            values.put("mfgcode", itememdata[13]);
                            values.put("datedelete", itememdata[15]); // date delete
                            values.put("usageunituuid", itememdata[16]);
                            values.put("categoryuuid", itememdata[17]);
                            values.put("partial_delivery", itememdata[18]);
                            values.put("force_serial_inv", itememdata[19]);
                            values.put("force_serial_cs", itememdata[20]);
                            values.put("itemid", itememdata[21]);
                            values.put("consignment", consignment);
                            values.put("asset", asset);
                            values.put("physicalcheck", physicalcheck);
                            values.put("usageqty", itememdata[25]);
                            values.put("inv_imagepath", itememdata[27]);
                            values.put("pos_sequence", itememdata[28]);
                            values.put("tax_type", itememdata[29]);
                            values.put("tax_enabled", itememdata[30]);
                            values.put("tax_amount", itememdata[31]);
                            values.put("activate_member", itememdata[32]);
                            values.put("membership_cat_uuid", itememdata[33]);
                            values.put("typenote", itememdata[34]);
                            values.put("usage5unituuid", itememdata[35]);
                            values.put("standard_price", itememdata[36]);
                            values.put("affiliate_model", itememdata[38]);
                            values.put("propertiesid", itememdata[39]);
                            values.put("mfg_expiry_ctrl", itememdata[40]);
                            values.put("custom_expiry_ctrl", itememdata[41]);
                            values.put("must_change_price", itememdata[42]);
                            values.put("batch", itememdata[43]);
                            values.put("serial_ctrl_online", itememdata[44]);
                            values.put("tax_code", itememdata[45]);
                            values.put("datecreation", itememdata[46]);
                            values.put("dateupdate", itememdata[47]);
                            values.put("salesgl", itememdata[48]);
                            values.put("purchasegl", itememdata[49]);
                            values.put("cogsgl", itememdata[50]);
                            values.put("status", itememdata[51]);
                            values.put("tax_gluuid", itememdata[52]);
                            values.put("reorderlevel", itememdata[53]);
                            values.put("item_btn_colour", itememdata[54]);
                            values.put("nickname", itememdata[55]);
                            values.put("customer_check", itememdata[56]);
                            values.put("qty_by_time", itememdata[57]);
                            values.put("add_to_locker", itememdata[58]);
                            values.put("max_commission", itememdata[59]);
                            values.put("must_change_qty", itememdata[60]);
                            values.put("auto_pettycash_out", itememdata[61]);
                            values.put("disc_qty_limit", itememdata[62]);
                            values.put("qty_limit", itememdata[63]);
                            values.put("non_profit", itememdata[64]);
                            values.put("auto_hide", itememdata[65]);
                            values.put("options_limit", itememdata[66]);
                            values.put("must_service_by", itememdata[67]);
                            values.put("tourism_tax_enabled", itememdata[68]);
                            values.put("tourism_tax_type", itememdata[69]);
                            values.put("tourism_tax_amount", itememdata[70]);
                            values.put("tourism_tax_gluuid", itememdata[71]);
                            values.put("add_to_locker_days", itememdata[72]);
                            values.put("price_type", itememdata[73]);
                            values.put("price_type_amount", itememdata[74]);
                            System.out.println(String.format("%s Price Type: %s Amount: %s", itememdata[0], itememdata[73], itememdata[74]));
                            values.put("offline", "0");
                            // ContentValues.put replaces an earlier value for the same key, so
                            // tax_gluuid and item_btn_colour are stored as empty strings and the
                            // server values from fields 52 and 54 are overwritten.
                            values.put("tax_gluuid", "");
                            values.put("item_btn_colour", "");

                            // insert returns -1 on a failed row instead of throwing, so one bad
                            // row does not stop the page.
                            mybdb.insert("inventoryitem", null, values);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onActionCompleteListener.onActionComplete("Item Batch");
            }
        }.execute();
        return true;
    }

    /**
     * Imports category-to-branch links in a single request. The listener is called only when the
     * response passes the check below, so a rejected response never reports completion.
     */
    public static void importItemCategoryBranch(final SQLiteDatabase mybdb, final String apikey, final OnActionCompleteListener onActionCompleteListener) {
        String url = "https://api.backoffice.example/APIv2/get_itemcategory_branch.php", method = "Post";
        final String postData = String.format("key=%s", apikey);

        new ServerRequest(object -> {

                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                // Everything below, including the completion callback, runs only when this check
                // passes.
                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());

                    BMODatabase.createTB(mybdb, "itemcategory_branch");

                    BMODatabase.isTableStructureIntact(mybdb, "itemcategory_branch");

                    for (String item : hii) {
                        if (!TextUtils.isEmpty(item) && (!item.contentEquals("Something went wrong") || item.equals(""))) {

                            String[] itemarray = FormatHelper.splitInputString(item);
                            ContentValues values = new ContentValues();
                            values.put("category_branchid", itemarray[0]);
                            values.put("category_branchuuid", itemarray[1]);
                            values.put("categoryuuid", itemarray[2]);
                            values.put("branchuuid", itemarray[3]);
                            values.put("companyid", itemarray[4]);
                            values.put("offline", "0");
                            mybdb.insert("itemcategory_branch", null, values);
                        }
                    }
                    // Reached once, after the whole response has been inserted.
                    onActionCompleteListener.onActionComplete("Item Category Branch");
                }
        }).execute(url, method, postData);
    }

    /**
     * Imports item groups. Unlike the other tables, offline here comes from server field 7 instead
     * of a fixed "0".
     */
    public static void importItemGroupOption (final SQLiteDatabase mybdb, final String apikey, final OnActionCompleteListener onActionCompleteListener) {

        final String postData = String.format("key=%s", apikey);

        String url = "https://api.backoffice.example/APIv2/get_item_group_v2.php";
        String method = "Post";

        new ServerRequest(object -> {
                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                // Also checks the raw response text for the expiry message before decoding it.
                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired") && !object.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());

                    BMODatabase.createTB(mybdb, "item_group");

                    BMODatabase.isTableStructureIntact(mybdb, "item_group");

                    for (String item : hii) {
                        if (!TextUtils.isEmpty(item) && (!item.contentEquals("Something went wrong") || item.equals(""))) {

                            String[] itemarray = FormatHelper.splitInputString(item);
                            ContentValues values = new ContentValues();
                            values.put("itemgroupid", itemarray[0]);
                            values.put("itemgroupuuid", itemarray[1]);
                            values.put("companyid", itemarray[2]);
                            values.put("groupname", itemarray[3]);
                            values.put("currencyid", itemarray[4]);
                            values.put("price", itemarray[5]);
                            values.put("sequence", itemarray[6]);
                            values.put("offline", itemarray[7]);
                            mybdb.insert("item_group", null, values);
                        }
                    }
                    onActionCompleteListener.onActionComplete("Item Group");
                }
        }).execute(url, method, postData);
    }

    /**
     * Imports group membership rows. Each row needs at least seven fields.
     */
    public static void importItemGroupOption_item(final SQLiteDatabase mybdb, final String apikey, final OnActionCompleteListener onActionCompleteListener) {

        final String postData = String.format("key=%s", apikey);

        String url = "https://api.backoffice.example/APIv2/get_item_group_item.php";
        String method = "Post";

        new ServerRequest(object -> {

                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired") && !object.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());
                    BMODatabase.createTB(mybdb, "item_group_item");

                    // Any exception from the structure check is swallowed, so the insert loop
                    // still runs.
                    try {
                        BMODatabase.isTableStructureIntact(mybdb, "item_group_item");
                    } catch (Exception ex) {
                        ex.toString();
                    }

                    for (String item : hii) {
                        if (!TextUtils.isEmpty(item) && !item.contentEquals("Something went wrong")
                                && !TextUtils.isEmpty(item)) {
                            String[] itemarray = FormatHelper.splitInputString(item);
                            ContentValues values = new ContentValues();
                            values.put("igroupid", itemarray[0]);
                            values.put("companyid", itemarray[1]);
                            values.put("item_groupuuid", itemarray[2]);
                            values.put("itemuuid", itemarray[3]);
                            values.put("optional", itemarray[4]);
                            values.put("igroupuuid", itemarray[5]);
                            values.put("def", itemarray[6]);
                            values.put("offline", "0");
                            mybdb.insert("item_group_item", null, values);
                        }
                    }
                    onActionCompleteListener.onActionComplete("Item Group Item");
                }
        }).execute(url, method, postData);
    }

    /**
     * Imports item sets. No offline value is written for this table. Each row needs at least nine
     * fields.
     */
    public static void import_item_set(final SQLiteDatabase mybdb, final String apikey, final OnActionCompleteListener onActionCompleteListener) {

        final String postData = String.format("key=%s", apikey);

        String url = "https://api.backoffice.example/APIv2/get_item_set.php";
        String method = "Post";

        new ServerRequest(object -> {

                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired") && !object.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());
                    BMODatabase.createTB(mybdb, "item_set");

                    try {
                        BMODatabase.isTableStructureIntact(mybdb, "item_set");
                    } catch (Exception ex) {
                        ex.toString();
                    }

                    for (String item : hii) {
                        // Empty entries and the sendRequest failure text are skipped; every other
                        // entry is inserted.
                        if (TextUtils.isEmpty(item)) {
                            continue;
                        }

                        if (item.contentEquals("Something went wrong")) {
                            continue;
                        }
                            String[] itemarray = FormatHelper.splitInputString(item);
                            ContentValues values = new ContentValues();
                            values.put("itemsetid", itemarray[0]);
                            values.put("itemsetuuid", itemarray[1]);
                            values.put("companyid", itemarray[2]);
                            values.put("setname", itemarray[3]);
                            values.put("itemuuid", itemarray[4]);
                            values.put("priceuuid", itemarray[5]);
                            values.put("status", itemarray[6]);
                            values.put("parentuuid", itemarray[7]);
                            values.put("item_set_colour", itemarray[8]);
                            mybdb.insert("item_set", null, values);
                    }

                    onActionCompleteListener.onActionComplete("Item Set");
                }
        }).execute(url, method, postData);
    }

    /**
     * Imports set components. This is the only importer here that empties its table before
     * inserting, so a rerun replaces the rows.
     */
    public static void importItemSetItem(final SQLiteDatabase _sqLiteDatabase, final String apikey, final OnActionCompleteListener onActionCompleteListener) {

        final String postData = String.format("key=%s", apikey);

        String url = "https://api.backoffice.example/APIv2/get_item_set_item.php";
        String method = "Post";

        new ServerRequest(object -> {

                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired") && !object.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());

                    try {
                        // Clears every row. If the table does not exist yet, delete throws
                        // SQLiteException and the table is created instead.
                        _sqLiteDatabase.delete("item_set_item", null, null);
                    } catch (SQLiteException ex) {
                        BMODatabase.createTB(_sqLiteDatabase, "item_set_item");
                    }
                    // Runs on both paths, so the table exists even when the delete succeeded.
                    BMODatabase.createTB(_sqLiteDatabase, "item_set_item");

                    try {
                        BMODatabase.isTableStructureIntact(_sqLiteDatabase, "item_set_item");
                    } catch (Exception ex) {
                        ex.toString();
                    }

                    for (String item : hii) {
                        if (!TextUtils.isEmpty(item) && !item.contentEquals("Something went wrong")) {

                            String[] itemarray = FormatHelper.splitInputString(item);
                            String isetid = itemarray[0], isetuuid = itemarray[1], companyid = itemarray[2],
                                    itemsetuuid = itemarray[3], itemuuid = itemarray[4], qty = itemarray[5];
                            ContentValues values = new ContentValues();
                            values.put("isetid", isetid);
                            values.put("isetuuid", isetuuid);
                            values.put("companyid", companyid);
                            values.put("itemsetuuid", itemsetuuid);
                            values.put("itemuuid", itemuuid);
                            values.put("qty", qty);
                            // offline is written as the integer 0 here, while the other importers
                            // write the string "0".
                            values.put("offline", 0);
                            _sqLiteDatabase.insert("item_set_item", null, values);
                        }
                    }
                    onActionCompleteListener.onActionComplete("Set Items");
                }
        }).execute(url, method, postData);
    }

    /**
     * Imports item types. Unlike the group and set importers, the raw response is not checked for
     * the expiry text, only the decoded form.
     */
    public static void importItemType(final SQLiteDatabase _sqLiteDatabase, final String apikey, final OnActionCompleteListener onActionCompleteListener) {

        final String postData = String.format("key=%s", apikey);

        String url = "https://api.backoffice.example/APIv2/get_item_type.php";
        String method = "Post";

        new ServerRequest(object -> {

                String[] hii;

                byte[] decodeBytes = android.util.Base64.decode(object, 0);
                String strReadableResult = Arrays.toString(decodeBytes);

                if (!TextUtils.isEmpty(strReadableResult) && !strReadableResult.contains("Your account expired")) {

                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes);
                    GZIPInputStream gZIPInputStream = null;
                    StringBuilder t = new StringBuilder();

                    try {
                        gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
                        InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line;

                        while ((line = bufferedReader.readLine()) != null) {
                            t.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    hii = FormatHelper.splitProtocolInputString(t.toString());
                    BMODatabase.createTB(_sqLiteDatabase, "itemtype");

                    try {
                        BMODatabase.isTableStructureIntact(_sqLiteDatabase, "itemtype");
                    } catch (Exception ex) {
                        ex.toString();
                    }

                    for (String item : hii) {
                        // Each row needs at least eight fields.
                        if (!TextUtils.isEmpty(item) && (!item.contentEquals("Something went wrong")) && (!item.equals(""))) {

                            String[] itemarray = FormatHelper.splitInputString(item);
                            ContentValues values = new ContentValues();
                            values.put("typeid", itemarray[0]);
                            values.put("typeuuid", itemarray[1]);
                            values.put("companyid", itemarray[2]);
                            values.put("typename", itemarray[3]);
                            values.put("description", itemarray[4]);
                            values.put("datecreation", itemarray[5]);
                            values.put("datedelete", itemarray[6]);
                            values.put("item_type_colour", itemarray[7]);
                            _sqLiteDatabase.insert("itemtype", null, values);
                        }
                    }
                    onActionCompleteListener.onActionComplete("Item Type");
                }
        }).execute(url, method, postData);
    }

/**
 * Each import posts the key to one server script, Base64-decodes and gunzips the reply, splits it
 * into records and fields, and inserts every record into the local table of the same name. All
 * imports follow this same flow.
 */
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

/**
 * Static helpers that sync local SQLite tables with the server. Upload methods send rows whose
 * offline flag marks them as pending. Import methods decode a Base64, gzip-compressed text reply
 * and insert its rows.
 */
    /**
     * Posts every inventory transaction flagged offline 1 or 8, one request per row. The returned
     * count is the number of requests started, not the number that succeeded. This method never
     * changes the offline flag.
     */
    public static int exportAdjustment(SQLiteDatabase db, String key, OnActionCompleteListener listener) {

        // Both tables are created and checked before the join query, so the query can run against
        // a fresh database.
        BMODatabase.createTB(db, "inventoryitem_transaction");
        BMODatabase.createTB(db, "inventoryitem");
        BMODatabase.isTableStructureIntact(db,"inventoryitem_transaction");
        BMODatabase.isTableStructureIntact(db,"inventoryitem");

        // Only physicalcheck comes from the joined item row. Every other value comes from the
        // transaction row.
        String[] cols = new String[]{
                "t.transactiondate",
                "t.locuuid",
                "t.itemuuid",
                "t.itemqty",
                "t.description",
                "t.refuuid",
                "t.transactionuuid",
                "t.itemprice",
                "t.balanceuuid",
                "t.priceuuid",
                "t.refuuid",
                "t.refuuid1",
                "t.refuuid2",
                "t.currentqty",
                "i.physicalcheck",
                "t.offline"
        };

        String where = "(t.offline = '1' OR t.offline = '8')";
        // A LEFT JOIN keeps transactions that have no matching item. For those rows physicalcheck
        // is null, and String.format writes it as the text "null".
        Cursor cursor = db.query("inventoryitem_transaction t LEFT JOIN inventoryitem i ON i.itemuuid = t.itemuuid", cols, where, null, null, null, null);
        int rowNum=0;
        // The count is read before the loop, so it equals the number of loop passes and requests.
        int count = cursor.getCount();
        while (cursor.moveToNext()) { //make sure to iterate over your cursor
            rowNum++;
            // Placeholders and arguments must stay in the same order. Some form names differ from
            // the column names: itemqty is sent as qty and description as desc.
            String bodyString=String.format("key=%s&transactiondate=%s&locuuid=%s&itemuuid=%s&qty=%s&desc=%s&transactionuuid=%s&itemprice=%s&balanceuuid=%s&priceuuid=%s&refuuid=%s&refuuid1=%s&refuuid2=%s&currentqty=%s&client_version=%s&physicalcheck=%s&offline=%s",
                    key,
                    cursor.getString( cursor.getColumnIndex( "transactiondate" ) ),
                    cursor.getString( cursor.getColumnIndex( "locuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemqty" ) ),
                    cursor.getString( cursor.getColumnIndex( "description" ) ),
                    cursor.getString( cursor.getColumnIndex( "transactionuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemprice" ) ),
                    cursor.getString( cursor.getColumnIndex( "balanceuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "priceuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "refuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "refuuid1" ) ),
                    cursor.getString( cursor.getColumnIndex( "refuuid2" ) ),
                    cursor.getString( cursor.getColumnIndex( "currentqty" ) ),
                    "251440",
                    cursor.getString( cursor.getColumnIndex( "physicalcheck" ) ),
                    cursor.getString( cursor.getColumnIndex( "offline" ) )
            );
            // The lambda can only capture an effectively final value. This copy pins the 1-based
            // number of the row being sent, so the third request always reports "Adjustment 3
            // uploaded".
            final int finalRowNum = rowNum;
            // The listener runs once per response. It gets the row number fixed at send time, not
            // a count of responses received.
            new ServerRequest(
                    response -> listener.onActionComplete(String.format("Adjustment %s uploaded", finalRowNum))
            ).execute("https://api.backend.example/API/set_adjustment.php", "Post", bodyString);
        }
        // Each request already holds its finished body string, so closing the cursor here does not
        // affect them.
        cursor.close();
        return count;

    }

    /**
     * Fetches customer voucher payments and inserts each row with offline "0". It uses plain
     * insert, so a row that breaks a table constraint makes insert return -1 instead of throwing.
     * Other rows still go in.
     */
    public static void importpos_payment_cvoucher(SQLiteDatabase db, String key, OnActionCompleteListener listener) {

        String bodyString="key="+key;
        new ServerRequest(responseString -> {
            byte[] gzipLocal = android.util.Base64.decode(responseString, android.util.Base64.DEFAULT);
            String error = Arrays.toString(gzipLocal);

            // If the raw reply contains "Your account expired", nothing is inserted and the
            // listener is never called.
            if(!TextUtils.isEmpty(error) && !error.contains("Your account expired") && !responseString.contains("Your account expired"))
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(gzipLocal);
                StringBuilder builder = new StringBuilder();
                try {
                    GZIPInputStream gis = new GZIPInputStream(bis);

                    InputStreamReader reader = new InputStreamReader(gis);
                    BufferedReader in = new BufferedReader(reader);
                    String read;
                    // readLine drops line breaks and the lines are joined with nothing between
                    // them. For example, "a\nb" becomes "ab". Row boundaries must therefore come
                    // from the protocol separators, not from newlines.
                    while ((read = in.readLine()) != null) {
                        builder.append(read);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String responseStringGZ = builder.toString();

                // Splits the text into rows. Each row is split into columns further down.
                String[] stringarray = FormatHelper.splitProtocolInputString(responseStringGZ);

                // The table must exist before the inserts below. A failure in the structure check
                // is caught so the import still goes ahead.
                BMODatabase.createTB(db, "pos_payment_cvoucher");

                try{
                    BMODatabase.isTableStructureIntact(db,"pos_payment_cvoucher");
                }catch (Exception e){
                    e.toString();
                }

                // Empty rows and rows equal to "Something went wrong" are skipped, not inserted.
                for (String row : stringarray) {
                    if (!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong") && !row.equals("")) {
                        // Columns are read by fixed position. A row with fewer than six fields
                        // throws ArrayIndexOutOfBoundsException inside the callback and stops the
                        // rest of the import.
                        String[] columnString = FormatHelper.splitInputString(row);
                        ContentValues values = new ContentValues();

                        values.put("cpaymentid", columnString[0]);
                        values.put("cpvoucheruuid", columnString[1]);
                        values.put("companyid", columnString[2]);
                        values.put("posuuid", columnString[3]);
                        values.put("cvoucheruuid", columnString[4]);
                        values.put("cvoucherno", columnString[5]);
                        // Offline "0" marks the row as coming from the server. The upload queries
                        // select only pending values such as 1, 2, 3 or 8, so they skip it.
                        values.put("offline", "0");

                        db.insert("pos_payment_cvoucher", null, values);
                    }
                }
                // Called once after the loop, whether or not each insert succeeded.
                listener.onActionComplete("Customer Voucher Payment");
            }
        }).execute("https://api.backend.example/APIv2/get_pos_payment_cvoucher.php","Post",bodyString);
    }

    /**
     * Same flow as the customer voucher import, but each row needs eight fields.
     */
    public static void importPosPayment3Voucher(SQLiteDatabase db, String key, OnActionCompleteListener listener) {

        String bodyString="key="+key;
        new ServerRequest(responseString -> {
            byte[] gzipLocal = android.util.Base64.decode(responseString, android.util.Base64.DEFAULT);
            String error = Arrays.toString(gzipLocal);

            if(!TextUtils.isEmpty(error) && !error.contains("Your account expired") && !responseString.contains("Your account expired"))
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(gzipLocal);

                StringBuilder builder = new StringBuilder();
                try {
                    GZIPInputStream gis = new GZIPInputStream(bis);

                    InputStreamReader reader = new InputStreamReader(gis);
                    BufferedReader in = new BufferedReader(reader);
                    String read;
                    while ((read = in.readLine()) != null) {
                        builder.append(read);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String responseStringGZ = builder.toString();

                String[] stringarray = FormatHelper.splitProtocolInputString(responseStringGZ);

                BMODatabase.createTB(db, "pos_payment_3voucher");

                try{
                    BMODatabase.isTableStructureIntact(db,"pos_payment_3voucher");
                }catch (Exception e){
                    e.toString();
                }
                for (String row : stringarray) {
                    if (!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong") && !row.equals("")) {
                        String[] columnString = FormatHelper.splitInputString(row);
                        ContentValues values = new ContentValues();

                        values.put("cpaymentid", columnString[0]);
                        values.put("cpvoucheruuid", columnString[1]);
                        values.put("companyid", columnString[2]);
                        values.put("posuuid", columnString[3]);
                        // In this reply cvoucherno is at position 4, while the customer voucher
                        // reply has it at position 5.
                        values.put("cvoucherno", columnString[4]);
                        values.put("cvouchervalue", columnString[5]);
                        values.put("cvouchertype", columnString[6]);
                        values.put("cvoucherremark", columnString[7]);
                        values.put("offline", "0");

                        db.insert("pos_payment_3voucher", null, values);
                    }
                }
                listener.onActionComplete("Pyament 3 Voucher");
            }
        }).execute("https://api.backend.example/APIv2/get_pos_payment_3voucher.php","Post",bodyString);
    }

    /**
     * Imports units. Each row needs seven fields, and rows are stored with offline "0".
     */
    public static void importUnit(SQLiteDatabase db, String key, OnActionCompleteListener listener) {

        String bodyString="key="+key;

        new ServerRequest(responseString -> {
            byte[] gzipLocal = android.util.Base64.decode(responseString, android.util.Base64.DEFAULT);
            String respondMessage = Arrays.toString(gzipLocal);

            if (!TextUtils.isEmpty(respondMessage) && !respondMessage.contains("Your account expired")) {
                ByteArrayInputStream bis = new ByteArrayInputStream(gzipLocal);

                StringBuilder builder = new StringBuilder();
                try {
                    GZIPInputStream gis = new GZIPInputStream(bis);

                    InputStreamReader reader = new InputStreamReader(gis);
                    BufferedReader in = new BufferedReader(reader);
                    String read;
                    while ((read = in.readLine()) != null){
                        builder.append(read);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String responseStringGZ = builder.toString();

                String[] stringarray = FormatHelper.splitProtocolInputString(responseStringGZ);

                BMODatabase.createTB(db, "unit");

                try{
                    BMODatabase.isTableStructureIntact(db,"unit");
                }catch (Exception e){
                    e.toString();
                }

                for (String row : stringarray) {
                    if(!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong") && !TextUtils.isEmpty(row))
                    {
                        String[] columnString = FormatHelper.splitInputString(row);
                        ContentValues values = new ContentValues();
                        values.put("companyid", columnString[0]);
                        values.put("unitid", columnString[1]);
                        values.put("unituuid", columnString[2]);
                        values.put("unitname", columnString[3]);
                        values.put("description", columnString[4]);
                        values.put("datecreation", columnString[5]);
                        values.put("datedelete", columnString[6]);
                        values.put("offline", "0");
                        db.insert("unit", null, values);
                    }
                }
                listener.onActionComplete("Unit");
            }

        }).execute("https://api.backend.example/APIv2/get_unit.php","Post",bodyString);


    }

    /**
     * Posts every unit flagged offline 1 or 2 and returns how many requests were started. Only
     * unituuid and unitname are sent, and the body ends with a trailing "&".
     */
    public static int uploadUnit(SQLiteDatabase db, String key, OnActionCompleteListener listener) {

        BMODatabase.createTB(db, "unit");
        BMODatabase.isTableStructureIntact(db,"unit");

        // Passing null for the columns selects all columns, so any name given to getColumnIndex
        // must exist in the unit table. A missing name gives -1, and getString then throws.
        Cursor cursor = db.query("unit", null, "(offline = 1 OR offline = 2)", null, null, null, null);
        int count = cursor.getCount();
        int rowNum = 0;
        while (cursor.moveToNext()) { //make sure to iterate over your cursor
            rowNum++;
            String bodyString = String.format("key=%s&unituuid=%s&unitname=%s&",
                    key,
                    cursor.getString( cursor.getColumnIndex( "unituuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "unitname" ) )
            );

            final int res = rowNum;
            new ServerRequest(responseString -> listener.onActionComplete(String.format("Item Unit %s uploaded",res))).execute("https://api.backend.example/API/set_itemunit.php", "Post", bodyString);
        }
        cursor.close();

        return count;
    }

    /**
     * Posts petty cash custom types flagged offline 1, 2 or 3 and returns the number of requests
     * started.
     */
    public static int uploadPettyCashCustomType(SQLiteDatabase db, String key, OnActionCompleteListener listener) {
        BMODatabase.createTB(db, "petty_cash_custom_type");
        BMODatabase.isTableStructureIntact(db,"petty_cash_custom_type");

        Cursor cursor = db.query("petty_cash_custom_type", null, "(offline = '1' OR offline = '2' OR offline = '3')", null, null, null, null);
        int count = cursor.getCount();
        int rowNum = 0;
        while (cursor.moveToNext()) { //make sure to iterate over your cursor
            rowNum++;
            // The cursor column company_id is sent under the form name companyid.
            String bodyString = String.format("key=%s&pc_custom_type_uuid=%s&pc_custom_type_name=%s&companyid=%s&default_type=%s&type=%s&offline=%s",
                    key,
                    cursor.getString( cursor.getColumnIndex( "pc_custom_type_uuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "pc_custom_type_name" ) ),
                    cursor.getString( cursor.getColumnIndex( "company_id" ) ),
                    cursor.getString( cursor.getColumnIndex( "default_type" ) ),
                    cursor.getString( cursor.getColumnIndex( "type" ) ),
                    cursor.getString( cursor.getColumnIndex( "offline" ) )
            );

            final int res = rowNum;
            new ServerRequest(responseString -> listener.onActionComplete(String.format("Petty Cash Custom Type %s uploaded",res))).execute("https://api.backend.example/API/set_petty_cash_custom_type.php", "Post", bodyString);
        }
        cursor.close();

        return count;
    }

    /**
     * Posts every inventory receive row flagged offline 1, 2 or 3 and returns the number of
     * requests started.
     */
    public static int uploadInvReceive(SQLiteDatabase db, String key, OnActionCompleteListener listener) {
        BMODatabase.createTB(db, "invreceive2");
        BMODatabase.isTableStructureIntact(db,"invreceive2");

        Cursor cursor = db.query("invreceive2", null, "(offline = '1' OR offline = '2' OR offline = '3')", null, null, null, null);
        int count = cursor.getCount();
        int rowNum = 0;
        while (cursor.moveToNext()) { //make sure to iterate over your cursor
            rowNum++;
            // The 51 placeholders (key plus 50 columns) must line up one to one with the arguments
            // below. Adding a field means changing both lists at the same position.
            String bodyString = String.format("key=%s&id=%s&companyid=%s&receiveuuid=%s&invpoid=%s&pouuid=%s&itemid=%s&itemuuid=%s&vendorid=%s&vendoruuid=%s&locid=%s&locuuid=%s&itemqty=%s&itemcost=%s&itemqtyused=%s&itemqtydamaged=%s&conversion=%s&track=%s&receiveunitnameid=%s&passtoap=%s&apbillid=%s&gencompanyid=%s&cancel=%s&canceldate=%s&canceluserid=%s&entrydate=%s&entryuserid=%s&lastchangedate=%s&invpodetailid=%s&invpodetailuuid=%s&status=%s&initials=%s&recnotes=%s&itempriceqty=%s&serialno=%s&datereceive=%s&insertby=%s&shippingmethodid=%s&dateupdate=%s&receiveunconvertunituuid=%s&receiveunconvertqty=%s&receiveunconvertcostunit=%s&receiveunconvertcost=%s&douuid=%s&dono=%s&dodate=%s&invoiceuuid=%s&invoiceno=%s&invoicedate=%s&offline=%s",
                    key,
                    cursor.getString( cursor.getColumnIndex( "id" ) ),
                    cursor.getString( cursor.getColumnIndex( "companyid" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "invpoid" ) ),
                    cursor.getString( cursor.getColumnIndex( "pouuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "vendorid" ) ),
                    cursor.getString( cursor.getColumnIndex( "vendoruuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "locid" ) ),
                    cursor.getString( cursor.getColumnIndex( "locuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemqty" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemcost" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemqtyused" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemqtydamaged" ) ),
                    cursor.getString( cursor.getColumnIndex( "conversion" ) ),
                    cursor.getString( cursor.getColumnIndex( "track" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveunitnameid" ) ),
                    cursor.getString( cursor.getColumnIndex( "passtoap" ) ),
                    cursor.getString( cursor.getColumnIndex( "apbillid" ) ),
                    cursor.getString( cursor.getColumnIndex( "gencompanyid" ) ),
                    cursor.getString( cursor.getColumnIndex( "cancel" ) ),
                    cursor.getString( cursor.getColumnIndex( "canceldate" ) ),
                    cursor.getString( cursor.getColumnIndex( "canceluserid" ) ),
                    cursor.getString( cursor.getColumnIndex( "entrydate" ) ),
                    cursor.getString( cursor.getColumnIndex( "entryuserid" ) ),
                    cursor.getString( cursor.getColumnIndex( "lastchangedate" ) ),
                    cursor.getString( cursor.getColumnIndex( "invpodetailid" ) ),
                    cursor.getString( cursor.getColumnIndex( "invpodetailuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "status" ) ),
                    cursor.getString( cursor.getColumnIndex( "initials" ) ),
                    cursor.getString( cursor.getColumnIndex( "recnotes" ) ),
                    cursor.getString( cursor.getColumnIndex( "itempriceqty" ) ),
                    cursor.getString( cursor.getColumnIndex( "serialno" ) ),
                    cursor.getString( cursor.getColumnIndex( "datereceive" ) ),
                    cursor.getString( cursor.getColumnIndex( "insertby" ) ),
                    cursor.getString( cursor.getColumnIndex( "shippingmethodid" ) ),
                    cursor.getString( cursor.getColumnIndex( "dateupdate" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveunconvertunituuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveunconvertqty" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveunconvertcostunit" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveunconvertcost" ) ),
                    cursor.getString( cursor.getColumnIndex( "douuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "dono" ) ),
                    cursor.getString( cursor.getColumnIndex( "dodate" ) ),
                    cursor.getString( cursor.getColumnIndex( "invoiceuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "invoiceno" ) ),
                    cursor.getString( cursor.getColumnIndex( "invoicedate" ) ),
                    cursor.getString( cursor.getColumnIndex( "offline" ) )
            );

            System.out.println("TESTING");
            final int res = rowNum;
            new ServerRequest(responseString -> listener.onActionComplete(String.format("Inventory Receive %s uploaded",res))).execute("https://api.backend.example/API/set_invreceive.php", "Post", bodyString);
        }
        cursor.close();

        return count;
    }

    /**
     * Posts inventory item balance rows flagged offline 1, 2 or 3 and returns the number of
     * requests started.
     */
    public static int uploadInventoryItemBalance(SQLiteDatabase db, String key, OnActionCompleteListener listener) {
        BMODatabase.createTB(db, "inventoryitem_balance");
        BMODatabase.isTableStructureIntact(db,"inventoryitem_balance");

        Cursor cursor = db.query("inventoryitem_balance", null, "(offline = '1' OR offline = '2' OR offline = '3')", null, null, null, null);
        int count = cursor.getCount();
        int rowNum = 0;
        while (cursor.moveToNext()) { //make sure to iterate over your cursor
            rowNum++;
            // The key plus 21 columns, in the same order as the arguments below.
            String bodyString = String.format("key=%s&balanceid=%s&balanceuuid=%s&receiveuuid=%s&locid=%s&locuuid=%s&itemid=%s&itemuuid=%s&vendoruuid=%s&initialqty=%s&balance=%s&balance_usage=%s&itemcost=%s&priceuuid=%s&track=%s&companyid=%s&datereceive=%s&creation_date=%s&mfg_expiry_date=%s&expiry_date=%s&receive_tax=%s&offline=%s",
                    key,
                    cursor.getString( cursor.getColumnIndex( "balanceid" ) ),
                    cursor.getString( cursor.getColumnIndex( "balanceuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "receiveuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "locid" ) ),
                    cursor.getString( cursor.getColumnIndex( "locuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemid" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "vendoruuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "initialqty" ) ),
                    cursor.getString( cursor.getColumnIndex( "balance" ) ),
                    cursor.getString( cursor.getColumnIndex( "balance_usage" ) ),
                    cursor.getString( cursor.getColumnIndex( "itemcost" ) ),
                    cursor.getString( cursor.getColumnIndex( "priceuuid" ) ),
                    cursor.getString( cursor.getColumnIndex( "track" ) ),
                    cursor.getString( cursor.getColumnIndex( "companyid" ) ),
                    cursor.getString( cursor.getColumnIndex( "datereceive" ) ),
                    cursor.getString( cursor.getColumnIndex( "creation_date" ) ),
                    cursor.getString( cursor.getColumnIndex( "mfg_expiry_date" ) ),
                    cursor.getString( cursor.getColumnIndex( "expiry_date" ) ),
                    cursor.getString( cursor.getColumnIndex( "receive_tax" ) ),
                    cursor.getString( cursor.getColumnIndex( "offline" ) )
            );

            final int res = rowNum;
            new ServerRequest(responseString -> listener.onActionComplete(String.format("Inventory Item Balance %s uploaded",res))).execute("https://api.backend.example/API/set_inventoryitem_balance.php", "Post", bodyString);
        }
        cursor.close();

        return count;
    }

	/**
	 * Does the same request as MakeNetworkCall, but on the caller's thread and without the delay.
	 */
	public static class ServerRequestDirect {

		/**
		 * Takes the URL, the method and the request body, in that order. All three must be passed
		 * even for a GET, since params[2] is always read.
		 */
		protected String sendRequest(String... params){

			String googleUrl = params[0];
			String method = params[1];
			String RequestData = params[2];

			Log.d("BmoOnline","URL: "+googleUrl);
			InputStream documentStream;
			// Only the exact string "Post" sends the body. Any other method does a GET and ignores
			// params[2].
			if (method.equals("Post")) {
				documentStream = ByPostMethod(googleUrl, RequestData);
			} else {
				documentStream = ByGetMethod(googleUrl);
			}
			// A null stream becomes the literal "Something went wrong". The import loops skip any
			// row equal to this text.
			return (documentStream != null ? ConvertStreamToString(documentStream) : "Something went wrong");
		}
	}

	/**
	 * Downloads the vendors for the branch, appends them to the vendor table and then notifies the
	 * listener with "Vendor data".
	 */
	public static void importVendor(SQLiteDatabase database, String key, String branchuuid, OnActionCompleteListener onActionCompleteListener) {

		// Values are appended without URL encoding, so the key and the branch uuid must not
		// contain '&' or '=', or the form body will split differently.
		String RequestData = "key=" + key;
		RequestData += "&branchuuid=" + getBranchUUID(database,branchuuid);

		new ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text)) {
				if (text.contains("Your account expired")) {
					return;
				}
			} else { return; }
			// The response is Base64 text wrapping gzip data. readLine drops line breaks, so the
			// decompressed lines are joined with nothing between them, and rows and fields must be
			// separated by something other than newlines. On an IOException, whatever was read so
			// far is still parsed.
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = null;
			StringBuilder outStr = new StringBuilder();
			try {
				gis = new GZIPInputStream(bis);
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
				String line;
				while ((line = bf.readLine()) != null) outStr.append(line);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Unlike the other imports, an empty decompressed body still goes to the splitter
			// here.
			String[] DataArr  = FormatHelper.splitProtocolInputString(outStr.toString());
			BMODatabase.createTB(database,"vendor");
			// Any exception from the structure check is discarded, so rows are inserted even when
			// it fails.
			try {
				BMODatabase.isTableStructureIntact(database, "vendor");
			} catch (Exception e) {
				e.toString();
			}

			// Insert into database
			for (String aDataArr : DataArr) {
				if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
					String[] arr = FormatHelper.splitInputString(aDataArr);

					// Each row needs at least 65 fields (indices 0 to 64). A shorter row throws
					// here and ends the callback before the listener runs.
					String vendorid = arr[0];
					String vendor_uuid = arr[1];
					String vendortermsid = arr[2];
					String vendortermsuuid = arr[3];
					String companyid = arr[4];
					String vendorcode = arr[5];
					String paycomname = arr[6];
					String paysalutation = arr[7];
					String payfname = arr[8];
					String paymname = arr[9];
					String paylname = arr[10];
					String paysuffix = arr[11];
					String payadd = arr[12];
					String payadd2 = arr[13];
					String payadd3 = arr[14];
					String paycity = arr[15];
					String paystate = arr[16];
					String paypostcode = arr[17];
					String paycountry = arr[18];
					String paymailstop = arr[19];
					String paywebadd = arr[20];
					String payfederalid = arr[21];
					String ordercomname = arr[22];
					String ordername = arr[23];
					String orderadd = arr[24];
					String orderadd2 = arr[25];
					String ordercity = arr[26];
					String orderstate = arr[27];
					String orderpostcode = arr[28];
					String ordercountry = arr[29];
					String ordermailstop = arr[30];
					String paymenttype = arr[31];
					String bankrouting = arr[32];
					String bankacc = arr[33];
					String approved = arr[34];
					String glaccuuid = arr[35];
					String insertby = arr[36];
					String adminuuid = arr[37];
					String datecreation = arr[38];
					String dateupdate = arr[39];
					String datedelete = arr[40];
					String insertdate = arr[41];
					String approvedate = arr[42];
					String terminateddate = arr[43];
					String terminateby = arr[44];
					String terminatereason = arr[45];
					String terminatebyuuid = arr[46];
					String updateby = arr[47];
					String updatebyuuid = arr[48];
					String paynon = arr[49];
					String noreturnaccepted = arr[50];
					String leadtime = arr[51];
					String defaultshippingmethod = arr[52];
					String defaultbilldesc = arr[53];
					String customeracc = arr[54];
					String reason_approved = arr[55];
					String vendor_desc = arr[56];
					String refid = arr[57];
					String taxid = arr[58];
					String hub_vendor_type = arr[59];
					String last_po_no = arr[60];
					String last_po_date = arr[61];
					String brn = arr[62];
					String dategststatusverified = arr[63];
					String vendorBranchuuid = arr[64];

					ContentValues cVal = new ContentValues();

					cVal.put("vendorid",            vendorid);
					cVal.put("vendor_uuid",         vendor_uuid);
					cVal.put("vendortermsid",       vendortermsid);
					cVal.put("vendortermsuuid",     vendortermsuuid);
					cVal.put("companyid",           companyid);
					cVal.put("vendorcode",          vendorcode);
					cVal.put("paycomname",          paycomname);
					cVal.put("paysalutation",       paysalutation);
					cVal.put("payfname",            payfname);
					cVal.put("paymname",            paymname);
					cVal.put("paylname",            paylname);
					cVal.put("paysuffix",           paysuffix);
					cVal.put("payadd",              payadd);
					cVal.put("payadd2",             payadd2);
					cVal.put("payadd3",             payadd3);
					cVal.put("paycity",             paycity);
					cVal.put("paystate",            paystate);
					cVal.put("paypostcode",         paypostcode);
					cVal.put("paycountry",          paycountry);
					cVal.put("paymailstop",         paymailstop);
					cVal.put("paywebadd",           paywebadd);
					cVal.put("payfederalid",        payfederalid);
					cVal.put("ordercomname",        ordercomname);
					cVal.put("ordername",           ordername);
					cVal.put("orderadd",            orderadd);
					cVal.put("orderadd2",           orderadd2);
					cVal.put("ordercity",           ordercity);
					cVal.put("orderstate",          orderstate);
					cVal.put("orderpostcode",       orderpostcode);
					cVal.put("ordercountry",        ordercountry);
					cVal.put("ordermailstop",       ordermailstop);
					cVal.put("paymenttype",         paymenttype);
					cVal.put("bankrouting",         bankrouting);
					cVal.put("bankacc",             bankacc);
					cVal.put("approved",            approved);
					cVal.put("glaccuuid",           glaccuuid);
					cVal.put("insertby",            insertby);
					cVal.put("adminuuid",           adminuuid);
					cVal.put("datecreation",        datecreation);
					cVal.put("dateupdate",          dateupdate);
					cVal.put("datedelete",          datedelete);
					cVal.put("insertdate",          insertdate);
					cVal.put("approvedate",         approvedate);
					cVal.put("terminateddate",      terminateddate);
					cVal.put("terminateby",         terminateby);
					cVal.put("terminatereason",     terminatereason);
					cVal.put("terminatebyuuid",     terminatebyuuid);
					cVal.put("updateby",            updateby);
					cVal.put("updatebyuuid",        updatebyuuid);
					cVal.put("paynon",              paynon);
					cVal.put("noreturnaccepted",    noreturnaccepted);
					cVal.put("leadtime",            leadtime);
					cVal.put("defaultshippingmethod",defaultshippingmethod);
					cVal.put("defaultbilldesc",     defaultbilldesc);
					cVal.put("customeracc",         customeracc);
					cVal.put("reason_approved",     reason_approved);
					cVal.put("vendor_desc",         vendor_desc);
					cVal.put("refid",               refid);
					cVal.put("taxid",               taxid);
					cVal.put("hub_vendor_type",     hub_vendor_type);
					cVal.put("last_po_no",          last_po_no);
					cVal.put("last_po_date",        last_po_date);
					cVal.put("brn",                 brn);
					cVal.put("dategststatusverified",dategststatusverified);
					cVal.put("branchuuid",          vendorBranchuuid);
					// Every imported vendor row is stored with offline "0".
					cVal.put("offline",             "0");

					// Rows are appended, and no existing row is removed first. The -1 that insert
					// returns on failure is ignored.
					database.insert("vendor", null, cVal);
				}
			}

			// Reached only when the response got through every check. The early returns above
			// leave the listener uncalled.
			onActionCompleteListener.onActionComplete("Vendor data");
		}).execute("https://api.backend.example/APIv2/get_vendor.php","Post",RequestData);
	}

	/**
	 * Imports the voucher categories for the location and then chains into importVouchers with the
	 * same key, location and listener.
	 */
	public static void importVoucherCategory(SQLiteDatabase database, String key, String locuuid, OnActionCompleteListener onActionCompleteListener) {
		String RequestData = "key=" + key;
		RequestData += "&locuuid=" + locuuid;

		new ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text)) {
				if (text.contains("Your account expired") || result.contains("Your account expired")) {
					return;
				}
			} else { return; }
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = null;
			StringBuilder outStr = new StringBuilder();
			try {
				gis = new GZIPInputStream(bis);
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
				String line;
				while ((line = bf.readLine()) != null) outStr.append(line);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[] DataArr = null;
			if (!outStr.toString().equals("")) {
				DataArr = FormatHelper.splitProtocolInputString(outStr.toString());
			}

			BMODatabase.createTB(database,"itemcategory_voucher");
			try {
				BMODatabase.isTableStructureIntact(database, "itemcategory_voucher");
			} catch (Exception e) {
				e.toString();
			}

			// Insert into database
			if (DataArr != null) {
				for (String aDataArr : DataArr) {
					if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
						// Each row needs at least 11 fields, since arr[10] is read.
						String[] arr = FormatHelper.splitInputString(aDataArr);

						ContentValues cVal = new ContentValues();

						cVal.put("categoryuuid",        arr[0]);
						cVal.put("category",            arr[1]);
						cVal.put("categoryid",          arr[2]);
						cVal.put("description",         arr[3]);
						cVal.put("companyid",           arr[4]);
						cVal.put("pos_display",         arr[5]);
						cVal.put("online_only",         arr[6]);
						cVal.put("branch_prepaid_only", arr[7]);
						cVal.put("pin",                 arr[8]);
						// The location comes from the request argument, not from the row.
						cVal.put("locuuid",             locuuid);
						cVal.put("instruction",         arr[10]);

						database.insert("itemcategory_voucher", null, cVal);
					}
				}
			}

			// The voucher import starts only after the categories have been inserted and gets this
			// same listener, so the caller hears "Vouchers" once both steps are done and gets no
			// separate callback for the categories.
			importVouchers(database, key, locuuid, onActionCompleteListener);

		}).execute("https://api.backend.example/APIv2/get_voucher_category.php","Post",RequestData);
	}

	/**
	 * Imports voucher serials into inventory_barcode and reports "Vouchers". It returns silently
	 * on the early checks, without calling the listener.
	 */
	public static void importVouchers(SQLiteDatabase database, String key, String locuuid, OnActionCompleteListener onActionCompleteListener) {
		String RequestData = "key=" + key;
		RequestData += "&locuuid=" + locuuid;

		// The request runs on the calling thread, so this method must not be called on the main
		// thread, where Android refuses network access.
		String result = new ServerRequestDirect().sendRequest("https://api.backend.example/APIv2/get_voucher_category.php","Post",RequestData);

		byte[] data = Base64.decode(result, Base64.DEFAULT);
		String text = Arrays.toString(data);
		if (!TextUtils.isEmpty(text)) {
			if (text.contains("Your account expired") || result.contains("Your account expired")) {
				return;
			}
		} else { return; }
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		GZIPInputStream gis = null;
		StringBuilder outStr = new StringBuilder();
		try {
			gis = new GZIPInputStream(bis);
			BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
			String line;
			while ((line = bf.readLine()) != null) outStr.append(line);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String[] DataArr = null;
		if (!outStr.toString().equals("")) {
			DataArr = FormatHelper.splitProtocolInputString(outStr.toString());
		}

		BMODatabase.createTB(database,"inventory_barcode");
		try {
			BMODatabase.isTableStructureIntact(database, "inventory_barcode");
		} catch (Exception e) {
			e.toString();
		}

		// Insert into database
		if (DataArr != null) {
			for (String aDataArr : DataArr) {
				if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
					// Each row needs at least 24 fields (indices 0 to 23).
					String[] arr = FormatHelper.splitInputString(aDataArr);

					ContentValues cVal = new ContentValues();

					cVal.put("serial_id",           arr[0]);
					cVal.put("serialuuid",          arr[1]);
					cVal.put("balanceuuid",         arr[2]);
					cVal.put("companyid",           arr[3]);
					cVal.put("itemuuid",            arr[4]);
					cVal.put("serial",              arr[5]);
					cVal.put("mfgcode",             arr[6]);
					cVal.put("imei",                arr[7]);
					cVal.put("insertion_date",      arr[8]);
					cVal.put("updated_date",        arr[9]);
					cVal.put("pin",                 arr[10]);
					cVal.put("dtluuid",             arr[11]);
					cVal.put("type",                arr[12]);
					cVal.put("recvuuid",            arr[13]);
					cVal.put("customeruuid",        arr[14]);
					cVal.put("activedate",          arr[15]);
					cVal.put("expirydate",          arr[16]);
					cVal.put("mfg_expirydate",      arr[17]);
					cVal.put("parent_serialuuid",   arr[18]);
					cVal.put("remark",              arr[19]);
					cVal.put("insert_by",           arr[20]);
					cVal.put("status",              arr[21]);
					cVal.put("date_issue",          arr[22]);
					cVal.put("waranty_expirydate",  arr[23]);
					cVal.put("offline",             "0");

					database.insert("inventory_barcode", null, cVal);
				}
			}
		}

		onActionCompleteListener.onActionComplete("Vouchers");
	}

	/**
	 * Imports general ledger rows for the two petty cash accounts. There is no listener, so the
	 * caller cannot tell success from an early return.
	 */
	public static void importPettyCashGL(SQLiteDatabase database, String key, String defaultPettyCashAccuuid, String defaultPettyCashOutAccuuid) {

		String RequestData = "key=" + key;
		RequestData += "&defaultPettyCashAccuuid=" + defaultPettyCashAccuuid;
		RequestData += "&defaultPettyCashOutAccuuid=" + defaultPettyCashOutAccuuid ;

		try {


			// get() blocks the calling thread until doInBackground has finished, including its 100
			// ms sleep. An interrupt or a failure inside the task is only logged, and nothing is
			// written.
			String result = new MakeNetworkCall().execute("https://api.backend.example/APIv2/get_general_ledger.php","Post",RequestData).get();

			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text)) {
				if (text.contains("Your account expired")) {
					return;
				}
			} else { return; }
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = null;
			StringBuilder outStr = new StringBuilder();
			try {
				gis = new GZIPInputStream(bis);
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
				String line;
				while ((line = bf.readLine()) != null) outStr.append(line);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[] DataArr  = FormatHelper.splitProtocolInputString(outStr.toString());
			BMODatabase.createTB(database,"generalledger");
			try {
				BMODatabase.isTableStructureIntact(database, "generalledger");
			} catch (Exception e) {
				e.toString();
			}

			// Insert into database
			for (String aDataArr : DataArr) {
				if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
					// Each row needs at least 36 fields (indices 0 to 35).
					String[] arr = FormatHelper.splitInputString(aDataArr);
					ContentValues cVal = new ContentValues();

					cVal.put("glid",            arr[0]);
					cVal.put("companyid",       arr[1]);
					cVal.put("refuuid",         arr[2]);
					cVal.put("refno",           arr[3]);
					cVal.put("refno2",          arr[4]);
					cVal.put("refdate",         arr[5]);
					cVal.put("dr",              arr[6]);
					cVal.put("cr",              arr[7]);
					cVal.put("balance",         arr[8]);
					cVal.put("glaccuuid",       arr[9]);
					cVal.put("description",     arr[10]);
					cVal.put("qty",             arr[11]);
					cVal.put("uprice",          arr[12]);
					cVal.put("journaltype",     arr[13]);
					cVal.put("ispaid",          arr[14]);
					cVal.put("paidamount",      arr[15]);
					cVal.put("customeruuid",    arr[16]);
					cVal.put("vendoruuid",      arr[17]);
					cVal.put("itemuuid",        arr[18]);
					cVal.put("cashbook",        arr[19]);
					cVal.put("datedue",         arr[20]);
					cVal.put("reconuuid",       arr[21]);
					cVal.put("reconcile",       arr[22]);
					cVal.put("reconcileby",     arr[23]);
					cVal.put("reconcileon",     arr[24]);
					cVal.put("close_status",    arr[25]);
					cVal.put("closedate",       arr[26]);
					cVal.put("insertby",        arr[27]);
					cVal.put("inserton",        arr[28]);
					cVal.put("updateby",        arr[29]);
					cVal.put("updateon",        arr[30]);
					cVal.put("custom_type",     arr[31]);
					cVal.put("gluuid",          arr[32]);
					cVal.put("parent_glid",     arr[33]);
					cVal.put("parent_gluuid",   arr[34]);
					cVal.put("specialID",       arr[35]);
					cVal.put("offline",         "0");

					database.insert("generalledger", null, cVal);
				}
			}

		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Imports the petty cash note presets and reports "Petty Cash Notes Preset" when done.
	 */
	public static void importPettyCashNotesPreset(SQLiteDatabase database, String key, OnActionCompleteListener onActionCompleteListener) {
		String RequestData = "key=" + key;

		new ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text)) {
				if (text.contentEquals("Your account expired")) {
					return;
				}
			} else { return; }
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = null;
			StringBuilder outStr = new StringBuilder();
			try {
				gis = new GZIPInputStream(bis);
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
				String line;
				while ((line = bf.readLine()) != null) outStr.append(line);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[] DataArr = null;
			if (!outStr.toString().equals("")) {
				DataArr = FormatHelper.splitProtocolInputString(outStr.toString());
			}

			BMODatabase.createTB(database,"petty_cash_notes_preset");
			try {
				BMODatabase.isTableStructureIntact(database, "petty_cash_notes_preset");
			} catch (Exception e) {
				e.toString();
			}

			// Insert into database
			if (DataArr != null) {
				for (String aDataArr : DataArr) {
					if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
						// The limit of -1 keeps trailing empty fields. "5~~u1~~~~" gives four
						// entries, the last two empty, so arr[3] still exists. Without it the row
						// would be cut short and the indexing below would throw.
						String[] arr = aDataArr.split("~~", -1);

						ContentValues cVal = new ContentValues();

						// Needs seven "~~"-separated fields per row.
						cVal.put("petty_cash_notes_preset_id",          arr[0]);
						cVal.put("petty_cash_notes_preset_uuid",        arr[1]);
						cVal.put("petty_cash_notes_preset_name",        arr[2]);
						cVal.put("petty_cash_notes_preset_active",      arr[3]);
						cVal.put("company_id",                          arr[4]);
						cVal.put("petty_cash_notes_preset_value",       arr[5]);
						cVal.put("currencies_code",                     arr[6]);
						cVal.put("offline",                             "0");

						database.insert("petty_cash_notes_preset", null, cVal);
					}
				}
			}

			onActionCompleteListener.onActionComplete("Petty Cash Notes Preset");

		}).execute("https://api.backend.example/APIv2/get_petty_cash_notes_preset.php","Post",RequestData);
	}

	/**
	 * Imports petty cash notes and reports "Petty Cash Notes" when done.
	 */
	public static void importPettyCashNotes(SQLiteDatabase database, String key, OnActionCompleteListener onActionCompleteListener) {
		String RequestData = "key=" + key;

		new ServerRequest(result -> {
			byte[] data = Base64.decode(result, Base64.DEFAULT);
			String text = Arrays.toString(data);
			if (!TextUtils.isEmpty(text)) {
				if (text.contentEquals("Your account expired") || result.contains("Your account expired")) {
					return;
				}
			} else { return; }
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = null;
			StringBuilder outStr = new StringBuilder();
			try {
				gis = new GZIPInputStream(bis);
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
				String line;
				while ((line = bf.readLine()) != null) outStr.append(line);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[] DataArr = null;
			if (!outStr.toString().equals("")) {
				DataArr = FormatHelper.splitProtocolInputString(outStr.toString());
			}

			BMODatabase.createTB(database,"petty_cash_notes");
			try {
				BMODatabase.isTableStructureIntact(database, "petty_cash_notes");
			} catch (Exception e) {
				e.toString();
			}

			// Insert into database
			if (DataArr != null) {
				for (String aDataArr : DataArr) {
					if (!TextUtils.isEmpty(aDataArr) && !aDataArr.contentEquals("Something went wrong")) {
						// The limit of -1 keeps trailing empty fields so that all seven indices
						// exist even when the last values are blank.
						String[] arr = aDataArr.split("~~", -1);

						ContentValues cVal = new ContentValues();

						cVal.put("petty_cash_notes_id",         arr[0]);
						cVal.put("petty_cash_notes_uuid",       arr[1]);
						cVal.put("petty_cash_notes_preset_uuid",arr[2]);
						cVal.put("gluuid",                      arr[3]);
						cVal.put("company_id",                  arr[4]);
						cVal.put("petty_cash_notes_count",      arr[5]);
						// Unlike the other tables, offline is taken from the row itself rather
						// than set to "0".
						cVal.put("offline",                     arr[6]);

						database.insert("petty_cash_notes", null, cVal);
					}
				}
			}

			onActionCompleteListener.onActionComplete("Petty Cash Notes");

		}).execute("https://api.backend.example/APIv2/get_petty_cash_notes.php","Post",RequestData);
	}

/**
 * Pulls reference data from the backend into local SQLite tables and answers small lookups against
 * those tables. Server replies are Base64 text that wraps gzip data, and the records inside are
 * split by FormatHelper.
 */
    /**
     * Fills petty_cash_custom_type asynchronously and reports the label "Petty Cash Custom Type"
     * to the listener when the rows are written.
     */
    public static void importPettyCashCustomType(SQLiteDatabase db, String APIkey, final OnActionCompleteListener actionCompleteListener) {
        String VARIABLES = "key=" + APIkey;
        String url = "https://api.backend.example/APIv2/get_petty_cash_custom_type.php";
        ServerRequest request = new ServerRequest((result) -> {
            // The reply is Base64 of a gzip stream, so it is decoded to bytes here and
            // decompressed below.
            byte[] data = Base64.decode(result, 0);
            String text = Arrays.toString(data);
            // The expiry message comes back as plain text rather than encoded data, so it is
            // checked on the raw result as well.
            if (!TextUtils.isEmpty(text) && !text.contentEquals("Your account expired") && !result.contains("Your account expired")) {
                InputStream is = new ByteArrayInputStream(data);
                StringBuilder sb = new StringBuilder();

                try {
                    GZIPInputStream gin = new GZIPInputStream(is);
                    InputStreamReader isr = new InputStreamReader(gin);
                    BufferedReader reader = new BufferedReader(isr);

                    String line;
                    // Lines are joined without separators, so record boundaries must come from the
                    // protocol delimiters and not from newlines.
                    while((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String decode = sb.toString();
                String[] data_type;
                // An empty payload gives null here, so nothing is inserted, but the table is still
                // created and the listener still fires.
                if (!decode.equals("")) {
                    data_type = FormatHelper.splitProtocolInputString(decode);
                } else {
                    data_type = null;
                }
                // The table is created and its structure checked before any insert, so a fresh
                // install or an old schema does not reject the rows.
                BMODatabase.createTB(db, "petty_cash_custom_type");

                try {
                    BMODatabase.isTableStructureIntact(db, "petty_cash_custom_type");
                } catch (Exception e) {
                    e.toString();
                }

                // Rows are added without clearing the table first, so each import appends to any
                // rows already there.
                if (data_type != null) {
                    for(int i = 0; i < data_type.length; ++i) {
                        String options1 = data_type[i];
                        // "Something went wrong" is the text MakeNetworkCall returns when it gets
                        // no stream, so a row equal to it is skipped.
                        if (!TextUtils.isEmpty(options1) && !options1.contentEquals("Something went wrong")) {
                            // A limit of -1 keeps trailing empty fields. "a~~b~~c~~d~~~~" still
                            // gives six entries, with the last two empty. A record needs at least
                            // six fields.
                            String[] ss = options1.split("~~", -1);
                            ContentValues values = new ContentValues();
                            values.put("pc_custom_type_id", ss[0]);
                            values.put("pc_custom_type_uuid", ss[1]);
                            values.put("company_id", ss[2]);
                            values.put("pc_custom_type_name", ss[3]);
                            values.put("default_type", ss[4]);
                            values.put("type", ss[5]);
                            // Every imported row gets offline "0". getOnHand counts only offline 1
                            // or 2 for receipts and sales, so imported rows are kept apart from
                            // those.
                            values.put("offline", "0");
                            db.insert("petty_cash_custom_type", null, values);
                        }
                    }
                }

                // The listener is called only inside this branch. An empty or expired reply
                // produces no callback.
                actionCompleteListener.onActionComplete("Petty Cash Custom Type");
            }

        });
        request.execute(new String[]{url, "Post", VARIABLES});
    }

    /**
     * Blocks the calling thread, because get() waits for the AsyncTask to finish. The key and
     * branch id come from this instance's preferences, and a missing value sends an empty string.
     */
    public void getAdminFile(Context context) throws IOException {
        String VARIABLES = "key=" + this.mSharedPreferences.getString("apikey", "") + "&branchid=" + this.mSharedPreferences.getString("branchid", "");
        String url = "https://api.backend.example/API/get_admin_android.php";
        BmoOnline bs = new BmoOnline();

        try {
            String result = new MakeNetworkCall().execute(new String[]{url, "Post", VARIABLES}).get();
            bs.writeAdmin(context, result);
            bs.loadAdmin(context);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "" when no branch matches. A null id is bound as the text "null".
     */
    public static String getBranchName(SQLiteDatabase db, Integer id) {
        String selectQuery = "select branch_name from company_branch where branchid = '" + id + "';";
        Cursor c = db.query("company_branch", new String[]{"branch_name"}, "branchid = ?", new String[]{String.valueOf(id)}, null, null, null);
        String option = "";
        if (c.moveToFirst()) {
            option = c.getString(c.getColumnIndex("branch_name"));
        }

        c.close();
        return option;
    }

    /**
     * COALESCE turns a stored NULL into "", so the caller gets "" both for a missing key and for a
     * NULL value.
     */
    public static String getConfigPara(SQLiteDatabase db, String key, String cid) {
        String option = "";
        Cursor c = db.query("configuration", new String[]{"COALESCE(configuration_value, '') AS conf"}, "configuration_key = ? AND companyid = ?", new String[]{key, cid}, null, null, null);
        if (c.moveToFirst()) {
            option = c.getString(c.getColumnIndex("conf"));
        }

        c.close();
        return option;
    }

    /**
     * Ensures posdetail_temp exists with the expected structure, then deletes every row of it.
     */
    public static void getClearPosDtl_temp(SQLiteDatabase db) {
        BMODatabase.createTB(db, "posdetail_temp");
        BMODatabase.isTableStructureIntact(db, "posdetail_temp");
        db.delete("posdetail_temp", null, null);
    }

    /**
     * Returns the adminid of the first row matching username, or "" when there is none. Index 0
     * works because only one column is selected.
     */
    public static String getCurrentAdminID(SQLiteDatabase db, String username) {
        String getData = "";
        Cursor c = db.query("AdminTemp", new String[]{"adminid"}, "username = ?", new String[]{username}, null, null, null);
        if (c.moveToFirst()) {
            getData = c.getString(0);
        }

        c.close();
        return getData;
    }

    /**
     * Same lookup as getCurrentAdminID, but for adminuuid.
     */
    public static String getCurrentAdminUUID(SQLiteDatabase db, String username) {
        String getData = "";
        Cursor c = db.query("AdminTemp", new String[]{"adminuuid"}, "username = ?", new String[]{username}, null, null, null);
        if (c.moveToFirst()) {
            getData = c.getString(0);
        }

        c.close();
        return getData;
    }

    /**
     * Opens its own writable database through DatabaseHelper on each call. Returns "" when no
     * branch matches.
     */
    public static String getBranchUUID(Context context, String id) {
        String option = "";
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query("company_branch", new String[]{"branchuuid"}, "branchid = ?", new String[]{id}, null, null, null, "1");
        if (c.moveToFirst()) {
            option = c.getString(c.getColumnIndex("branchuuid"));
        }

        c.close();
        return option;
    }

    /**
     * Same as the Context overload, but uses a database the caller already holds. LIMIT "1"
     * returns the first match only.
     */
    public static String getBranchUUID(SQLiteDatabase db, String id) {
        String option = "";
        Cursor c = db.query("company_branch", new String[]{"branchuuid"}, "branchid = ?", new String[]{id}, null, null, null, "1");
        if (c.moveToFirst()) {
            option = c.getString(c.getColumnIndex("branchuuid"));
        }

        c.close();
        return option;
    }

    /**
     * Runs synchronously and replaces the whole company_branch table with the server's list.
     */
    public static void getCompanyBranch(SQLiteDatabase db, String APIkey) {
        String VARIABLES = "key=" + APIkey;
        String url = "https://api.backend.example/APIv2/get_company_branch.php";

        try {
            // get() blocks until the request completes. Interruption or failure is only logged,
            // and the table is left as it was.
            String result = new MakeNetworkCall().execute(new String[]{url, "Post", VARIABLES}).get();
            if (!TextUtils.isEmpty(result) && !result.contains("Your account expired")) {
                byte[] data = Base64.decode(result, 0);
                String text = Arrays.toString(data);
                InputStream is = new ByteArrayInputStream(data);
                StringBuilder sb = new StringBuilder();

                try {
                    GZIPInputStream gin = new GZIPInputStream(is);
                    InputStreamReader isr = new InputStreamReader(gin);
                    BufferedReader reader = new BufferedReader(isr);

                    String line;
                    while((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String decode = sb.toString();
                String[] data_company = FormatHelper.splitProtocolInputString(decode);
                SQLiteDatabase myDB = db;
                BMODatabase.createTB(db, "company_branch");
                BMODatabase.isTableStructureIntact(myDB, "company_branch");
                // Deletes run after createTB and the structure check, so they always target an
                // existing table. The table is replaced, not merged.
                myDB.delete("company_branch", null, null);

                // Each non-empty record must split into at least 29 fields, because indices 0 to
                // 28 are read.
                for(int i = 0; i < data_company.length; ++i) {
                    String options1 = data_company[i];
                    String[] ss = FormatHelper.splitInputString(options1);
                    if (!TextUtils.isEmpty(options1)) {
                        ContentValues values = new ContentValues();
                        values.put("branchid", ss[0]);
                        values.put("companyid", ss[1]);
                        values.put("branchuuid", ss[2]);
                        values.put("locuuid", ss[3]);
                        values.put("branch_name", ss[4]);
                        values.put("status", ss[5]);
                        values.put("vendor_uuid", ss[6]);
                        values.put("customeruuid", ss[7]);
                        values.put("adminid", ss[8]);
                        values.put("credit", ss[9]);
                        values.put("branch_reg_no", ss[10]);
                        values.put("reg_no2", ss[11]);
                        values.put("reg_no3", ss[12]);
                        values.put("company_addr1", ss[13]);
                        values.put("company_addr2", ss[14]);
                        values.put("company_addr_city", ss[15]);
                        values.put("company_addr_state", ss[16]);
                        values.put("company_addr_postcode", ss[17]);
                        values.put("company_addr_country", ss[18]);
                        values.put("company_addr_phone", ss[19]);
                        values.put("company_addr_fax", ss[20]);
                        values.put("company_addr_header", ss[21]);
                        values.put("description", ss[22]);
                        values.put("letter_head", ss[23]);
                        values.put("company_addr_datecreated", ss[24]);
                        values.put("default_vendor", ss[25]);
                        values.put("expirydate", ss[26]);
                        values.put("website", ss[27]);
                        values.put("email", ss[28]);
                        values.put("offline", "0");
                        myDB.insert("company_branch", null, values);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the customer table asynchronously and reports "Contact" to the listener. customeruuid
     * must be non-null; an empty value leaves the customeruuid filter out of the request.
     */
    public static void get_contact_from_online(SQLiteDatabase db, String APIkey, String customeruuid, String currentAdminID, boolean whether_next_interval, final OnActionCompleteListener actionCompleteListener) {
        String VARIABLES = "key=" + APIkey + "&currentAdminID=" + currentAdminID;
        if (!customeruuid.equals("")) {
            VARIABLES = VARIABLES + "&customeruuid=" + customeruuid;
        }

        String url = "https://api.backend.example/APIv2/get_contacts.php";
        ServerRequest request = new ServerRequest((result) -> {
            byte[] data = Base64.decode(result, 0);
            String text = Arrays.toString(data);
            if (!TextUtils.isEmpty(text) && !text.contains("Your account expired") && !result.contains("Your account expired")) {
                InputStream is = new ByteArrayInputStream(data);
                StringBuilder sb = new StringBuilder();

                try {
                    GZIPInputStream gin = new GZIPInputStream(is);
                    InputStreamReader isr = new InputStreamReader(gin);
                    BufferedReader reader = new BufferedReader(isr);

                    String line;
                    while((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String decode = sb.toString();
                String[] data_customer = FormatHelper.splitProtocolInputString(decode);
                SQLiteDatabase cust = db;
                BMODatabase.createTB(db, "customer");

                try {
                    BMODatabase.isTableStructureIntact(cust, "customer");
                } catch (Exception e) {
                    e.toString();
                }

                String[] rows = data_customer;
                int rowCount = data_customer.length;

                // Rows are appended without clearing the table, so a repeated import adds further
                // copies of the same contacts.
                for(int i = 0; i < rowCount; ++i) {
                    String options1 = rows[i];
                    if (!TextUtils.isEmpty(options1) && !options1.contentEquals("Something went wrong")) {
                        // Each record must give at least 155 fields, because indices up to 154 are
                        // read. Fields 0 and 1 are not stored.
                        String[] ss = FormatHelper.splitInputString(options1);
                        ContentValues values = new ContentValues();
                        values.put("customeruuid", ss[2]);
                        values.put("companyid", ss[3]);
                        values.put("datedelete", ss[4]);
                        values.put("insertby", ss[5]);
                        values.put("datecreation", ss[6]);
                        values.put("customerid", ss[7]);
                        values.put("comname", ss[8]);
                        values.put("admin_id", ss[9]);
                        values.put("categoryuuid", ss[10]);
                        values.put("glaccuuid", ss[11]);
                        values.put("salutation", ss[12]);
                        values.put("picname", ss[13]);
                        values.put("fname", ss[14]);
                        values.put("mname", ss[15]);
                        values.put("lname", ss[16]);
                        values.put("add1", ss[17]);
                        values.put("add2", ss[18]);
                        values.put("add3", ss[19]);
                        values.put("add4", ss[20]);
                        values.put("city", ss[21]);
                        values.put("state", ss[22]);
                        values.put("postcode", ss[23]);
                        values.put("country", ss[24]);
                        values.put("webadd", ss[25]);
                        values.put("assign_to", ss[26]);
                        values.put("dateupdate", ss[27]);
                        values.put("updateby", ss[28]);
                        values.put("sales_id", ss[29]);
                        values.put("old_customer_id", ss[30]);
                        values.put("old_agent_id", ss[31]);
                        values.put("old_company", ss[32]);
                        values.put("mrg", ss[33]);
                        values.put("credit_limit", ss[34]);
                        values.put("credit_balance", ss[35]);
                        values.put("bill_add1", ss[36]);
                        values.put("bill_add2", ss[37]);
                        values.put("bill_add3", ss[38]);
                        values.put("bill_city", ss[39]);
                        values.put("bill_state", ss[40]);
                        values.put("bill_postcode", ss[41]);
                        values.put("bill_country", ss[42]);
                        values.put("username", ss[43]);
                        values.put("password", ss[44]);
                        values.put("password_hint", ss[45]);
                        values.put("email", ss[46]);
                        values.put("office_no3", ss[47]);
                        values.put("office_no2", ss[48]);
                        values.put("office_no", ss[49]);
                        values.put("fax_no", ss[50]);
                        values.put("contact_person", ss[51]);
                        values.put("status", ss[52]);
                        values.put("last_login", ss[53]);
                        values.put("currency_code", ss[54]);
                        values.put("finance_id", ss[55]);
                        values.put("payment_term_id", ss[56]);
                        values.put("customer_status_id", ss[57]);
                        values.put("print_status_id", ss[58]);
                        values.put("customer_status_id_date", ss[59]);
                        values.put("sms_rate_id", ss[60]);
                        values.put("enable_sms", ss[61]);
                        values.put("sms_credit_limit", ss[62]);
                        values.put("free_sms", ss[63]);
                        values.put("invoice_page_break", ss[64]);
                        values.put("business_type_id", ss[65]);
                        values.put("custremark", ss[66]);
                        values.put("potential", ss[67]);
                        values.put("membership_category_id", ss[68]);
                        values.put("membership_category_uuid", ss[69]);
                        values.put("membership_anchor_leg1", ss[70]);
                        values.put("membership_anchor_leg2", ss[71]);
                        values.put("dob", ss[72]);
                        values.put("sex", ss[73]);
                        values.put("photo", ss[74]);
                        values.put("photo1", ss[75]);
                        values.put("datejoin", ss[76]);
                        values.put("ic", ss[77]);
                        values.put("nationality", ss[78]);
                        values.put("placeofbirth", ss[79]);
                        values.put("member_refno", ss[80]);
                        values.put("active", ss[81]);
                        values.put("dateresign", ss[82]);
                        values.put("member_status", ss[83]);
                        values.put("member_date_elected", ss[84]);
                        values.put("job_position", ss[85]);
                        values.put("job_company", ss[86]);
                        values.put("full_address", ss[87]);
                        values.put("job_field", ss[88]);
                        values.put("company_no", ss[89]);
                        values.put("photo_remark1", ss[90]);
                        values.put("marital_status", ss[91]);
                        values.put("race", ss[92]);
                        values.put("bank_name", ss[93]);
                        values.put("bank_acc_no", ss[94]);
                        values.put("bank_branch", ss[95]);
                        values.put("bank_acc_no2", ss[96]);
                        values.put("bank_name2", ss[97]);
                        values.put("bank_acc_no3", ss[98]);
                        values.put("bank_name3", ss[99]);
                        values.put("term", ss[100]);
                        values.put("referral_name", ss[101]);
                        values.put("referral_icno", ss[102]);
                        values.put("referral_code", ss[103]);
                        values.put("referral_id", ss[104]);
                        values.put("beneficiary_name", ss[105]);
                        values.put("beneficiary_icno", ss[106]);
                        values.put("photo_remark2", ss[107]);
                        values.put("beneficiary_relationship", ss[108]);
                        values.put("passport", ss[109]);
                        values.put("confirmed", ss[110]);
                        values.put("bouncecount", ss[111]);
                        values.put("htmlemail", ss[112]);
                        values.put("subscribepage", ss[113]);
                        values.put("rssfrequency", ss[114]);
                        values.put("foreignkey", ss[115]);
                        values.put("disabled", ss[116]);
                        values.put("master_agent_commission", ss[117]);
                        values.put("last_sales_order_date", ss[118]);
                        values.put("last_sales_order_uuid", ss[119]);
                        values.put("created_by", ss[120]);
                        values.put("year_established", ss[121]);
                        values.put("master_agent", ss[122]);
                        values.put("total_employees", ss[123]);
                        values.put("supply_ability", ss[124]);
                        values.put("product_export", ss[125]);
                        values.put("product_import", ss[126]);
                        values.put("main_customer", ss[127]);
                        values.put("minimum_order", ss[128]);
                        values.put("shipping_fees", ss[129]);
                        values.put("packaging_details", ss[130]);
                        values.put("delivery_time", ss[131]);
                        values.put("payment_terms", ss[132]);
                        values.put("company_profile", ss[133]);
                        values.put("business_profile", ss[134]);
                        values.put("individual_networks", ss[135]);
                        values.put("company_networks", ss[136]);
                        values.put("business_type", ss[137]);
                        values.put("tax", ss[138]);
                        values.put("surcharge", ss[139]);
                        values.put("discount", ss[140]);
                        values.put("groupuuid", ss[141]);
                        values.put("remark", ss[142]);
                        values.put("BMO_privilege_card_no", ss[143]);
                        values.put("custom_member_no", ss[144]);
                        // credit_balance_decimal takes the same field as credit_balance, which is
                        // ss[35].
                        values.put("credit_balance_decimal", ss[35]);
                        values.put("customerbrn", ss[145]);
                        values.put("gst_verified_on", ss[146]);
                        values.put("gstno", ss[147]);
                        values.put("outstanding_amt", ss[148]);
                        values.put("promise_pay_date", ss[149]);
                        values.put("next_call_date", ss[150]);
                        values.put("credit_balance_company", ss[151]);
                        values.put("credit_balance_reset_frequency", ss[152]);
                        values.put("credit_balance_reset_value", ss[153]);
                        values.put("disable_collect_redeem", ss[154]);
                        cust.insert("customer", null, values);
                    }
                }

                // Fires only when the reply passed the expiry and emptiness checks.
                actionCompleteListener.onActionComplete("Contact");
            }

        });
        request.execute(new String[]{url, "Post", VARIABLES});
    }

    public static String getLocUUID(SQLiteDatabase db, String locName) {
        String option = "";
        Cursor c = db.query("inventorylocation", new String[]{"locuuid"}, "locname = ?", new String[]{locName}, null, null, null);
        if (c.moveToFirst()) {
            option = c.getString(c.getColumnIndex("locuuid"));
        }

        c.close();
        return option;
    }

    /**
     * Stock on hand = base onhand + received - sold + transactions. Example: onhand 10, received
     * 5, sold 3 and transactions -2 give 10 + 5 - 3 - 2 = 10. Returns 0.0 when the item has no
     * price row for this location and none with allbranch = 1.
     */
    public static double getOnHand(SQLiteDatabase db, String companyid, String itemuuid, String locuuid) {
        double onhand = 0.0;
        String sub_onhand = "";
        String sub_receive = "";
        String sub_sold = "";
        sub_onhand = sub_onhand + "Select oh.itemuuid, COALESCE(Sum(oh.onhand), 0) as onhand From inventoryitem_onhand oh Where oh.locuuid = ? and oh.itemuuid=?";
        // Only receipts with offline 1 or 2 are counted. The bound company id is a string, so CAST
        // makes the comparison numeric.
        sub_receive = sub_receive + "Select i.itemuuid, COALESCE(sum(i.itemqty),0) as received from invreceive2 i where i.companyid=CAST(? AS INTEGER) and (i.offline=1 or i.offline=2) and i.itemuuid=?";
        // Only top-level lines count, where parent_itemuuid is empty or null, so child lines are
        // not subtracted a second time.
        sub_sold = sub_sold + "Select  d.itemuuid, COALESCE(Sum(d.itemqty), 0) as sold From posdetail d Inner Join pos p On d.posuuid = p.posuuid Where  d.companyid = CAST(? AS INTEGER) and (d.parent_itemuuid='' or  d.parent_itemuuid is null ) and (p.offline=2 or p.offline=1)  and d.itemuuid=? group by d.itemuuid";
        // Rows with offline '3' or '4' are excluded. Linked rows count only when their description
        // marks an invoice, a return, an issue or a stock-issue receipt.
        String sub_trans = "SELECT t.itemuuid, COALESCE(sum(t.itemqty),0) as qty FROM inventoryitem_transaction t WHERE (t.offline is null or (t.offline <> '3' and t.offline <> '4')) and t.locuuid=? and t.itemuuid=? and (refuuid1 = '' or refuuid1 is null or (refuuid1 <> '' and (description like 'INV%' or description like 'Item returned%')) or description = 'issue' " + "or description like 'Stock Issue Receive%')";
        // The itemprice join can repeat each subquery row once per price row. max() takes the
        // value once instead of adding up the copies, and COALESCE turns a missing subquery into
        // 0.
        String query = "Select (COALESCE(max(on_q.onhand), 0) + COALESCE(max(rec_q.received), 0) - COALESCE(max(posd_q.sold), 0) + COALESCE(max(trans_q.qty), 0)) as onhand, " + " COALESCE(max(on_q.onhand), 0) as on_q_onhand, COALESCE(max(rec_q.received), 0) as rec_q_received, COALESCE(max(posd_q.sold), 0) as posd_q_sold, COALESCE(max(trans_q.qty), 0) as trans_q_qty  From inventoryitem i left join (" + sub_onhand + ") as on_q on on_q.itemuuid= i.itemuuid  Left Join itemprice p On i.itemuuid = p.itemuuid " + " left join (" + sub_receive + ") as rec_q on rec_q.itemuuid= i.itemuuid " + " left join (" + sub_sold + ") as posd_q on posd_q.itemuuid= i.itemuuid " + " left join (" + sub_trans + ") as trans_q on trans_q.itemuuid= i.itemuuid " + " where i.companyid=CAST(? AS INTEGER) and (p.locuuid=? or p.allbranch=1) and (p.offline <> '3' or p.offline is null) and i.itemuuid=? group by i.itemuuid;";
        // Bind values follow the order of the placeholders in the query above
        String company = String.valueOf(companyid);
        String item = String.valueOf(itemuuid);
        String loc = String.valueOf(locuuid);
        Cursor c = db.rawQuery(query, new String[]{loc, item, company, item, company, item, loc, item, company, loc, item});
        if (c.moveToFirst()) {
            onhand = c.getDouble(c.getColumnIndex("onhand"));
        }

        c.close();
        return onhand;
    }

/**
 * Static helpers that read company configuration and permissions, and build item records from the
 * local database as "~~"-separated fields joined by "(^v^)".
 */
    public static Boolean getOverallsrvc_enabled(Context c, String companyuuid){
        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Boolean conf = false;

        Cursor con = db.query("configuration",
                new String[]{"COALESCE(configuration_value, '0') AS conf"},
                "configuration_key = 'enable_srvc_charge' AND companyid = ?",
                new String[]{companyuuid},
                null, null, null);

        if ( con.moveToFirst()){
            // Any value other than exactly "0" counts as enabled. A NULL value becomes '0', and a
            // missing row gives false.
            conf = con.getString(con.getColumnIndex("conf")).contentEquals("0") == false;
        }

        con.close();
        return conf;
    }

    public static String getOverallsrvc_txt(Context c, String companyuuid){
        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String conf = "";

        // A NULL value and a missing row both give "".
        Cursor con = db.query("configuration", new String[]{"COALESCE(configuration_value, '') AS conf"}, "configuration_key = 'overall_srvc_charge' AND companyid = ?", new String[]{companyuuid}, null, null, null);
        if ( con.moveToFirst()){
            conf = con.getString(con.getColumnIndex("conf"));
        }
        con.close();
        return conf;
    }

    public static String getConfString(Context c, String companyuuid, String conf_name){
        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String conf = "";

        // A NULL value yields "0" but a missing key yields "", so callers can tell the two apart.
        Cursor con = db.query("configuration", new String[]{"COALESCE(configuration_value, '0')"}, "configuration_key = ? AND companyid = ?", new String[]{conf_name, companyuuid}, null, null, null);
        if ( con.moveToFirst()){
            conf = con.getString(0);
        }
        con.close();

        return conf;
    }

    public static Boolean getPermission(Context c, String functionuuid){
        DatabaseHelper dbHelper = new DatabaseHelper(c);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // Permissions are checked against the group of the logged-in admin in the synced admin
        // table. With none found, the empty id matches no rows and the result is false.
        String grouppermissionid = DatabaseUtils.stringForQuery(db, "SELECT COALESCE(MAX(grouppermissionid), '') FROM admin WHERE admin_id = ?", new String[]{pref.getString("currentAdminID", "")});

        // Rows with offline '3' are ignored. No matching row, or a NULL flag, means not allowed.
        Cursor con = db.query("grouppermission_function", new String[]{"COALESCE(function_allow, 0) AS function_allow"}, "functionid = ? AND grouppermissionid = ? AND (offline IS NULL OR offline <> '3')", new String[]{functionuuid, grouppermissionid}, null, null, null);
        Boolean allow = false;

        if ( con.moveToFirst()){
            allow = con.getInt(con.getColumnIndex("function_allow")) != 0;
        }

        con.close();
        db.close();

        return allow;
    }

    public static long isGroupOption(SQLiteDatabase db, String itemuuid, String companyid){
        // Returns a count, where above zero means the item is an optional member of a group in
        // this company. The LEFT JOIN lets a link whose group row is missing still count.
        return DatabaseUtils.queryNumEntries(db, "item_group_item gi LEFT JOIN item_group i ON gi.item_groupuuid = i.itemgroupuuid", "gi.itemuuid = ? AND (gi.offline != 3 OR gi.offline IS NULL) AND (i.offline != 3 OR i.offline IS NULL) AND gi.optional = 1 AND gi.companyid = ?", new String[]{itemuuid, companyid});
    }

    public static void populate_onhand(SQLiteDatabase db, String branchid, String itemuuid, String companyuuid){

        String itemuuidArr[] = {itemuuid};
        long itemCNT = TextUtils.isEmpty(itemuuid) ? DatabaseUtils.queryNumEntries(db, "inventoryitem_onhand_cache") : DatabaseUtils.queryNumEntries(db, "inventoryitem_onhand_cache", "itemuuid IN (?)", itemuuidArr);
        // Any cached row for this item, or any row at all when itemuuid is empty, counts as a
        // complete cache, so a partial cache is never topped up.
        if (itemCNT != 0) { // No need to fullfill already full data.
            return;
        }

        // Falls back to the branch of the first pos row. If there is none, the cache is left
        // empty.
        if (TextUtils.isEmpty(branchid)){
            Cursor pos = db.query("pos", new String[]{"branchuuid"}, null, null, null, null, null, "1");
            if (pos.moveToFirst()) {
                branchid = pos.getString(pos.getColumnIndex("branchuuid"));
            }
            pos.close();
        }

        if (TextUtils.isEmpty(branchid)){
            return;
        }

        itemuuid.equals("");
        String whereRaw = null;
        String[] whereArgsRaw = null;

        // Every location is paired with the item, so the locations are not filtered by it.
        whereRaw =  "(offline != '3' OR offline IS NULL)";

        Cursor cur = db.query("inventorylocation", new String[]{"locuuid"}, whereRaw, whereArgsRaw, null, null, null);

        whereRaw = null;
        whereArgsRaw = null;

        whereRaw =  "(i.offline != '3' OR i.offline IS NULL)";
        if (!TextUtils.isEmpty(itemuuid)){
            whereRaw = whereRaw + " AND i.itemuuid IN (?)";
            whereArgsRaw  =  new String[]{itemuuid};
        }

        // GROUP BY gives one row per itemuuid. MAX(companyid) picks a single company when several
        // rows share that uuid.
        Cursor cur2 = db.query("inventoryitem i", new String[]{"itemuuid", "MAX(companyid) AS companyid"}, whereRaw, whereArgsRaw, "itemuuid", null, null);

        // inserton holds only the day, not the time.
        String dateString = FormatHelper.DATE_DAY.format(new Date());

        while (cur2.moveToNext()){
            while (cur.moveToNext()){
                String itemuuid2 = cur2.getString(cur2.getColumnIndex("itemuuid") );
                String locuuid = cur.getString(cur.getColumnIndex("locuuid") );

                // On-hand is computed with the companyuuid argument, not with the companyid
                // returned by the item query.
                Double onhand = getOnHand(db, companyuuid, itemuuid2, locuuid);

                ContentValues values = new ContentValues();
                values.put("itemuuid", itemuuid2);
                values.put("locuuid", locuuid);
                values.put("onhand", String.valueOf(onhand));
                values.put("inserton", dateString);
                db.insert("inventoryitem_onhand_cache", null, values);
            }
            // Rewinds the location cursor so every item is paired with every location. Without
            // this, only the first item would get cache rows.
            cur.moveToPosition(-1);
        }

        cur.close();
        cur2.close();

    }

    public static String getServiceCharge(SQLiteDatabase db, String companyid, String locuuid) {
        String stmt;

        // Only the 'Service Charges' item is read. Only prices with no effective dates, or with
        // both dates before '2010-1-1' compared as text, are matched; dated prices in force today
        // are not.
        stmt = "Select i.itemcode, (i.itemdesc) as itemdesc, (i.mfgcode) as mfgcode, i.itemuuid, i.options_limit, " +
                "case when (discounttype) = 'Percentage' then (itemprice.price) - ((itemprice.price)*COALESCE((itemprice.discount), 0)/100) else (itemprice.price) - COALESCE((itemprice.discount), 0) end as price," +
                "itemprice.min_qty, (itemprice.price) as " +
            "oriprice,(itemprice.locuuid) as locuuid,(itemprice.qty) as qty,itemprice.qtyto," +
            "(unit.unituuid) as unituuid,(unit.unitname) as unitname ,COALESCE(itemprice.effective_fr,'') as fr, " +
            " COALESCE(itemprice.effective_to,'') as to2, (i.tax_type) as tax_type,(i.tax_enabled) as tax_enabled," +
            "(i.tax_amount) as tax_amount,(itemprice.priceuuid) as priceuuid, itemprice.effective_fr as fr_year, " +
            "(i.inv_imagepath) as inv_imagepath, (t.typename) as typename, i.pos_sequence, COALESCE(c.category,'') " +
            "as cat, (itemprice.price_title) as price_title, (itemprice.cost) as cost, (itemprice.costtype) as costtype, (ABS.barcode_set_name) as barcode_set_name, " +
            "(i.typenote) as typenote, (i.standard_price) as standard_price, (itemprice.pricechangeable) as pricechangeable, " +
            "(itemprice.qty_change) as qty_change, (i.tax_code) as tax_code, itemprice.membership_category_uuid, " +
            "(i.physicalcheck) as physicalcheck, (i.serial_ctrl) as serial_ctrl, (itemprice.reorder_level) as reorder_level, " +
            "must_change_price, itemprice.min_price AS minimum_price, i.qty_limit, i.price_type, i.price_type_amount " +
            "From inventoryitem i " +
            "Left Join itemprice On i.itemuuid = itemprice.itemuuid " +
            "Left Join inventorylocation L On itemprice.locuuid = L.locuuid " +
            "Left Join unit on unit.unituuid=itemprice.selling_unit " +
            "Left Join itemtype t On i.inventory = t.typeuuid " +
            "Left Join itemcategory c On i.categoryuuid = c.categoryuuid " +
            "Left Join a_barcode_setting ABS On ABS.barcodeuuid = i.usage5unituuid " +
            "Where i.itemcode = 'Service Charges' " +
            "AND  i.companyid = ? " +
            "And (itemprice.locuuid = ? or itemprice.allbranch=1 ) " +
            "and (((itemprice.effective_fr='' or itemprice.effective_fr is null) " +
            "and (itemprice.effective_to='' or itemprice.effective_to is null)) " +
            " or (itemprice.effective_fr < '2010-1-1' and itemprice.effective_to < '2010-1-1')  ) " +
            " and i.pos_sequence !='-2' and (min_qty >= -1 or min_qty is null) " +
            "and (itemprice.offline !=3 or itemprice.offline='' or itemprice.offline is null)  order by i.pos_sequence, i.itemcode ";

        Cursor itemrs_sc = null;
        try {
            itemrs_sc = db.rawQuery(stmt, new String[]{String.valueOf(companyid), String.valueOf(locuuid)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> arr = new ArrayList<String>();
        while ( itemrs_sc.moveToNext()){

            String itemuuid, taxtype, taxamount, aft_disc_str;

            String ratio = "";

            taxtype = itemrs_sc.getString(itemrs_sc.getColumnIndex("tax_type") );
            taxamount  = String.valueOf(itemrs_sc.getDouble(itemrs_sc.getColumnIndex("tax_amount")));
            double after_disc_price = itemrs_sc.getDouble(itemrs_sc.getColumnIndex("price"));
            double ori_price = itemrs_sc.getDouble(itemrs_sc.getColumnIndex("oriprice"));
            double calc = after_disc_price - ori_price;
            double percentage = 0.00;

            // Same signed discount percent as in populateItemInfo. A zero original price gives 0.
            if (ori_price != 0){
                percentage = (calc/ori_price)*100;
            }

            aft_disc_str = String.valueOf(percentage);

            double plu_qty = itemrs_sc.getDouble(itemrs_sc.getColumnIndex("qty"));
            itemuuid= itemrs_sc.getString(itemrs_sc.getColumnIndex("itemuuid") );
            double on_hand = getOnHand(db, companyid, itemuuid, locuuid);

            long group = isGroupOption(db, itemuuid, companyid);

            // Same field layout as populateItemInfo up to index 37. Here price_type and
            // price_type_amount come before minimum_price, so minimum_price is field 40 here but
            // field 38 there.
            arr.add(TextUtils.join("~~", new String[]{
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("itemcode")), itemrs_sc.getString(itemrs_sc.getColumnIndex("itemuuid")), itemrs_sc.getString(itemrs_sc.getColumnIndex("price")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("locuuid")), Double.toString(plu_qty), itemrs_sc.getString(itemrs_sc.getColumnIndex("unituuid")), itemrs_sc.getString(itemrs_sc.getColumnIndex("unitname")),
                    taxtype, taxamount, itemrs_sc.getString(itemrs_sc.getColumnIndex("tax_enabled")), itemrs_sc.getString(itemrs_sc.getColumnIndex("priceuuid")), itemrs_sc.getString(itemrs_sc.getColumnIndex("itemdesc")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("mfgcode")), itemrs_sc.getString(itemrs_sc.getColumnIndex("typename")), itemrs_sc.getString(itemrs_sc.getColumnIndex("pos_sequence"))
                    , itemrs_sc.getString(itemrs_sc.getColumnIndex("cat")), itemrs_sc.getString(itemrs_sc.getColumnIndex("price_title")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("cost")), itemrs_sc.getString(itemrs_sc.getColumnIndex("costtype")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("barcode_set_name")), String.valueOf(on_hand), itemrs_sc.getString(itemrs_sc.getColumnIndex("reorder_level")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("typenote")), itemrs_sc.getString(itemrs_sc.getColumnIndex("standard_price")),
                    aft_disc_str, ratio, itemrs_sc.getString(itemrs_sc.getColumnIndex("pricechangeable")), itemrs_sc.getString(itemrs_sc.getColumnIndex("qty_change")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("tax_code")), itemrs_sc.getString(itemrs_sc.getColumnIndex("physicalcheck")), itemrs_sc.getString(itemrs_sc.getColumnIndex("serial_ctrl")),
                    "0", String.valueOf(group), itemrs_sc.getString(itemrs_sc.getColumnIndex("reorder_level")), itemrs_sc.getString(itemrs_sc.getColumnIndex("must_change_price")),
                    "", itemrs_sc.getString(itemrs_sc.getColumnIndex("options_limit")), itemrs_sc.getString(itemrs_sc.getColumnIndex("qty_limit")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("price_type")), itemrs_sc.getString(itemrs_sc.getColumnIndex("price_type_amount")),
                    itemrs_sc.getString(itemrs_sc.getColumnIndex("minimum_price"))
            }));

        }
        itemrs_sc.close();
        // Rows are joined with "(^v^)" and fields within a row with "~~". An empty result set
        // gives "".
        return TextUtils.join("(^v^)", arr);
    }

    public static String populateItemInfo(SQLiteDatabase db, String itemuuid, String mfgcode, String priceuuid, String companyid, String locuuid, String taxamount, String existing_items, double plu_qty_data) {
        String stmt, itemuuid_str = "", cur_dt;
        Date c = new Date();
        cur_dt = FormatHelper.DATE_ITEM_LIST_DAY.format(c);

        // bind values in the order their placeholders appear in the statement
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(companyid));

        if (itemuuid.equals("") == false && itemuuid != null) {
            itemuuid_str = " AND i.itemuuid in (?) ";
            args.add(itemuuid);
        }

        if (mfgcode.equals("") == false && mfgcode != null) {
            itemuuid_str += " AND i.mfgcode = ? ";
            args.add(mfgcode);
        }

        // Bound only when non-empty, matching the extra priceuuid condition appended to the WHERE
        // clause.
        if (!TextUtils.isEmpty(priceuuid)) {
            args.add(priceuuid);
        }
        args.add(String.valueOf(locuuid));
        args.add(cur_dt);
        // Bound twice for the effective_fr <= ? and effective_to >= ? test. The comparison is
        // textual, so cur_dt's format must sort the same way as the stored dates.
        args.add(cur_dt);

        stmt = "Select i.itemcode, (i.itemdesc) as itemdesc, (i.mfgcode) as mfgcode, i.itemuuid, i.options_limit, " +
                "case when (discounttype) = 'Percentage' then (itemprice.price) - ((itemprice.price)*COALESCE((itemprice.discount), 0)/100) else (itemprice.price) - COALESCE((itemprice.discount), 0) end as price," +
                "itemprice.min_qty, (itemprice.price) as " +
                "oriprice,(itemprice.locuuid) as locuuid,(itemprice.qty) as qty,itemprice.qtyto," +
                "(unit.unituuid) as unituuid,(unit.unitname) as unitname ,COALESCE(itemprice.effective_fr,'') as fr, " +
                " COALESCE(itemprice.effective_to,'') as to2, (i.tax_type) as tax_type,(i.tax_enabled) as tax_enabled," +
                "(i.tax_amount) as tax_amount,(itemprice.priceuuid) as priceuuid, itemprice.effective_fr as fr_year, " +
                "(i.inv_imagepath) as inv_imagepath, (t.typename) as typename, i.pos_sequence, COALESCE(c.category,'') " +
                "as cat, (itemprice.price_title) as price_title, (itemprice.cost) as cost, (itemprice.costtype) as costtype, (ABS.barcode_set_name) as barcode_set_name, " +
                "(i.typenote) as typenote, (i.standard_price) as standard_price, (itemprice.pricechangeable) as pricechangeable, " +
                "(itemprice.qty_change) as qty_change, (i.tax_code) as tax_code, itemprice.membership_category_uuid, " +
                "(i.physicalcheck) as physicalcheck, (i.serial_ctrl) as serial_ctrl, (itemprice.reorder_level) as reorder_level, " +
                "must_change_price, itemprice.min_price AS minimum_price, i.qty_limit " +
                "From inventoryitem i " +
                "Left Join itemprice On i.itemuuid = itemprice.itemuuid " +
                "Left Join inventorylocation L On itemprice.locuuid = L.locuuid " +
                "Left Join unit on unit.unituuid=itemprice.selling_unit " +
                "Left Join itemtype t On i.inventory = t.typeuuid " +
                "Left Join itemcategory c On i.categoryuuid = c.categoryuuid " +
                "Left Join a_barcode_setting ABS On ABS.barcodeuuid = i.usage5unituuid " +
                "Where i.companyid = ?" + ((TextUtils.isEmpty(priceuuid) == true) ? itemuuid_str : (itemuuid_str + " AND itemprice.priceuuid = ? ")) +
                " And (itemprice.locuuid = ? or itemprice.allbranch=1 ) " +
                "and (( itemprice.effective_fr<= ? and itemprice.effective_to >= ?) " +
                "or ((itemprice.effective_fr='' or itemprice.effective_fr is null) " +
                "and (itemprice.effective_to='' or itemprice.effective_to is null)) " +
                " or (itemprice.effective_fr < '2010-1-1' and itemprice.effective_to < '2010-1-1')  ) " +
                " and i.pos_sequence !='-2' and (min_qty >= -1 or min_qty is null) " +
                "and (itemprice.offline !=3 or itemprice.offline='' or itemprice.offline is null)  order by i.pos_sequence, i.itemcode ";

        Cursor itemrs = null;

        try {
            itemrs = db.rawQuery(stmt, args.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> arr = new ArrayList<String>();

        String ratio  = "";
        double plu_qty = 0;

        // On-hand stock and the group flag are computed once for the itemuuid argument, so every
        // returned row carries the same two values.
        double on_hand = getOnHand(db, companyid, itemuuid, locuuid);
        long group = isGroupOption(db, itemuuid, companyid);
        double after_disc_price, ori_price;


        while(itemrs.moveToNext())
        {
            String taxtype, taxamount2, aft_disc_str;

            taxtype = itemrs.getString(itemrs.getColumnIndex("tax_type") );
            taxamount2  = String.valueOf(itemrs.getDouble(itemrs.getColumnIndex("tax_amount")));

            // String.valueOf(double) renders a stored -1 as "-1.0", which is why both spellings
            // are checked.
            if(taxamount2.equals("-1") == true || taxamount2.equals("-1.0")){ // Fall back to the given tax amount.
                taxamount2 = taxamount;
            }

            after_disc_price = itemrs.getDouble(itemrs.getColumnIndex("price"));
            ori_price = itemrs.getDouble(itemrs.getColumnIndex("oriprice"));
            double calc = after_disc_price - ori_price;
            double percentage = 0.00;

            // Discount as a signed percent of the original price. Price 100 with a 10 Percentage
            // discount gives 90, calc -10 and percentage -10.0. A zero original price leaves the
            // percentage at 0.
            if (ori_price != 0){
                percentage = (calc/ori_price)*100;
            }

            aft_disc_str = String.valueOf(percentage);
            plu_qty = itemrs.getDouble(itemrs.getColumnIndex("qty"));

            // quantity passed in by the caller overrides the price quantity
            if(plu_qty_data > 0) {
                plu_qty = plu_qty_data;
            }

            arr.add(TextUtils.join("~~", new String[]{
                    itemrs.getString(itemrs.getColumnIndex("itemcode")), itemrs.getString(itemrs.getColumnIndex("itemuuid")), itemrs.getString(itemrs.getColumnIndex("price")),
                    itemrs.getString(itemrs.getColumnIndex("locuuid")), Double.toString(plu_qty), itemrs.getString(itemrs.getColumnIndex("unituuid")), itemrs.getString(itemrs.getColumnIndex("unitname")),
                    taxtype, taxamount2, itemrs.getString(itemrs.getColumnIndex("tax_enabled")), itemrs.getString(itemrs.getColumnIndex("priceuuid")), itemrs.getString(itemrs.getColumnIndex("itemdesc")),
                    itemrs.getString(itemrs.getColumnIndex("mfgcode")), itemrs.getString(itemrs.getColumnIndex("typename")), itemrs.getString(itemrs.getColumnIndex("pos_sequence"))
                    , itemrs.getString(itemrs.getColumnIndex("cat")), itemrs.getString(itemrs.getColumnIndex("price_title")),
                    itemrs.getString(itemrs.getColumnIndex("cost")), itemrs.getString(itemrs.getColumnIndex("costtype")),
                    itemrs.getString(itemrs.getColumnIndex("barcode_set_name")), String.valueOf(on_hand), itemrs.getString(itemrs.getColumnIndex("reorder_level")),
                    itemrs.getString(itemrs.getColumnIndex("typenote")), itemrs.getString(itemrs.getColumnIndex("standard_price")),
                    aft_disc_str, ratio, itemrs.getString(itemrs.getColumnIndex("pricechangeable")), itemrs.getString(itemrs.getColumnIndex("qty_change")),
                    itemrs.getString(itemrs.getColumnIndex("tax_code")), itemrs.getString(itemrs.getColumnIndex("physicalcheck")), itemrs.getString(itemrs.getColumnIndex("serial_ctrl")),
                    "0", String.valueOf(group), itemrs.getString(itemrs.getColumnIndex("reorder_level")), itemrs.getString(itemrs.getColumnIndex("must_change_price")),
                    "", itemrs.getString(itemrs.getColumnIndex("options_limit")), itemrs.getString(itemrs.getColumnIndex("qty_limit")),
                    itemrs.getString(itemrs.getColumnIndex("minimum_price"))
            }));
        }

        itemrs.close();

        String newitems2 = TextUtils.join("(^v^)", arr);

        arr = new ArrayList<String>();
        // The -1 limit keeps trailing empty records. An empty existing_items gives one empty
        // string, which the loop skips.
        String[] existing_item_arr = existing_items.split("\\(\\^v\\^\\)", -1);

        if (existing_item_arr.length > 0){
            for (String exist_itemdata : existing_item_arr) {
                if (exist_itemdata.equals("")) {
                    continue;
                }
                 // The -1 limit keeps trailing empty fields, so the fixed indexes below still line
                 // up.
                 String[] exist_itemdata_arr = exist_itemdata.split("~~", -1);
                 // The remark (12) and option names (13) come URL-encoded from the receipt, and
                 // are decoded as splitToItemArr decodes its field 3. The receipt shows the names
                 // joined with ", "; a row reads them split at "," (as a stored receipt joins them).
                 try {
                     exist_itemdata_arr[12] = URLDecoder.decode(exist_itemdata_arr[12], "UTF-8");
                     exist_itemdata_arr[13] = URLDecoder.decode(exist_itemdata_arr[13], "UTF-8").replace(", ", ",");
                 } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                 }

                // Remaps an existing record, which has a different field layout from the rows
                // built above, into a 49-field record. Fields 0 to 39 must exist or this throws
                // ArrayIndexOutOfBoundsException. Fields 41 to 43 fall back to empty when the
                // record is shorter.
                arr.add(TextUtils.join("~~", new String[]{
                        exist_itemdata_arr[38], exist_itemdata_arr[6], exist_itemdata_arr[3],
                        "", companyid, "", exist_itemdata_arr[0], exist_itemdata_arr[12], "", "",
                        exist_itemdata_arr[20], "", "", exist_itemdata_arr[1], exist_itemdata_arr[2], exist_itemdata_arr[4],
                        "", "", "", "", locuuid, "",    exist_itemdata_arr[16], exist_itemdata_arr[23],
                        exist_itemdata_arr[18], exist_itemdata_arr[19], "", exist_itemdata_arr[15], exist_itemdata_arr[30], exist_itemdata_arr[21], "",
                        exist_itemdata_arr[5], exist_itemdata_arr[24], exist_itemdata_arr[25], exist_itemdata_arr[13], exist_itemdata_arr[14],
                        "", exist_itemdata_arr[28], exist_itemdata_arr[29], "", exist_itemdata_arr[33], "", exist_itemdata_arr[39], "", "", exist_itemdata_arr[17],
                        (exist_itemdata_arr.length >= 42) ? exist_itemdata_arr[41] : "", (exist_itemdata_arr.length >= 43) ? exist_itemdata_arr[42] : "", (exist_itemdata_arr.length >= 44) ? exist_itemdata_arr[43] : ""
                }));
            }
        }

        String existitems2 = TextUtils.join("(^v^)", arr);
        // The result is the new rows, then "(^h^)", then the remapped existing rows. The marker is
        // present even when either side is empty.
        String full_arr = newitems2 +"(^h^)"+ existitems2;
        return full_arr;
    }

    public String[] splitToItemArr(String f2o_result){
        // Without a -1 limit, split drops trailing empty rows and fields, so each row needs at
        // least five fields here.
        String[] f2o_arr = f2o_result.split("\\(\\^v\\^\\)");

        for (int i = 0; i < f2o_arr.length; i++){
            // Removes the text "taxcodeuuid" anywhere in the row, before the split.
            f2o_arr[i] = f2o_arr[i].replace("taxcodeuuid", "");
            String[] row_arr = f2o_arr[i].split("~~");

            try{
                // Field 3 is URL-decoded. UTF-8 is a charset every Java platform must support, so
                // the catch does not fire in practice.
                row_arr[3] = URLDecoder.decode(row_arr[3], "UTF-8");
            } catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            double money = 0;
            if (row_arr[4].equals("") == false){
                money = Double.parseDouble(row_arr[4]);
            }

            double total = Double.parseDouble(row_arr[1]);
            // Field 4 is read as a rate and replaced with the amount on field 1. Field 1 "200" and
            // field 4 "6" give 12.0. An empty field 4 gives 0, but field 1 must parse as a number.
            double taxamount = (money * total) / 100;

            row_arr[4] = String.valueOf(taxamount);

            StringBuilder result = new StringBuilder();
            for (String str : row_arr){
                if (result.toString().equals("")){
                    result = new StringBuilder(str);
                }
                else{
                    result.append("~~")
                            .append(str);
                }
            }
            f2o_arr[i] = result.toString();
        }
        return f2o_arr;
    }

    /**
     * Builds the service charge text. With use_overall_srvc, value must parse as a plain number,
     * and mSharedPreferences must be non-null; a "%" suffix throws NumberFormatException.
     */
    public String srvc_string(boolean srvc_type, String value, Boolean override_srvc_check, Boolean use_overall_srvc, String value2, String amounttype){
        String str = "";
        if(use_overall_srvc){
            // value = percentage
            value.contains("%");
	        Double d_value = Double.parseDouble(value);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            // Stores the parsed form, so "10" is saved as "10.0". The returned text keeps the
            // caller's original value, and only when srvc_type is true.
            edit.putString("overallsrvc", String.valueOf(d_value));
            edit.apply();
	        if(srvc_type) {
	            str = value;
            }
        }else{
            if(override_srvc_check){
                double value2_double = Double.parseDouble(value2.replace("%", ""));
                // A value2 of "5" gives "5.0%" for Percentage and "5.0" for Amount. Any other
                // amounttype returns "", and value2 must still parse.
                if(amounttype.contentEquals("Percentage")){
                    str = value2_double + "%";
                }else if(amounttype.contentEquals("Amount")){
                    str = Double.toString(value2_double);
                }
            }else{
                str = "";
            }
        }
        return str;
    }

    /**
     * Fetches GL accounts and inserts one glacc row per record. The listener is called only when
     * the response is non-empty and does not mention account expiry.
     */
    public static void syncGLAcc(SQLiteDatabase db, String cloudKey, String companyId, OnActionCompleteListener listener)
    {
        ServerRequest request;

        String url  = "https://api.sync-host.example/API/get_glacc.php";
        String data = "key=" + cloudKey;

        BMODatabase.createTB( db, "glacc" );
        // A failed structure check does not stop the sync.
        try {
            BMODatabase.isTableStructureIntact( db, "glacc" );
        } catch (Exception e) {
            e.toString();
        }

        request = new ServerRequest(result -> {

            if (!TextUtils.isEmpty(result) && !result.contains("Your account expired"))
            {
                // Records are separated by the literal "(^|^)". The pattern escapes "(", "^", "|"
                // and ")" so they match as plain characters.
                String[] strArr = result.split("\\(\\^\\|\\^\\)");
                for (String each : strArr)
                {
                    if (!TextUtils.isEmpty(each) && !each.contentEquals("Something went wrong") && !TextUtils.isEmpty(each) && !each.contentEquals("Something went wrong"))
                    {
                        String[] row = FormatHelper.splitInputString(each);
                        ContentValues cv = new ContentValues();
                        cv.put("glaccid",          row[0]);
                        cv.put("glaccuuid",        row[1]);
                        // companyid comes from the argument, not from the record. row[2] is never
                        // read, and each record needs at least 20 fields.
                        cv.put("companyid",        companyId);
                        cv.put("parent_code",      row[3]);
                        cv.put("GLacc",            row[4]);
                        cv.put("accdesc",          row[5]);
                        cv.put("acctypeid",        row[6]);
                        cv.put("remark",           row[7]);
                        cv.put("GLcostcenter",     row[8]);
                        cv.put("begining_dr",      row[9]);
                        cv.put("begining_cr",      row[10]);
                        cv.put("datecreation",     row[11]);
                        cv.put("datedelete",       row[12]);
                        cv.put("status",           row[13]);
                        cv.put("ledgerfor",        row[14]);
                        cv.put("deleted",          row[15]);
                        cv.put("deleteby",         row[16]);
                        cv.put("insertby",         row[17]);
                        cv.put("dateupdate",       row[18]);
                        cv.put("updateby",         row[19]);
                        db.insert("glacc", null, cv);
                    }
                }

                listener.onActionComplete("GLACC");
            }
        });

        request.execute(url, "Post", data);
    }







    /**
     * Replaces the local on-hand table with the server's figures for one location in the branch
     * found from key.
     */
    public static void syncOnHand(SQLiteDatabase db, String cloudKey, String key, String lastSync, String locUuid, OnActionCompleteListener listener)
    {
        ServerRequest request;

        String url  = "https://api.sync-host.example/APIv2/get_inventory_onhand.php";
        String data = "key=" + cloudKey +
                "&locuuid=" + locUuid +
                "&branchuuid=" + getBranchUUID( db, key );

        request = new ServerRequest(result -> {
            // The response is Base64 text that wraps a gzip stream.
            byte[] gzip = Base64.decode(result, Base64.DEFAULT);

            String converted = Arrays.toString( gzip );

            if (!TextUtils.isEmpty(converted) && !converted.contains("Your account expired") && !result.contains("Your account expired"))
            {
                // unzip it here
                ByteArrayInputStream bais = new ByteArrayInputStream(gzip);
                StringBuilder body = new StringBuilder();

                try {
                    GZIPInputStream gzipIn = new GZIPInputStream(bais);
                    InputStreamReader isr = new InputStreamReader(gzipIn);
                    BufferedReader bufferedReader = new BufferedReader(isr);

                    String tmp;
                    // readLine drops line breaks, so the decompressed lines are joined with
                    // nothing between them. Record separators therefore cannot be newlines.
                    while ((tmp = bufferedReader.readLine()) != null) {
                        body.append(tmp);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If decompression fails, body holds whatever was read before the failure,
                // possibly nothing. The steps below still run.
                String[] value = FormatHelper.splitProtocolInputString(body.toString());

                BMODatabase.createTB( db, "inventoryitem_onhand" );
                // The table is cleared only after the expiry check has passed. Every row that
                // follows replaces the old contents instead of adding to them.
                db.delete( "inventoryitem_onhand", null, null );
                try {
                    BMODatabase.isTableStructureIntact( db, "inventoryitem_onhand" );
                } catch (Exception e) {
                    e.toString();
                }

                // All rows written in one run share the same updateon timestamp.
                Date now = new Date();
                String updateOn = FormatHelper.DATE_SERVER.format(now);

                for (String row : value)
                {
                    if (!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong"))
                    {
                        String[] column = FormatHelper.splitInputString( row );

                        ContentValues cv = new ContentValues();
                        cv.put( "onhandid",         column[0]);
                        cv.put( "companyid",        column[1]);
                        cv.put( "itemuuid",         column[2]);
                        cv.put( "locuuid",          column[3]);
                        cv.put( "onhand",           column[4]);
                        cv.put( "inserton",         column[5]);
                        cv.put( "updateon",         updateOn);
                        db.insert("inventoryitem_onhand", null, cv);
                    }
                }

                listener.onActionComplete("inventoryitem_onhand");
            }
        });

        request.execute(url, "Post", data);
    }




    /**
     * The one-argument form reports that a whole section has finished, using a label such as
     * "GLACC" or "Receipts". The two-argument form is used with false for progress during a
     * section.
     */
    public interface OnActionCompleteListener
    {
        void onActionComplete(String msg, boolean issuccess);
        void onActionComplete(String msg);
    }

    /**
     * Fetches group permissions into grouppermission_function. The listener is called only when
     * the response is usable.
     */
    public static void syncPermission(SQLiteDatabase db, String cloudKey, String key, OnActionCompleteListener listener)
    {
        ServerRequest request;

        String url  = "https://api.sync-host.example/API/get_permission.php";
        String data = "key=" + cloudKey;

        request = new ServerRequest(result -> {
            // The table is created and checked on every response, including an empty or expired
            // one.
            BMODatabase.createTB( db, "grouppermission_function" );
            try {
                BMODatabase.isTableStructureIntact( db, "grouppermission_function" );
            } catch (Exception e) {
                e.toString();
            }

            if (!result.equals("") && !result.equals("Your account expired") && !result.contains("Your account expired"))
            {
                String[] pattValue = FormatHelper.PATTERN_VALUE.split(result);

                for (String each: pattValue)
                {
                    if (!TextUtils.isEmpty(each) && !each.contentEquals("Something went wrong"))
                    {
                        String[] row = FormatHelper.splitInputString(each);
                        ContentValues cv = new ContentValues();
                        // companyid is filled from key here, not from a company id argument.
                        cv.put( "companyid",            key );
                        cv.put( "grouppermissionid",    row[0] );
                        cv.put( "functionid",           row[1] );
                        // row[2] is skipped, so each record needs at least four fields.
                        cv.put( "function_allow",       row[3] );
                        db.insert("grouppermission_function", null, cv);
                    }
                }

                listener.onActionComplete("Permissions");
            }
        });

        request.execute(url, "Post", data);
    }


    /**
     * Pulls receipts for the current branch in pages. For each receipt not yet stored, it also
     * fetches the lines, line extensions, payments, payment history and item costs.
     */
    public static void syncReceipt(SQLiteDatabase db, String cloudKey, String key, String companyId, OnActionCompleteListener listener)
    {
        // This runs before any request is sent.
        getClearPosDtl_temp( db );

        ServerRequest request;

        String url  = "https://api.sync-host.example/APIv2/get_pos_total.php";
        String data = "key=" + cloudKey +
                "&currentBranchUUID=" + getBranchUUID( db, key );


        request = new ServerRequest(result -> {
            // Page size. Page n starts at offset n * 500.
            Integer splitItems = 500;

            byte[] gzip = Base64.decode(result, Base64.DEFAULT);
            String convert = Arrays.toString(gzip);

            if (!TextUtils.isEmpty(convert) && !convert.contains("Your account expired") && !result.contains("Your account expired")) {
                // unzip it here
                ByteArrayInputStream bais = new ByteArrayInputStream(gzip);
                StringBuilder body = new StringBuilder();

                try {
                    GZIPInputStream gzipIn = new GZIPInputStream(bais);
                    InputStreamReader isr = new InputStreamReader(gzipIn);
                    BufferedReader bufferedReader = new BufferedReader(isr);

                    String tmp;
                    while ((tmp = bufferedReader.readLine()) != null) {
                        body.append(tmp);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The parsed totals are not kept. This response only decides whether paging starts
                // at all.
                FormatHelper.splitProtocolInputString( body.toString() );

                BMODatabase.createTB( db, "pos_uuid" );
                try {
                    BMODatabase.isTableStructureIntact( db, "pos_uuid" );
                } catch (Exception e) {
                    e.toString();
                }

                // fetch receipts page by page until a page comes back empty
                for (Integer i = 0; i < 100; i++) {
                    // Allows at most 100 pages of 500, so 50,000 receipts, with offsets 0, 500,
                    // ..., 49,500. A page that returns false ends the loop early.
                    if (!syncReceiptSub( db, cloudKey, i * splitItems, splitItems, key, companyId, listener )) {
                        break;
                    }
                }

                // Reported after paging ends, whether all 100 pages ran or the loop stopped early.
                listener.onActionComplete( "Receipts" );
            }
        });

        request.execute( url, "Post", data );
    }




    /**
     * Fetches one page of receipts starting at limitFrom. Returns false when paging should stop:
     * on an expiry message, or when the page decompresses to nothing, which includes a gzip
     * failure. Returns true otherwise, even if no row is inserted.
     */
    public static boolean syncReceiptSub(SQLiteDatabase db, String cloudKey, Integer limitFrom, Integer limitRows, String key, String companyId, OnActionCompleteListener listener)
    {
        String URL  = "https://api.sync-host.example/APIv2/get_pos_splited.php";
        String data = "key=" + cloudKey +
                "&currentBranchUUID=" + getBranchUUID( db, key ) +
                "&limitFr=" + limitFrom +
                "&limitRows=" + limitRows;

        ServerRequestDirect request = new ServerRequestDirect();
        String QRESULT = request.sendRequest( URL, "Post", data );

        byte[] gzip = Base64.decode(QRESULT, Base64.DEFAULT);
        String Converted = Arrays.toString( gzip );

        if (TextUtils.isEmpty( Converted ) || Converted.contains( "Your account expired" ) || QRESULT.contains("Your account expired")) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream( gzip );
        StringBuilder body = new StringBuilder();

        try {
            GZIPInputStream gzipIn = new GZIPInputStream( bais );
            InputStreamReader isr = new InputStreamReader( gzipIn );
            BufferedReader bufferedReader = new BufferedReader( isr );

            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                body.append( tmp );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty page is the end-of-data signal for the loop in syncReceipt.
        if (body.length() == 0)
        {
            return false;
        }

        String[] value = FormatHelper.splitProtocolInputString( body.toString() );

        BMODatabase.createTB( db, "pos" );
        try {
            BMODatabase.isTableStructureIntact( db, "pos" );
        } catch (Exception e) {
            e.toString();
        }

        for (int i = 0; i < value.length; i++)
        {
            String[] row = FormatHelper.splitInputString( value[i] );

            // Rows with fewer than 43 fields are skipped, because row[42] is the last field read.
            if (row.length >= 43) {
                String posuuid = row[0];
                String postdate = row[41];

                ContentValues _cv = new ContentValues();
                _cv.put("pos_uuid", posuuid);
                // Marks the receipt as coming from the server. It is not queued for upload.
                _cv.put("to_sync", "0");
                _cv.put("sync_done", "1");
                _cv.put("post_date", postdate);
                // SQLite matches table names without regard to case, so this writes to the
                // pos_uuid table created by syncReceipt. The insert runs for every row, including
                // receipts already stored.
                db.insert("POS_UUID", null, _cv);

                // COALESCE turns a stored NULL posuuid into '', which the check below treats as
                // not yet stored.
                Cursor cursor = db.query("POS", new String[]{"COALESCE(posuuid,'')"}, "posuuid = ? AND companyid = ?", new String[]{posuuid, companyId}, null, null, null);

                String PosUUID = "";
                while (cursor.moveToNext()) {
                    PosUUID = cursor.getString(0);
                }
                cursor.close();

                // Only receipts not stored yet get the details below, so a repeated sync does not
                // fetch them again.
                if (TextUtils.isEmpty(PosUUID)) { // insert only receipts not stored yet

                    ContentValues cv = new ContentValues();
                    // posid and offline are always written as "0". Fields 1 and 18 to 20 of the
                    // record are not used.
                    cv.put("posid", "0");
                    cv.put("posuuid", row[0]);
                    cv.put("companyid", companyId);
                    cv.put("branchuuid", row[2]);
                    cv.put("transno", row[3]);
                    cv.put("personid", row[4]);
                    cv.put("customerid", row[5]);
                    cv.put("custname", row[6]);
                    cv.put("custcontact", row[7]);
                    cv.put("datecreation", row[8]);
                    cv.put("insertby", row[9]);
                    cv.put("transdate", row[10]);
                    cv.put("void", row[11]);
                    cv.put("offline", "0");
                    cv.put("customeruuid", row[12]);
                    cv.put("tableno", row[13]);
                    cv.put("duedate", row[14]);
                    cv.put("warrantydate", row[15]);
                    cv.put("servicedate", row[16]);
                    cv.put("status", row[17]);
                    cv.put("alert1", row[21]);
                    cv.put("alert2", row[22]);
                    cv.put("alert3", row[23]);
                    cv.put("pos_headeruuid", row[24]);
                    cv.put("currency", row[25]);
                    cv.put("posted_mall", row[26]);
                    cv.put("dbver", row[27]);
                    cv.put("do_no", row[28]);
                    cv.put("do_uuid", row[29]);
                    cv.put("terminal_no", row[30]);
                    cv.put("void_reason", row[31]);
                    cv.put("updatedate", row[32]);
                    cv.put("adminuuid", row[33]);
                    cv.put("personuuid", row[34]);
                    cv.put("installment", row[35]);
                    cv.put("installment_remind_fre", row[36]);
                    cv.put("installment_next_reminder", row[37]);
                    cv.put("pickup_donedate", row[38]);
                    cv.put("warranty_donedate", row[39]);
                    cv.put("service_donedate", row[40]);
                    cv.put("post_date", row[41]);
                    cv.put("currencyRate", row[42]);
                    db.insert("pos", null, cv);

                    // These run one after another, each with its own request, so a new receipt
                    // costs five extra round trips.
                    syncReceiptSub_dtl(db, cloudKey, posuuid);
                    syncReceiptSub_dtl_ext(db, cloudKey, posuuid);
                    syncReceiptSub_pospayment(db, cloudKey, posuuid);
                    syncReceiptSub_pospayment_hist_by_posuuid( db, cloudKey, posuuid );
                    syncReceiptSub_pos_itemcost_by_posuuid( db, cloudKey, posuuid );

                    // i counts rows within this page, so the numbering starts again at 0 on every
                    // page.
                    listener.onActionComplete( String.format( "Receipt %s", i ), false );
                }
            }
        }

        return true;
    }





    /**
     * Fetches the lines of one receipt and inserts them into posdetail. Lines marked with chk "0"
     * also reduce the cached on-hand quantity.
     */
    public static void syncReceiptSub_dtl(SQLiteDatabase db, String cloudKey, String posuuid)
    {
        String URL  = "https://api.sync-host.example/APIv2/get_posdetail.php";
        String data = "key=" + cloudKey +
                "&posuuid=" + posuuid;

        ServerRequestDirect request = new ServerRequestDirect();
        String QRESULT = request.sendRequest( URL, "Post", data );

        byte[] gzip = Base64.decode(QRESULT, Base64.DEFAULT);
        String Converted = Arrays.toString( gzip );

        // Only this check guards the decode below. An expiry message in the raw response is not
        // tested here.
        if (TextUtils.isEmpty( Converted ) || Converted.contains( "Your account expired" )) {
            return;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream( gzip );
        StringBuilder body = new StringBuilder();

        try {
            GZIPInputStream gzipIn = new GZIPInputStream( bais );
            InputStreamReader isr = new InputStreamReader( gzipIn );
            BufferedReader bufferedReader = new BufferedReader( isr );

            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                body.append( tmp );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] value = FormatHelper.splitProtocolInputString( body.toString() );

        BMODatabase.createTB( db, "posdetail" );
        try {
            BMODatabase.isTableStructureIntact( db, "posdetail" );
        } catch (Exception e) {
            e.toString();
        }

        for (String row : value)
        {
            if (!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong"))
            {
                String[] column = FormatHelper.splitInputString(row);
                String itemuuid = column[5];
                String locuuid  = column[19];

                ContentValues cv = new ContentValues();
                cv.put("posdetailid", column[0]);
                cv.put("posid", column[1]);
                // posuuid comes from the argument, not from column[2].
                cv.put("posuuid", posuuid);
                cv.put("companyid", column[3]);
                cv.put("itemid", column[4]);
                cv.put("itemuuid", column[5]);
                cv.put("remark", column[6]);
                cv.put("itemid2", column[7]);
                cv.put("itemid_drink", column[8]);
                cv.put("setid", column[9]);
                cv.put("elementlist", column[10]);
                cv.put("transno", column[11]);
                cv.put("price", column[12]);
                cv.put("itemqty", column[13]);
                cv.put("discount", column[14]);
                cv.put("service_charge_enable", column[15]);
                cv.put("service_charge_by", column[16]);
                cv.put("service_charge", column[17]);
                cv.put("locid", column[18]);
                cv.put("locuuid", column[19]);
                cv.put("balanceuuid", column[20]);
                cv.put("serial_id", column[21]);
                cv.put("datecreation", column[22]);
                cv.put("insertby", column[23]);
                cv.put("propheaderid", column[24]);
                cv.put("propdetailid", column[25]);
                cv.put("serialno", column[26]);
                cv.put("itemcost", column[27]);
                cv.put("parent_itemuuid", column[28]);
                cv.put("posdetailuuid", column[29]);
                // The stored chk is always "0", whatever column[44] holds.
                cv.put("chk", "0");
                cv.put("unituuid", column[30]);
                cv.put("itemcode", column[31]);
                cv.put("sequence", column[32]);
                cv.put("distri_extra_disc", column[33]);
                cv.put("distri_extra_disc_pct", column[34]);
                cv.put("distri_extra_disc_ttl", column[35]);
                cv.put("distri_srvc_charge", column[36]);
                cv.put("distri_srvc_pct", column[37]);
                cv.put("distri_srvc_ttl", column[38]);
                cv.put("distri_tax", column[39]);
                cv.put("distri_tax_pct", column[40]);
                cv.put("distri_tax_ttl", column[41]);
                cv.put("dtl_status_uuid", column[42]);
                cv.put("itemcount", column[43]);
                db.insert("posdetail", null, cv);

                // Each record needs at least 45 fields. column[44] is read only to decide the
                // on-hand adjustment.
                String chk = column[44];

                // A blank flag counts as "0", so the line deducts stock.
                if (TextUtils.isEmpty(chk))
                    chk = "0";

                if (chk.contentEquals("0")) {

                    List<OnHandCacheList> OnHandList = new ArrayList<>();
                    // Sold quantity is applied as a negative delta. For example, itemqty "2.5"
                    // becomes -2.5 for this item and location. A quantity that is not a number
                    // throws NumberFormatException.
                    OnHandList.add(new OnHandCacheList(itemuuid, Double.valueOf(Double.parseDouble(column[13]) * -1.0), locuuid));
                    InventoryItem.updateOnHandCache(db, OnHandList);
                }
            }
        }
    }

    /**
     * Fetches extra tax and charge data for the lines of one receipt. Rows are linked by
     * posdtluuid, column[2], and posuuid is not stored. Each record needs at least 16 fields.
     */
    public static void syncReceiptSub_dtl_ext(SQLiteDatabase db, String cloudKey, String posuuid)
    {
        String URL  = "https://api.sync-host.example/APIv2/get_posdetail_ext.php";
        String data = "key=" + cloudKey +
                "&posuuid=" + posuuid;

        ServerRequestDirect request = new ServerRequestDirect();
        String QRESULT = request.sendRequest( URL, "Post", data );

        byte[] gzip = Base64.decode(QRESULT, Base64.DEFAULT);
        String Converted = Arrays.toString( gzip );

        if (TextUtils.isEmpty( Converted ) || Converted.contains( "Your account expired" )) {
            return;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream( gzip );
        StringBuilder body = new StringBuilder();

        try {
            GZIPInputStream gzipIn = new GZIPInputStream( bais );
            InputStreamReader isr = new InputStreamReader( gzipIn );
            BufferedReader bufferedReader = new BufferedReader( isr );

            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                body.append( tmp );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] value = FormatHelper.splitProtocolInputString( body.toString() );

        BMODatabase.createTB( db, "pos_detail_ext" );
        try {
            BMODatabase.isTableStructureIntact( db, "pos_detail_ext" );
        } catch (Exception e) {
            e.toString();
        }

        for (String row : value)
        {
            if (!TextUtils.isEmpty(row) && !row.contentEquals("Something went wrong"))
            {
                String[] column = FormatHelper.splitInputString(row);

                ContentValues cv = new ContentValues();
                cv.put("posdtlexid", column[0]);
                cv.put("companyid", column[1]);
                cv.put("posdtluuid", column[2]);
                cv.put("tax_type", column[3]);
                cv.put("tax_amount", column[4]);
                cv.put("adminuuid", column[5]);
                cv.put("ccardChargeType", column[6]);
                cv.put("ccardChargeAmt", column[7]);
                cv.put("autoDiscChargeType", column[8]);
                cv.put("autoDiscChargeAmt", column[9]);
                cv.put("priceuuid", column[10]);
                cv.put("tax_code", column[11]);
                cv.put("complete_date", column[12]);
                cv.put("tourism_tax_type", column[13]);
                cv.put("tourism_tax_amount", column[14]);
                cv.put("tourism_tax_value", column[15]);
                db.insert("pos_detail_ext", null, cv);
            }
        }
    }

// Helpers that download gzipped, Base64-encoded POS records from the server
// and store them in local SQLite tables.
	/**
	 * Downloads the payment rows for one receipt into pos_payment. Rows are appended with no
	 * delete first, so syncing the same receipt twice inserts again unless the table rejects
	 * duplicates.
	 */
	public static void syncReceiptSub_pospayment(SQLiteDatabase db, String syncKey, String receiptUUID){		
		

		String url = "https://api.posbackend.example/APIv2/get_pospayment.php";
		ServerRequestDirect directconn = new ServerRequestDirect();
		String postparam = "key=" + syncKey + "&posuuid=" + receiptUUID;
		
		String strresult = directconn.sendRequest(url,"Post",postparam);
		
		byte[] data = Base64.decode(strresult, Base64.DEFAULT);
		String cek = Arrays.toString(data);
		
		//Cek status akun
		if (!TextUtils.isEmpty(cek)	&& !cek.contains("Your account expired")) {
			
			
			ByteArrayInputStream bais = new ByteArrayInputStream(data);

			StringBuilder dezipped = new StringBuilder();
			GZIPInputStream gzipdData;
			try {
				
				gzipdData = new GZIPInputStream(bais);
				InputStreamReader reader = new InputStreamReader(gzipdData);
				BufferedReader in = new BufferedReader(reader);

				String read;
				// readLine drops line terminators, so lines are joined with no separator. Row
				// boundaries come only from splitProtocolInputString.
				while ((read = in.readLine()) != null) {
					dezipped.append(read);
				}

			} catch (IOException e) {
				// On a read failure, whatever was decompressed so far is still parsed below, which
				// may be nothing.
				e.printStackTrace();
			}


			String[] rows = FormatHelper.splitProtocolInputString(dezipped.toString());
			// The table is created before the structure check so that the check always has a table
			// to inspect.
			BMODatabase.createTB(db,"pos_payment");

			//Cek jumlah kolom di database dan online
			try {
				// Any exception from the structure check is swallowed, so the inserts below still
				// run.
				BMODatabase.isTableStructureIntact(db, "pos_payment");
			} catch (Exception e) {
				e.toString();
			}


			for (String row : rows) {
				if(!TextUtils.isEmpty(row) && !row.contentEquals(
						"Something went wrong")){
					// Each row must yield at least 38 fields, up to index 37, or the reads below
					// throw ArrayIndexOutOfBoundsException.
					String[] values = FormatHelper.splitInputString(row);

					ContentValues cv = new ContentValues();
					cv.put("pos_payment_id", values[0]);
					cv.put("transno", values[1]);
					cv.put("companyid", values[2]);
					cv.put("posid", values[3]);
					// posuuid comes from the argument, so field 4 of the row is never read.
					cv.put("posuuid", receiptUUID);
					cv.put("payment_type", values[5]);
					cv.put("amount", values[6]);
					cv.put("paidamount", values[7]);
					cv.put("cc_no", values[8]);
					cv.put("card_type", values[9]);
					cv.put("bank_name", values[10]);
					cv.put("check_no", values[11]);
					cv.put("cc_code", values[12]);
					cv.put("cc_expiration", values[13]);
					cv.put("cc_fname", values[14]);
					cv.put("cc_lname", values[15]);
					cv.put("cc_authorization", values[16]);
					cv.put("insertby", values[17]);
					cv.put("insertdate", values[18]);
					cv.put("discount", values[19]);
					cv.put("voucher", values[20]);
					cv.put("otax_type", values[21]);
					cv.put("otax_amount", values[22]);
					cv.put("s_charge_type", values[23]);
					cv.put("s_charge_amount", values[24]);
					cv.put("custom_voucher_no", values[25]);
					cv.put("custom_voucher_value", values[26]);
					cv.put("otax_value", values[27]);
					cv.put("s_charge_value", values[28]);
					cv.put("coupon_value", values[29]);
					cv.put("third_voucher_value", values[30]);
					cv.put("rounding_adjustment", values[31]);
					cv.put("prepaid_value", values[32]);
					cv.put("redeem_value", values[33]);
					cv.put("tourism_tax_enabled", values[34]);
					cv.put("tourism_tax_type", values[35]);
					cv.put("tourism_tax_amount", values[36]);
					cv.put("tourism_tax_value", values[37]);

					// The insert result is not checked, so a rejected row is skipped without
					// notice.
					db.insert("pos_payment", null, cv);
					
				}
			}		
			
		}
		
	}
	
	/**
	 * Same flow as syncReceiptSub_pospayment, but into pos_payment_hist, and posuuid is taken from
	 * field 5 of the row.
	 */
	public static void syncReceiptSub_pospayment_hist_by_posuuid(SQLiteDatabase db, String syncKey, String receiptUUID){		
		

		String url = "https://api.posbackend.example/APIv2/get_pos_payment_hist_by_posuuid.php";
		ServerRequestDirect directconn = new ServerRequestDirect();
		String postparam = "key=" + syncKey + "&posuuid=" + receiptUUID;
		
		String strresult = directconn.sendRequest(url,"Post",postparam);
		
		byte[] data = Base64.decode(strresult, Base64.DEFAULT);
		String cek = Arrays.toString(data);
		
		//Cek status akun
		if (!TextUtils.isEmpty(cek)	&& !cek.contains("Your account expired")) {
			
			
			ByteArrayInputStream bais = new ByteArrayInputStream(data);

			StringBuilder dezipped = new StringBuilder();
			GZIPInputStream gzipdData;
			try {
				
				gzipdData = new GZIPInputStream(bais);
				InputStreamReader reader = new InputStreamReader(gzipdData);
				BufferedReader in = new BufferedReader(reader);

				String read;
				while ((read = in.readLine()) != null) {
					dezipped.append(read);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}


			String[] rows = FormatHelper.splitProtocolInputString(dezipped.toString());
			BMODatabase.createTB(db,"pos_payment_hist");

			//Cek jumlah kolom di database dan online
			try {
				BMODatabase.isTableStructureIntact(db, "pos_payment_hist");
			} catch (Exception e) {
				e.toString();
			}


			for (String row : rows) {
				if(!TextUtils.isEmpty(row) && !row.contentEquals(
						"Something went wrong")){
					// Each row needs 38 fields, indexes 0 to 37.
					String[] values = FormatHelper.splitInputString(row);

					ContentValues cv = new ContentValues();
												//37
					cv.put("pos_payment_hist_id", values[0]);
					cv.put("pos_payment_hist_uuid", values[1]);
					cv.put("transno", values[2]);
					cv.put("companyid", values[3]);
					cv.put("posid", values[4]);
					cv.put("posuuid", values[5]);
					cv.put("payment_type", values[6]);
					cv.put("amount", values[7]);
					cv.put("paidamount", values[8]);

					cv.put("cc_no", values[9]);
					cv.put("card_type", values[10]);
					cv.put("bank_name", values[11]);
					cv.put("check_no", values[12]);

					cv.put("cc_code", values[13]);
					cv.put("cc_expiration", values[14]);
					cv.put("cc_fname", values[15]);
					cv.put("cc_lname", values[16]);

					cv.put("cc_authorization", values[17]);
					cv.put("insertby", values[18]);
					cv.put("insertdate", values[19]);
					cv.put("discount", values[20]);
					cv.put("voucher", values[21]);

					cv.put("otax_type", values[22]);
					cv.put("otax_amount", values[23]);
					cv.put("s_charge_type", values[24]);
					cv.put("s_charge_amount", values[25]);

					cv.put("remark", values[26]);
					cv.put("tendered", values[27]);

					cv.put("allowance_employee_uuid", values[28]);
					cv.put("room_no", values[29]);
					cv.put("privilege_card_no", values[30]);
					cv.put("payment_type_name", values[31]);

					cv.put("cc_service_percent", values[32]);
					cv.put("cc_service_amount", values[33]);
					cv.put("cc_trace_no", values[34]);
					cv.put("cc_approval_code", values[35]);

					cv.put("other_percent", values[36]);
					cv.put("other_amount", values[37]);

					// Every downloaded row is stored with offline "0".
					cv.put("offline", "0");

					db.insert("pos_payment_hist", null, cv);
					
				}
			}		
			
		}
		
	}

	/**
	 * Same flow into item_cost, with 12 fields per row, indexes 0 to 11.
	 */
	public static void syncReceiptSub_pos_itemcost_by_posuuid(SQLiteDatabase db, String syncKey, String receiptUUID){		


		String url = "https://api.posbackend.example/APIv2/get_pos_item_cost_by_posuuid.php";
		ServerRequestDirect directconn = new ServerRequestDirect();
		String postparam = "key=" + syncKey + "&posuuid=" + receiptUUID;

		String strresult = directconn.sendRequest(url,"Post",postparam);

		byte[] data = Base64.decode(strresult, Base64.DEFAULT);
		String cek = Arrays.toString(data);

		//Cek status akun
		if (!TextUtils.isEmpty(cek)	&& !cek.contains("Your account expired")) {


			ByteArrayInputStream bais = new ByteArrayInputStream(data);

			StringBuilder dezipped = new StringBuilder();
			GZIPInputStream gzipdData;
			try {

				gzipdData = new GZIPInputStream(bais);
				InputStreamReader reader = new InputStreamReader(gzipdData);
				BufferedReader in = new BufferedReader(reader);

				String read;
				while ((read = in.readLine()) != null) {
					dezipped.append(read);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}


			String[] rows = FormatHelper.splitProtocolInputString(dezipped.toString());
			BMODatabase.createTB(db,"item_cost");

			//Cek jumlah kolom di database dan online
			try {
				BMODatabase.isTableStructureIntact(db, "item_cost");
			} catch (Exception e) {
				e.toString();
			}

			// Rows are only processed when something was decompressed. The table is still created
			// and checked even when the response is empty.
			if (dezipped.length() > 0) {

				for (String row : rows) {
					if (!TextUtils.isEmpty(row) && !row.contentEquals(
							"Something went wrong")) {
						String[] values = FormatHelper.splitInputString(row);

						ContentValues cv = new ContentValues();
						//11
						cv.put("item_cost_id", values[0]);
						cv.put("item_cost_uuid", values[1]);
						cv.put("companyid", values[2]);
						cv.put("refuuid1", values[3]);
						cv.put("refuuid2", values[4]);

						cv.put("ref", values[5]);
						cv.put("itemuuid", values[6]);
						cv.put("cost_price", values[7]);
						cv.put("costtypeuuid", values[8]);

						cv.put("description", values[9]);
						cv.put("datecreation", values[10]);
						cv.put("created_by", values[11]);
						cv.put("offline", "0");

						db.insert("item_cost", null, cv);
					}
				}
			}

		}

	}

    public void uploadReceipt(Context context, String key, String companyId, String posuuid) {
        String param1 = String.format("key=%s", key);
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        BMODatabase.createTB(db, "pos");
        BMODatabase.createTB(db, "pos_uuid");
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

    /**
     * Queues one upload per pending row and returns true once all are queued, not when they
     * finish. It returns false only when no row is pending.
     */
    public static boolean uploadLayout(SQLiteDatabase db, String token, final OnActionCompleteListener callback) {
        String tb = "pos_layout";
        BMODatabase.createTB(db, tb);
        BMODatabase.isTableStructureIntact(db, tb);
        // Rows flagged as changed offline and not yet synced
        String select = "offline = '1' OR offline = '2' OR offline = '3'";
        Cursor c = db.query(tb, null, select, null, null, null, null);
        // With nothing pending, the cursor is closed and no request or callback is made.
        if (c.getCount() == 0) {
            c.close();
            return false;
        }
        while(c.moveToNext()) {
            String pos_layout_uuid = c.getString(c.getColumnIndex("pos_layout_uuid"));
            String pos_layout_id = c.getString(c.getColumnIndex("pos_layout_id"));
            String companyid = c.getString(c.getColumnIndex("companyid"));
            String branchuuid = c.getString(c.getColumnIndex("branchuuid"));
            String pos_layout_type = c.getString(c.getColumnIndex("pos_layout_type"));
            String pos_layout_flip = c.getString(c.getColumnIndex("pos_layout_flip"));
            String pos_layout_mirror = c.getString(c.getColumnIndex("pos_layout_mirror"));
            String pos_layout_x = c.getString(c.getColumnIndex("pos_layout_x"));
            String pos_layout_y = c.getString(c.getColumnIndex("pos_layout_y"));
            String pos_layout_name = c.getString(c.getColumnIndex("pos_layout_name"));
            String pos_layout_scrapped = c.getString(c.getColumnIndex("pos_layout_scrapped"));
            String parent_layout = c.getString(c.getColumnIndex("parent_layout"));
            String pos_floor = c.getString(c.getColumnIndex("pos_floor"));
            String color = c.getString(c.getColumnIndex("color"));
            String created_by = c.getString(c.getColumnIndex("created_by"));
            String created_on = c.getString(c.getColumnIndex("created_on"));
            String updated_by = c.getString(c.getColumnIndex("updated_by"));
            String updated_on = c.getString(c.getColumnIndex("updated_on"));
            String pos_layout_rotate = c.getString(c.getColumnIndex("pos_layout_rotate"));
            String pos_terminal = c.getString(c.getColumnIndex("pos_terminal"));
            String offline = c.getString(c.getColumnIndex("offline"));
            // The placeholders must stay in the same order as the arguments passed to
            // String.format below. There are 22, and the token comes first as key. Adding a field
            // means adding it in both places.
            String paramBuildString = "key=%s&pos_layout_uuid=%s&pos_layout_id=%s&companyid=%s&branchuuid=%s&pos_layout_type=%s&pos_layout_flip=%s&pos_layout_mirror=%s&pos_layout_x=%s" +
                    "&pos_layout_y=%s&pos_layout_name=%s&pos_layout_scrapped=%s&parent_layout=%s&pos_floor=%s&color=%s&created_by=%s&created_on=%s&updated_by=%s&updated_on=%s" +
                    "&pos_layout_rotate=%s&pos_terminal=%s&offline=%s";
            String urlParamString = String.format(paramBuildString, token, pos_layout_uuid, pos_layout_id, companyid, branchuuid,
                    pos_layout_type, pos_layout_flip, pos_layout_mirror, pos_layout_x, pos_layout_y, pos_layout_name, pos_layout_scrapped, parent_layout, pos_floor,
                    color, created_by, created_on, updated_by, updated_on, pos_layout_rotate, pos_terminal, offline);
            // Each row gets its own request, so the callback fires once per row. The server result
            // is ignored, and every call passes the same label.
            new ServerRequest(result -> callback.onActionComplete("Layout upload"))
                    .execute(new String[]{"https://api.possync.example/API/set_pos_layout.php", "Post", urlParamString});
        }
        c.close();
        return true;
    }

/**
 * Pushes inventory items flagged in the offline column to the backend, together with their prices
 * and payment schedules. Rows with offline 1 or 2 are picked up, and every path ends by setting
 * offline to 0.
 */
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

/**
 * Static helpers that sync local SQLite tables with the backend. Each import replaces a whole
 * local table with the server's rows. Each upload posts every row whose offline flag is 1, 2 or 3.
 */
    /**
     * Refills temp_table from the server, then calls uploadItem, then notifies the listener. The
     * response must be Base64 text wrapping gzip bytes.
     */
    public static void importItemTemp(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        // The key goes into the form body unencoded, so a key containing '&', '=' or '%' would
        // change how the body is split into fields.
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, and
            // nothing in this callback catches it.
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            if (TextUtils.isEmpty(result) || result.contains("Your account expired")) {
                // This return skips both the table refresh and the listener, so the caller gets no
                // completion message on this path.
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                // A payload without a gzip header makes this constructor throw ZipException, an
                // IOException, which the catch below handles.
                GZIPInputStream gis = new GZIPInputStream(bis);
                // With no charset given, InputStreamReader uses the platform default, which is
                // UTF-8 on Android.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                // readLine strips line terminators and lines are appended with nothing between
                // them. Row and column separators in the payload therefore cannot be newlines, or
                // rows would merge.
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            // The table must exist before the delete and the inserts, or both would fail on a
            // missing table.
            BMODatabase.createTB(db, "temp_table");
            BMODatabase.isTableStructureIntact(db, "temp_table");
            // All existing rows are removed first, so the table mirrors only this response. Rows
            // not yet uploaded are lost too.
            db.delete("temp_table",null,null);

            // Empty rows and rows exactly equal to "Something went wrong" are skipped. The match
            // is exact, so the same text with extra whitespace is parsed as data.
            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            // Columns are read by position. A temp row needs at least 5 fields
                            // (indices 0 to 4), or the array access throws
                            // ArrayIndexOutOfBoundsException and stops the loop.
                            String[] column = FormatHelper.splitInputString(row);


                            ContentValues values = new ContentValues();

                            values.put("tempid", column[0]);
                            values.put("tempuuid", column[1]);
                            values.put("datecreation", column[2]);
                            values.put("dateupdate", column[3]);
                            values.put("datedelete", column[4]);

                            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint
                            // error, so a rejected row is dropped silently.
                            db.insert("temp_table", null, values);

                        }
            }

            // This runs only after every row has been inserted, and the listener below is called
            // only once it returns.
            uploadItem(db, key);
            listener.onActionComplete("Items uploaded");
        }).execute("https://api.backend.example/APIv2/get_item_temp.php", "Post", data_txt);

    }

    /**
     * Same flow as importItemTemp, for pos_progress_status. Each row needs at least 11 fields
     * (indices 0 to 10).
     */
    public static void importPOSProgressStatus(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                GZIPInputStream gis = new GZIPInputStream(bis);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            BMODatabase.createTB(db, "pos_progress_status");
            BMODatabase.isTableStructureIntact(db, "pos_progress_status");
            db.delete("pos_progress_status",null,null);

            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            String[] column = FormatHelper.splitInputString(row);


                            ContentValues values = new ContentValues();

                            values.put("pos_prog_id", column[0]);
                            values.put("pos_prog_uuid", column[1]);
                            values.put("companyid", column[2]);
                            values.put("posuuid", column[3]);
                            values.put("posdtluuid", column[4]);
                            values.put("status", column[5]);
                            values.put("create_date", column[6]);
                            values.put("insert_by", column[7]);
                            values.put("cancelnotice", column[8]);
                            values.put("itemcode", column[9]);
                            values.put("itemuuid", column[10]);


                            // Imported rows get offline 0, so the upload queries, which select
                            // only 1, 2 or 3, never send server rows back.
                            values.put("offline", 0);

                            db.insert("pos_progress_status", null, values);

                        }
            }

            // This is called even when the response held no usable rows, leaving the table empty.
            listener.onActionComplete("Pos progress status synced");
        }).execute("https://api.backend.example/APIv2/get_pos_progress_status.php", "Post", data_txt);

    }

    /**
     * Same flow for vehicle_doc. Each row needs at least 11 fields (indices 0 to 10).
     */
    public static void importVehicleDoc(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                GZIPInputStream gis = new GZIPInputStream(bis);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            BMODatabase.createTB(db, "vehicle_doc");
            BMODatabase.isTableStructureIntact(db, "vehicle_doc");
            db.delete("vehicle_doc",null,null);

            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            String[] column = FormatHelper.splitInputString(row);



                            ContentValues values = new ContentValues();

                            values.put("vehicle_doc_id", column[0]);
                            // The column name has a double underscore and must match the table
                            // column exactly as written.
                            values.put("vehicle__docuuid", column[1]);
                            values.put("vhcuuid", column[2]);
                            values.put("companyid", column[3]);
                            values.put("refuuid", column[4]);
                            values.put("refuuid1", column[5]);
                            values.put("created_date", column[6]);
                            values.put("mileage", column[7]);
                            values.put("next_serv_date", column[8]);
                            values.put("next_serv_remark", column[9]);
                            values.put("next_serv_mileage", column[10]);


                            // 0 keeps freshly imported rows out of the offline 1 to 3 set that the
                            // uploads pick up.
                            values.put("offline", 0);

                            db.insert("vehicle_doc", null, values);

                        }
            }

            listener.onActionComplete("Vehicle Doc synced");
        }).execute("https://api.backend.example/APIv2/get_vehicle_doc.php", "Post", data_txt);

    }

    /**
     * Same flow for vehicle. Each row needs at least 28 fields (indices 0 to 27), and the field
     * order must match these puts.
     */
    public static void importVehicle(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                GZIPInputStream gis = new GZIPInputStream(bis);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            BMODatabase.createTB(db, "vehicle");
            BMODatabase.isTableStructureIntact(db, "vehicle");
            db.delete("vehicle",null,null);

            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            String[] column = FormatHelper.splitInputString(row);



                            ContentValues values = new ContentValues();

                            values.put("vhcid", column[0]);
                            values.put("companyid", column[1]);
                            values.put("vhcuuid", column[2]);
                            values.put("customeruuid", column[3]);
                            values.put("regno", column[4]);
                            values.put("created_byuuid", column[5]);
                            values.put("model", column[6]);
                            values.put("maker", column[7]);
                            values.put("mileage", column[8]);
                            values.put("color", column[9]);

                            values.put("remark", column[10]);
                            values.put("buyingprice", column[11]);
                            values.put("sellingprice", column[12]);
                            values.put("create_date", column[13]);

                            values.put("photo1", column[14]);
                            values.put("photo2", column[15]);

                            values.put("photo3", column[16]);
                            values.put("photo4", column[17]);
                            values.put("photo5", column[18]);
                            values.put("photo6", column[19]);
                            values.put("photo7", column[20]);
                            values.put("photo8", column[21]);
                            values.put("photo9", column[22]);
                            values.put("photo10", column[23]);

                            values.put("vin", column[24]);
                            values.put("engine_no", column[25]);
                            values.put("road_tax_expiry", column[26]);
                            values.put("chassis_no", column[27]);


                            // 0 marks each row as coming from the server, not as a pending local
                            // change.
                            values.put("offline", 0);

                            db.insert("vehicle", null, values);

                        }
            }

            listener.onActionComplete("Vehicle synced");
        }).execute("https://api.backend.example/APIv2/get_vehicle.php", "Post", data_txt);

    }

    /**
     * Same flow for contacthistory_task. Each row needs at least 49 fields (indices 0 to 48).
     */
    public static void importContactHistoryTask(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                GZIPInputStream gis = new GZIPInputStream(bis);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            BMODatabase.createTB(db, "contacthistory_task");
            BMODatabase.isTableStructureIntact(db, "contacthistory_task");
            db.delete("contacthistory_task",null,null);

            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            String[] column = FormatHelper.splitInputString(row);



                            ContentValues values = new ContentValues();

                            values.put("task_id", column[0]);
                            values.put("task_uuid", column[1]);
                            values.put("subject", column[2]);
                            values.put("companyid", column[3]);
                            values.put("branchuuid", column[4]);
                            values.put("department_id", column[5]);
                            values.put("section_id", column[6]);
                            values.put("customeruuid", column[7]);
                            values.put("task_desc", column[8]);
                            values.put("status", column[9]);
                            values.put("priority", column[10]);
                            values.put("appointment", column[11]);
                            values.put("eventuuid", column[12]);
                            values.put("file_path", column[13]);
                            values.put("file_path1", column[14]);
                            values.put("file_path2", column[15]);
                            values.put("file_remark", column[16]);
                            values.put("file_remark1", column[17]);
                            values.put("file_remark2", column[18]);
                            values.put("reminder_date", column[19]);
                            values.put("reminder_chk", column[20]);
                            values.put("reminder_date2", column[21]);
                            values.put("reminder2_chk", column[22]);
                            values.put("reminder_date3", column[23]);
                            values.put("reminder3_chk", column[24]);
                            values.put("reminder_sms", column[25]);
                            values.put("reminder_email", column[26]);
                            values.put("alert_cust", column[27]);
                            values.put("reminded", column[28]);
                            values.put("refuuid", column[29]);
                            values.put("refuuid1", column[30]);
                            values.put("refuuid2", column[31]);
                            values.put("task_date", column[32]);
                            values.put("start_date", column[33]);
                            values.put("end_date", column[34]);
                            values.put("due_date", column[35]);
                            values.put("task_type_uuid", column[36]);
                            values.put("mileage", column[37]);
                            values.put("calendar", column[38]);
                            values.put("task_location", column[39]);
                            values.put("task_transport", column[40]);
                            values.put("created_by", column[41]);
                            values.put("created_byuuid", column[42]);
                            values.put("created_on", column[43]);
                            values.put("update_by", column[44]);
                            values.put("update_byuuid", column[45]);
                            values.put("update_on", column[46]);
                            values.put("task_no", column[47]);
                            values.put("invoiceuuid", column[48]);


                            // 0 keeps these rows out of uploadContactHistoryTask, which selects
                            // only offline 1, 2 or 3.
                            values.put("offline", 0);

                            db.insert("contacthistory_task", null, values);

                        }
            }

            listener.onActionComplete("Contact History Task synced");
        }).execute("https://api.backend.example/APIv2/get_contacthistory_task.php", "Post", data_txt);

    }

    /**
     * Same flow for contacthistory_task_member. Each row needs at least 6 fields (indices 0 to 5).
     */
    public static void importContactHistoryTaskMember(SQLiteDatabase db, String key, final OnActionCompleteListener listener) {
        String data_txt = String.format("key=%s",key);

        //ServerRequest class use for internet call
        new ServerRequest(result -> {
            byte[] zipBytes = Base64.decode(result, Base64.DEFAULT);
            String data1 = Arrays.toString(zipBytes);
            if (TextUtils.isEmpty(data1) || data1.contains("Your account expired")) {
                return;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            StringBuilder outStr = new StringBuilder();
            try {
                GZIPInputStream gis = new GZIPInputStream(bis);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outStr.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String output = outStr.toString();
            String[] splitRows = FormatHelper.splitProtocolInputString(output);
            BMODatabase.createTB(db, "contacthistory_task_member");
            BMODatabase.isTableStructureIntact(db, "contacthistory_task_member");
            db.delete("contacthistory_task_member",null,null);

            for(String row : splitRows) {
                if (!TextUtils.isEmpty(row))
                    if(!row.contentEquals("Something went wrong"))
                        if (!TextUtils.isEmpty(row)) {
                            String[] column = FormatHelper.splitInputString(row);


                            ContentValues values = new ContentValues();

                            values.put("memid", column[0]);
                            values.put("memuuid", column[1]);
                            values.put("companyid", column[2]);
                            values.put("adminid", column[3]);
                            values.put("adminuuid", column[4]);
                            values.put("taskuuid", column[5]);

                            // 0 keeps these rows out of uploadContactHistoryTaskMember's offline 1
                            // to 3 query.
                            values.put("offline", 0);

                            db.insert("contacthistory_task_member", null, values);

                        }
            }

            listener.onActionComplete("Contact History Task Member synced");
        }).execute("https://api.backend.example/APIv2/get_contacthistory_task_member.php", "Post", data_txt);

    }

    /**
     * Posts each pending task row in its own request and returns how many rows were pending. The
     * count does not say how many uploads succeeded. It returns before any response arrives.
     */
    public static int uploadContactHistoryTask(SQLiteDatabase db, String key, final OnActionCompleteListener listener){
        // These calls come first so the query and the getColumnIndex lookups find every column.
        // getColumnIndex returns -1 for a missing column, and getString(-1) throws.
        BMODatabase.createTB(db, "contacthistory_task");
        BMODatabase.isTableStructureIntact(db, "contacthistory_task");
        // The flag values are compared as text literals. Every value other than 1, 2 or 3,
        // including 0 for imported rows, is left out.
        String Sql = "offline = '1' OR offline = '2' OR offline = '3'";
        Cursor cursor = db.query("contacthistory_task", null, Sql, null, null, null, null);
        int total = cursor.getCount();
        System.out.println("Contact History Task : " + cursor.getCount());
        while (cursor.moveToNext()) {
            System.out.println("Contact History Task offline : " + cursor.getString(cursor.getColumnIndex("offline")));
            // Each %s takes the column value as-is, with no URL encoding. A NULL column becomes
            // the text "null", and a value containing '&' or '=' splits into extra fields. The
            // order of the arguments must match the order of the placeholders.
            String data_txt = String.format("key=%s&task_id=%s&task_no=%s&task_uuid=%s" +
                            "&subject=%s&companyid=%s&branchuuid=%s&department_id=%s&section_id=%s&customeruuid=%s" +
                            "&task_desc=%s&status=%s&priority=%s&appointment=%s&eventuuid=%s&file_path=%s&file_path1=%s&file_path2=%s" +
                            "&file_remark=%s&file_remark1=%s&file_remark2=%s&reminder_date=%s&reminder_chk=%s&reminder_date2=%s&reminder2_chk=%s&reminder_date3=%s&reminder3_chk=%s&reminder_sms=%s&reminder_email=%s&alert_cust=%s&reminded=%s&refuuid=%s&refuuid1=%s&refuuid2=%s" +
                            "&task_date=%s&start_date=%s&end_date=%s&due_date=%s&task_type_uuid=%s&mileage=%s&calendar=%s&task_location=%s&task_transport=%s" +
                            "&created_by=%s&created_byuuid=%s&created_on=%s&update_by=%s&update_byuuid=%s&update_on=%s&invoiceuuid=%s&offline=%s",

                    key,
                    cursor.getString(cursor.getColumnIndex("task_id")),
                    cursor.getString(cursor.getColumnIndex("task_no")),
                    cursor.getString(cursor.getColumnIndex("task_uuid")),

                    cursor.getString(cursor.getColumnIndex("subject")),
                    cursor.getString(cursor.getColumnIndex("companyid")),
                    cursor.getString(cursor.getColumnIndex("branchuuid")),
                    cursor.getString(cursor.getColumnIndex("department_id")),
                    cursor.getString(cursor.getColumnIndex("section_id")),
                    cursor.getString(cursor.getColumnIndex("customeruuid")),

                    cursor.getString(cursor.getColumnIndex("task_desc")),
                    cursor.getString(cursor.getColumnIndex("status")),
                    cursor.getString(cursor.getColumnIndex("priority")),
                    cursor.getString(cursor.getColumnIndex("appointment")),
                    cursor.getString(cursor.getColumnIndex("eventuuid")),
                    cursor.getString(cursor.getColumnIndex("file_path")),
                    cursor.getString(cursor.getColumnIndex("file_path1")),
                    cursor.getString(cursor.getColumnIndex("file_path2")),

                    cursor.getString(cursor.getColumnIndex("file_remark")),
                    cursor.getString(cursor.getColumnIndex("file_remark1")),
                    cursor.getString(cursor.getColumnIndex("file_remark2")),
                    cursor.getString(cursor.getColumnIndex("reminder_date")),
                    cursor.getString(cursor.getColumnIndex("reminder_chk")),
                    cursor.getString(cursor.getColumnIndex("reminder_date2")),
                    cursor.getString(cursor.getColumnIndex("reminder2_chk")),
                    cursor.getString(cursor.getColumnIndex("reminder_date3")),
                    cursor.getString(cursor.getColumnIndex("reminder3_chk")),
                    cursor.getString(cursor.getColumnIndex("reminder_sms")),
                    cursor.getString(cursor.getColumnIndex("reminder_email")),
                    cursor.getString(cursor.getColumnIndex("alert_cust")),
                    cursor.getString(cursor.getColumnIndex("reminded")),
                    cursor.getString(cursor.getColumnIndex("refuuid")),
                    cursor.getString(cursor.getColumnIndex("refuuid1")),
                    cursor.getString(cursor.getColumnIndex("refuuid2")),
                    cursor.getString(cursor.getColumnIndex("task_date")),
                    cursor.getString(cursor.getColumnIndex("start_date")),
                    cursor.getString(cursor.getColumnIndex("end_date")),
                    cursor.getString(cursor.getColumnIndex("due_date")),
                    cursor.getString(cursor.getColumnIndex("task_type_uuid")),
                    cursor.getString(cursor.getColumnIndex("mileage")),
                    cursor.getString(cursor.getColumnIndex("calendar")),
                    cursor.getString(cursor.getColumnIndex("task_location")),
                    cursor.getString(cursor.getColumnIndex("task_transport")),
                    cursor.getString(cursor.getColumnIndex("created_by")),
                    cursor.getString(cursor.getColumnIndex("created_byuuid")),
                    cursor.getString(cursor.getColumnIndex("created_on")),
                    cursor.getString(cursor.getColumnIndex("update_by")),
                    cursor.getString(cursor.getColumnIndex("update_byuuid")),
                    cursor.getString(cursor.getColumnIndex("update_on")),
                    cursor.getString(cursor.getColumnIndex("invoiceuuid")),
                    cursor.getString(cursor.getColumnIndex("offline"))


            );
            // Each row gets its own request and its own callback. With N pending rows the listener
            // can be called up to N times, and with 0 rows it is never called.
            new ServerRequest(result -> {
                // The response is not inspected, and the local row's offline flag is not changed
                // here.
                listener.onActionComplete("Contact History Task uploaded");
            }).execute("https://api.backend.example/API/set_contacthistory_task.php", "Post", data_txt);


        }
        // Closing here is safe for the requests already started, because each one received its
        // data_txt string before the cursor moved on.
        cursor.close();
        return total;
    }

    /**
     * Same pattern as uploadContactHistoryTask for member rows. It returns the pending count, not
     * a success count.
     */
    public static int uploadContactHistoryTaskMember(SQLiteDatabase db, String key, final OnActionCompleteListener listener){
        BMODatabase.createTB(db, "contacthistory_task_member");
        BMODatabase.isTableStructureIntact(db, "contacthistory_task_member");
        String Sql = "offline = '1' OR offline = '2' OR offline = '3'";
        Cursor cursor = db.query("contacthistory_task_member", null, Sql, null, null, null, null);
        int total = cursor.getCount();
        while (cursor.moveToNext()) {
            // memid is not sent. Rows are identified by memuuid, and NULL values are sent as the
            // text "null".
            String data_txt = String.format("key=%s&memuuid=%s&companyid=%s" +
                            "&adminid=%s&adminuuid=%s&taskuuid=%s&offline=%s",
                    key,
                    cursor.getString(cursor.getColumnIndex("memuuid")),
                    cursor.getString(cursor.getColumnIndex("companyid")),

                    cursor.getString(cursor.getColumnIndex("adminid")),
                    cursor.getString(cursor.getColumnIndex("adminuuid")),
                    cursor.getString(cursor.getColumnIndex("taskuuid")),
                    cursor.getString(cursor.getColumnIndex("offline"))

            );
            // The listener is called once for each member row that gets a response, and never when
            // no rows are pending.
            new ServerRequest(result -> {
                listener.onActionComplete("Contact History Task Member uploaded");
            }).execute("https://api.backend.example/API/set_contacthistory_task_member.php", "Post", data_txt);
        }
        // Each request has already received its copy of the row data, so closing the cursor does
        // not affect uploads still in progress.
        cursor.close();
        return total;
    }

/**
 * Pulls tables from the host into the local SQLite database and pushes locally changed contact
 * history back. Every call goes through ServerRequest, so each table is written inside that
 * request's response callback, not before these methods return.
 */
    /**
     * Replaces contacthistory_temp with the host's list of history ids and their update times.
     * importContactHistory joins against this table, so this import has to finish first.
     */
    public static void importContactHistoryTemp(final SQLiteDatabase db, String key, final OnActionCompleteListener complete_cb) {
        String urlString = "https://api.backend.example/APIv2/get_contacthistory_temp.php";
        String method = "Post";
        String parameter = String.format("key=%s", key);

        ServerRequest sr = new ServerRequest(response -> {
            // The response body is Base64 text wrapping a gzip stream of the row data.
            byte[] arrSymbol = Base64.decode(response, Base64.DEFAULT);

            String jsonData = Arrays.toString(arrSymbol);
            if (!TextUtils.isEmpty(jsonData) && !jsonData.contains("Your account expired"))
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(arrSymbol);
                GZIPInputStream gzis = null;
                InputStreamReader reader = null;
                BufferedReader in = null;

                StringBuilder item = new StringBuilder();

                try {
                    // GZIPInputStream reads the gzip header here, so a body that is not gzip fails
                    // at this point and leaves item empty.
                    gzis = new GZIPInputStream(bais);
                    // No charset is passed, so the platform default charset decodes the text.
                    reader = new InputStreamReader(gzis);
                    in = new BufferedReader(reader);

                    String readed;
                    // readLine drops line terminators, so a payload split across lines is joined
                    // with nothing between the pieces.
                    while ((readed = in.readLine()) != null) {
                        item.append(readed);
                    }

                } catch (IOException e) {
                    // On a read failure the stack trace is only printed and whatever text was read
                    // so far is still parsed below, after the table has been cleared.
                    e.printStackTrace();
                }

                String result = item.toString();

                String[] row_data = FormatHelper.splitProtocolInputString(result);

                // The table must exist before the delete and inserts below.
                BMODatabase.createTB(db, "contacthistory_temp");

                BMODatabase.isTableStructureIntact(db, "contacthistory_temp");

                // Clears every row, so the table holds only what this response carries.
                db.delete("contacthistory_temp", null, null);

                // Blank rows and rows equal to the host's "Something went wrong" text are skipped;
                // every other row is inserted.
                for (String rd : row_data) {
                    if (!TextUtils.isEmpty(rd) && !rd.contentEquals("Something went wrong") && !TextUtils.isEmpty(rd)) {
                        String[] cell_data = FormatHelper.splitInputString(rd);

                        ContentValues values = new ContentValues();

                        // Each row needs at least three fields, in this order; a shorter row
                        // throws ArrayIndexOutOfBoundsException.
                        values.put("contacthistory_id_temp", cell_data[0]);
                        values.put("histuuid", cell_data[1]);
                        values.put("updated_on", cell_data[2]);

                        db.insert("contacthistory_temp", null, values);
                    }
                }


                //Complete
                complete_cb.onActionComplete("Contact History Temp synced");
            }
        });

        sr.execute(urlString, method, parameter);
    }

    /**
     * Queues the history ids that need fetching and requests them from the host in batches of 20
     * rows. Returns one more than the number of batch requests started.
     */
    public static int importContactHistory(final SQLiteDatabase db, String key, final OnActionCompleteListener complete_cb) {
        BMODatabase.createTB(db, "contacthistory");

        BMODatabase.isTableStructureIntact(db, "contacthistory");

        // Clears contacthistory before the comparison query runs. With no local rows left, every
        // row of contacthistory_temp comes back with an empty hhistuuid and is queued.
        db.delete("contacthistory", null, null);

        int part = 0;

        List<String> histuuid_list = new ArrayList<String>();

        // get contacthistory - those hasn't update from host
        String sql_query = "SELECT COALESCE(h.histuuid, '') AS histuuid, " +
                "COALESCE(h.histuuid, '') AS hhistuuid, " +
                "COALESCE(h.updated_on, '') AS updated_on, " +
                "COALESCE(t.updated_on, '') AS updated_on_online FROM contacthistory h " +
                "LEFT JOIN contacthistory_temp t ON h.histuuid = t.histuuid " +
                "UNION " +
                "SELECT COALESCE(t.histuuid, '') AS histuuid, " +
                "COALESCE(h.histuuid, '') AS hhistuuid, " +
                "COALESCE(h.updated_on, '') AS updated_on, " +
                "COALESCE(t.updated_on, '') AS updated_on_online FROM contacthistory_temp t " +
                "LEFT JOIN contacthistory h ON h.histuuid = t.histuuid " +
                "WHERE h.histuuid IS NULL";

        // The first branch lists local rows with the host's time, if any. The second adds
        // host-only rows, whose hhistuuid is ''. COALESCE turns NULLs into '', so getString gives
        // '' rather than null for a missing side.
        Cursor cursor = db.rawQuery(sql_query, null);

        // rows are counted in batches of 20, whether or not they were queued
        int row_count = 0;
        while (cursor.moveToNext()) {
            String sql_updated_on = cursor.getString(cursor.getColumnIndex("updated_on"));
            Date xpress_updated_on = FormatHelper.parseDateTime(sql_updated_on);

            String sql_updated_on_online = cursor.getString(cursor.getColumnIndex("updated_on_online"));
            Date host_updated_on = FormatHelper.parseDateTime(sql_updated_on_online);

            // An id is queued when the host copy is newer, or when there is no local copy at all
            // (empty hhistuuid).
            if (host_updated_on.after(xpress_updated_on) || TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("hhistuuid")))) {
                // Ids are wrapped in colons and joined with commas, e.g. ids a and b are sent as
                // ":a:,:b:".
                histuuid_list.add(":" + cursor.getString(cursor.getColumnIndex("histuuid")) + ":");
            }

            row_count++;
            // Batches close on rows read, not ids queued. With 45 rows, parts 1 and 2 go out after
            // rows 20 and 40, and part 3 carries the last 5 queued ids.
            if (row_count == 20) {
                part++;
                importContactHistoryViaHistUUID(db, key, TextUtils.join(",", histuuid_list), part, complete_cb);
                row_count = 0;
                histuuid_list.clear();
            }
        }

        // Sends the ids left over after the last full batch of 20; nothing is sent when none
        // remain.
        if (histuuid_list.size() > 0) {
            part++;
            importContactHistoryViaHistUUID(db, key, TextUtils.join(",", histuuid_list), part, complete_cb);
        }

        // The cursor is closed only after every batch request has been started.
        cursor.close();

        // The result is the batch count plus one. 45 rows give 3 batches and return 4, and an
        // empty result returns 1.
        part++;
        return part;
    }

    /**
     * Fetches full contact history rows for a colon-wrapped, comma-joined id list. y_index only
     * labels the completion message.
     */
    public static void importContactHistoryViaHistUUID(final SQLiteDatabase db, String key, String histuuid, final int y_index, final OnActionCompleteListener complete_cb) {

        String urlString = "https://api.backend.example/APIv2/get_contacthistory_histuuid_multi.php";
        String method = "Post";
        // histuuid goes into the POST body exactly as built by importContactHistory.
        String parameter = String.format("key=%s&histuuid_multi=%s", key, histuuid);

        ServerRequest sr = new ServerRequest(response -> {
            byte[] arrSymbol = Base64.decode(response, Base64.DEFAULT);

            String jsonData = Arrays.toString(arrSymbol);
            if (!TextUtils.isEmpty(jsonData) && !jsonData.contains("Your account expired"))
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(arrSymbol);
                GZIPInputStream gzis = null;
                InputStreamReader reader = null;
                BufferedReader in = null;

                StringBuilder item = new StringBuilder();

                try {
                    gzis = new GZIPInputStream(bais);
                    reader = new InputStreamReader(gzis);
                    in = new BufferedReader(reader);

                    String readed;
                    while ((readed = in.readLine()) != null) {
                        item.append(readed);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                String result = item.toString();

                String[] row_data = FormatHelper.splitProtocolInputString(result);

                BMODatabase.createTB(db, "contacthistory");

                BMODatabase.isTableStructureIntact(db, "contacthistory");

                db.delete("contacthistory", "histuuid IN (?)", new String[]{histuuid});

                for (String rd : row_data) {
                    if (!TextUtils.isEmpty(rd) && !rd.contentEquals("Something went wrong") && !TextUtils.isEmpty(rd)) {
                        String[] cell_data = FormatHelper.splitInputString(rd);

                        ContentValues values = new ContentValues();

                        // The host row must carry at least 59 fields in this order, indices 0 to
                        // 58. A shorter row throws ArrayIndexOutOfBoundsException.
                        values.put("contact_hist_id", cell_data[0]);
                        values.put("histuuid", cell_data[1]);
                        values.put("groupuuid", cell_data[2]);
                        values.put("taskuuid", cell_data[3]);
                        // order is an SQL keyword. The brackets quote it, because ContentValues
                        // keys are written into the INSERT column list as given.
                        values.put("[order]", cell_data[4]);
                        values.put("customeruuid", cell_data[5]);
                        values.put("companyid", cell_data[6]);
                        values.put("itemuuid", cell_data[7]);
                        values.put("description", cell_data[8]);
                        values.put("upload_path", cell_data[9]);
                        values.put("reminder_date", cell_data[10]);
                        values.put("remind_by_email", cell_data[11]);
                        values.put("remind_by_sms", cell_data[12]);
                        values.put("remind_cust", cell_data[13]);
                        values.put("remind_admin", cell_data[14]);
                        values.put("remind_calendar_display", cell_data[15]);
                        values.put("calendar_display", cell_data[16]);
                        values.put("appointment", cell_data[17]);
                        values.put("transit", cell_data[18]);
                        values.put("location", cell_data[19]);
                        values.put("statusid", cell_data[20]);
                        values.put("statusuuid", cell_data[21]);
                        values.put("cheque_currency", cell_data[22]);
                        values.put("cheque_currency_uuid", cell_data[23]);
                        values.put("cheque_currency_rate", cell_data[24]);
                        values.put("cheque_amount", cell_data[25]);
                        values.put("cheque_detail", cell_data[26]);
                        values.put("cheque_other", cell_data[27]);
                        values.put("header_notify", cell_data[28]);
                        values.put("history_date", cell_data[29]);
                        values.put("service_by", cell_data[30]);
                        values.put("updated_on", cell_data[31]);
                        values.put("updated_by", cell_data[32]);
                        values.put("updated_byuuid", cell_data[33]);
                        values.put("createdate", cell_data[34]);
                        values.put("created_by", cell_data[35]);
                        values.put("created_byuuid", cell_data[36]);
                        values.put("promise_pay_date", cell_data[37]);
                        values.put("next_call_date", cell_data[38]);
                        values.put("clientuuid", cell_data[39]);
                        values.put("collectoruuid", cell_data[40]);
                        values.put("account_no", cell_data[41]);
                        values.put("outstanding_amt", cell_data[42]);
                        values.put("principle_amt", cell_data[43]);
                        values.put("ptp_amt", cell_data[44]);
                        values.put("cp_date", cell_data[45]);
                        values.put("cp_amt", cell_data[46]);
                        values.put("last_pay_date", cell_data[47]);
                        values.put("last_pay_amt", cell_data[48]);
                        values.put("service_no", cell_data[49]);
                        values.put("client_ref", cell_data[50]);
                        values.put("aging", cell_data[51]);
                        values.put("card_no", cell_data[52]);
                        values.put("x_30_days", cell_data[53]);
                        values.put("x_60_days", cell_data[54]);
                        values.put("x_90_days", cell_data[55]);
                        values.put("current", cell_data[56]);
                        values.put("time_in", cell_data[57]);
                        values.put("time_out", cell_data[58]);

                        // Rows stored from the host get offline 0. uploadContactHistory only
                        // selects offline 1, 2 or 3, so these rows are never sent back.
                        values.put("offline", 0);

                        db.insert("contacthistory", null, values);
                    }
                }


                //Complete
                complete_cb.onActionComplete(String.format(Locale.US, "Contact History Part %d synced", y_index));
            }
        });

        sr.execute(urlString, method, parameter);
    }

    /**
     * Replaces contacthistory_status with the host's list of statuses.
     */
    public static void importContactHistoryStatus(final SQLiteDatabase db, String key, final OnActionCompleteListener complete_cb) {
        String urlString = "https://api.backend.example/APIv2/get_contacthistory_status.php";
        String method = "Post";
        String parameter = String.format("key=%s", key);

        ServerRequest sr = new ServerRequest(response -> {
            byte[] arrSymbol = Base64.decode(response, Base64.DEFAULT);

            String jsonData = Arrays.toString(arrSymbol);
            if (!TextUtils.isEmpty(jsonData) && !jsonData.contains("Your account expired"))
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(arrSymbol);
                GZIPInputStream gzis = null;
                InputStreamReader reader = null;
                BufferedReader in = null;

                StringBuilder item = new StringBuilder();

                try {
                    gzis = new GZIPInputStream(bais);
                    reader = new InputStreamReader(gzis);
                    in = new BufferedReader(reader);

                    String readed;
                    while ((readed = in.readLine()) != null) {
                        item.append(readed);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                String result = item.toString();
                String[] row_data = FormatHelper.splitProtocolInputString(result);

                BMODatabase.createTB(db, "contacthistory_status");

                BMODatabase.isTableStructureIntact(db, "contacthistory_status");

                // Clears every row first, so the table holds only what this response carries.
                db.delete("contacthistory_status", null, null);

                for (String rd : row_data) {
                    if (!TextUtils.isEmpty(rd) && !rd.contentEquals("Something went wrong") && !TextUtils.isEmpty(rd)) {
                        String[] cell_data = FormatHelper.splitInputString(rd);

                        ContentValues values = new ContentValues();

                        // Each row needs at least four fields, in this order.
                        values.put("statusid", cell_data[0]);
                        values.put("statusuuid", cell_data[1]);
                        values.put("status_name", cell_data[2]);
                        values.put("companyid", cell_data[3]);

                        // 0 keeps host rows apart from locally created or changed ones.
                        values.put("offline", 0);

                        db.insert("contacthistory_status", null, values);
                    }
                }

                //Complete
                complete_cb.onActionComplete("Contact History Status synced");
            }
        });

        sr.execute(urlString, method, parameter);
    }

    /**
     * Replaces contacthistory_serviceby with the host's rows.
     */
    public static void importContactHistoryServiceBy(final SQLiteDatabase db, String key, final OnActionCompleteListener complete_cb) {
        String urlString = "https://api.backend.example/APIv2/get_contacthistory_serviceby2.php";
        String method = "Post";
        String parameter = String.format("key=%s", key);

        ServerRequest sr = new ServerRequest(response -> {
            byte[] arrSymbol = Base64.decode(response, Base64.DEFAULT);

            String jsonData = Arrays.toString(arrSymbol);
            if (!TextUtils.isEmpty(jsonData) && !jsonData.contains("Your account expired"))
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(arrSymbol);
                GZIPInputStream gzis = null;
                InputStreamReader reader = null;
                BufferedReader in = null;

                StringBuilder item = new StringBuilder();

                try {
                    gzis = new GZIPInputStream(bais);
                    reader = new InputStreamReader(gzis);
                    in = new BufferedReader(reader);

                    String readed;
                    while ((readed = in.readLine()) != null) {
                        item.append(readed);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                String result = item.toString();
                String[] row_data = FormatHelper.splitProtocolInputString(result);

                BMODatabase.createTB(db, "contacthistory_serviceby");

                BMODatabase.isTableStructureIntact(db, "contacthistory_serviceby");

                // Clears every row first, so the table holds only what this response carries.
                db.delete("contacthistory_serviceby", null, null);

                for (String rd : row_data) {
                    if (!TextUtils.isEmpty(rd) && !rd.contentEquals("Something went wrong") && !TextUtils.isEmpty(rd)) {
                        String[] cell_data = FormatHelper.splitInputString(rd);

                        ContentValues values = new ContentValues();

                        // Each row needs at least nine fields, in this order.
                        values.put("service_id", cell_data[0]);
                        values.put("companyid", cell_data[1]);
                        values.put("serviceuuid", cell_data[2]);
                        values.put("histuuid", cell_data[3]);
                        values.put("serviceby", cell_data[4]);
                        values.put("servicebyuuid", cell_data[5]);
                        values.put("createdby", cell_data[6]);
                        values.put("createdbyuuid", cell_data[7]);
                        values.put("createdon", cell_data[8]);

                        // 0 keeps host rows apart from locally created or changed ones.
                        values.put("offline", 0);

                        db.insert("contacthistory_serviceby", null, values);
                    }
                }

                //Complete
                complete_cb.onActionComplete("Contact History Service By synced");
            }
        });

        sr.execute(urlString, method, parameter);
    }

    /**
     * Sends each local contact history row whose offline flag is 1, 2 or 3 to the host, one
     * request per row. Returns the number of rows selected, which equals the number of requests
     * started.
     */
    public static int uploadContactHistory(final SQLiteDatabase db, String key, final OnActionCompleteListener complete_cb) {
        BMODatabase.createTB(db, "contacthistory");

        BMODatabase.isTableStructureIntact(db, "contacthistory");

        Cursor cursor = db.query("contacthistory", null, "offline = '1' OR offline = '2' OR offline = '3'", null, null, null, null);
        // Counted before iterating, so the return value is fixed even if rows change while
        // requests run.
        int i = cursor.getCount();
        while (cursor.moveToNext()) {

            String urlString = "https://api.backend.example/API/set_contacthistory2.php";
            String method = "Post";
            // The offline value is sent along as stored, so the host receives 1, 2 or 3 for each
            // row.
            String parameter = String.format("key=%s" +
                            "&contact_hist_id=%s" +
                            "&histuuid=%s" +
                            "&groupuuid=%s" +
                            "&taskuuid=%s" +
                            "&order=%s" +
                            "&customeruuid=%s" +
                            "&companyid=%s" +
                            "&itemuuid=%s" +
                            "&description=%s" +
                            "&upload_path=%s" +
                            "&reminder_date=%s" +
                            "&remind_by_email=%s" +
                            "&remind_by_sms=%s" +
                            "&remind_cust=%s" +
                            "&remind_admin=%s" +
                            "&remind_calendar_display=%s" +
                            "&calendar_display=%s" +
                            "&appointment=%s" +
                            "&transit=%s" +
                            "&location=%s" +
                            "&statusid=%s" +
                            "&statusuuid=%s" +
                            "&cheque_currency=%s" +
                            "&cheque_currency_uuid=%s" +
                            "&cheque_currency_rate=%s" +
                            "&cheque_amount=%s" +
                            "&cheque_detail=%s" +
                            "&cheque_other=%s" +
                            "&header_notify=%s" +
                            "&history_date=%s" +
                            "&service_by=%s" +
                            "&updated_on=%s" +
                            "&updated_by=%s" +
                            "&updated_byuuid=%s" +
                            "&createdate=%s" +
                            "&created_by=%s" +
                            "&created_byuuid=%s" +
                            "&promise_pay_date=%s" +
                            "&next_call_date=%s" +
                            "&clientuuid=%s" +
                            "&collectoruuid=%s" +
                            "&account_no=%s" +
                            "&outstanding_amt=%s" +
                            "&principle_amt=%s" +
                            "&ptp_amt=%s" +
                            "&cp_date=%s" +
                            "&cp_amt=%s" +
                            "&last_pay_date=%s" +
                            "&last_pay_amt=%s" +
                            "&service_no=%s" +
                            "&client_ref=%s" +
                            "&aging=%s" +
                            "&card_no=%s" +
                            "&x_30_days=%s" +
                            "&x_60_days=%s" +
                            "&x_90_days=%s" +
                            "&current=%s" +
                            "&time_in=%s" +
                            "&time_out=%s" +
                            "&offline=%s",
                    key,
                    cursor.getString(cursor.getColumnIndex("contact_hist_id")),
                    cursor.getString(cursor.getColumnIndex("histuuid")),
                    cursor.getString(cursor.getColumnIndex("groupuuid")),
                    cursor.getString(cursor.getColumnIndex("taskuuid")),
                    cursor.getString(cursor.getColumnIndex("order")),
                    cursor.getString(cursor.getColumnIndex("customeruuid")),
                    cursor.getString(cursor.getColumnIndex("companyid")),
                    cursor.getString(cursor.getColumnIndex("itemuuid")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("upload_path")),
                    cursor.getString(cursor.getColumnIndex("reminder_date")),
                    cursor.getString(cursor.getColumnIndex("remind_by_email")),
                    cursor.getString(cursor.getColumnIndex("remind_by_sms")),
                    cursor.getString(cursor.getColumnIndex("remind_cust")),
                    cursor.getString(cursor.getColumnIndex("remind_admin")),
                    cursor.getString(cursor.getColumnIndex("remind_calendar_display")),
                    cursor.getString(cursor.getColumnIndex("calendar_display")),
                    cursor.getString(cursor.getColumnIndex("appointment")),
                    cursor.getString(cursor.getColumnIndex("transit")),
                    cursor.getString(cursor.getColumnIndex("location")),
                    cursor.getString(cursor.getColumnIndex("statusid")),
                    cursor.getString(cursor.getColumnIndex("statusuuid")),
                    cursor.getString(cursor.getColumnIndex("cheque_currency")),
                    cursor.getString(cursor.getColumnIndex("cheque_currency_uuid")),
                    cursor.getString(cursor.getColumnIndex("cheque_currency_rate")),
                    cursor.getString(cursor.getColumnIndex("cheque_amount")),
                    cursor.getString(cursor.getColumnIndex("cheque_detail")),
                    cursor.getString(cursor.getColumnIndex("cheque_other")),
                    cursor.getString(cursor.getColumnIndex("header_notify")),
                    cursor.getString(cursor.getColumnIndex("history_date")),
                    cursor.getString(cursor.getColumnIndex("service_by")),
                    cursor.getString(cursor.getColumnIndex("updated_on")),
                    cursor.getString(cursor.getColumnIndex("updated_by")),
                    cursor.getString(cursor.getColumnIndex("updated_byuuid")),
                    cursor.getString(cursor.getColumnIndex("createdate")),
                    cursor.getString(cursor.getColumnIndex("created_by")),
                    cursor.getString(cursor.getColumnIndex("created_byuuid")),
                    cursor.getString(cursor.getColumnIndex("promise_pay_date")),
                    cursor.getString(cursor.getColumnIndex("next_call_date")),
                    cursor.getString(cursor.getColumnIndex("clientuuid")),
                    cursor.getString(cursor.getColumnIndex("collectoruuid")),
                    cursor.getString(cursor.getColumnIndex("account_no")),
                    cursor.getString(cursor.getColumnIndex("outstanding_amt")),
                    cursor.getString(cursor.getColumnIndex("principle_amt")),
                    cursor.getString(cursor.getColumnIndex("ptp_amt")),
                    cursor.getString(cursor.getColumnIndex("cp_date")),
                    cursor.getString(cursor.getColumnIndex("cp_amt")),
                    cursor.getString(cursor.getColumnIndex("last_pay_date")),
                    cursor.getString(cursor.getColumnIndex("last_pay_amt")),
                    cursor.getString(cursor.getColumnIndex("service_no")),
                    cursor.getString(cursor.getColumnIndex("client_ref")),
                    cursor.getString(cursor.getColumnIndex("aging")),
                    cursor.getString(cursor.getColumnIndex("card_no")),
                    cursor.getString(cursor.getColumnIndex("x_30_days")),
                    cursor.getString(cursor.getColumnIndex("x_60_days")),
                    cursor.getString(cursor.getColumnIndex("x_90_days")),
                    cursor.getString(cursor.getColumnIndex("current")),
                    cursor.getString(cursor.getColumnIndex("time_in")),
                    cursor.getString(cursor.getColumnIndex("time_out")),
                    cursor.getString(cursor.getColumnIndex("offline"))
            );

            // The callback fires once per response with the same message, whatever the host
            // replied.
            ServerRequest sr = new ServerRequest(response -> complete_cb.onActionComplete("Contact History uploaded"));

            sr.execute(urlString, method, parameter);
        }
        cursor.close();

        // update the uploaded record, basically to reset back to 0
        ContentValues values = new ContentValues();

        values.put("offline", "0");

        // This runs right after the requests are started, without waiting for any response. Rows
        // with offline 3 keep their flag.
        db.update("contacthistory", values, "(offline = '1' OR offline = '2')", null);

        // A result of 0 means no request was started and no callback will come from this method.
        return i;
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
                count = 0;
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
     * Opens a GET request to the given URL. The system property backend_url (a scheme and host,
     * e.g. http://127.0.0.1:8080), when set, takes the place of the URL's scheme and host here and
     * in ByPostMethod.
     *
     * @param mUrl the URL to request
     * @return the response stream, or null if the request failed
     */
    static InputStream ByGetMethod(String mUrl) {
        InputStream iStream = null;
        int response = -1;

        try {
            URL url = new URL(mUrl.replaceFirst("^https?://[^/]+", System.getProperty("backend_url", "$0")));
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
            URL url = new URL(mUrl.replaceFirst("^https?://[^/]+", System.getProperty("backend_url", "$0")));
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setReadTimeout(5000);
            httpConn.setConnectTimeout(5000);
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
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

/**
 * Helpers that send one request to the backend and either return the reply text or write it into
 * the local SQLite tables.
 */
    /**
     * Same request as ServerRequestDirect, run on the AsyncTask worker thread, with the reply
     * handed to a listener.
     */
    public static class ServerRequest extends AsyncTask<String, Void, String> {
        public interface OnMesssageReceivedListener {
            void onMessageReceived(String response);
        }

        private final OnMesssageReceivedListener mListener;

        public ServerRequest(OnMesssageReceivedListener listener) {
            mListener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Every request waits about one second before it starts. An interrupt only cuts
                // the wait short; the request still goes out.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String url = params[0];
            String method = params[1];
            String data = params[2];
            InputStream in;
            Log.d("BmoOnline", "URL: " + url);
            if (method.equals("Post")) {
                in = ByPostMethod(url, data);

            } else {
                in = ByGetMethod(url);
            }
            String response = in != null ? ConvertStreamToString(in) : "Something went wrong";
            // The listener runs here on the background thread, not in onPostExecute, so it must
            // not touch views directly. A null listener fails here, after the request has already
            // been sent.
            mListener.onMessageReceived(response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }




    public static void syncItemCategory(){

    }

    /**
     * Fetches the company records for key and inserts each one as a row of companyinfo.
     */
    public static void syncCompanyInfo(SQLiteDatabase db,String key) {
        String url = "https://api.backend.example/API/get_companyinfo.php";   //API

        String
        dataToSend = "key=" + key;
        try {
            // get() blocks the calling thread until the network task has finished and returned its
            // text.
            String result = new MakeNetworkCall().execute(url, "Post", dataToSend).get();
            //-----------------------
            if (!TextUtils.isEmpty(result) && !result.contains("Your account expired")) {
                // 预先拆分字符串为字段数组
                String[] values = FormatHelper.PATTERN_VALUE.split(result);

                // 创建表
                BMODatabase.createTB(db,"companyinfo");

                // 检查表结构完整性
                BMODatabase.isTableStructureIntact(db,"companyinfo");

                // 循环遍历记录
                for (String sValue : values) {
                    // Skips blank records and the sentinel that MakeNetworkCall returns when no
                    // stream was obtained.
                    if (!TextUtils.isEmpty(sValue) && !sValue.contentEquals("Something went wrong")) {
                        // Each record must split into at least 121 fields, since indexes up to 120
                        // are read. A shorter record throws ArrayIndexOutOfBoundsException, which
                        // the catch below does not handle, so records after it are not inserted.
                        String[] fields = FormatHelper.splitInputString(sValue);

                        //-----------------------
                        ContentValues contentvalues = new ContentValues();
                        // Field positions are fixed, so the server must send the columns in
                        // exactly this order; index 87 is read out of sequence for last_login.
                        contentvalues.put("companyid",fields[0]);
                        contentvalues.put("companycode",fields[1]);
                        contentvalues.put("companyname",fields[2]);
                        contentvalues.put("expirydate",fields[3]);
                        contentvalues.put("companyadd",fields[4]);
                        contentvalues.put("companyadd2",fields[5]);
                        contentvalues.put("companystate",fields[6]);
                        contentvalues.put("companypostcode",fields[7]);
                        contentvalues.put("companycountry",fields[8]);
                        contentvalues.put("companyphone",fields[9]);
                        contentvalues.put("companyfax",fields[10]);
                        contentvalues.put("companycsphone",fields[11]);
                        contentvalues.put("companycsicno",fields[12]);
                        contentvalues.put("companyahphone",fields[13]);
                        contentvalues.put("companyemail",fields[14]);
                        contentvalues.put("companyarmail",fields[15]);
                        contentvalues.put("companyordermail",fields[16]);
                        contentvalues.put("companyapmail",fields[17]);
                        contentvalues.put("companywebadd",fields[18]);
                        contentvalues.put("companycity",fields[19]);
                        contentvalues.put("companymailadd",fields[20]);
                        contentvalues.put("companymailadd2",fields[21]);
                        contentvalues.put("companymailstate",fields[22]);
                        contentvalues.put("companymailpostcode",fields[23]);
                        contentvalues.put("companymailcity",fields[24]);
                        contentvalues.put("companymailcountry",fields[25]);
                        // -----
                        contentvalues.put("comfiscalstart",fields[26]);
                        contentvalues.put("comfiscalend",fields[27]);
                        contentvalues.put("comearliesttrans",fields[28]);
                        //--- Bank
                        contentvalues.put("combankname",fields[29]);
                        contentvalues.put("comaccname",fields[30]);
                        contentvalues.put("combankaccount",fields[31]);
                        contentvalues.put("combankname2",fields[32]);
                        contentvalues.put("comaccname2",fields[33]);
                        contentvalues.put("combankaccount2",fields[34]);
                        contentvalues.put("combankname3",fields[35]);
                        contentvalues.put("comaccname3",fields[36]);
                        contentvalues.put("combankaccount3",fields[37]);
                        contentvalues.put("combankname4",fields[38]);
                        contentvalues.put("comaccname4",fields[39]);
                        contentvalues.put("combankaccount4",fields[40]);
                        //----
                        contentvalues.put("company_est_date",fields[41]);
                        contentvalues.put("company_opr_date",fields[42]);
                        contentvalues.put("tax_no_ref",fields[43]);
                        contentvalues.put("emp_no",fields[44]);
                        // default details
                        contentvalues.put("datecreation",fields[45]);
                        contentvalues.put("dateupdate",fields[46]);
                        // last_login is put again further down from the same index; the later put
                        // replaces this one with the same value.
                        contentvalues.put("last_login",fields[87]);
                        //---
                        contentvalues.put("datedelete",fields[47]);
                        contentvalues.put("deleteby",fields[48]);
                        contentvalues.put("insertby",fields[49]);
                        contentvalues.put("updateby",fields[50]);
                        contentvalues.put("status",fields[51]);
                        contentvalues.put("company_reg_no",fields[52]);
                        contentvalues.put("comlogo",fields[53]);
                        contentvalues.put("letterhead",fields[54]);

                        // default details
                        contentvalues.put("companyuuid",fields[55]);
                        contentvalues.put("activationlink",fields[56]);

                        contentvalues.put("acc_status",fields[57]);
                        contentvalues.put("businesstype",fields[58]);
                        contentvalues.put("companytype",fields[59]);

                        contentvalues.put("module_id",fields[60]);
                        contentvalues.put("parent_company_id",fields[61]);
                        contentvalues.put("next_child_company_code",fields[62]);
                        contentvalues.put("clinic_package_id",fields[63]);
                        contentvalues.put("clinic_case_id",fields[64]);

                        contentvalues.put("smtpserver",fields[65]);
                        contentvalues.put("smtpusername",fields[66]);
                        contentvalues.put("smtppassword",fields[67]);
                        contentvalues.put("company_page_title",fields[68]);
                        contentvalues.put("company_domain_name",fields[69]);
                        contentvalues.put("company_eleave_faq_page",fields[70]);
                        contentvalues.put("company_login_page",fields[71]);
                        contentvalues.put("company_logout_url",fields[72]);
                        contentvalues.put("company_mail_limit_send_per_month",fields[73]);

                        // mailbox fields
                        contentvalues.put("mailbox_address",fields[74]);
                        contentvalues.put("mailbox_password",fields[75]);
                        contentvalues.put("mailbox_username",fields[76]);
                        contentvalues.put("mailbox_host",fields[77]);
                        contentvalues.put("mailbox_service",fields[78]);
                        contentvalues.put("mailbox_service_port",fields[79]);
                        contentvalues.put("mailbox_smtp_limit",fields[80]);

                        contentvalues.put("upload_folder_name",fields[81]);
                        contentvalues.put("cutoffdate",fields[82]);
                        contentvalues.put("introducer_id",fields[83]);
                        contentvalues.put("payment_status",fields[84]);
                        contentvalues.put("generate_payroll_script",fields[85]);
                        contentvalues.put("url_header",fields[86]);
                        contentvalues.put("last_login",fields[87]);
                        contentvalues.put("last_login_from",fields[88]);
                        contentvalues.put("show_diagram",fields[89]);
                        contentvalues.put("dashboard",fields[90]);
                        contentvalues.put("ecomm",fields[91]);
                        contentvalues.put("demoaccount",fields[92]);
                        contentvalues.put("enabled_hrm_key",fields[93]);
                        contentvalues.put("hrdf",fields[94]);
                        contentvalues.put("branch_config",fields[95]);
                        contentvalues.put("max_email_per_day",fields[96]);
                        contentvalues.put("total_daily_mail_usage",fields[97]);
                        contentvalues.put("mail_usage_dateupdate",fields[98]);
                        contentvalues.put("sales_person_with_membership",fields[99]);
                        contentvalues.put("deduct_qty_inv",fields[100]);
                        contentvalues.put("deduct_qty_cs",fields[101]);
                        contentvalues.put("do_based_on",fields[102]);
                        contentvalues.put("inv_based_on",fields[103]);
                        contentvalues.put("system_start_date",fields[104]);
                        contentvalues.put("payment_page",fields[105]);
                        contentvalues.put("branch_limit",fields[106]);
                        contentvalues.put("secondary_top_menu",fields[107]);
                        contentvalues.put("custom_label_group",fields[108]);
                        contentvalues.put("commissionpool",fields[109]);
                        contentvalues.put("emailAlertSMTP",fields[110]);
                        contentvalues.put("upload_storage",fields[111]);

                        contentvalues.put("api_daily_count",fields[112]);
                        contentvalues.put("pos_terminal",fields[113]);
                        contentvalues.put("stock_alert",fields[114]);
                        contentvalues.put("round_up",fields[115]);
                        contentvalues.put("tax_type",fields[116]);
                        contentvalues.put("centralized_tax",fields[117]);
                        contentvalues.put("pos_tcp",fields[118]);
                        contentvalues.put("gst_no",fields[119]);
                        contentvalues.put("vat_no",fields[120]);

                        //------- Insert table
                        db.insert("companyinfo", null, contentvalues);
                        //-----------------------
                    }
                }//end for
            } //end if
        } catch (InterruptedException | ExecutionException e) {
            // An interrupted or failed network task is only printed. Nothing has been inserted at
            // that point, because get() throws before the loop starts.
            e.printStackTrace();
        }
    }

    /**
     * Returns admin_id for the first admin row whose adminuuid matches, or null when no row
     * matches.
     */
    public static Integer getAdminIDViaUUID(SQLiteDatabase db, String uuid) {
        Cursor  cursor = db.query( "admin",
                new String[] { "COALESCE(admin_id,'')" },
                "adminuuid = ?", new String[] {uuid}, null, null, null);
        Integer  outValue = null ;
        if (cursor.moveToFirst()) {
            // A matching row with a NULL admin_id comes back as '' from COALESCE, which getInt
            // reads as 0. So 0 means a row was found without an id, which is distinct from null.
            outValue = (cursor.getInt(0));
        }
        cursor.close();
        return  outValue ;
    }

    public void  syncReceiptSub_get_sync_start_date(Context c, String key, String syncDate){
    }
}
