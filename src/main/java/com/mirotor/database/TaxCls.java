/*
 * Computes point-of-sale money values: raw item totals, totals net of tax, each line's value with
 * service charge and tax applied, and display strings for charge settings. Tax and service
 * settings arrive either as type strings ("Percentage", "Amount", "Inclusive Percentage" and
 * similar) or as a ServiceType/value pair. A receipt-level figure is shared across lines in
 * proportion to each line's unitPrice*qty over the receipt's item total. The per-line methods
 * overwrite d.unitPrice while they work and put the original back at the end, but a null d.tax is
 * replaced with "0" and stays that way.
 */
package com.mirotor.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

public class TaxCls {
    /**
     * Tells whether a service charge value is a fixed sum or a percent rate.
     */
    enum ServiceType {
        AMOUNT,
        PERCENTAGE
    }

    public static double getTotalItem(ItemDetail[] itemDetails) {
        Integer adjustScale = 2;
        double totalItem = 0;
        for (ItemDetail d : itemDetails) {
            if (d.qty == null || d.qty == 0) {
                continue;
            }
            Double amount = d.unitPrice * d.qty;
            totalItem += amount;
            d.unitPrice.doubleValue();
            d.qty.doubleValue();
            d.discount_percentage.doubleValue();
        }
        return totalItem;
    }

    /**
     * Rounds each line's net amount to a whole unit and sums the results, skipping lines with a
     * null tax_type; chargeType and totalItemDiscount only affect the inclusive tax types.
     */
    public static double getTotalItemExcludeTax(ItemDetail[] itemDetails, String chargeType, double totalItemDiscount) {
        double totalItemExcludeTax = 0;
        for (ItemDetail d : itemDetails) {
            if (d.tax_type == null) {
                continue;
            }
            Double amountLine = 0.0;
            switch (d.tax_type) {
                case "Percentage":
                    amountLine = Double.valueOf((d.unitPrice * d.qty) - d.discount);
                    amountLine = (double) Math.round(amountLine);
                    break;
                case "Inclusive Percentage":
                case "Inclusive Percent":
                    // Takes the tax rate out of the gross line; for example, 110×1 with tax "10%"
                    // and no discount gives 110/1.1 = 100.
                    amountLine = Double.valueOf(((d.unitPrice * d.qty) / ((Double.parseDouble(d.tax.replace("%", "")) / 100) + 1)) - d.discount);
                    // With a "Percentage" charge, totalItemDiscount is divided out as a rate (100
                    // with 5 gives 100/1.05 ≈ 95.24); otherwise it is subtracted from every line
                    // as a fixed sum.
                    if (chargeType.contentEquals("Percentage")) {
                        amountLine = Math.round(amountLine) / ((totalItemDiscount / 100) + 1);
                    } else {
                        amountLine = (double) Math.round(amountLine);
                        amountLine -= totalItemDiscount;
                    }
                    break;
                case "Inclusive Amount":
                    // Here d.tax holds a fixed tax sum per line, which is subtracted rather than
                    // divided out.
                    amountLine = Double.valueOf(((d.unitPrice * d.qty) - Double.parseDouble(d.tax.replace("%", ""))) - d.discount);
                    if (chargeType.contentEquals("Percentage")) {
                        amountLine = Math.round(amountLine) / ((totalItemDiscount / 100) + 1);
                    } else {
                        amountLine = (double) Math.round(amountLine);
                        amountLine -= totalItemDiscount;
                    }
                    break;
                case "Amount":
                // Any unrecognised tax_type is handled the same as "Amount".
                default:
                    amountLine = Double.valueOf((d.unitPrice * d.qty) - d.discount);
                    amountLine = (double) Math.round(amountLine);
                    break;
            }
            // This second rounding is what makes the divided results of the percentage branches
            // whole numbers too.
            amountLine = (double) Math.round(amountLine);
            totalItemExcludeTax += amountLine;
        }
        return totalItemExcludeTax;
    }

    /**
     * Matching is exact and case-sensitive; any type other than "Percentage" or "Amount" yields
     * AMOUNT with 0.0, so no charge is added.
     */
    public static Pair<ServiceType, Double> getServiceChargePair(String chargeType, Double chargeValue) {
        Double charge = chargeValue;
        ServiceType type = ServiceType.AMOUNT;
        if (chargeType.contentEquals("Percentage")) {
            type = ServiceType.PERCENTAGE;
        } else if (chargeType.contentEquals("Amount")) {
            type = ServiceType.AMOUNT;
        } else {
            charge = 0.0;
        }

        return new Pair<>(type, charge);
    }

    /**
     * Builds the string form that the String overloads read, where a trailing "%" marks a rate; an
     * unknown type gives "0.00".
     */
    public static String getServiceChargeString(String chargeType, String chargeValue) {
        String charge = "0.00";
        if (chargeType.contentEquals("Percentage")) {
            charge = chargeValue + "%";
        } else if (chargeType.contentEquals("Amount")) {
            charge = chargeValue;
        } else {
            charge = "0.00";
        }
        return charge;
    }

    /**
     * Builds display text for a tax setting; a chargeType that matches no case leaves "0.00".
     */
    public static String getTaxChargeString(String chargeType, String chargeValue) {
        String charge = "0.00";
        switch (chargeType) {
            case "Amount":
                charge = chargeValue;
                break;
            case "Percentage":
                charge = chargeValue + "%";
                break;
            case "Inclusive Percent":
                charge = chargeValue + "% incl";
                break;
            case "Inclusive Percentage":
                charge = chargeValue + "% incl";
                break;
            case "Inclusive Amount":
                charge = chargeValue + " incl";
                break;
        }
        return charge;
    }

    /**
     * Counts detail rows for one posuuid, keeping rows whose setid is NULL because in SQL NULL !=
     * 1 is not true. The any text is placed straight after the alias, not bound as an argument, so
     * callers can append further table clauses. Because of the LEFT JOINs, rows without matches
     * are kept.
     */
    public static Integer getItemCountInPOSDetail(SQLiteDatabase db, String posuuid, String any) {
        String query = String.format("posdetail AS posdetail%s " +
                "LEFT JOIN inventoryitem i ON posdetail.itemuuid = i.itemuuid " +
                "LEFT JOIN unit u ON posdetail.unituuid = u.unituuid " +
                "LEFT JOIN itemcategory c ON i.categoryuuid = c.categoryuuid " +
                "LEFT JOIN pos_detail_ext ext ON posdetail.posdetailuuid = ext.posdtluuid", any
        );

        String[] selectionArgs = new String[]{
                posuuid
        };
        String selection = "posdetail.posuuid IN (?) AND (posdetail.setid != 1 OR posdetail.setid IS NULL) ";
        return (int) DatabaseUtils.queryNumEntries(db, query, selection, selectionArgs);
    }

    /**
     * Adds getValueInclusiveTaxAndSrvc over the lines that have a qty; changevalue is zero, so
     * every line sees totalServv as it was passed in.
     */
    public static double getTotalValueInclusiveTaxAndSrvc(ItemDetail[] itemDetails, Double totalItem, Double totalItemTax, Double totalServv, String serviceChargeString) {

        Double changevalue = Double.valueOf(0);
        Double value = Double.valueOf(0);
        for (ItemDetail d : itemDetails) {
            if (d.qty == null || d.qty == 0) {
                continue;
            }
            Double dbl = getValueInclusiveTaxAndSrvc(d, totalItem, totalItemTax, totalServv, serviceChargeString);
            value += dbl;
            totalServv += changevalue;
        }
        return value;
    }

    /**
     * Does the same as the String overload, but takes the service charge as a ServiceType/value
     * pair.
     */
    public static double getTotalValueInclusiveTaxAndSrvc(ItemDetail[] itemDetails, Double totalItem, Double totalItemTax, Double totalServv, Pair<ServiceType, Double> serviceChargePair) {

        Double changevalue = Double.valueOf(0);
        Double value = Double.valueOf(0);
        for (ItemDetail d : itemDetails) {
            if (d.qty == null || d.qty == 0) {
                continue;
            }
            Double dbl = getValueInclusiveTaxAndSrvc(d, totalItem, totalItemTax, totalServv, serviceChargePair);
            value += dbl;
            totalServv += changevalue;
        }
        return value;
    }

    /**
     * Adds the per-line tax portion from the single-line overload over the lines that have a qty.
     */
    public static Double getTotalValueTaxed(ItemDetail[] itemDetails, Double ttlitem, Double totalSrvcChargeValue, Double itemTaxedValueNov, Double totalTaxValue) {
        Double value = Double.valueOf(0);

        Double serviceChargeValue = 0.0;
        for (ItemDetail d : itemDetails) {
            if (d.qty == null || d.qty == 0) {
                continue;
            }

            value += getTotalValueTaxed(d, ttlitem, totalSrvcChargeValue, itemTaxedValueNov, totalTaxValue);
        }
        return value;
    }

    /**
     * Works out one line's tax portion. The service charge share and the tax share are each
     * proportional to unitPrice*qty over ttlitem, and a ttlitem of 0 is treated as 1 to avoid
     * dividing by zero.
     */
    public static Double getTotalValueTaxed(ItemDetail d, Double ttlitem, Double totalSrvcChargeValue, Double itemTaxedValueNov, Double totalTaxValue) {
        if (d.tax == null) {
            d.tax = "0";
        }
        if (ttlitem == 0) ttlitem = 1.0;
        Double serviceChargeValue = (totalSrvcChargeValue * (d.unitPrice * d.qty)) / ttlitem;
        Double taxValue = (itemTaxedValueNov * (d.unitPrice * d.qty)) / ttlitem;
        Double dTax;
        Double value = Double.valueOf(0);

        String cleanTax = d.tax.replace("%", "").replace("incl", "");
        // Strips "%" and "incl" before parsing; for example, "10% incl" becomes "10 ", which
        // Double.valueOf trims to 10.0, while an empty remainder parses as 0.
        dTax = Double.valueOf(!TextUtils.isEmpty(cleanTax) ? cleanTax : "0");
        StringFunction sf = new StringFunction();
        Double originalUnitPrice = d.unitPrice;
        if (dTax > 0 && d.tax.contains("incl")) {
            // update unit price
            d.unitPrice = (d.unitPrice - 0.0 - (serviceChargeValue / d.qty));

            Double taxBeforeValue = sf.tax_before(d.unitPrice, d.tax);
            value = (d.unitPrice - taxBeforeValue) * d.qty;

            Double _unitPriceTax = d.unitPrice - taxBeforeValue;
            Double unitPrice = (d.unitPrice);
        } else if (dTax > 0) {
            // For an exclusive rate, the unit price drops by the per-unit service share and rises
            // by the per-unit tax share, and tax_after is then applied to that price.
            d.unitPrice = d.unitPrice - 0.0 - (serviceChargeValue / d.qty) + (taxValue / d.qty);
            value = (sf.tax_after(d.unitPrice, d.tax) - d.unitPrice) * d.qty;

            Double unitPrice = d.unitPrice;

        } else {
            // For a zero line rate, the receipt rate totalTaxValue is applied as a percent string
            // to the line's per-unit tax share.
            Double taxAfterValue = sf.tax_after((taxValue / d.qty), totalTaxValue + "%");

            value = (taxAfterValue - (taxValue / d.qty)) * d.qty;
            d.unitPrice.doubleValue();
            d.qty.doubleValue();
        }
        d.unitPrice = originalUnitPrice;

        return value;
    }

    /**
     * Returns one line's value including service charge, after the line's share of totalItemTax
     * has been taken off the unit price.
     */
    public static Double getValueInclusiveTaxAndSrvc(ItemDetail d, Double totalItem, Double totalItemTax, Double totalServv, String serviceChargeString) {
        if (d.tax == null) {
            d.tax = "0";
        }
        // a bare "%" means no service charge
        if (serviceChargeString.contains("%")) {
            String cleanTax = serviceChargeString.replace("%", "");
            if (TextUtils.isEmpty(cleanTax)) {
                // Turns the bare "%" into "%0" so that the later replace("%", "") parses as 0.
                serviceChargeString = "%0";
            }
        }
        Double dTax = 0.0;
        if (d.tax == null) {
            return 0.0;
        }
        if (totalItem == 0) totalItem = 1.0;
        // This is the line's share of totalItemTax, spread by line value.
        Double taxValue = (totalItemTax * (d.unitPrice * d.qty)) / totalItem;
        StringFunction sf = new StringFunction();
        Double value = 0.0;
        // srvc_add returns the line value plus the charge, so subtracting the line value leaves
        // just the charge.
        Double serviceValue = Double.valueOf(sf.srvc_add(Double.valueOf(d.unitPrice * d.qty), 0.0, serviceChargeString));
        value = (serviceValue - (d.unitPrice * d.qty));
        // A fixed charge is for the whole receipt, so each line takes its share of it.
        if (!serviceChargeString.contains("%")) value = value * (d.unitPrice * d.qty) / totalItem;
        Double originalUnitPrice = d.unitPrice;
        // The reduced unit price drives every branch below until it is restored at the end.
        d.unitPrice = (d.unitPrice - (taxValue / d.qty));
        Boolean isInc = d.tax.contains("incl");
        String cleanTax = d.tax.replace("%", "").replace("incl", "");
        dTax = Double.valueOf(!TextUtils.isEmpty(cleanTax) ? cleanTax : "0");
        // For an inclusive rate, the result is the tax_before figure times qty.
        if (dTax > 0 && d.tax.contains("incl")) {
            Double taxBeforeValue = sf.tax_before(d.unitPrice, d.tax);

            Double serviceChargeValue = taxBeforeValue - (taxBeforeValue / ((Double.valueOf(serviceChargeString.replace("%", ""))) / 100 + 1));
            value = ((serviceChargeValue) * d.qty);
            value = (taxBeforeValue * d.qty);
            Double _unitPriceTax = d.unitPrice - taxBeforeValue;
            Double unitPrice = (d.unitPrice);
        } else if (dTax > 0) {
            // A rate is applied to the adjusted line value (for example, 10×2 at "5%" gives 1, so
            // value is 21); a fixed charge keeps the line share computed above.
            Double serviceChargeValue = serviceChargeString.contains("%") ? d.unitPrice * d.qty * (Double.valueOf(serviceChargeString.replace("%", ""))) / 100 : value;
            double unitPriceTax = sf.tax_after(d.unitPrice + serviceChargeValue, d.tax);
            Double unitPrice = d.unitPrice;

            value = d.unitPrice * d.qty;

            value += serviceChargeValue;
        } else {
            // For a zero rate, a percent charge is recomputed on the adjusted price, while a fixed
            // charge keeps its line share; the adjusted line value is then added.
            if (serviceChargeString.contains("%")) {
                value = d.unitPrice * d.qty * (Double.valueOf(serviceChargeString.replace("%", ""))) / 100;
            }
            value += d.unitPrice * d.qty;
        }
        d.unitPrice = originalUnitPrice;

        return value;
    }

    /**
     * Follows the String overload step by step, reading the charge type from
     * serviceChargePair.first and the rate or sum from second.
     */
    public static Double getValueInclusiveTaxAndSrvc(ItemDetail d, Double totalItem, Double totalItemTax, Double totalServv, Pair<ServiceType, Double> serviceChargePair) {
        if (d.tax == null) {
            d.tax = "0";
        }

        Double dTax = 0.0;

        if (totalItem == 0) totalItem = 1.0;
        Double taxValue = (totalItemTax * (d.unitPrice * d.qty)) / totalItem;
        StringFunction sf = new StringFunction();

        Double serviceValue = sf.serviceAdd(Double.valueOf(d.unitPrice * d.qty), serviceChargePair);
        Double value = (serviceValue - (d.unitPrice * d.qty));
        // A fixed charge is for the whole receipt, so each line takes its share of it.
        if (serviceChargePair.first == ServiceType.AMOUNT) value = value * (d.unitPrice * d.qty) / totalItem;

        Double originalUnitPrice = d.unitPrice;
        d.unitPrice = (d.unitPrice - taxValue / d.qty);
        Boolean isInc = d.tax.contains("incl");
        String cleanTax = d.tax.replace("%", "").replace("incl", "");
        dTax = Double.valueOf(!TextUtils.isEmpty(cleanTax) ? cleanTax : "0");

        if (dTax > 0 && d.tax.contains("incl")) {
            Double taxBeforeValue = sf.tax_before(d.unitPrice, d.tax);

            // Here second is used as a percent rate.
            Double serviceChargeValue = taxBeforeValue - (taxBeforeValue / ((serviceChargePair.second) / 100 + 1));
            value = ((serviceChargeValue) * d.qty);
            value = (taxBeforeValue * d.qty);
            Double _unitPriceTax = d.unitPrice - taxBeforeValue;
            Double unitPrice = (d.unitPrice);
        } else if (dTax > 0) {
            // AMOUNT uses the line share held in value, while PERCENTAGE takes second percent of
            // the adjusted line value.
            Double serviceChargeValue = serviceChargePair.first == ServiceType.AMOUNT ? value : d.unitPrice * d.qty * (serviceChargePair.second) / 100;
            double unitPriceTax = sf.tax_after(d.unitPrice + serviceChargeValue, d.tax);
            Double unitPrice = d.unitPrice;

            value = d.unitPrice * d.qty;

            value += serviceChargeValue;
        } else {
            // Any type other than AMOUNT is treated as a rate.
            if (serviceChargePair.first != ServiceType.AMOUNT) {
                value = d.unitPrice * d.qty * (serviceChargePair.second) / 100;
            }
            value += d.unitPrice * d.qty;
        }
        d.unitPrice = originalUnitPrice;
        return value;
    }
}
