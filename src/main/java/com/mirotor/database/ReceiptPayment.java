/*
 * Plain holder for one payment's values as public mutable fields with no logic; posuuid carries
 * the same key the receipt queries join pos_payment on.
 */
package com.mirotor.database;

public class ReceiptPayment {
    public String posuuid;
    public String payment_type;
    public Double discount;
    public Integer companyid;
    public String payment_type_name;
    public Double amount;
    public Double paidamount;
    public Integer insertby;
    public String room_no;
    public String cc_no;
    public String bank_name;
    public String cc_approval_code;
    public String cc_expiration;
    public Double cc_amount;
    public String card_type;
    public String check_no;
    public String allowance_customeruuid;
    public String cc_trace_no;
    /**
     * Unlike the boxed fields, these two primitives default to 0 and can never be null.
     */
    public double cc_service_percent;
    public double cc_service_amount;
    public Double other_percent;
    public Double other_amount;
    public String privilege_card;
}
