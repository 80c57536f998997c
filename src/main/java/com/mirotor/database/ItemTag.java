/*
 * Holds the data of one item line as public, mutable fields: point-of-sale line fields, price,
 * unit and tax values, recurrence settings and integer flags. There are no methods and no checks,
 * so every value is whatever the caller last assigned.
 */
package com.mirotor.database;

import java.util.Date;

public class ItemTag {
    public String cost_type;

    public String pos_datecreation;
    public String pos_detailuuid;
    public String pos_setid;
    public String pos_categoryuuid;
    public String pos_option;
    public String pos_optionuuid;
    public String pos_parent_itemuuid;
    public String pos_customeruuid;
    public String pos_serialuuid;
    public String pos_itemcode;
    public String pos_Disc;
    public String pos_Disc_percent;
    public String pos_tax_code;
    public String pos_taxcodeuuid;
    public String pos_serial;
    public String pos_complete_date;
    public String pos_locuuid;
    public String pos_remark;
    public String pos_serv_by;
    public String pos_servbyid;
    public String pos_tax;
    public String pos_itemDesc;
    /**
     * Boxed Boolean, Double and Integer fields start as null rather than false or 0, so reading
     * them into primitives without a null check throws.
     */
    public Boolean useRecurrenceDate;
    public Date recurrence_startDate;
    public Date recurrence_stopdate;
    public String recurrence_payment_type;
    public Double pos_amount;
    public Double qty;
    public Double qtyto;
    public Integer pos_no;
    public Double qty_limit;
    public Double disc_qty_limit;
    /**
     * The image is kept as raw bytes and is null until set.
     */
    public byte[] pos_colImg;

    /**
     * Primitive fields such as this one and the int flags below start as false or 0 when never
     * assigned.
     */
    public boolean pos_chk;

    public String itemuuid;
    public String itemCost;
    public String price;
    public String locuuid;
    public String priceuuid;
    public String unituuid;
    public String unitname;
    public String tax_type;
    public String tax_enabled;
    public String tax_amount;
    public String recurrence_item_uuid;
    public int serial_ctrl;
    public int options_limit;
    public int isRecurrItem_for_this_priceuuid;
    public Double max_commission;
    public int pickupdt_enable;
    public int warranty_enable;
    public int service_enable;
    public int auto_hide;
    public int tourism_tax_enabled;
    public String tourism_tax_type;
    public Double tourism_tax_amount;
    public Double tourism_tax_gluuid;
    public int isGroupOption;

    public int qty_by_time;
    public int membership_fixprice_enable;
    public int add_to_locker;
    public int sales_agent_comm_entitle;
    public int customer_check;
    public int physicalcheck;
    public int must_service_by;
    public int reorderlevel;
    
}
