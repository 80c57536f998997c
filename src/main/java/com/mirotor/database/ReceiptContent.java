/*
 * Holds nullable Boolean flags for six receipt sections.
 */
package com.mirotor.database;

public class ReceiptContent {
    public Boolean Footer;
    public Boolean Header;
    public Boolean Logo;
    public Boolean TransInfo;
    public Boolean PaymentInfo;
    public Boolean ItemDetails;
}
