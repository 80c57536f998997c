package com.mirotor;

import android.content.SharedPreferences;
import java.util.HashMap;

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
     * Only the reference is final; entries can still be added, replaced or removed after
     * construction. HashMap is unsynchronized, so if more than one thread uses this map, every
     * access must be guarded by the same lock.
     */
    public final HashMap<String, String> dicAdminAll;
    /**
     * Final, so it must be set exactly once while the object is constructed, and it cannot be
     * pointed elsewhere afterwards.
     */
    public final String generalAdminFileLoc;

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
     * None of these per-instance fields is assigned in this class, so each stays null until
     * something sets it. Compare them with the value on the left, or check for null first, so an
     * unset field does not throw. Being public and mutable, a field can change between two reads.
     */
    public String perm_disable_edit_item_on_the_fly;
    public String perm_Perform_Price_Change;
    public String perm_Setting;
    public String perm_Sync_Button;
    public String perm_Petty_Cash;
    public String perm_Inventory;
    public String perm_Pin_Reload;
    public String perm_isms;
    public String perm_Disable_Edit_Cost;
    public String perm_Disable_Edit_Cost_Type;
    public String perm_Receipt_List_Total;
    public String perm_Cash_Display_on_Button;
    public String perm_Export_Receipt;
    public String perm_Open_Cash_Drawer;
    public String perm_Receipt_button;
    public String perm_Modify_Credit_Limit;
    public String perm_Void_Receipt;
    public String perm_Perform_Discount;
    public String perm_Perform_Adjustment;
    public String perm_Item_serial_online;
    public String perm_petty_cash_total;
    public String perm_Adjustment_btn;
    public String perm_Modify_reorder;
    public String perm_Disable_receipt_report_category;
    public String perm_Disable_receipt_report_customer;
    public String perm_Disable_receipt_report_daily_summary;
    public String perm_daily_summary_btn;
    public String perm_Disable_receipt_report_item;
    public String perm_Disable_receipt_report_payment_type;
    public String perm_Disable_receipt_report_Print_Item;
    public String perm_Profit_button;
    public String perm_Disable_receipt_report_profit;
    public String perm_Disable_receipt_report_service;
    public String perm_Disable_receipt_report_service_by_detail;
    public String perm_Disable_receipt_report_opened_by;
    public String perm_Disable_receipt_report_voided;
    public String perm_Disable_receipt_report_service_by_category;
    public String perm_Disable_receipt_report_item_by_category;
    public String perm_Disable_New_item;
    public String perm_disable_edit_contact;
    public String perm_disable_contact_button;
    public String perm_disable_extra_discount_edit;
    public String perm_disable_petty_cash_button;
    public String perm_disable_petty_cash_search_button;
    public String perm_disable_camera_button;
    public String perm_disable_appointment_button;
    public String perm_disable_layout_button;
    public String perm_disable_attendance_button;
    public String perm_allow_edit_receipt;
    public String perm_allow_edit_receipt_no;
    public String perm_disable_view_alert;
    public String perm_disable_edit_item;
    public String perm_disable_receipt_report_payment_type_with_tax;
    public String perm_disable_receipt_report_hourly;
    public String perm_disable_receipt_report_hourly_nu_sentral;
    public String perm_allow_adjust_prepaid_credit;
    public String perm_allow_adjust_commission;
    public String perm_allow_verify_attendance_clock;
    public String perm_allow_edit_vendor;
    public String perm_disable_split_payment_button;
    public String perm_disable_printing_button;
    public String perm_disable_operation_button;
    public String perm_disable_modify_order;
    public String perm_disable_modify_ordered_item;
    public String perm_disable_new_receipt;
    public String perm_disable_delete_pos_item;
    public String perm_disable_receipt_report_summary;
    public String perm_disable_receipt_report_item_sales_by_type;
    public String perm_disable_receipt_report_allowance_entertainment;
    public String perm_disable_receipt_report_allowance_oc;
    public String perm_disable_receipt_report_receipt_status;
    public String perm_disable_receipt_report_item_sales_report;
    public String perm_disable_receipt_report_GST_audit_file;
    public String perm_disable_receipt_report_opened_by_detail;
    public String perm_disable_receipt_report_item_sales_by_discount;
    public String perm_disable_receipt_report_item_sales_by_remarks;
    public String perm_disable_receipt_report_item_sales_by_prepaid;
    public String perm_disable_receipt_report_item_sales_by_serial;
    public String perm_disable_receipt_report_item_sales_by_cash;
    public String perm_disable_receipt_report_item_sales_by_credit_card;
    public String perm_disable_receipt_report_receipt_extra_discount;
    public String perm_disable_receipt_report_item_sales_80;
    public String perm_disable_receipt_report_paradigm_mall;
    public String perm_disable_receipt_report_far_east_organisation;
    public String perm_disable_receipt_report_the_quill_city_mall;
    public String perm_Disable_receipt_report_sungei_wang_plaza;
    public String perm_Disable_receipt_report_all;

    /**
     * This group follows the same rules as the fields above. Each is null until assigned, and each
     * is public and writable per instance.
     */
    public String perm_Disable_receipt_report_receipt_log;
    public String perm_Disable_receipt_average_sales_per_pax;
    public String perm_Disable_receipt_lunch_and_dinner_sales;
    public String perm_Disable_receipt_item_sales_by_tax_code;
    public String perm_Disable_receipt_item_sales_voided;
    public String perm_Disable_receipt_voided_by_void_date;
    public String perm_Disable_receipt_summary_report;
    public String perm_Disable_receipt_petty_cash_report;
    public String perm_Disable_receipt_capitaland;
    public String perm_Disable_receipt_credit_cards_by_day;
    public String perm_Disable_receipt_credit_cards_by_month;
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
}
