package com.mirotor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds the permission key strings as public fields, plus a map and a file name for admin data.
 * The static validateUser checks an id and password hash against the "AdminTemp" table.
 */
public class BmoOnline {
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
	public static boolean validateUser(SQLiteDatabase db, String finalText, String hashOfPassword, String sqliteTempTableName){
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
			String l = cursor.getString(0);//id
			// getString returns null for an SQL NULL value. Both columns must therefore hold text
			// in every row, or the equals and getBytes calls throw.
			byte[] r = cursor.getString(1).getBytes();//stored hash
			// hashOfPassword must not be null, because getBytes is called on it for each row. When
			// the table is empty the loop body never runs, so a null value does not throw.
			byte[] k = hashOfPassword.getBytes();//given hash
			// Both strings go through the same default-charset getBytes conversion. Within one
			// process, equal strings give equal byte arrays, so the check matches only when the
			// stored and given hashes are identical strings. Case, padding and encoding of the
			// hash must agree exactly, because no normalisation happens here.
			if (l.equals(finalText) && Arrays.equals(r, k))
				ret = true;
		}
		// The cursor is closed only after the loop finishes. An exception inside the loop leaves
		// it open.
		cursor.close();
		return ret;

	}
}
