/*
 * Price helpers for item records, service charges and tax. splitToItemArr parses "~~"-delimited
 * item records and turns each record's tax rate into a tax amount. srvc_string saves a service
 * charge to default shared preferences. srvc_add and serviceAdd add a charge that is either a
 * percentage or a fixed amount. tax_after and tax_before add or remove a tax, where a '%' in the
 * string marks a rate. Apart from those preferences, no state is kept between calls.
 */
package com.mirotor.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.helper.FormatHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringFunction {
    /**
     * Matches by substring, not equality: {"abc"} with "b" gives true; an empty array gives false.
     */
    Boolean arrayContain(String[] list,String value){
        for(String s:list){
            if(s.contains(value))
                return true;
        }
        return false;
    }
    double roundTwoDecimals(double d)
    {
        // Locale.US symbols make the output use '.' as the decimal separator, which parseDouble
        // accepts; "#.##" keeps at most two decimals, so 3.14159 becomes 3.14.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(twoDForm.format(d));
    }
    public String[] splitToItemArr(String data){
        String [] items_arr;
        items_arr = FormatHelper.splitValueInputString(data);

        // The last element of the split array is left untouched.
        for (int i=0; i<items_arr.length-1; i++) {
            items_arr[i] = items_arr[i].replace("taxcodeuuid","");
            // A limit of -1 keeps trailing empty fields. Each record needs at least five fields:
            // index 1 is the price, index 3 is URL-encoded text and index 4 is a tax rate.
            String[] arr = items_arr[i].split("~~",-1);
            try {
                arr[3] = URLDecoder.decode(arr[3], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            double taxValue=0;
            if(!arr[4].equals(""))
                taxValue = Double.parseDouble(arr[4]);
            // The rate becomes an amount: price "200" with rate "5" gives 200*5/100 = 10.0, stored
            // as "10.0". An empty rate gives 0.0.
            taxValue = (Double.parseDouble(arr[1])*taxValue)/100;
            arr[4] = String.valueOf(taxValue);
            // Rejoining with the same delimiter keeps the field layout for later parsing.
            items_arr[i] = TextUtils.join("~~",arr);
        }

        return items_arr;
    }

    /**
     * Saves the charge's type and numeric value to default preferences. It returns dine_srvc when
     * the stored "overallsrvc_enable" flag is true, and otherwise the empty string.
     */
    public String srvc_string(Context context, Boolean split, String dine_srvc, Boolean editable, Boolean enableSplit, String overallsrvc_value, String overallsrvc_checkType){
        String service = "";
        Boolean overallSplit = true;
        if(overallSplit){
            SharedPreferences sharedPreferences=  PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor splEditor = sharedPreferences.edit();
            boolean overallsrvc_enable         = sharedPreferences.getBoolean("overallsrvc_enable", false);

            // The stored type and value are only changed for a non-empty charge; otherwise the
            // previous ones are kept.
            if(!dine_srvc.equals("")) {
                // Any '%' marks a percentage: "10%" stores "Percentage" and "10.0", while "5"
                // stores "Amount" and "5.0". A non-numeric remainder throws NumberFormatException.
                String srvc_type = dine_srvc.contains("%") ? "Percentage" : "Amount";
                splEditor.putString("overallsrvc_type", srvc_type);
                splEditor.putString("overallsrvc", String.valueOf(Double.valueOf(dine_srvc.replace("%",""))));
            }
            splEditor.apply();

            if(overallsrvc_enable) {
                service = dine_srvc;
            } else if(!overallSplit && editable){
                Double serviceAmt = Double.valueOf(overallsrvc_value);
                if(overallsrvc_checkType.equals("Percentage")) service = serviceAmt + "%";
                else if(overallsrvc_checkType.equals("Amount"))service = String.valueOf(serviceAmt);
            }
        }
        return service;
    }

    /**
     * The percentage is taken of total. With total 50, "10%" gives "55.0" and "3" gives "53.0". A
     * result of zero or below is returned as "0.0".
     */
    public String srvc_add(Double total,Double base_total,String dine_srvc){
        String srvcValue = dine_srvc.replace("%","");

        if(Double.parseDouble(srvcValue)>0){
            Double dblsrvc;
            if(dine_srvc.contains("%"))
                dblsrvc = total * Double.parseDouble(srvcValue) / 100;
            else
                dblsrvc = Double.parseDouble(srvcValue);
            total+=dblsrvc;
        }
        return String.valueOf(total<=0?0.0:total);
    }

    /**
     * Typed form of srvc_add. With subTotal 80 and (PERCENTAGE, 12.5), the charge is 10 and the
     * result 90.0. A non-positive charge adds nothing, and a negative sum is clamped to 0.0.
     */
    public Double serviceAdd(Double subTotal, Pair<TaxCls.ServiceType, Double> service) {
        Double dblsrvc = 0.0;
        if (service.second > 0) {
            switch (service.first) {
                case PERCENTAGE:
                    dblsrvc = subTotal * service.second / 100;
                    break;
                case AMOUNT:
                    dblsrvc = service.second;
                    break;
            }
        }
        Double serviceAdd = subTotal + dblsrvc;
        return serviceAdd <= 0 ? 0.0 : serviceAdd;
    }

    /**
     * "incl" and "%" are stripped before parsing. Total 100 with "8%" gives 108.0; with "8" it
     * also gives 108.0, as a fixed amount. A tax of zero or below returns total unchanged.
     */
    public Double tax_after(Double total, String tax){
        Double dblTax = 0.0;
        Double taxValue=Double.valueOf(tax.replace("incl","").replace("%", ""));
        if(taxValue>0 ){
            if(tax.contains("%"))
                dblTax = taxValue / 100;
            else
                dblTax += taxValue;

            if(tax.contains("%"))
                total  =  total * (dblTax + 1);
            else
                total  =  total + dblTax;
        }
        return total;
    }

    /**
     * The inverse of tax_after: total 108 with "8%" gives 108/1.08 ≈ 100.0, and with "8" gives
     * 100.0.
     */
    public Double tax_before(Double total, String tax){
        Double taxValue = Double.valueOf(tax.replace("incl","").replace("%",""));
        Double beforeTax = total;
        if(taxValue>0){
            if(tax.contains("%"))
                beforeTax = total / (taxValue / 100 + 1);
            else
                beforeTax = total - taxValue;
        }
        return beforeTax;
    }
}
