package com.mirotor.database;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mirotor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server tables that standalone mode keeps in its own database (mirotor.db). Each table maps
 * to its columns, written as "name TYPE"; the SQL brackets every name because some of them
 * (order, desc, current) are SQL words. NUMERIC holds amounts and quantities, so a whole number
 * reads back as "1", not "1.0". No table has a primary key: imports append rows as they come.
 */
public class BMODatabase {
    /**
     * Keyed by the table name exactly as it appears in SQL; each value holds the column specs in
     * CREATE order. A name that is not a key gives null, and createTB and isTableStructureIntact
     * then throw NullPointerException when they loop over it. Being a HashMap, its key order is
     * not the order of the puts below. Putting the same name twice would keep only the later
     * array.
     */
    private static final Map<String, String[]> TABLES = new HashMap<>();

    static {
        // Apart from barcodeid, which is INTEGER, every column here is TEXT. The start and end
        // positions and qty_decimal therefore keep the text that was written: a number put as 3
        // reads back as the string "3", and numeric comparison needs a CAST. createTB writes the
        // column named decimal as [decimal], like all the others.
        TABLES.put("a_barcode_setting", new String[]{
                "companyid TEXT", "barcodeid INTEGER", "barcodeuuid TEXT", "barcode_set_name TEXT",
                "days_expiry TEXT", "mfgcode_start TEXT", "mfgcode_end TEXT", "price_start TEXT",
                "price_end TEXT", "decimal TEXT", "qty_start TEXT", "qty_end TEXT",
                "dateinsert TEXT", "qty_decimal TEXT"
        });
        // The widest entry; createTB joins all of it into one CREATE statement, which stays far
        // below SQLite's default limit of 2000 columns. admin_id, grouppermissionid,
        // department_id, section_id and the other _type and pattern ids are INTEGER, but
        // company_id is TEXT. Dates such as lastlogin are TEXT, so they sort correctly only in one
        // fixed-width format.
        TABLES.put("admin", new String[]{
                "admin_id INTEGER", "company_id TEXT", "usertype TEXT", "usercode TEXT",
                "title TEXT", "username TEXT", "fullname TEXT", "othername TEXT",
                "business_name TEXT", "password TEXT", "last_comm_period TEXT", "user_level TEXT",
                "email TEXT", "glaccuuid TEXT", "privilege TEXT", "grouppermissionid INTEGER",
                "orgchart_units_id_1 TEXT", "orgchart_units_id_2 TEXT", "orgchart_units_id_3 TEXT",
                "editable TEXT", "lastlogin TEXT", "branch TEXT", "department_id INTEGER",
                "section_id INTEGER", "employee_type_id INTEGER", "leave_approval_type_id INTEGER",
                "membership_category_id INTEGER", "address TEXT", "mobile_no TEXT", "home_no TEXT",
                "office_no TEXT", "fax_no TEXT", "ic TEXT", "remark TEXT", "active TEXT",
                "datejoin TEXT", "dateresign TEXT", "reason_resign TEXT", "dateconfirm TEXT",
                "dateretire TEXT", "contract_start_date TEXT", "contract_expired_date TEXT",
                "leaveadjustment TEXT", "annualleave TEXT", "sickleave TEXT", "created_on TEXT",
                "created_by TEXT", "updated_on TEXT", "updated_by TEXT", "no_of_child TEXT",
                "sex TEXT", "blood TEXT", "physician TEXT", "physician_cont TEXT", "weight TEXT",
                "height TEXT", "dob TEXT", "photo TEXT", "photo2 TEXT", "photo3 TEXT",
                "photo4 TEXT", "photo5 TEXT", "music_id INTEGER", "city TEXT", "state TEXT",
                "zip TEXT", "country TEXT", "bank_name TEXT", "bank_acc_no TEXT",
                "international_gateway TEXT", "international_gateway_accno TEXT", "emer_name1 TEXT",
                "emer_address1 TEXT", "emer_phone1 TEXT", "emer_mphone1 TEXT",
                "emer_relation1 TEXT", "emer_name2 TEXT", "emer_phone2 TEXT", "emer_mphone2 TEXT",
                "emer_relation2 TEXT", "iprovider TEXT", "ipolicy TEXT", "igroup TEXT",
                "iaccno TEXT", "iphone TEXT", "ifax TEXT", "comment TEXT", "mobile_no2 TEXT",
                "terminate_date TEXT", "companyuuid TEXT", "marital TEXT", "jobtype TEXT",
                "jobtitle TEXT", "jobdesc TEXT", "cantravel TEXT", "canrelocate TEXT",
                "transport TEXT", "edu_qualification TEXT", "studyfield TEXT", "studymajor TEXT",
                "school TEXT", "grade TEXT", "skills TEXT", "languages TEXT", "customeruuid TEXT",
                "nationality TEXT", "placeofbirth TEXT", "race TEXT", "religion TEXT",
                "passportno TEXT", "epfno TEXT", "socsono TEXT", "incometaxno TEXT",
                "accommodation_address TEXT", "companycar_provided_date TEXT",
                "companycar_type TEXT", "companycar_model TEXT", "companycar_year TEXT",
                "sp_name TEXT", "sp_icno TEXT", "sp_incometaxno TEXT", "sp_occupation TEXT",
                "sp_employer TEXT", "sp_employer_add TEXT", "sp_employer_city TEXT",
                "sp_employer_state TEXT", "sp_employer_postcode TEXT", "sp_employer_phone TEXT",
                "name_child1 TEXT", "sex_child1 TEXT", "dob_child1 TEXT", "name_child2 TEXT",
                "sex_child2 TEXT", "dob_child2 TEXT", "name_child3 TEXT", "sex_child3 TEXT",
                "dob_child3 TEXT", "isms_username TEXT", "isms_password TEXT", "isms_header TEXT",
                "isms_footer TEXT", "add1 TEXT", "add2 TEXT", "add3 TEXT", "website TEXT",
                "smtpserver TEXT", "smtpusername TEXT", "smtppassword TEXT", "fromname TEXT",
                "out_mail_port TEXT", "out_mail_host TEXT", "out_mail_secure_prefix TEXT",
                "mail_port TEXT", "mail_service TEXT", "mail_service_option TEXT",
                "mail_footer TEXT", "mail_invoice TEXT", "mail_commission TEXT",
                "mail_sleeptime TEXT", "mail_delaytime TEXT", "use_defsmtp TEXT",
                "default_replyto TEXT", "prop_comm_ini_value TEXT",
                "property_commissin_type_id INTEGER", "sms_balance TEXT",
                "hub_exclude_own_commission TEXT", "badge_no TEXT", "user_notes TEXT",
                "pay_from TEXT", "pay_check_memo TEXT", "pay_frequency TEXT",
                "last_payroll_id INTEGER", "working_pattern_id INTEGER", "login_from_url TEXT",
                "last_pay_raise TEXT", "qualification TEXT", "created_by_commission TEXT",
                "agent_commission TEXT", "isms_company_use TEXT", "allow_max_give_disc TEXT",
                "is_employee TEXT", "google_uname TEXT", "google_password TEXT",
                "sales_target TEXT", "login_worktime TEXT", "adminuuid TEXT",
                "allow_max_give_disc_type TEXT", "employee_type_uuid TEXT",
                "leave_approval_type_uuid TEXT", "departmentuuid TEXT", "sectionuuid TEXT",
                "working_pattern_uuid TEXT", "agent_commission_target TEXT",
                "allow_max_extra_disc TEXT", "agreement_date TEXT", "re_confirm_agree TEXT",
                "agreement_ip TEXT", "re_agree_ip TEXT"
        });
        // Only two columns. amount_given is NUMERIC, so an amount written as the string "25.00" is
        // stored as the integer 25 and getString returns "25".
        TABLES.put("affiliate_commission_history", new String[]{
                "receiver_uuid TEXT", "amount_given NUMERIC"
        });
        TABLES.put("affiliate_model", new String[]{
                "model_id INTEGER", "model_uuid TEXT", "companyid TEXT", "model_name TEXT",
                "description TEXT", "commission_type TEXT", "condition_id INTEGER",
                "conditional TEXT", "payable_limit TEXT", "rebounce TEXT", "recursive TEXT",
                "created_on TEXT", "created_by TEXT", "updated_on TEXT", "updated_by TEXT",
                "minWidth TEXT", "matching_bonus_depth TEXT", "matching_bonus TEXT",
                "max_comm_by_cat TEXT", "startpoint TEXT", "insert_pool TEXT", "offline INTEGER"
        });
        // Has no integer id. Rows differ only by category_uuid and companyid, and with no unique
        // column, importing the same category twice leaves two rows.
        TABLES.put("category_display", new String[]{
                "category_uuid TEXT", "companyid TEXT", "category_desc TEXT", "uuid_all TEXT",
                "offline INTEGER"
        });
        // credit is the one NUMERIC column, so "100.50" is stored as 100.5. branchid and adminid
        // are INTEGER affinities, not checks: a non-numeric string written to them is kept as text
        // rather than rejected.
        TABLES.put("company_branch", new String[]{
                "branchid INTEGER", "companyid TEXT", "branchuuid TEXT", "locuuid TEXT",
                "branch_name TEXT", "status TEXT", "vendor_uuid TEXT", "customeruuid TEXT",
                "adminid INTEGER", "credit NUMERIC", "branch_reg_no TEXT", "reg_no2 TEXT",
                "reg_no3 TEXT", "company_addr1 TEXT", "company_addr2 TEXT",
                "company_addr_city TEXT", "company_addr_state TEXT", "company_addr_postcode TEXT",
                "company_addr_country TEXT", "company_addr_phone TEXT", "company_addr_fax TEXT",
                "company_addr_header TEXT", "description TEXT", "letter_head TEXT",
                "company_addr_datecreated TEXT", "default_vendor TEXT", "expirydate TEXT",
                "website TEXT", "email TEXT", "offline INTEGER"
        });
        // Every column except module_id, clinic_package_id, clinic_case_id and introducer_id is
        // TEXT, companyid included. Limits such as branch_limit or max_email_per_day come back as
        // strings and need parsing or a CAST before any arithmetic.
        TABLES.put("companyinfo", new String[]{
                "companyid TEXT", "companycode TEXT", "companyname TEXT", "expirydate TEXT",
                "companyadd TEXT", "companyadd2 TEXT", "companystate TEXT", "companypostcode TEXT",
                "companycountry TEXT", "companyphone TEXT", "companyfax TEXT",
                "companycsphone TEXT", "companycsicno TEXT", "companyahphone TEXT",
                "companyemail TEXT", "companyarmail TEXT", "companyordermail TEXT",
                "companyapmail TEXT", "companywebadd TEXT", "companycity TEXT",
                "companymailadd TEXT", "companymailadd2 TEXT", "companymailstate TEXT",
                "companymailpostcode TEXT", "companymailcity TEXT", "companymailcountry TEXT",
                "comfiscalstart TEXT", "comfiscalend TEXT", "comearliesttrans TEXT",
                "combankname TEXT", "comaccname TEXT", "combankaccount TEXT", "combankname2 TEXT",
                "comaccname2 TEXT", "combankaccount2 TEXT", "combankname3 TEXT", "comaccname3 TEXT",
                "combankaccount3 TEXT", "combankname4 TEXT", "comaccname4 TEXT",
                "combankaccount4 TEXT", "company_est_date TEXT", "company_opr_date TEXT",
                "tax_no_ref TEXT", "emp_no TEXT", "datecreation TEXT", "dateupdate TEXT",
                "last_login TEXT", "datedelete TEXT", "deleteby TEXT", "insertby TEXT",
                "updateby TEXT", "status TEXT", "company_reg_no TEXT", "comlogo TEXT",
                "letterhead TEXT", "companyuuid TEXT", "activationlink TEXT", "acc_status TEXT",
                "businesstype TEXT", "companytype TEXT", "module_id INTEGER",
                "parent_company_id TEXT", "next_child_company_code TEXT",
                "clinic_package_id INTEGER", "clinic_case_id INTEGER", "smtpserver TEXT",
                "smtpusername TEXT", "smtppassword TEXT", "company_page_title TEXT",
                "company_domain_name TEXT", "company_eleave_faq_page TEXT",
                "company_login_page TEXT", "company_logout_url TEXT",
                "company_mail_limit_send_per_month TEXT", "mailbox_address TEXT",
                "mailbox_password TEXT", "mailbox_username TEXT", "mailbox_host TEXT",
                "mailbox_service TEXT", "mailbox_service_port TEXT", "mailbox_smtp_limit TEXT",
                "upload_folder_name TEXT", "cutoffdate TEXT", "introducer_id INTEGER",
                "payment_status TEXT", "generate_payroll_script TEXT", "url_header TEXT",
                "last_login_from TEXT", "show_diagram TEXT", "dashboard TEXT", "ecomm TEXT",
                "demoaccount TEXT", "enabled_hrm_key TEXT", "hrdf TEXT", "branch_config TEXT",
                "max_email_per_day TEXT", "total_daily_mail_usage TEXT",
                "mail_usage_dateupdate TEXT", "sales_person_with_membership TEXT",
                "deduct_qty_inv TEXT", "deduct_qty_cs TEXT", "do_based_on TEXT",
                "inv_based_on TEXT", "system_start_date TEXT", "payment_page TEXT",
                "branch_limit TEXT", "secondary_top_menu TEXT", "custom_label_group TEXT",
                "commissionpool TEXT", "emailAlertSMTP TEXT", "upload_storage TEXT",
                "api_daily_count TEXT", "pos_terminal TEXT", "stock_alert TEXT", "round_up TEXT",
                "tax_type TEXT", "centralized_tax TEXT", "pos_tcp TEXT", "gst_no TEXT",
                "vat_no TEXT"
        });
        // Key and value are both TEXT, and nothing makes a key unique. After a second import with
        // the same configuration_key, a lookup can match two rows unless it filters further, for
        // example by branchuuid. defaultPTCashAcc is mixed case and must keep that spelling.
        TABLES.put("configuration", new String[]{
                "configuration_value TEXT", "configuration_key TEXT", "companyid TEXT",
                "branchuuid TEXT", "defaultPTCashAcc TEXT", "offline INTEGER"
        });
        // Holds order and current. createTB brackets them, and hand-written SQL that names order
        // must bracket it as well, since a bare order is parsed as the start of ORDER BY. The
        // cheque, outstanding, principle, ptp, cp and last-pay amounts are NUMERIC; the rest apart
        // from the ids are TEXT.
        TABLES.put("contacthistory", new String[]{
                "contact_hist_id INTEGER", "histuuid TEXT", "groupuuid TEXT", "taskuuid TEXT",
                "order TEXT", "customeruuid TEXT", "companyid TEXT", "itemuuid TEXT",
                "description TEXT", "upload_path TEXT", "reminder_date TEXT",
                "remind_by_email TEXT", "remind_by_sms TEXT", "remind_cust TEXT",
                "remind_admin TEXT", "remind_calendar_display TEXT", "calendar_display TEXT",
                "appointment TEXT", "transit TEXT", "location TEXT", "statusid INTEGER",
                "statusuuid TEXT", "cheque_currency TEXT", "cheque_currency_uuid TEXT",
                "cheque_currency_rate TEXT", "cheque_amount NUMERIC", "cheque_detail TEXT",
                "cheque_other TEXT", "header_notify TEXT", "history_date TEXT", "service_by TEXT",
                "updated_on TEXT", "updated_by TEXT", "updated_byuuid TEXT", "createdate TEXT",
                "created_by TEXT", "created_byuuid TEXT", "promise_pay_date TEXT",
                "next_call_date TEXT", "clientuuid TEXT", "collectoruuid TEXT", "account_no TEXT",
                "outstanding_amt NUMERIC", "principle_amt NUMERIC", "ptp_amt NUMERIC",
                "cp_date TEXT", "cp_amt NUMERIC", "last_pay_date TEXT", "last_pay_amt NUMERIC",
                "service_no TEXT", "client_ref TEXT", "aging TEXT", "card_no TEXT",
                "x_30_days TEXT", "x_60_days TEXT", "x_90_days TEXT", "current TEXT",
                "time_in TEXT", "time_out TEXT", "offline INTEGER"
        });
        // Shares the TEXT column histuuid with contacthistory and contacthistory_temp. Comparisons
        // between them are therefore text against text, with no affinity conversion.
        TABLES.put("contacthistory_serviceby", new String[]{
                "service_id INTEGER", "companyid TEXT", "serviceuuid TEXT", "histuuid TEXT",
                "serviceby TEXT", "servicebyuuid TEXT", "createdby TEXT", "createdbyuuid TEXT",
                "createdon TEXT", "offline INTEGER"
        });
        // statusid and statusuuid carry the same names and types, INTEGER and TEXT, as in
        // contacthistory. Either column compares across the two tables without a CAST.
        TABLES.put("contacthistory_status", new String[]{
                "statusid INTEGER", "statusuuid TEXT", "status_name TEXT", "companyid TEXT",
                "offline INTEGER"
        });
        // The three reminder dates sit beside the flags reminder_chk, reminder2_chk and
        // reminder3_chk, all TEXT. department_id and section_id are INTEGER here as in admin, so
        // comparisons between the two tables are numeric.
        TABLES.put("contacthistory_task", new String[]{
                "task_id INTEGER", "task_uuid TEXT", "subject TEXT", "companyid TEXT",
                "branchuuid TEXT", "department_id INTEGER", "section_id INTEGER",
                "customeruuid TEXT", "task_desc TEXT", "status TEXT", "priority TEXT",
                "appointment TEXT", "eventuuid TEXT", "file_path TEXT", "file_path1 TEXT",
                "file_path2 TEXT", "file_remark TEXT", "file_remark1 TEXT", "file_remark2 TEXT",
                "reminder_date TEXT", "reminder_chk TEXT", "reminder_date2 TEXT",
                "reminder2_chk TEXT", "reminder_date3 TEXT", "reminder3_chk TEXT",
                "reminder_sms TEXT", "reminder_email TEXT", "alert_cust TEXT", "reminded TEXT",
                "refuuid TEXT", "refuuid1 TEXT", "refuuid2 TEXT", "task_date TEXT",
                "start_date TEXT", "end_date TEXT", "due_date TEXT", "task_type_uuid TEXT",
                "mileage TEXT", "calendar TEXT", "task_location TEXT", "task_transport TEXT",
                "created_by TEXT", "created_byuuid TEXT", "created_on TEXT", "update_by TEXT",
                "update_byuuid TEXT", "update_on TEXT", "task_no TEXT", "invoiceuuid TEXT",
                "offline INTEGER"
        });
        // The task column is taskuuid here but task_uuid in contacthistory_task. A query across
        // both tables must name each side's own spelling. adminid is INTEGER and adminuuid TEXT.
        TABLES.put("contacthistory_task_member", new String[]{
                "memid INTEGER", "memuuid TEXT", "companyid TEXT", "adminid INTEGER",
                "adminuuid TEXT", "taskuuid TEXT", "offline INTEGER"
        });
        // No INTEGER column: contacthistory_id_temp is TEXT. A numeric id stored there sorts as
        // text, which puts "10" before "9".
        TABLES.put("contacthistory_temp", new String[]{
                "contacthistory_id_temp TEXT", "histuuid TEXT", "updated_on TEXT"
        });
        // fillCountries writes only these two columns. Any column added to this list would stay
        // NULL in the rows it inserts.
        TABLES.put("country", new String[]{
                "country_id INTEGER", "country_name TEXT"
        });
        // rate is NUMERIC: "4.20" is stored as 4.2, and "1.00" as the integer 1. code is TEXT,
        // like currency_code in cust_credit_trans and customer, so matching them compares exact
        // strings.
        TABLES.put("currencies", new String[]{
                "currencies_id INTEGER", "companyid TEXT", "title TEXT", "code TEXT",
                "rate NUMERIC", "default_currency TEXT", "glgainuuid TEXT", "gllossuuid TEXT",
                "decimal_allowed TEXT", "currencies_uuid TEXT", "offline INTEGER"
        });
        // currency_rate, price and credit are all NUMERIC, so an expression such as price *
        // currency_rate works in SQL without a CAST.
        TABLES.put("cust_credit_trans", new String[]{
                "transactionuuid TEXT", "companyid TEXT", "customeruuid TEXT", "itemuuid TEXT",
                "priceuuid TEXT", "currency_code TEXT", "currency_rate NUMERIC", "price NUMERIC",
                "credit NUMERIC", "insertdate TEXT", "offline INTEGER"
        });
        // credit_limit, credit_balance, discount, credit_balance_decimal and outstanding_amt are
        // NUMERIC. credit_balance_company and credit_balance_reset_value are TEXT. SUM over a TEXT
        // column relies on SQLite's implicit conversion, where a non-numeric string counts as 0.
        // BMO_privilege_card_no keeps its mixed case.
        TABLES.put("customer", new String[]{
                "customeruuid TEXT", "companyid TEXT", "datedelete TEXT", "insertby TEXT",
                "datecreation TEXT", "customerid INTEGER", "comname TEXT", "admin_id INTEGER",
                "categoryuuid TEXT", "glaccuuid TEXT", "salutation TEXT", "picname TEXT",
                "fname TEXT", "mname TEXT", "lname TEXT", "add1 TEXT", "add2 TEXT", "add3 TEXT",
                "add4 TEXT", "city TEXT", "state TEXT", "postcode TEXT", "country TEXT",
                "webadd TEXT", "assign_to TEXT", "dateupdate TEXT", "updateby TEXT",
                "sales_id INTEGER", "old_customer_id INTEGER", "old_agent_id INTEGER",
                "old_company TEXT", "mrg TEXT", "credit_limit NUMERIC", "credit_balance NUMERIC",
                "bill_add1 TEXT", "bill_add2 TEXT", "bill_add3 TEXT", "bill_city TEXT",
                "bill_state TEXT", "bill_postcode TEXT", "bill_country TEXT", "username TEXT",
                "password TEXT", "password_hint TEXT", "email TEXT", "office_no3 TEXT",
                "office_no2 TEXT", "office_no TEXT", "fax_no TEXT", "contact_person TEXT",
                "status TEXT", "last_login TEXT", "currency_code TEXT", "finance_id INTEGER",
                "payment_term_id INTEGER", "customer_status_id INTEGER", "print_status_id INTEGER",
                "customer_status_id_date TEXT", "sms_rate_id INTEGER", "enable_sms TEXT",
                "sms_credit_limit TEXT", "free_sms TEXT", "invoice_page_break TEXT",
                "business_type_id INTEGER", "custremark TEXT", "potential TEXT",
                "membership_category_id INTEGER", "membership_category_uuid TEXT",
                "membership_anchor_leg1 TEXT", "membership_anchor_leg2 TEXT", "dob TEXT",
                "sex TEXT", "photo TEXT", "photo1 TEXT", "datejoin TEXT", "ic TEXT",
                "nationality TEXT", "placeofbirth TEXT", "member_refno TEXT", "active TEXT",
                "dateresign TEXT", "member_status TEXT", "member_date_elected TEXT",
                "job_position TEXT", "job_company TEXT", "full_address TEXT", "job_field TEXT",
                "company_no TEXT", "photo_remark1 TEXT", "marital_status TEXT", "race TEXT",
                "bank_name TEXT", "bank_acc_no TEXT", "bank_branch TEXT", "bank_acc_no2 TEXT",
                "bank_name2 TEXT", "bank_acc_no3 TEXT", "bank_name3 TEXT", "term TEXT",
                "referral_name TEXT", "referral_icno TEXT", "referral_code TEXT",
                "referral_id INTEGER", "beneficiary_name TEXT", "beneficiary_icno TEXT",
                "photo_remark2 TEXT", "beneficiary_relationship TEXT", "passport TEXT",
                "confirmed TEXT", "bouncecount TEXT", "htmlemail TEXT", "subscribepage TEXT",
                "rssfrequency TEXT", "foreignkey TEXT", "disabled TEXT",
                "master_agent_commission TEXT", "last_sales_order_date TEXT",
                "last_sales_order_uuid TEXT", "created_by TEXT", "year_established TEXT",
                "master_agent TEXT", "total_employees TEXT", "supply_ability TEXT",
                "product_export TEXT", "product_import TEXT", "main_customer TEXT",
                "minimum_order TEXT", "shipping_fees TEXT", "packaging_details TEXT",
                "delivery_time TEXT", "payment_terms TEXT", "company_profile TEXT",
                "business_profile TEXT", "individual_networks TEXT", "company_networks TEXT",
                "business_type TEXT", "tax TEXT", "surcharge TEXT", "discount NUMERIC",
                "groupuuid TEXT", "remark TEXT", "BMO_privilege_card_no TEXT",
                "custom_member_no TEXT", "credit_balance_decimal NUMERIC", "customerbrn TEXT",
                "gst_verified_on TEXT", "gstno TEXT", "outstanding_amt NUMERIC",
                "promise_pay_date TEXT", "next_call_date TEXT", "credit_balance_company TEXT",
                "credit_balance_reset_frequency TEXT", "credit_balance_reset_value TEXT",
                "disable_collect_redeem TEXT", "adminuuid TEXT"
        });
        // value is the only NUMERIC column. cvoucher_from and cvoucher_to are TEXT, so a range
        // test on them compares strings character by character.
        TABLES.put("customer_voucher", new String[]{
                "cvoucherid INTEGER", "companyid TEXT", "cvoucheruuid TEXT", "customeruuid TEXT",
                "cvoucher_from TEXT", "cvoucher_to TEXT", "value NUMERIC", "valuetype TEXT",
                "create_date TEXT", "offline INTEGER"
        });
        // dispercent, disday and netdueday are TEXT, so "30" sorts before "7". Ordering by number
        // needs CAST(netdueday AS INTEGER).
        TABLES.put("customerterms", new String[]{
                "termid INTEGER", "companyid TEXT", "verbal TEXT", "maxdebt TEXT",
                "dispercent TEXT", "disday TEXT", "disdaymonth TEXT", "netdueday TEXT",
                "insertby TEXT", "updateby TEXT"
        });
        // itemqty and amount are NUMERIC. posdetailuuid and refposdetailuuid are TEXT, like
        // posdetailuuid in posdetail, so matching against it compares exact strings.
        TABLES.put("doc_goods_exchange", new String[]{
                "doc_ge_id INTEGER", "docgeuuid TEXT", "companyid TEXT", "posuuid TEXT",
                "posdetailuuid TEXT", "refposdetailuuid TEXT", "itemqty NUMERIC", "amount NUMERIC",
                "return_onhand TEXT", "balanceuuid TEXT", "serialuuid TEXT", "offline INTEGER"
        });
        // option_price is NUMERIC, so a price written as "3.50" reads back as "3.5" through
        // getString. Keeping two decimals on display needs formatting.
        TABLES.put("doc_option", new String[]{
                "doc_op_id INTEGER", "doc_op_uuid TEXT", "companyid TEXT", "docuuid TEXT",
                "itemgroupuuid TEXT", "option_name TEXT", "option_price NUMERIC", "offline INTEGER"
        });
        // commission is NUMERIC. SUM(commission) returns an integer when every stored value is
        // whole, and a real once any one of them has a fraction.
        TABLES.put("doc_service_by", new String[]{
                "doc_service_by_id INTEGER", "docsrvcbyuuid TEXT", "companyid TEXT",
                "posdtluuid TEXT", "adminuuid TEXT", "commission NUMERIC", "offline INTEGER"
        });
        // events_date, from_date, to_date and the time columns are TEXT. A range test such as
        // from_date <= x AND to_date >= x compares strings, so a month written as 9 instead of 09
        // sorts after 10. needApproved must keep its mixed case.
        TABLES.put("events", new String[]{
                "events_id INTEGER", "events_uuid TEXT", "event_catuuid TEXT", "group_event TEXT",
                "company_id TEXT", "user_id INTEGER", "customerid INTEGER", "customeruuid TEXT",
                "cpid INTEGER", "subject TEXT", "subject_id INTEGER", "related_to_type TEXT",
                "related_to_id INTEGER", "related_to_name TEXT", "branch_id INTEGER",
                "department_id INTEGER", "section_id INTEGER", "employee_type_id INTEGER",
                "leave_approval_type_id INTEGER", "event_type_id INTEGER", "events_heading TEXT",
                "event_day TEXT", "event_date_desc TEXT", "event_description TEXT",
                "additional_info TEXT", "event_video_link TEXT", "additional_description TEXT",
                "event_http_link TEXT", "event_location TEXT", "event_category_id INTEGER",
                "event_entrance_fee TEXT", "event_organizer TEXT", "isreplacement TEXT",
                "isholiday TEXT", "isappointment TEXT", "isevent TEXT", "numeric_date TEXT",
                "leave_no_of_day TEXT", "events_date TEXT", "from_date TEXT", "to_date TEXT",
                "date_apply TEXT", "events_time TEXT", "events_time_to TEXT",
                "event_resume_date TEXT", "events_venue TEXT", "events_venue_remark TEXT",
                "events_reminder_date TEXT", "reminder_sms TEXT", "reminder_email TEXT",
                "events_body TEXT", "events_icon TEXT", "events_publish TEXT", "events_status TEXT",
                "created_date TEXT", "leave_type_id INTEGER", "relief_person TEXT",
                "emergency_contact TEXT", "reason_reject TEXT", "appointment_assign_by TEXT",
                "appointment_customer TEXT", "appointment_close_reason TEXT", "event_image TEXT",
                "event_eb TEXT", "event_ep TEXT", "event_fp TEXT", "event_vm TEXT", "event_pf TEXT",
                "created_by TEXT", "updated_date TEXT", "updated_by TEXT", "branchuuid TEXT",
                "employee_type_uuid TEXT", "crm_mycall_detail_id INTEGER", "cost_event TEXT",
                "max_attend TEXT", "max_owner TEXT", "needApproved TEXT", "event_confirm TEXT",
                "show_join TEXT", "show_create TEXT", "show_apply TEXT", "source TEXT",
                "reserve_table_no TEXT", "reserve_desc TEXT", "reserve_status TEXT",
                "e_reminder_chk TEXT", "e_reminder2 TEXT", "e_reminder_chk2 TEXT",
                "e_reminder3 TEXT", "e_reminder_chk3 TEXT", "color TEXT", "offline INTEGER"
        });
        // dr, cr, balance, qty, uprice and paidamount are NUMERIC, so SUM(dr) - SUM(cr) yields a
        // number directly. ispaid is INTEGER. Nothing makes gluuid unique.
        TABLES.put("generalledger", new String[]{
                "glid INTEGER", "companyid TEXT", "refuuid TEXT", "refno TEXT", "refno2 TEXT",
                "refdate TEXT", "dr NUMERIC", "cr NUMERIC", "balance NUMERIC", "glaccuuid TEXT",
                "description TEXT", "qty NUMERIC", "uprice NUMERIC", "journaltype TEXT",
                "ispaid INTEGER", "paidamount NUMERIC", "customeruuid TEXT", "vendoruuid TEXT",
                "itemuuid TEXT", "cashbook TEXT", "datedue TEXT", "reconuuid TEXT",
                "reconcile TEXT", "reconcileby TEXT", "reconcileon TEXT", "close_status TEXT",
                "closedate TEXT", "insertby TEXT", "inserton TEXT", "updateby TEXT",
                "updateon TEXT", "custom_type TEXT", "gluuid TEXT", "parent_glid INTEGER",
                "parent_gluuid TEXT", "specialID INTEGER", "offline INTEGER"
        });
        // begining_dr and begining_cr are TEXT, unlike dr and cr in generalledger. Adding an
        // opening balance to ledger totals needs a CAST or a parse in Java. GLacc and GLcostcenter
        // must keep their mixed case for the column check to find them.
        TABLES.put("glacc", new String[]{
                "glaccid INTEGER", "glaccuuid TEXT", "companyid TEXT", "parent_code TEXT",
                "GLacc TEXT", "accdesc TEXT", "acctypeid INTEGER", "remark TEXT",
                "GLcostcenter TEXT", "begining_dr TEXT", "begining_cr TEXT", "datecreation TEXT",
                "datedelete TEXT", "status TEXT", "ledgerfor TEXT", "deleted TEXT", "deleteby TEXT",
                "insertby TEXT", "dateupdate TEXT", "updateby TEXT"
        });
        // grouppermissionid is INTEGER here and in admin, so matching the two compares integers.
        // function_allow is TEXT.
        TABLES.put("grouppermission_function", new String[]{
                "companyid TEXT", "grouppermissionid INTEGER", "functionid INTEGER",
                "function_allow TEXT", "offline INTEGER"
        });
        // serial_id and offline are the only INTEGER columns. activedate, expirydate,
        // mfg_expirydate and waranty_expirydate are TEXT, so an expiry test needs one fixed-width
        // date format.
        TABLES.put("inventory_barcode", new String[]{
                "serial_id INTEGER", "serialuuid TEXT", "balanceuuid TEXT", "companyid TEXT",
                "itemuuid TEXT", "serial TEXT", "mfgcode TEXT", "imei TEXT", "insertion_date TEXT",
                "updated_date TEXT", "pin TEXT", "dtluuid TEXT", "type TEXT", "recvuuid TEXT",
                "customeruuid TEXT", "activedate TEXT", "expirydate TEXT", "mfg_expirydate TEXT",
                "parent_serialuuid TEXT", "remark TEXT", "insert_by TEXT", "status TEXT",
                "date_issue TEXT", "waranty_expirydate TEXT", "offline INTEGER"
        });
        // offline comes first. Column order sets positions only in the CREATE and in SELECT *, so
        // code that reads by column name is unaffected. The usage quantities, tax_amount,
        // standard_price, reorderlevel and tourism_tax_amount are NUMERIC, while service_charge
        // and price_type_amount are TEXT.
        TABLES.put("inventoryitem", new String[]{
                "offline INTEGER", "itemcode TEXT", "companyid TEXT", "itemuuid TEXT",
                "itemdesc TEXT", "serial_ctrl TEXT", "on_demand TEXT", "force_remark TEXT",
                "API TEXT", "inventory TEXT", "service_charge_enable TEXT",
                "service_charge_by TEXT", "service_charge TEXT", "mfgcode TEXT", "datedelete TEXT",
                "usageunituuid TEXT", "categoryuuid TEXT", "partial_delivery TEXT",
                "force_serial_inv TEXT", "force_serial_cs TEXT", "itemid INTEGER",
                "consignment TEXT", "asset TEXT", "physicalcheck TEXT", "usageqty NUMERIC",
                "inv_imagepath TEXT", "pos_sequence INTEGER", "tax_type TEXT", "tax_enabled TEXT",
                "tax_amount NUMERIC", "activate_member TEXT", "membership_cat_uuid TEXT",
                "typenote TEXT", "usage5unituuid TEXT", "standard_price NUMERIC",
                "affiliate_model TEXT", "propertiesid INTEGER", "mfg_expiry_ctrl TEXT",
                "custom_expiry_ctrl TEXT", "must_change_price TEXT", "batch TEXT",
                "serial_ctrl_online TEXT", "tax_code TEXT", "datecreation TEXT", "dateupdate TEXT",
                "salesgl TEXT", "purchasegl TEXT", "cogsgl TEXT", "tax_gluuid TEXT",
                "item_btn_colour TEXT", "status TEXT", "reorderlevel NUMERIC", "nickname TEXT",
                "customer_check TEXT", "qty_by_time TEXT", "add_to_locker TEXT",
                "max_commission TEXT", "must_change_qty TEXT", "auto_pettycash_out TEXT",
                "disc_qty_limit TEXT", "qty_limit TEXT", "non_profit TEXT", "auto_hide TEXT",
                "options_limit TEXT", "must_service_by TEXT", "tourism_tax_enabled TEXT",
                "tourism_tax_type TEXT", "tourism_tax_amount NUMERIC", "tourism_tax_gluuid TEXT",
                "add_to_locker_days TEXT", "price_type TEXT", "price_type_amount TEXT",
                "salesdiscountgl TEXT", "purchasediscountgl TEXT", "insertby TEXT", "sellable TEXT",
                "inv_imagepath2 TEXT", "inv_imagepath3 TEXT", "inv_imagepath4 TEXT",
                "usageqty3 NUMERIC", "usageqty4 NUMERIC", "usageqty5 NUMERIC", "realtimepack TEXT",
                "unpack TEXT", "display TEXT", "redeemable TEXT"
        });
        // initialqty, balance, balance_usage and itemcost are NUMERIC. A balance written as the
        // double 2.0 is stored as the integer 2, so getString gives "2" and getDouble gives 2.0.
        TABLES.put("inventoryitem_balance", new String[]{
                "balanceid INTEGER", "balanceuuid TEXT", "receiveuuid TEXT", "locid INTEGER",
                "locuuid TEXT", "itemid INTEGER", "itemuuid TEXT", "vendoruuid TEXT",
                "initialqty NUMERIC", "balance NUMERIC", "balance_usage NUMERIC",
                "itemcost NUMERIC", "priceuuid TEXT", "track TEXT", "companyid TEXT",
                "datereceive TEXT", "creation_date TEXT", "mfg_expiry_date TEXT",
                "expiry_date TEXT", "receive_tax TEXT", "offline INTEGER"
        });
        // elementqty is NUMERIC. itemid/itemuuid and elementid/elementuuid come in pairs, but
        // priceid has no uuid beside it, so it can only match price rows by their INTEGER priceid.
        TABLES.put("inventoryitem_component", new String[]{
                "componentid INTEGER", "companyid TEXT", "componentuuid TEXT", "itemid INTEGER",
                "itemuuid TEXT", "elementid INTEGER", "elementuuid TEXT", "elementqty NUMERIC",
                "element_unituuid TEXT", "element_group TEXT", "priceid INTEGER"
        });
        // onhand is NUMERIC, so UPDATE ... SET onhand = onhand + 1.5 stays numeric. Nothing makes
        // an item and location unique, so a second insert for the same pair adds a row instead of
        // replacing one.
        TABLES.put("inventoryitem_onhand", new String[]{
                "onhandid INTEGER", "companyid TEXT", "itemuuid TEXT", "locuuid TEXT",
                "onhand NUMERIC", "inserton TEXT", "updateon TEXT"
        });
        // Has the columns of inventoryitem_onhand except onhandid and companyid. A copy from that
        // table must leave those two out of its column list.
        TABLES.put("inventoryitem_onhand_cache", new String[]{
                "itemuuid TEXT", "locuuid TEXT", "onhand NUMERIC", "inserton TEXT", "updateon TEXT"
        });
        // itemqty, itemprice and currentqty are NUMERIC. vendoruuid comes after offline, and ADD
        // COLUMN also appends at the end, so a table that lacked only vendoruuid ends up with the
        // same column order as a fresh CREATE.
        TABLES.put("inventoryitem_transaction", new String[]{
                "transactionid INTEGER", "locid INTEGER", "locuuid TEXT", "itemid INTEGER",
                "itemuuid TEXT", "itemqty NUMERIC", "transactiondate TEXT", "companyid TEXT",
                "itemprice NUMERIC", "description TEXT", "refuuid TEXT", "datecreation TEXT",
                "transactionuuid TEXT", "customeruuid TEXT", "balanceuuid TEXT", "priceuuid TEXT",
                "currentqty NUMERIC", "currency TEXT", "refuuid1 TEXT", "refuuid2 TEXT",
                "refuuid3 TEXT", "offline INTEGER", "vendoruuid TEXT"
        });
        // branchid and locid are INTEGER. A comparison with a string such as "5" still matches,
        // because the column's INTEGER affinity converts the text to 5 before comparing.
        TABLES.put("inventorylocation", new String[]{
                "branchid INTEGER", "locname TEXT", "locuuid TEXT", "companyid TEXT",
                "locid INTEGER", "branchuuid TEXT", "pettycashgluuid TEXT", "ccgluuid TEXT",
                "orgluuid TEXT", "locadd TEXT", "locadd2 TEXT", "city TEXT", "state TEXT",
                "postcode TEXT", "country TEXT", "webadd TEXT", "datecreation TEXT",
                "datedelete TEXT", "dateupdate TEXT", "insertby TEXT", "updateby TEXT",
                "csgluuid TEXT", "offline INTEGER"
        });
        // The table name is mixed case. SQLite matches table names without regard to case, but the
        // map key does not: createTB and isTableStructureIntact need exactly
        // "inventoryProperties".
        TABLES.put("inventoryProperties", new String[]{
                "typeid INTEGER", "typename TEXT", "max_prop_detail TEXT", "case_status TEXT"
        });
        // The stock history's receive rows (ItemTransactionHelper); receives land in invreceive2
        // and inventoryitem_transaction, so nothing fills this one.
        TABLES.put("invreceive", new String[]{
                "companyid TEXT", "receiveuuid TEXT", "itemuuid TEXT", "locuuid TEXT",
                "itemqty NUMERIC", "itemcost NUMERIC", "datereceive TEXT", "recnotes TEXT"
        });
        // itemqty, itemcost, itemqtyused, itemqtydamaged, itempriceqty, receiveunconvertqty and
        // receiveunconvertcost are NUMERIC. conversion and receiveunconvertcostunit are TEXT.
        // cnuuid, cnno and cndate come after offline, so a fresh CREATE and one widened by ADD
        // COLUMN put them in the same place.
        TABLES.put("invreceive2", new String[]{
                "id INTEGER", "companyid TEXT", "receiveuuid TEXT", "invpoid INTEGER",
                "pouuid TEXT", "itemid INTEGER", "itemuuid TEXT", "vendorid INTEGER",
                "vendoruuid TEXT", "locid INTEGER", "locuuid TEXT", "itemqty NUMERIC",
                "itemcost NUMERIC", "itemqtyused NUMERIC", "itemqtydamaged NUMERIC",
                "conversion TEXT", "track TEXT", "receiveunitnameid INTEGER", "passtoap TEXT",
                "apbillid INTEGER", "gencompanyid TEXT", "cancel TEXT", "canceldate TEXT",
                "canceluserid INTEGER", "entrydate TEXT", "entryuserid INTEGER",
                "lastchangedate TEXT", "invpodetailid INTEGER", "invpodetailuuid TEXT",
                "status TEXT", "initials TEXT", "recnotes TEXT", "itempriceqty NUMERIC",
                "serialno TEXT", "datereceive TEXT", "insertby TEXT", "shippingmethodid INTEGER",
                "dateupdate TEXT", "receiveunconvertunituuid TEXT", "receiveunconvertqty NUMERIC",
                "receiveunconvertcostunit TEXT", "receiveunconvertcost NUMERIC", "douuid TEXT",
                "dono TEXT", "dodate TEXT", "invoiceuuid TEXT", "invoiceno TEXT",
                "invoicedate TEXT", "offline INTEGER", "cnuuid TEXT", "cnno TEXT", "cndate TEXT"
        });
        // cost_price is NUMERIC. Several cost rows for one itemuuid are all kept, so a total per
        // item needs GROUP BY itemuuid.
        TABLES.put("item_cost", new String[]{
                "item_cost_id INTEGER", "item_cost_uuid TEXT", "companyid TEXT", "refuuid1 TEXT",
                "refuuid2 TEXT", "ref TEXT", "itemuuid TEXT", "cost_price NUMERIC",
                "costtypeuuid TEXT", "description TEXT", "datecreation TEXT", "created_by TEXT",
                "offline INTEGER"
        });
        // price is NUMERIC and sequence INTEGER, so ORDER BY sequence puts 2 before 10. As TEXT,
        // "10" would come first.
        TABLES.put("item_group", new String[]{
                "itemgroupid INTEGER", "itemgroupuuid TEXT", "companyid TEXT", "groupname TEXT",
                "currencyid INTEGER", "price NUMERIC", "sequence INTEGER", "offline INTEGER"
        });
        // The group column is item_groupuuid here but itemgroupuuid in item_group. A query across
        // both tables must name each spelling. optional and def are TEXT.
        TABLES.put("item_group_item", new String[]{
                "igroupid INTEGER", "companyid TEXT", "item_groupuuid TEXT", "itemuuid TEXT",
                "optional TEXT", "igroupuuid TEXT", "def TEXT", "offline INTEGER"
        });
        // parentuuid is TEXT. A row without a parent holds NULL there, and NULL equals nothing in
        // SQL, so such rows are found with parentuuid IS NULL, not with =.
        TABLES.put("item_set", new String[]{
                "itemsetid INTEGER", "itemsetuuid TEXT", "companyid TEXT", "setname TEXT",
                "itemuuid TEXT", "priceuuid TEXT", "status TEXT", "parentuuid TEXT",
                "item_set_colour TEXT", "offline INTEGER"
        });
        // qty is NUMERIC, so 0.5 stays 0.5 while 2.0 becomes the integer 2.
        TABLES.put("item_set_item", new String[]{
                "isetid INTEGER", "isetuuid TEXT", "companyid TEXT", "itemsetuuid TEXT",
                "itemuuid TEXT", "qty NUMERIC", "offline INTEGER"
        });
        // categoryid, parent_id, cust_prepaid, sequence and offline are INTEGER, and discount and
        // tax_value are NUMERIC. voucher_minimum_usage and purchase_limit are TEXT and need a CAST
        // before numeric comparison.
        TABLES.put("itemcategory", new String[]{
                "categoryid INTEGER", "categoryuuid TEXT", "parent_id INTEGER", "category TEXT",
                "pin TEXT", "voucher TEXT", "utility_bill TEXT", "description TEXT",
                "instruction TEXT", "pos_display TEXT", "content TEXT", "ecommerce TEXT",
                "online_only TEXT", "branch_prepaid_only TEXT", "locuuid TEXT", "companyid TEXT",
                "datedelete TEXT", "datecreation TEXT", "dateupdate TEXT", "insertby TEXT",
                "updateby TEXT", "pickupdt_enable TEXT", "pickupdt_day TEXT", "pickupdt_time TEXT",
                "warranty_enable TEXT", "warranty_day TEXT", "warranty_time TEXT",
                "service_enable TEXT", "service_day TEXT", "service_time TEXT",
                "parent_catuuid TEXT", "disable TEXT", "voucher_minimum_usage TEXT",
                "cust_prepaid INTEGER", "offline INTEGER", "discount NUMERIC", "discount_type TEXT",
                "discount_enabled TEXT", "ticket TEXT", "print_ticket TEXT", "tax_enable TEXT",
                "tax_value NUMERIC", "tax_type TEXT", "batch TEXT", "sequence INTEGER",
                "colour TEXT", "category_all_branch TEXT", "category_image TEXT", "level TEXT",
                "purchase_limit TEXT"
        });
        // Pairs categoryuuid with branchuuid, both TEXT. The same pair imported twice gives two
        // rows, so a per-branch list of categories needs DISTINCT.
        TABLES.put("itemcategory_branch", new String[]{
                "category_branchid INTEGER", "category_branchuuid TEXT", "categoryuuid TEXT",
                "branchuuid TEXT", "companyid TEXT", "offline INTEGER"
        });
        // Every column here also exists in itemcategory with the same name and type. INSERT ...
        // SELECT from itemcategory can therefore copy them by name. It has no offline column.
        TABLES.put("itemcategory_voucher", new String[]{
                "categoryuuid TEXT", "category TEXT", "categoryid INTEGER", "description TEXT",
                "companyid TEXT", "pos_display TEXT", "online_only TEXT",
                "branch_prepaid_only TEXT", "pin TEXT", "locuuid TEXT", "instruction TEXT"
        });
        // The NUMERIC columns include price, price_agent, qty, cost, average_cost, min_price,
        // unit_price, the three discount columns, up_net, reorder_level, min_qty, qty_change,
        // qtyto and max_level. effective_fr, effective_to, time_from and time_to are TEXT, so a
        // promotion window test compares strings.
        TABLES.put("itemprice", new String[]{
                "offline INTEGER", "priceid INTEGER", "priceuuid TEXT", "itemid INTEGER",
                "itemuuid TEXT", "locid INTEGER", "locuuid TEXT", "price NUMERIC",
                "price_agent NUMERIC", "price_title TEXT", "payment_type_id INTEGER",
                "pay_alert TEXT", "companyid TEXT", "vendoruuid TEXT", "datecreation TEXT",
                "dateupdate TEXT", "insertby TEXT", "updateby TEXT", "selling_unit TEXT",
                "qty NUMERIC", "pricechangeable TEXT", "currency TEXT",
                "membership_category_uuid TEXT", "allbranch TEXT", "allcategory TEXT",
                "cost NUMERIC", "costtype TEXT", "average_cost NUMERIC", "effective_fr TEXT",
                "effective_to TEXT", "min_price NUMERIC", "unit_price NUMERIC", "discount NUMERIC",
                "discount1 NUMERIC", "discount2 NUMERIC", "discounttype TEXT", "up_net NUMERIC",
                "reorder_level NUMERIC", "parent_priceuuid TEXT", "sales_agent_comm_entitle TEXT",
                "min_qty NUMERIC", "qty_change NUMERIC", "time_from TEXT", "time_to TEXT",
                "promo_time_type TEXT", "membership_fixprice TEXT",
                "membership_fixprice_enable TEXT", "qtyto NUMERIC", "max_level NUMERIC",
                "effective_weekdays TEXT"
        });
        // typeid INTEGER and typename TEXT also appear in inventoryProperties with the same types.
        // Neither table has an offline column.
        TABLES.put("itemtype", new String[]{
                "typeid INTEGER", "typeuuid TEXT", "companyid TEXT", "typename TEXT",
                "description TEXT", "datecreation TEXT", "datedelete TEXT", "item_type_colour TEXT"
        });
        // The R_ and L_ measurements are TEXT, so "+0.50" keeps its sign and zeros; a NUMERIC
        // column would store it as 0.5. The upper-case names such as R_SPH must keep their case
        // for the column check.
        TABLES.put("jobsheet_opto", new String[]{
                "jobuuid TEXT", "jobno TEXT", "companyid TEXT", "refuuid TEXT", "customeruuid TEXT",
                "optometry_admin_uuid TEXT", "optician_admin_uuid TEXT", "jobdate TEXT",
                "R_SPH TEXT", "R_CYL TEXT", "R_AX TEXT", "R_ADD TEXT", "R_VA TEXT", "L_SPH TEXT",
                "L_CYL TEXT", "L_AX TEXT", "L_ADD TEXT", "L_VA TEXT", "PD TEXT", "SEG_HT TEXT",
                "OC_HT TEXT", "frame TEXT", "lenses TEXT", "remark TEXT", "photo1 TEXT",
                "photo_remark1 TEXT", "photo2 TEXT", "photo_remark2 TEXT", "photo3 TEXT",
                "photo_remark3 TEXT", "photo4 TEXT", "photo_remark4 TEXT", "opto_print TEXT",
                "photo1_print TEXT", "photo2_print TEXT", "photo3_print TEXT", "photo4_print TEXT",
                "photo5 TEXT", "photo_remark5 TEXT", "photo5_print TEXT", "photo6 TEXT",
                "photo_remark6 TEXT", "photo6_print TEXT", "L_SEG_HT TEXT", "L_OC_HT TEXT",
                "R_PD TEXT", "L_PD TEXT", "jobprefix TEXT", "branchuuid TEXT", "R_BC TEXT",
                "L_BC TEXT", "R_DIA TEXT", "L_DIA TEXT", "lens_type TEXT", "history TEXT",
                "photo_eye_draw_R TEXT", "photo_eye_draw_remark_R TEXT",
                "photo_eye_draw_print_R TEXT", "photo_eye_draw_L TEXT",
                "photo_eye_draw_remark_L TEXT", "photo_eye_draw_print_L TEXT", "offline INTEGER"
        });
        // Shares jobuuid, TEXT, with jobsheet_opto, and repeats its R_ and L_ TEXT columns.
        // jobextid is INTEGER but sits late in the list, which affects only column positions.
        TABLES.put("jobsheet_opto_ext", new String[]{
                "jobextuuid TEXT", "jobuuid TEXT", "companyid TEXT", "opto_ext_type TEXT",
                "R_SPH TEXT", "R_CYL TEXT", "R_AX TEXT", "R_ADD TEXT", "R_VA TEXT", "L_SPH TEXT",
                "L_CYL TEXT", "L_AX TEXT", "L_ADD TEXT", "L_VA TEXT", "N_PD TEXT", "R_PD TEXT",
                "L_PD TEXT", "R_SEG_HT TEXT", "L_SEG_HT TEXT", "R_OC_HT TEXT", "L_OC_HT TEXT",
                "opto_print TEXT", "jobextid INTEGER", "R_BC TEXT", "L_BC TEXT", "R_DIA TEXT",
                "L_DIA TEXT", "lens_type TEXT", "offline INTEGER"
        });
        // Every column except membership_category_id is TEXT, including the sales ranges and
        // commissions. Comparing a number with min_personal_sales turns the number into text, so
        // numeric tests need CAST(min_personal_sales AS REAL).
        TABLES.put("membership_category", new String[]{
                "category_desc TEXT", "companyid TEXT", "membership_category_id INTEGER",
                "membership_category_uuid TEXT", "status TEXT", "category_details TEXT",
                "cat_commission TEXT", "overriding_commission TEXT", "upper_cat_uuid TEXT",
                "auto_level_up TEXT", "level_up_sales_range TEXT", "level_up_sales_range_days TEXT",
                "level_up_min_direct_member TEXT", "comm_sales_range TEXT",
                "comm_sales_range_days TEXT", "min_personal_sales TEXT",
                "min_personal_sales_range TEXT", "min_personal_sales_range_days TEXT",
                "max_commission TEXT", "max_commission_range TEXT",
                "max_commission_range_days TEXT", "entitle_comm TEXT", "min_group_sales TEXT",
                "min_personal_sales_level TEXT", "include_owner TEXT", "min_group_members TEXT",
                "withdraw_min_personal_sales TEXT", "withdraw_max_personal_sales TEXT",
                "min_comm_avail TEXT", "max_withdrawable TEXT", "delta_commission TEXT",
                "enable_member_discount TEXT", "member_discount_amount TEXT",
                "member_discount_type TEXT", "member_minimun_purchase TEXT",
                "member_today_sales_sum TEXT", "member_sales_sum_range TEXT"
        });
        // No company or offline column. payment_type_id is INTEGER here and in itemprice and
        // schedule_pay_date, so matches across the three are numeric.
        TABLES.put("payment_type", new String[]{
                "payment_type_id INTEGER", "name TEXT", "days_to_payment TEXT",
                "payment_times TEXT", "months_to_add TEXT"
        });
        // petty_cash_cache_total is NUMERIC. With no key, refreshing a date's total needs the old
        // row deleted first, or both totals remain.
        TABLES.put("petty_cash_cache", new String[]{
                "petty_cash_cache_cash_in_gl TEXT", "petty_cash_cache_cash_out_gl TEXT",
                "petty_cash_cache_total NUMERIC", "petty_cash_cache_date TEXT", "companyid TEXT",
                "offline INTEGER"
        });
        // Uses company_id rather than companyid, as do petty_cash_notes and
        // petty_cash_notes_preset, so a company filter shared with other tables must switch column
        // name.
        TABLES.put("petty_cash_custom_type", new String[]{
                "pc_custom_type_id INTEGER", "pc_custom_type_uuid TEXT", "company_id TEXT",
                "pc_custom_type_name TEXT", "default_type TEXT", "type TEXT", "offline INTEGER"
        });
        // petty_cash_notes_count is TEXT. SUM over it relies on implicit conversion, where "3"
        // counts as 3 and a non-numeric string as 0.
        TABLES.put("petty_cash_notes", new String[]{
                "petty_cash_notes_id INTEGER", "petty_cash_notes_uuid TEXT",
                "petty_cash_notes_preset_uuid TEXT", "gluuid TEXT", "company_id TEXT",
                "petty_cash_notes_count TEXT", "offline INTEGER"
        });
        // petty_cash_notes_preset_value is NUMERIC, so "10" is stored as 10, and multiplying it by
        // a count yields a number.
        TABLES.put("petty_cash_notes_preset", new String[]{
                "petty_cash_notes_preset_id INTEGER", "petty_cash_notes_preset_uuid TEXT",
                "petty_cash_notes_preset_name TEXT", "petty_cash_notes_preset_active TEXT",
                "company_id TEXT", "petty_cash_notes_preset_value NUMERIC", "currencies_code TEXT",
                "offline INTEGER"
        });
        // void, tableno, dbver and the id columns are INTEGER, so a bind argument "0" compared
        // with void is converted to 0 by the column's affinity. currencyRate is NUMERIC and keeps
        // its mixed case.
        TABLES.put("pos", new String[]{
                "posid INTEGER", "posuuid TEXT", "companyid TEXT", "branchuuid TEXT",
                "transno TEXT", "personid INTEGER", "customerid INTEGER", "custname TEXT",
                "custcontact TEXT", "datecreation TEXT", "insertby TEXT", "transdate TEXT",
                "void INTEGER", "offline INTEGER", "customeruuid TEXT", "tableno INTEGER",
                "duedate TEXT", "warrantydate TEXT", "servicedate TEXT", "status TEXT",
                "alert1 TEXT", "alert2 TEXT", "alert3 TEXT", "pos_headeruuid TEXT", "currency TEXT",
                "posted_mall TEXT", "dbver INTEGER", "do_no TEXT", "do_uuid TEXT",
                "terminal_no TEXT", "void_reason TEXT", "updatedate TEXT", "adminuuid TEXT",
                "personuuid TEXT", "installment TEXT", "installment_remind_fre TEXT",
                "installment_next_reminder TEXT", "pickup_donedate TEXT", "warranty_donedate TEXT",
                "service_donedate TEXT", "post_date TEXT", "currencyRate NUMERIC", "voiddate TEXT",
                "refund TEXT"
        });
        // tax_amount, tourism_tax_amount and tourism_tax_value are NUMERIC. ccardChargeAmt and
        // autoDiscChargeAmt are TEXT and mixed case, so summing them relies on implicit
        // conversion.
        TABLES.put("pos_detail_ext", new String[]{
                "posdtlexid INTEGER", "companyid TEXT", "posdtluuid TEXT", "tax_type TEXT",
                "tax_amount NUMERIC", "adminuuid TEXT", "ccardChargeType TEXT",
                "ccardChargeAmt TEXT", "autoDiscChargeType TEXT", "autoDiscChargeAmt TEXT",
                "priceuuid TEXT", "tax_code TEXT", "complete_date TEXT", "tourism_tax_type TEXT",
                "tourism_tax_amount NUMERIC", "tourism_tax_value NUMERIC"
        });
        // prepaid_credit is the only NUMERIC column. The three installment columns repeat those of
        // pos with the same TEXT type, so values copied between the two keep their form.
        TABLES.put("pos_ext", new String[]{
                "pos_ext_id INTEGER", "companyid TEXT", "posuuid TEXT", "adminuuid TEXT",
                "installment TEXT", "installment_remind_fre TEXT", "installment_next_reminder TEXT",
                "table_occupied TEXT", "inventorylocation TEXT", "inv_time_from TEXT",
                "inv_time_to TEXT", "void_return TEXT", "prepaid_credit NUMERIC", "offline INTEGER"
        });
        // pos_line6 follows pos_receipt_label rather than pos_line5, which matters only for column
        // positions in SELECT *.
        TABLES.put("pos_header", new String[]{
                "pos_headerid INTEGER", "companyid TEXT", "pos_headeruuid TEXT", "pos_line1 TEXT",
                "pos_line2 TEXT", "pos_line3 TEXT", "pos_line4 TEXT", "pos_line5 TEXT",
                "imagepath TEXT", "create_date TEXT", "pos_header_name TEXT",
                "pos_receipt_label TEXT", "pos_line6 TEXT", "pos_header_default TEXT",
                "offline INTEGER"
        });
        // pos_layout_x, pos_layout_y and pos_layout_rotate are INTEGER. A fractional value such as
        // 12.7 stays REAL, because INTEGER affinity converts only values that are whole.
        // pos_terminal follows offline.
        TABLES.put("pos_layout", new String[]{
                "pos_layout_uuid TEXT", "pos_layout_id INTEGER", "companyid TEXT",
                "branchuuid TEXT", "pos_layout_type TEXT", "pos_layout_flip TEXT",
                "pos_layout_mirror TEXT", "pos_layout_x INTEGER", "pos_layout_y INTEGER",
                "pos_layout_name TEXT", "pos_layout_scrapped TEXT", "created_by TEXT",
                "created_on TEXT", "updated_by TEXT", "updated_on TEXT", "pos_floor TEXT",
                "color TEXT", "parent_layout TEXT", "pos_layout_rotate INTEGER", "offline INTEGER",
                "pos_terminal TEXT"
        });
        // Amounts, charges and voucher values are NUMERIC, but card, cheque and expiry fields are
        // TEXT, so leading zeros survive. As NUMERIC, "0925" would be stored as 925.
        TABLES.put("pos_payment", new String[]{
                "pos_payment_id INTEGER", "transno TEXT", "companyid TEXT", "posid INTEGER",
                "posuuid TEXT", "payment_type TEXT", "amount NUMERIC", "paidamount NUMERIC",
                "cc_no TEXT", "card_type TEXT", "bank_name TEXT", "check_no TEXT", "cc_code TEXT",
                "cc_expiration TEXT", "cc_fname TEXT", "cc_lname TEXT", "cc_authorization TEXT",
                "insertby TEXT", "insertdate TEXT", "discount NUMERIC", "voucher TEXT",
                "otax_type TEXT", "otax_amount NUMERIC", "s_charge_type TEXT",
                "s_charge_amount NUMERIC", "custom_voucher_no TEXT", "custom_voucher_value NUMERIC",
                "otax_value NUMERIC", "s_charge_value NUMERIC", "coupon_value NUMERIC",
                "third_voucher_value NUMERIC", "rounding_adjustment NUMERIC",
                "prepaid_value NUMERIC", "redeem_value NUMERIC", "tourism_tax_enabled TEXT",
                "tourism_tax_type TEXT", "tourism_tax_amount NUMERIC", "tourism_tax_value NUMERIC"
        });
        // cvouchervalue is NUMERIC, and cvoucherno TEXT keeps leading zeros. cpaymentid and
        // cpvoucheruuid also appear in pos_payment_cvoucher, so those columns alone do not tell
        // which table a row came from.
        TABLES.put("pos_payment_3voucher", new String[]{
                "cpaymentid INTEGER", "cpvoucheruuid TEXT", "companyid TEXT", "posuuid TEXT",
                "cvoucherno TEXT", "cvouchervalue NUMERIC", "cvouchertype TEXT",
                "cvoucherremark TEXT", "offline INTEGER"
        });
        // Has no value column. cvoucheruuid has the same name and TEXT type as in
        // customer_voucher, where the NUMERIC value is kept.
        TABLES.put("pos_payment_cvoucher", new String[]{
                "cpaymentid INTEGER", "cpvoucheruuid TEXT", "companyid TEXT", "posuuid TEXT",
                "cvoucheruuid TEXT", "cvoucherno TEXT", "offline INTEGER"
        });
        // tendered, cc_service_amount and other_amount are NUMERIC, while cc_service_percent and
        // other_percent are TEXT. A percent stored as "6.0" therefore reads back unchanged, but a
        // tendered "50.0" reads back as "50".
        TABLES.put("pos_payment_hist", new String[]{
                "pos_payment_hist_id INTEGER", "pos_payment_hist_uuid TEXT", "transno TEXT",
                "companyid TEXT", "posid INTEGER", "posuuid TEXT", "payment_type TEXT",
                "amount NUMERIC", "paidamount NUMERIC", "cc_no TEXT", "card_type TEXT",
                "bank_name TEXT", "check_no TEXT", "cc_code TEXT", "cc_expiration TEXT",
                "cc_fname TEXT", "cc_lname TEXT", "cc_authorization TEXT", "insertby TEXT",
                "insertdate TEXT", "discount NUMERIC", "voucher TEXT", "otax_type TEXT",
                "otax_amount NUMERIC", "s_charge_type TEXT", "s_charge_amount NUMERIC",
                "remark TEXT", "tendered NUMERIC", "allowance_employee_uuid TEXT", "room_no TEXT",
                "privilege_card_no TEXT", "payment_type_name TEXT", "cc_service_percent TEXT",
                "cc_service_amount NUMERIC", "cc_trace_no TEXT", "cc_approval_code TEXT",
                "other_percent TEXT", "other_amount NUMERIC", "offline INTEGER"
        });
        // payment_type is TEXT here and in pos_payment, and = compares text case-sensitively by
        // default, so "Cash" and "cash" do not match.
        TABLES.put("pos_payment_type", new String[]{
                "payment_type_id INTEGER", "payment_type TEXT"
        });
        // Rows accumulate with no key. Picking the newest row for a posdetailuuid by create_date
        // needs a fixed-width date format, since the column is TEXT.
        TABLES.put("pos_progress_status", new String[]{
                "pos_prog_id INTEGER", "pos_prog_uuid TEXT", "companyid TEXT", "posuuid TEXT",
                "posdtluuid TEXT", "status TEXT", "create_date TEXT", "insert_by TEXT",
                "cancelnotice TEXT", "itemcode TEXT", "itemuuid TEXT", "offline INTEGER"
        });
        // One TEXT column with no key, so a posuuid inserted twice appears twice, and a unique
        // list needs DISTINCT.
        TABLES.put("pos_reprint", new String[]{
                "posuuid TEXT"
        });
        // receipt_no is TEXT, so MAX(receipt_no) compares strings and picks "9" over "10". A
        // numeric maximum needs MAX(CAST(receipt_no AS INTEGER)).
        TABLES.put("pos_transno", new String[]{
                "receipt_no TEXT", "receipt_terminal TEXT"
        });
        // to_sync and sync_done are TEXT. SQLite turns a literal 1 compared with them into '1', so
        // sync_done = 1 matches a stored "1" but not "1.0".
        TABLES.put("pos_uuid", new String[]{
                "pos_uuid TEXT", "to_sync TEXT", "sync_done TEXT", "post_date TEXT"
        });
        // price, itemqty, discount, itemcost, itemqty_pre and the distri_ amounts and totals are
        // NUMERIC, while the distri_ percentages are TEXT. A line total such as 2.5 * 4 computed
        // in SQL gives 10.0. itemid2 is TEXT although itemid is INTEGER.
        TABLES.put("posdetail", new String[]{
                "posdetailid INTEGER", "posid INTEGER", "posuuid TEXT", "companyid TEXT",
                "itemid INTEGER", "itemuuid TEXT", "remark TEXT", "itemid2 TEXT",
                "itemid_drink INTEGER", "setid INTEGER", "elementlist TEXT", "transno TEXT",
                "price NUMERIC", "itemqty NUMERIC", "discount NUMERIC",
                "service_charge_enable TEXT", "service_charge_by TEXT", "service_charge TEXT",
                "locid INTEGER", "locuuid TEXT", "balanceuuid TEXT", "serial_id INTEGER",
                "datecreation TEXT", "insertby TEXT", "propheaderid INTEGER",
                "propdetailid INTEGER", "serialno TEXT", "itemcost NUMERIC", "parent_itemuuid TEXT",
                "posdetailuuid TEXT", "chk TEXT", "unituuid TEXT", "itemcode TEXT",
                "sequence INTEGER", "distri_extra_disc NUMERIC", "distri_extra_disc_pct TEXT",
                "distri_extra_disc_ttl NUMERIC", "distri_srvc_charge NUMERIC",
                "distri_srvc_pct TEXT", "distri_srvc_ttl NUMERIC", "distri_tax NUMERIC",
                "distri_tax_pct TEXT", "distri_tax_ttl NUMERIC", "dtl_status_uuid TEXT",
                "itemcount INTEGER", "itemqty_pre NUMERIC"
        });
        // Its four columns match posdetail in name and type, so INSERT ... SELECT itemuuid,
        // itemqty, posuuid, companyid FROM posdetail needs no conversion.
        TABLES.put("posdetail_temp", new String[]{
                "itemuuid TEXT", "itemqty NUMERIC", "posuuid TEXT", "companyid TEXT"
        });
        // queue_manager_id is INTEGER but not a primary key, so SQLite does not fill it, and an
        // insert that omits it leaves NULL.
        TABLES.put("queue_manager", new String[]{
                "queue_manager_id INTEGER", "posuuid TEXT"
        });
        // A one-column list; with no declared key, SQLite's hidden rowid is the only handle on a
        // single row.
        TABLES.put("recurrence_item", new String[]{
                "recurrence_item_uuid TEXT"
        });
        // day and month are TEXT, so "5" and "05" are different values, and comparisons need one
        // width. pay_alert_type_id and payment_type_id are INTEGER.
        TABLES.put("schedule_pay_date", new String[]{
                "payment_type_id INTEGER", "itemuuid TEXT", "companyid TEXT", "priceuuid TEXT",
                "pay_alert_type_id INTEGER", "initiate_actuuid TEXT", "expired_actuuid TEXT",
                "membercat_uuid TEXT", "day TEXT", "month TEXT", "alert_date TEXT",
                "payment_time TEXT", "dateadded TEXT", "added_by TEXT", "a_uuid TEXT",
                "b_uuid TEXT", "flag1 TEXT", "flag2 TEXT", "flag3 TEXT"
        });
        // Holds desc. Unbracketed in an ORDER BY it would parse as a sort direction, so
        // hand-written SQL writes [desc]. taxpercentage is NUMERIC, so "6.00" is stored as 6.
        TABLES.put("taxcode", new String[]{
                "taxcodeid INTEGER", "listing_type TEXT", "countrycode TEXT", "taxcodeuuid TEXT",
                "taxtype TEXT", "desc TEXT", "taxcode TEXT", "taxpercentage NUMERIC",
                "taxcodedesc TEXT", "offline INTEGER"
        });
        // tempid is INTEGER without a key, so it stays NULL unless the insert sets it. The three
        // dates are TEXT.
        TABLES.put("temp_table", new String[]{
                "tempid INTEGER", "tempuuid TEXT", "datecreation TEXT", "dateupdate TEXT",
                "datedelete TEXT"
        });
        // unituuid, TEXT, is also the first column of unit_conversion, so matching the two
        // compares exact strings.
        TABLES.put("unit", new String[]{
                "companyid TEXT", "unitid INTEGER", "unituuid TEXT", "unitname TEXT",
                "description TEXT", "datecreation TEXT", "datedelete TEXT", "offline INTEGER"
        });
        // unit_from and unit_to are NUMERIC. If both hold whole numbers such as 1 and 12, SQLite
        // divides them as integers and 1 / 12 gives 0, so a ratio needs a multiplication by 1.0
        // first.
        TABLES.put("unit_conversion", new String[]{
                "unituuid TEXT", "companyid TEXT", "unit_title TEXT", "unit_from NUMERIC",
                "unit_from_label TEXT", "unit_to NUMERIC", "unit_to_label TEXT", "offline INTEGER"
        });
        // buyingprice and sellingprice are NUMERIC. mileage is TEXT here and in vehicle_doc, so
        // "9000" sorts after "10000" unless it is cast.
        TABLES.put("vehicle", new String[]{
                "vhcid INTEGER", "companyid TEXT", "vhcuuid TEXT", "customeruuid TEXT",
                "regno TEXT", "created_byuuid TEXT", "model TEXT", "maker TEXT", "mileage TEXT",
                "color TEXT", "remark TEXT", "buyingprice NUMERIC", "sellingprice NUMERIC",
                "create_date TEXT", "photo1 TEXT", "photo2 TEXT", "photo3 TEXT", "photo4 TEXT",
                "photo5 TEXT", "photo6 TEXT", "photo7 TEXT", "photo8 TEXT", "photo9 TEXT",
                "photo10 TEXT", "vin TEXT", "engine_no TEXT", "road_tax_expiry TEXT",
                "chassis_no TEXT", "offline INTEGER"
        });
        // The uuid column is vehicle__docuuid with two underscores, and the column check and every
        // query must use that exact name. next_serv_date and next_serv_mileage are TEXT.
        TABLES.put("vehicle_doc", new String[]{
                "vehicle_doc_id INTEGER", "vehicle__docuuid TEXT", "vhcuuid TEXT", "companyid TEXT",
                "refuuid TEXT", "refuuid1 TEXT", "created_date TEXT", "mileage TEXT",
                "next_serv_date TEXT", "next_serv_remark TEXT", "next_serv_mileage TEXT",
                "offline INTEGER"
        });
        // The key is vendor_uuid, but inventoryitem_balance, invreceive2, itemprice and
        // generalledger name the column vendoruuid. Matching a vendor across tables pairs the two
        // spellings. vendorid and vendortermsid are INTEGER.
        TABLES.put("vendor", new String[]{
                "vendorid INTEGER", "vendor_uuid TEXT", "vendortermsid INTEGER",
                "vendortermsuuid TEXT", "companyid TEXT", "vendorcode TEXT", "paycomname TEXT",
                "paysalutation TEXT", "payfname TEXT", "paymname TEXT", "paylname TEXT",
                "paysuffix TEXT", "payadd TEXT", "payadd2 TEXT", "payadd3 TEXT", "paycity TEXT",
                "paystate TEXT", "paypostcode TEXT", "paycountry TEXT", "paymailstop TEXT",
                "paywebadd TEXT", "payfederalid TEXT", "ordercomname TEXT", "ordername TEXT",
                "orderadd TEXT", "orderadd2 TEXT", "ordercity TEXT", "orderstate TEXT",
                "orderpostcode TEXT", "ordercountry TEXT", "ordermailstop TEXT", "paymenttype TEXT",
                "bankrouting TEXT", "bankacc TEXT", "approved TEXT", "glaccuuid TEXT",
                "insertby TEXT", "adminuuid TEXT", "datecreation TEXT", "dateupdate TEXT",
                "datedelete TEXT", "insertdate TEXT", "approvedate TEXT", "terminateddate TEXT",
                "terminateby TEXT", "terminatereason TEXT", "terminatebyuuid TEXT", "updateby TEXT",
                "updatebyuuid TEXT", "paynon TEXT", "noreturnaccepted TEXT", "leadtime TEXT",
                "defaultshippingmethod TEXT", "defaultbilldesc TEXT", "customeracc TEXT",
                "reason_approved TEXT", "vendor_desc TEXT", "refid TEXT", "taxid TEXT",
                "hub_vendor_type TEXT", "last_po_no TEXT", "last_po_date TEXT", "brn TEXT",
                "dategststatusverified TEXT", "branchuuid TEXT", "offline INTEGER"
        });
    }

    /**
     * Creates the table when it is missing. An existing table is left as it is; see
     * isTableStructureIntact for the columns it lacks.
     */
    public static void createTB(SQLiteDatabase db, String table) {
        // Builds one bracketed definition per spec, in list order, which becomes the column order
        // of the new table.
        List<String> columns = new ArrayList<>();
        // A name that is not a key makes TABLES.get return null, and this loop then throws
        // NullPointerException before any SQL runs.
        for (String column : TABLES.get(table)) {
            // Splits on a single space: "price NUMERIC" gives ["price", "NUMERIC"] and becomes
            // "[price] NUMERIC". A spec with no space throws ArrayIndexOutOfBoundsException, and a
            // two-word type would lose its second word.
            String[] nameType = column.split(" ");
            columns.add("[" + nameType[0] + "] " + nameType[1]);
        }
        // For country this runs CREATE TABLE IF NOT EXISTS [country] ([country_id] INTEGER,
        // [country_name] TEXT). Because of IF NOT EXISTS, a repeated call changes nothing. A spec
        // list with two equal names fails here with an SQLiteException for a duplicate column.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + table + "] ("
                + TextUtils.join(", ", columns) + ")");
    }

    /**
     * Puts the bundled country names (R.array.countries) in the country table, numbered from 1, in
     * place of the rows it had (an upgrade reruns DatabaseHelper.onCreate on the kept table).
     */
    public static void fillCountries(SQLiteDatabase db, Resources resources) {
        // Clears all rows first; country_id has no key, so without this a second run would add
        // another row with id 1. If the country table is absent, this throws SQLiteException, so
        // createTB(db, "country") has to run before.
        db.delete("country", null, null);
        // An empty array leaves the table empty after the delete.
        String[] countries = resources.getStringArray(R.array.countries);
        for (int i = 0; i < countries.length; i++) {
            ContentValues values = new ContentValues();
            // Ids follow array position: index 0 gets 1, and index 2 gets 3, so reordering the
            // resource renumbers every country.
            values.put("country_id", i + 1);
            values.put("country_name", countries[i]);
            // A failed insert returns -1 rather than throwing, and the loop carries on with the
            // next name. Unless the caller holds a transaction, each insert commits by itself.
            db.insert("country", null, values);
        }
    }

    /** Creates every table listed here that is missing. */
    public static void createAll(SQLiteDatabase db) {
        // Tables that already exist are left untouched, columns included, so adding columns to
        // them is left to isTableStructureIntact, called per table.
        for (String table : TABLES.keySet()) {
            createTB(db, table);
        }
    }

    /**
     * True when the table exists and holds every column listed for it. A column missing from an
     * existing table is added, so the rows written after this call have somewhere to go.
     */
    public static boolean isTableStructureIntact(SQLiteDatabase db, String table) {
        List<String> existing = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info([" + table + "])", null);
        while (cursor.moveToNext()) {
            // getColumnIndex finds the name field by its label, so the read does not depend on the
            // field's position.
            existing.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();

        // An empty list means the table does not exist. The result then stays false and the ALTER
        // is skipped, so nothing is created here, and that case needs createTB.
        boolean intact = !existing.isEmpty();
        // Walks the expected specs, not the existing columns, so extra columns in the table
        // neither count against it nor get dropped.
        for (String column : TABLES.get(table)) {
            String[] nameType = column.split(" ");
            // contains compares exactly, letter case included, while SQLite ignores case in column
            // names. A listed "GLacc" against a stored "glacc" is therefore reported missing, and
            // the ALTER then fails as a duplicate column.
            if (!existing.contains(nameType[0])) {
                // Any missing column makes the result false even after it is added. For example, a
                // country table holding only country_id gains [country_name] TEXT and this returns
                // false; the next call finds both columns and returns true.
                intact = false;
                if (!existing.isEmpty()) {
                    // ADD COLUMN appends at the end and leaves the new column NULL in existing
                    // rows. SQLite accepts it because no spec carries NOT NULL or a default.
                    db.execSQL("ALTER TABLE [" + table + "] ADD COLUMN ["
                            + nameType[0] + "] " + nameType[1]);
                }
            }
        }
        // True only when the table existed with every listed column before this call.
        return intact;
    }
}
