/*
 * Builds the list of network printers from the app's default shared preferences, covering up to
 * five numbered printer slots. A slot becomes a PrinterTCP only when its stored address matches
 * Android's IP address pattern. Each printer carries two print flags and a category string kept as
 * JSON array text. After all slots are read, one shared port setting is parsed and copied onto
 * every printer in the list.
 */
package com.mirotor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Patterns;

import com.mirotor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PrinterTCP {

    private String printerIP;
    /**
     * Read by getPrinterList from the slot's print_item_list preference, defaulting to true when
     * that preference is unset; print_receipt follows the same rule.
     */
    private boolean printItemList;
    private boolean printReceipt;
    /**
     * Final, so it is set only by the constructor. When getPrinterList finds no saved categories
     * for a slot, it holds the text of an empty JSON array.
     */
    private final String categoryString;
    /**
     * The port the printer takes raw jobs on: the pref_printer_port setting, 9100 when unset.
     */
    private int printerPort;

    public PrinterTCP(String printerIP, boolean printItemList, boolean printReceipt, String categories){

        this.printerIP = printerIP;
        this.printItemList = printItemList;
        this.printReceipt = printReceipt;
        this.categoryString = categories;

    }

    public String getPrinterIP() {
        return printerIP;
    }

    public void setPrinterIP(String printerIP) {
        this.printerIP = printerIP;
    }

    public boolean isPrintItemList() {
        return printItemList;
    }

    public void setPrintItemList(boolean printItemList) {
        this.printItemList = printItemList;
    }

    public boolean isPrintReceipt() {
        return printReceipt;
    }

    public void setPrintReceipt(boolean printReceipt) {
        this.printReceipt = printReceipt;
    }

    public String getCategoryString(){
        return categoryString;
    }

    /**
     * Only getPrinterList assigns the port, so a PrinterTCP made directly through the constructor
     * reports the int default of 0.
     */
    public int getPrinterPort() {
        return printerPort;
    }

    /**
     * Returns printers in slot order, from 1 to 5, and skips any slot whose address does not
     * match. If no slot matches, the list comes back empty and the port loop does nothing.
     */
    public static List<PrinterTCP> getPrinterList(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String prefPrinter1 = sharedPref.getString(context.getString(R.string.pref_printer_1_ip), "");
        String prefPrinter2 = sharedPref.getString(context.getString(R.string.pref_printer_2_ip), "");
        String prefPrinter3 = sharedPref.getString(context.getString(R.string.pref_printer_3_ip), "");
        String prefPrinter4 = sharedPref.getString(context.getString(R.string.pref_printer_4_ip), "");
        String prefPrinter5 = sharedPref.getString(context.getString(R.string.pref_printer_5_ip), "");
        // Never filled, so its toString gives "[]", the fallback category text for every slot.
        JSONArray saved_printer_category = new JSONArray();
        List<PrinterTCP> printerList = new ArrayList<PrinterTCP>();
        // Slot n takes its category key from index n-1 of the saved_printer_category_list resource
        // array, so that array needs at least five entries for slot 5 to load.
        if (Patterns.IP_ADDRESS.matcher(prefPrinter1).matches()) {
            printerList.add(new PrinterTCP(prefPrinter1,
                    sharedPref.getBoolean(context.getString(R.string.pref_printer_1_print_item_list), true),
                    sharedPref.getBoolean(context.getString(R.string.pref_printer_1_print_receipt), true),
                    sharedPref.getString(context.getResources().getStringArray(R.array.saved_printer_category_list)[0],
                            saved_printer_category.toString())));
        }
        if (Patterns.IP_ADDRESS.matcher(prefPrinter2).matches()) {
            printerList.add(new PrinterTCP(prefPrinter2,
                    sharedPref.getBoolean(context.getString(R.string.pref_printer_2_print_item_list), true),
                    sharedPref.getBoolean(context.getString(R.string.pref_printer_2_print_receipt), true),
                    sharedPref.getString(context.getResources().getStringArray(R.array.saved_printer_category_list)[1],
                            saved_printer_category.toString())));
        }
        if (Patterns.IP_ADDRESS.matcher(prefPrinter3).matches()) {
            printerList.add(new PrinterTCP(prefPrinter3,
                    sharedPref.getBoolean(context.getString(R.string.pref_printer_3_print_item_list), true),
                    sharedPref.getBoolean(context.getString(R.string.pref_printer_3_print_receipt), true),
                    sharedPref.getString(context.getResources().getStringArray(R.array.saved_printer_category_list)[2],
                            saved_printer_category.toString())));
        }
        if (Patterns.IP_ADDRESS.matcher(prefPrinter4).matches()) {
            printerList.add(new PrinterTCP(prefPrinter4,
                    sharedPref.getBoolean(context.getString(R.string.pref_printer_4_print_item_list), true),
                    sharedPref.getBoolean(context.getString(R.string.pref_printer_4_print_receipt), true),
                    sharedPref.getString(context.getResources().getStringArray(R.array.saved_printer_category_list)[3],
                            saved_printer_category.toString())));
        }
        if (Patterns.IP_ADDRESS.matcher(prefPrinter5).matches()) {
            printerList.add(new PrinterTCP(prefPrinter5,
                    sharedPref.getBoolean(context.getString(R.string.pref_printer_5_print_item_list), true),
                    sharedPref.getBoolean(context.getString(R.string.pref_printer_5_print_receipt), true),
                    sharedPref.getString(context.getResources().getStringArray(R.array.saved_printer_category_list)[4],
                            saved_printer_category.toString())));
        }
        // The port key is one setting for all printers, so every printer in the list gets the same
        // port. It is stored as text, for example "9101" parses to 9101.
        for (PrinterTCP printerTCP : printerList) {
            try {
                printerTCP.printerPort = Integer.parseInt(sharedPref.getString("pref_printer_port", "9100"));
            } catch (NumberFormatException e) {
                printerTCP.printerPort = 9100;
            }
        }
        return printerList;
    }


}
