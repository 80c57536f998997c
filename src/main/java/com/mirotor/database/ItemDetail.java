/*
 * Public mutable fields describing one item line: quantity, price, discount and tax values.
 */
package com.mirotor.database;

public class ItemDetail {
    public String itemuuid;
    public Double qty;
    public Double unitPrice;
    public Double discount;
    public Double discount_percentage;
    public String taxcode;
    public String tax;
    public String tax_type;
}
