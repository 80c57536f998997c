/*
 * Turns the local SQLite receipt tables into printer text: a receipt, one slip per kitchen item, a
 * Z-report and an item sales report, plus an HTML view of such text. Each builder opens its own
 * database through DatabaseHelper and queries it with bound arguments. It appends rows to a list
 * of lines, closes the database and joins the list with LINE_BREAK. columns() writes the layout
 * markers ahead of each group of rows with the same shape. amount, quantity and isZero keep the
 * number text independent of the device locale. generateHTML matches the marker text literally
 * rather than through these constants.
 */
package com.mirotor.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirotor.helper.FormatHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the standalone receipt, kitchen slip and report texts from the local receipt tables.
 * Lines are joined by " & vbCrLf & " and columns by "|". A "~~column size~~" line and the
 * "~~alignDef~~" line after it set the columns of every row that follows, until the next pair
 * (ClsReportPrinter.sendPrintOrder, PrinterHelper). A "label|||value" row puts the value in the
 * right-hand column.
 */
public class clsReportPrinter3x {

    /**
     * The one layout choice that prepareReceipt80Layout2 accepts as its first argument.
     */
    public enum rptType_selection {
        receipt80Layout2
    }

    /**
     * generateHTML splits on this same literal, so text built here comes apart there one row per
     * line.
     */
    private static final String LINE_BREAK = " & vbCrLf & ";
    /**
     * generateHTML draws this marker as a single horizontal rule.
     */
    private static final String LINE = "~~line~~";
    /**
     * Kitchen slips are joined on this line. sendPrintOrder ignores a line holding "~~dashline~~",
     * so the whole text prints without it, and splitting on "^-^" gives one slip per item.
     */
    private static final String KITCHEN_ITEM_SEPARATOR = LINE_BREAK + "~~dashline~~^-^" + LINE_BREAK;

    /**
     * Used for preferences and DatabaseHelper by the instance builders; the static kitchen builder
     * takes its own Context instead.
     */
    private final Context mContext;

    public clsReportPrinter3x(final Context context) {
        mContext = context;
    }

    // Locale.US keeps '.' as the decimal point, so Float.parseFloat reads the value back.
    private static String amount(final double value) {
        // Negative values keep their sign, so amount(-1.5) gives "-1.50", as used for discount
        // lines.
        return String.format(Locale.US, "%.2f", value);
    }

    // 2.0 is shown as "2" and 1.5 as "1.5".
    private static String quantity(final double value) {
        // A fresh formatter is built on each call, so no formatter state is shared between calls;
        // digits past the third decimal are rounded off, so 0.12345 shows as "0.123".
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    // True when the value prints as 0.00.
    private static boolean isZero(final double value) {
        // Works in whole cents: 0.004 becomes Math.round(0.4) = 0 and counts as zero, while 0.006
        // becomes Math.round(0.6) = 1 and does not.
        return Math.round(value * 100) == 0;
    }

    /**
     * Always adds the pair in this order, size line first. Each '|' position in the sizes lines up
     * with the same position in the alignments. The layouts used in this class each add up to 48:
     * 20+4+4+20, 6+30+12, 8+40 and 12+20+6+10.
     */
    private static void columns(final List<String> lines, final String columnSize, final String alignDef) {
        lines.add("~~column size~~" + columnSize);
        lines.add("~~alignDef~~" + alignDef);
    }

    /**
     * COALESCE keeps a null name out. With no matching company row the name stays "", so the
     * report still gets its name line, only blank.
     */
    private static String companyName(final SQLiteDatabase db, final String companyUUID) {
        String name = "";
        Cursor cursor = db.rawQuery("SELECT COALESCE(companyname, '') AS companyname FROM companyinfo WHERE companyid = ?"
                , new String[]{companyUUID});
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("companyname"));
        }
        cursor.close();
        return name;
    }

    /**
     * The receipt of posUUID in the 80 mm Layout 2 form, with only the sections that
     * receiptContent switches on. There is no logo image to print, so Logo adds nothing. The
     * payment block ends with the Change line: makePayment stops reading there. The two flags are
     * not read; every caller passes false for both.
     */
    public String prepareReceipt80Layout2(final rptType_selection rptType, final String posUUID, final ReceiptContent receiptContent
            , final boolean isReprint, final boolean isWrap, final String companyUUID) {
        // The three labels fall back to the given defaults when the preference keys are unset.
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String taxLabel = mPreferences.getString("varTaxLabel", "Tax");
        String textBeforeRounding = mPreferences.getString("varTextBeforeRounding", "Bef. Rounding");
        String textNett = mPreferences.getString("varTextNett", "Total Including GST");

        // Opened once per call and closed only after every cursor below has been closed.
        SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
        List<String> lines = new ArrayList<>();

        String transNo = "";
        String transDate = "";
        String tableNo = "";
        String pax = "";
        String status = "";
        String branchUUID = "";
        String customerName = "";
        // The LEFT JOIN keeps a receipt with no customer row. NULLIF turns an empty customer
        // company name into null, so COALESCE falls back to p.custname. Pax is read from
        // p.customerid. If no pos row matches, every field stays "" and the sections below print
        // blanks.
        Cursor curPos = db.rawQuery("SELECT COALESCE(p.transno, '') AS transno, COALESCE(p.transdate, '') AS transdate"
                        + ", COALESCE(p.tableno, '') AS tableno, COALESCE(p.customerid, '') AS pax, COALESCE(p.status, '') AS status"
                        + ", COALESCE(p.branchuuid, '') AS branchuuid, COALESCE(NULLIF(c.comname, ''), p.custname, '') AS custname"
                        + " FROM pos p LEFT JOIN customer c ON c.customeruuid = p.customeruuid WHERE p.posuuid = ?"
                , new String[]{posUUID});
        if (curPos.moveToFirst()) {
            transNo = curPos.getString(curPos.getColumnIndex("transno"));
            transDate = curPos.getString(curPos.getColumnIndex("transdate"));
            tableNo = curPos.getString(curPos.getColumnIndex("tableno"));
            pax = curPos.getString(curPos.getColumnIndex("pax"));
            status = curPos.getString(curPos.getColumnIndex("status"));
            branchUUID = curPos.getString(curPos.getColumnIndex("branchuuid"));
            customerName = curPos.getString(curPos.getColumnIndex("custname"));
        }
        curPos.close();

        // The header prints only when the company row exists; a missing branch row just leaves the
        // branch line out.
        if (receiptContent.Header) {
            columns(lines, "48", "C");
            Cursor curCompany = db.rawQuery("SELECT COALESCE(companyname, '') AS companyname, COALESCE(company_reg_no, '') AS company_reg_no"
                            + ", COALESCE(companyadd, '') AS companyadd, COALESCE(companyadd2, '') AS companyadd2"
                            + ", COALESCE(companypostcode, '') AS companypostcode, COALESCE(companycity, '') AS companycity"
                            + ", COALESCE(companystate, '') AS companystate, COALESCE(companyphone, '') AS companyphone"
                            + " FROM companyinfo WHERE companyid = ?"
                    , new String[]{companyUUID});
            if (curCompany.moveToFirst()) {
                String branchName = "";
                Cursor curBranch = db.rawQuery("SELECT COALESCE(branch_name, '') AS branch_name FROM company_branch WHERE branchuuid = ?"
                        , new String[]{branchUUID});
                if (curBranch.moveToFirst()) {
                    branchName = curBranch.getString(curBranch.getColumnIndex("branch_name"));
                }
                curBranch.close();
                String phone = curCompany.getString(curCompany.getColumnIndex("companyphone"));
                // Postcode and city share one line joined by a space, so when both are empty the
                // line is " ", which trims to "" and is dropped by the loop below.
                String[] headerLines = new String[]{
                        curCompany.getString(curCompany.getColumnIndex("companyname"))
                        , branchName
                        , curCompany.getString(curCompany.getColumnIndex("company_reg_no"))
                        , curCompany.getString(curCompany.getColumnIndex("companyadd"))
                        , curCompany.getString(curCompany.getColumnIndex("companyadd2"))
                        , curCompany.getString(curCompany.getColumnIndex("companypostcode")) + " "
                        + curCompany.getString(curCompany.getColumnIndex("companycity"))
                        , curCompany.getString(curCompany.getColumnIndex("companystate"))
                        , TextUtils.isEmpty(phone) ? "" : "Tel. " + phone
                };
                // Empty parts of the address get no line.
                for (String headerLine : headerLines) {
                    if (!TextUtils.isEmpty(headerLine.trim())) {
                        lines.add(headerLine.trim());
                    }
                }
            }
            curCompany.close();
        }

        if (receiptContent.TransInfo) {
            lines.add(LINE);
            // With these four columns, a "label|||value" row puts the label in the 20-wide left
            // column and the value in the 20-wide right-aligned column.
            columns(lines, "20|4|4|20", "L|L|L|R");
            lines.add("Receipt No.|||" + transNo);
            lines.add("Date|||" + transDate);
            // Table 0 and pax 0 mean none was set.
            if (!TextUtils.isEmpty(tableNo) && !tableNo.equals("0")) {
                lines.add("Table No.|||" + tableNo);
            }
            if (!TextUtils.isEmpty(pax) && !pax.equals("0")) {
                lines.add("Pax|||" + pax);
            }
            if (!TextUtils.isEmpty(customerName)) {
                lines.add("Customer|||" + customerName);
            }
            if (!TextUtils.isEmpty(status)) {
                lines.add("Status|||" + status);
            }
        }

        // Only the column heading depends on ItemDetails. The item query below always runs,
        // because the payment block needs its totals.
        if (receiptContent.ItemDetails) {
            lines.add(LINE);
            columns(lines, "6|30|12", "L|L|R");
            lines.add("Qty|Description|Amount");
            lines.add(LINE);
        }
        // Item lines show price × qty; their discounts are summed into the Discount line.
        double itemTotal = 0.0;
        double itemDiscount = 0.0;
        // The CAST sorts itemid_drink numerically, so 10 follows 9 rather than 1. The LEFT JOIN
        // falls back to d.itemcode when the inventory row is missing.
        Cursor curItem = db.rawQuery("SELECT COALESCE(d.itemqty, 0) AS itemqty, COALESCE(d.price, 0) AS price"
                        + ", COALESCE(d.discount, 0) AS discount, COALESCE(d.remark, '') AS remark"
                        + ", COALESCE(i.itemdesc, d.itemcode, '') AS itemdesc"
                        + " FROM posdetail d LEFT JOIN inventoryitem i ON i.itemuuid = d.itemuuid"
                        + " WHERE d.posuuid = ? ORDER BY CAST(d.itemid_drink AS INTEGER)"
                , new String[]{posUUID});
        // The totals are summed for every row, whether or not the item lines are printed.
        while (curItem.moveToNext()) {
            double qty = curItem.getDouble(curItem.getColumnIndex("itemqty"));
            double price = curItem.getDouble(curItem.getColumnIndex("price"));
            double discount = curItem.getDouble(curItem.getColumnIndex("discount"));
            itemTotal += price * qty;
            itemDiscount += discount;
            if (receiptContent.ItemDetails) {
                // The amount is price times quantity before the line discount; for qty 2 at price
                // 4.5 the row reads "2|<description>|9.00".
                lines.add(quantity(qty) + "|" + curItem.getString(curItem.getColumnIndex("itemdesc")) + "|" + amount(price * qty));
                if (!isZero(discount)) {
                    // The empty first cell leaves the Qty column blank; a discount of 1.5 prints
                    // as "-1.50".
                    lines.add("|Disc|" + amount(-discount));
                }
                String remark = curItem.getString(curItem.getColumnIndex("remark"));
                if (!TextUtils.isEmpty(remark)) {
                    // The remark goes in the Description column with Qty and Amount left empty.
                    lines.add("|" + remark + "|");
                }
            }
        }
        curItem.close();

        if (receiptContent.PaymentInfo) {
            double grandTotal = 0.0;
            double extraDiscount = 0.0;
            double taxRate = 0.0;
            double taxValue = 0.0;
            String srvcType = "";
            double srvcRate = 0.0;
            double srvcValue = 0.0;
            double rounding = 0.0;
            // Only the first pos_payment row is read; without one, every value stays 0 or "".
            // otax_amount is printed as the tax percentage and otax_value as the tax amount;
            // s_charge_amount and s_charge_value play the same roles for the service charge.
            Cursor curPayment = db.rawQuery("SELECT COALESCE(amount, 0) AS amount, COALESCE(discount, 0) AS discount"
                            + ", COALESCE(otax_amount, 0) AS otax_amount, COALESCE(otax_value, 0) AS otax_value"
                            + ", COALESCE(s_charge_type, '') AS s_charge_type, COALESCE(s_charge_amount, 0) AS s_charge_amount"
                            + ", COALESCE(s_charge_value, 0) AS s_charge_value, COALESCE(rounding_adjustment, 0) AS rounding_adjustment"
                            + " FROM pos_payment WHERE posuuid = ?"
                    , new String[]{posUUID});
            if (curPayment.moveToFirst()) {
                grandTotal = curPayment.getDouble(curPayment.getColumnIndex("amount"));
                extraDiscount = curPayment.getDouble(curPayment.getColumnIndex("discount"));
                taxRate = curPayment.getDouble(curPayment.getColumnIndex("otax_amount"));
                taxValue = curPayment.getDouble(curPayment.getColumnIndex("otax_value"));
                srvcType = curPayment.getString(curPayment.getColumnIndex("s_charge_type"));
                srvcRate = curPayment.getDouble(curPayment.getColumnIndex("s_charge_amount"));
                srvcValue = curPayment.getDouble(curPayment.getColumnIndex("s_charge_value"));
                rounding = curPayment.getDouble(curPayment.getColumnIndex("rounding_adjustment"));
            }
            curPayment.close();

            // Each history row holds what that payment settled (capped at what was owed) and
            // what was handed over, so the change is tendered minus paid.
            double paid = 0.0;
            double tendered = 0.0;
            // Sums over all history rows of the receipt; COALESCE turns the empty-set null into 0,
            // so a receipt with no payments shows 0.00 paid and tendered.
            Cursor curHist = db.rawQuery("SELECT COALESCE(SUM(paidamount), 0) AS paidamount, COALESCE(SUM(tendered), 0) AS tendered"
                            + " FROM pos_payment_hist WHERE posuuid = ?"
                    , new String[]{posUUID});
            if (curHist.moveToFirst()) {
                paid = curHist.getDouble(curHist.getColumnIndex("paidamount"));
                tendered = curHist.getDouble(curHist.getColumnIndex("tendered"));
            }
            curHist.close();

            // The labels are the ones ReceiptActivity.makePayment looks for.
            lines.add(LINE);
            columns(lines, "20|4|4|20", "L|L|L|R");
            // The trailing space in "Total " is part of the label text.
            lines.add("Total |||" + amount(itemTotal));
            if (!isZero(itemDiscount)) {
                lines.add("Discount|||" + amount(-itemDiscount));
            }
            if (!isZero(extraDiscount)) {
                lines.add("Extra Discount|||" + amount(-extraDiscount));
            }
            if (!isZero(srvcValue)) {
                // Only the type "Percentage" shows the rate: a rate of 10 gives "Srvc Chg(10%)";
                // any other type gives plain "Srvc Chg".
                lines.add((srvcType.equals("Percentage") ? "Srvc Chg(" + quantity(srvcRate) + "%)" : "Srvc Chg") + "|||" + amount(srvcValue));
            }
            if (!isZero(taxValue)) {
                // With the default label and a rate of 6, the row reads "Tax(6%)|||" followed by
                // the tax amount.
                lines.add(taxLabel + "(" + quantity(taxRate) + "%)|||" + amount(taxValue));
            }
            if (!isZero(rounding)) {
                // The stored grand total already includes the adjustment, so the total before
                // rounding is recovered by subtracting it: 10.00 with an adjustment of 0.02 shows
                // 9.98 before rounding.
                lines.add(textBeforeRounding + "|||" + amount(grandTotal - rounding));
                lines.add("Rounding Adj.|||" + amount(rounding));
            }
            lines.add(textNett + "|||" + amount(grandTotal));
            lines.add("Total Paid|||" + amount(paid));
            // Example: grand total 10.00, paid 10.00 and tendered 20.00 give Balance 0.00 and
            // Change 10.00.
            lines.add("Balance|||" + amount(grandTotal - paid));
            lines.add("Tendered|||" + amount(tendered));
            lines.add("Change|||" + amount(tendered - paid));
        }

        if (receiptContent.Footer) {
            lines.add(LINE);
            columns(lines, "48", "C");
            lines.add("Thank You");
        }
        db.close();

        // When every section flag is off, the list is empty and the result is "".
        return TextUtils.join(LINE_BREAK, lines);
    }

    /**
     * The kitchen slip text for the items of one category on the receipt, one slip per item,
     * joined by KITCHEN_ITEM_SEPARATOR. Items cancelled on the terminal (pos_progress_status with
     * cancelnotice '1') follow as CANCEL lines. With isHeader each slip repeats the order number,
     * table and date, so a slip printed on its own still shows them. Returns "" when the category
     * has nothing to print.
     */
    public static String prepareKitchenItemStringKitchenLayout(final Context context, final String posUUID, final String category
            , final String categoryUUID, final String title, final boolean isHeader) {
        // Opened per call and closed after both the item and cancel cursors are closed.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Items without a category come with a null category uuid.
        String categoryKey = categoryUUID == null ? "" : categoryUUID;

        List<String> header = new ArrayList<>();
        // Each slip starts from a copy of this header, markers included, so a slip split off on
        // its own still sets its own columns.
        columns(header, "20|4|4|20", "L|L|L|R");
        if (!TextUtils.isEmpty(title)) {
            // Title and category use the label|||value shape with an empty value, so each sits
            // alone in the left column.
            header.add(title + "|||");
        }
        if (!TextUtils.isEmpty(category)) {
            header.add(category + "|||");
        }
        if (isHeader) {
            Cursor curPos = db.rawQuery("SELECT COALESCE(transno, '') AS transno, COALESCE(tableno, '') AS tableno"
                            + ", COALESCE(transdate, '') AS transdate, COALESCE(updatedate, '') AS updatedate"
                            + " FROM pos WHERE posuuid = ?"
                    , new String[]{posUUID});
            if (curPos.moveToFirst()) {
                header.add("Order #|||" + curPos.getString(curPos.getColumnIndex("transno")));
                String tableNo = curPos.getString(curPos.getColumnIndex("tableno"));
                if (!TextUtils.isEmpty(tableNo) && !tableNo.equals("0")) {
                    header.add("Table No.|||" + tableNo);
                }
                // Both options are static fields on clsAdmin3x, read at the time of the call.
                if (clsAdmin3x.varKitchenPrintReceiptDate) {
                    header.add("Date|||" + curPos.getString(curPos.getColumnIndex("transdate")));
                }
                if (clsAdmin3x.varKitchenPrintLastUpdate) {
                    header.add("Last Update|||" + curPos.getString(curPos.getColumnIndex("updatedate")));
                }
            }
            curPos.close();
        }
        // The rule closes the header, so every slip shows it between the header and the item.
        header.add(LINE);

        List<String> slips = new ArrayList<>();
        // COALESCE on the category means that an empty categoryKey selects items whose inventory
        // row is missing or has no category. Items come in the same order as on the receipt.
        Cursor curItem = db.rawQuery("SELECT COALESCE(d.itemqty, 0) AS itemqty, COALESCE(d.remark, '') AS remark"
                        + ", COALESCE(d.posdetailuuid, '') AS posdetailuuid, COALESCE(i.itemdesc, d.itemcode, '') AS itemdesc"
                        + " FROM posdetail d LEFT JOIN inventoryitem i ON i.itemuuid = d.itemuuid"
                        + " WHERE d.posuuid = ? AND COALESCE(i.categoryuuid, '') = ?"
                        + " ORDER BY CAST(d.itemid_drink AS INTEGER)"
                , new String[]{posUUID, categoryKey});
        while (curItem.moveToNext()) {
            // Each slip gets its own copy of the header, then switches to a two-column layout for
            // the item, options and remark.
            List<String> lines = new ArrayList<>(header);
            columns(lines, "8|40", "L|L");
            // Quantity uses the short form, so 1.5 portions read "1.5|<description>".
            lines.add(quantity(curItem.getDouble(curItem.getColumnIndex("itemqty"))) + "|" + curItem.getString(curItem.getColumnIndex("itemdesc")));
            // Options are looked up by the detail row's uuid; each one prints as "+ name" under
            // the description column.
            Cursor curOption = db.rawQuery("SELECT COALESCE(option_name, '') AS option_name FROM doc_option WHERE docuuid = ?"
                    , new String[]{curItem.getString(curItem.getColumnIndex("posdetailuuid"))});
            while (curOption.moveToNext()) {
                lines.add("|+ " + curOption.getString(curOption.getColumnIndex("option_name")));
            }
            curOption.close();
            String remark = curItem.getString(curItem.getColumnIndex("remark"));
            if (!TextUtils.isEmpty(remark)) {
                lines.add("|" + remark);
            }
            // Each slip is joined on its own; the slips are joined with KITCHEN_ITEM_SEPARATOR
            // only at the end.
            slips.add(TextUtils.join(LINE_BREAK, lines));
        }
        curItem.close();

        // Cancelled items come from pos_progress_status, not posdetail, under the same category
        // rule, with no ORDER BY. They are appended after all the item slips.
        Cursor curCancel = db.rawQuery("SELECT COALESCE(i.itemdesc, pps.itemcode, '') AS itemdesc"
                        + " FROM pos_progress_status pps LEFT JOIN inventoryitem i ON i.itemuuid = pps.itemuuid"
                        + " WHERE pps.posuuid = ? AND pps.cancelnotice = '1' AND COALESCE(i.categoryuuid, '') = ?"
                , new String[]{posUUID, categoryKey});
        while (curCancel.moveToNext()) {
            List<String> lines = new ArrayList<>(header);
            columns(lines, "8|40", "L|L");
            lines.add("CANCEL|" + curCancel.getString(curCancel.getColumnIndex("itemdesc")));
            slips.add(TextUtils.join(LINE_BREAK, lines));
        }
        curCancel.close();
        db.close();

        // For two slips, splitting the result on "^-^" gives slip one followed by a "~~dashline~~"
        // line, then a line break followed by slip two.
        return TextUtils.join(KITCHEN_ITEM_SEPARATOR, slips);
    }

    /**
     * Turns a report text into HTML for a WebView: each row becomes a table row whose cell widths
     * and alignment follow the last "~~column size~~" and "~~alignDef~~" lines, as on the
     * printer. Line markers become rules; other "~~" lines are not shown.
     */
    public String generateHTML(final String reportString) {
        // A monospace font keeps the padded receipt text lined up, much as on the printer.
        StringBuilder html = new StringBuilder("<html><body style=\"font-family:monospace;\">");
        // Both stay null until their first marker, so rows before any marker get no widths and
        // left alignment.
        String[] colSize = null;
        String[] alignDef = null;
        // Literal backslash-r-backslash-n text is first turned into the separator. The -1 limit
        // keeps trailing empty pieces instead of dropping them.
        String[] lines = reportString.replace("\\r\\n", LINE_BREAK).split(" & vbCrLf & ", -1);
        for (String line : lines) {
            // The two layout markers are tested before the catch-all "~~" branch; otherwise that
            // branch would swallow them.
            if (line.contains("~~column size~~")) {
                colSize = line.replace("~~column size~~", "").split("\\|", -1);
            } else if (line.contains("~~alignDef~~")) {
                alignDef = line.replace("~~alignDef~~", "").split("\\|", -1);
            } else if (line.contains("~~Double line~~")) {
                html.append("<hr/><hr/>");
            } else if (line.contains("~~line~~") || line.contains("~~dottedline~~")) {
                html.append("<hr/>");
            } else if (line.contains("~~")) {
                // font, margin and header marks have no effect here
            } else if (line.contains("|") || !line.trim().equals("")) {
                // Only the digits of each size count, and the total is recomputed for every row
                // from the current size line.
                int totalWidth = 0;
                if (colSize != null) {
                    for (String size : colSize) {
                        String val = size.replaceAll("\\D+", "");
                        totalWidth += val.equals("") ? 0 : Integer.parseInt(val);
                    }
                }
                // The -1 limit keeps empty cells, so "Total |||9.00" yields four cells: "Total ",
                // "", "" and "9.00".
                String[] data = line.split("\\|", -1);
                html.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\"><tr>");
                for (int col = 0; col < data.length; col++) {
                    // Cells with no matching alignment entry fall back to left alignment.
                    String align = alignDef != null && col < alignDef.length ? alignDef[col] : "L";
                    html.append("<td");
                    if (colSize != null && col < colSize.length && totalWidth > 0) {
                        String val = colSize[col].replaceAll("\\D+", "");
                        // Integer division rounds each share down: 20*100/48 = 41 and 4*100/48 =
                        // 8, so a 20|4|4|20 row covers 41+8+8+41 = 98%. Cells past the size list
                        // get no width.
                        html.append(" width=\"").append(val.equals("") ? 0 : Integer.parseInt(val) * 100 / totalWidth).append("%\"");
                    }
                    switch (align) {
                        case "R":
                            html.append(" align=\"right\"");
                            break;
                        case "C":
                            html.append(" align=\"center\"");
                            break;
                        default:
                            html.append(" align=\"left\"");
                            break;
                    }
                    // htmlEncode escapes characters such as '&' and '<' in the cell text, so they
                    // show as text instead of being read as markup.
                    html.append(">").append(TextUtils.htmlEncode(data[col])).append("</td>");
                }
                html.append("</tr></table>");
            }
        }
        html.append("</body></html>");
        return html.toString();
    }

    /**
     * Sales of the company's receipts dated from dateFrom to dateTo (both inclusive): receipt
     * count, gross item sales, discounts, tax, rounding and net, then the amounts paid by payment
     * type and the voided receipts. Voided receipts are left out of the sales figures. The third
     * argument is not read; the only caller passes "".
     */
    public String prepareZReportString(final Date dateFrom, final Date dateTo, final String terminalNo) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Every query is limited to the company whose id is stored in preferences.
        String companyUUID = mPreferences.getString("companyid", "");
        // Both bounds are compared as text against p.transdate, so the range follows the text
        // order of the stored values.
        String from = FormatHelper.DATE_SERVER.format(dateFrom);
        String to = FormatHelper.DATE_SERVER.format(dateTo);
        // The same three arguments serve every query below, in the order of the placeholders in
        // WHERE_CLAUSE.
        final String[] WHERE_ARGUMENTS = new String[]{companyUUID, from, to};
        final String WHERE_CLAUSE = " WHERE p.companyid = ? AND p.transdate >= ? AND p.transdate <= ?";
        // COALESCE makes a null void flag count as not voided.
        final String NOT_VOID = " AND COALESCE(p.void, 0) != 1";

        SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
        List<String> lines = new ArrayList<>();
        columns(lines, "48", "C");
        lines.add("Z-Report");
        lines.add(companyName(db, companyUUID));
        lines.add(LINE);
        columns(lines, "20|4|4|20", "L|L|L|R");
        lines.add("Date From|||" + from);
        lines.add("Date To|||" + to);
        lines.add(LINE);

        // The LEFT JOIN still counts a receipt that has no pos_payment row; SUM skips its null
        // amounts.
        Cursor curSales = db.rawQuery("SELECT COUNT(p.posuuid) AS receipts, COALESCE(SUM(pp.amount), 0) AS amount"
                        + ", COALESCE(SUM(pp.discount), 0) AS discount, COALESCE(SUM(pp.otax_value), 0) AS otax_value"
                        + ", COALESCE(SUM(pp.rounding_adjustment), 0) AS rounding_adjustment"
                        + " FROM pos p LEFT JOIN pos_payment pp ON pp.posuuid = p.posuuid" + WHERE_CLAUSE + NOT_VOID
                , WHERE_ARGUMENTS);
        // An aggregate with no GROUP BY always returns one row, so moveToFirst succeeds even for
        // an empty range and every figure comes out 0.
        curSales.moveToFirst();
        int receipts = curSales.getInt(curSales.getColumnIndex("receipts"));
        double netSales = curSales.getDouble(curSales.getColumnIndex("amount"));
        double extraDiscount = curSales.getDouble(curSales.getColumnIndex("discount"));
        double taxValue = curSales.getDouble(curSales.getColumnIndex("otax_value"));
        double rounding = curSales.getDouble(curSales.getColumnIndex("rounding_adjustment"));
        curSales.close();

        // The INNER JOIN covers only receipts that have detail rows; gross is price times quantity
        // before any discount.
        Cursor curItems = db.rawQuery("SELECT COALESCE(SUM(d.price * d.itemqty), 0) AS gross, COALESCE(SUM(d.discount), 0) AS discount"
                        + " FROM pos p INNER JOIN posdetail d ON d.posuuid = p.posuuid" + WHERE_CLAUSE + NOT_VOID
                , WHERE_ARGUMENTS);
        curItems.moveToFirst();
        double grossSales = curItems.getDouble(curItems.getColumnIndex("gross"));
        double itemDiscount = curItems.getDouble(curItems.getColumnIndex("discount"));
        curItems.close();

        lines.add("Receipts|||" + receipts);
        lines.add("Gross Sales|||" + amount(grossSales));
        // Writing 0 - (...) gives +0.0 when both sums are zero, so the line prints "0.00" rather
        // than "-0.00". Item discounts 3 and extra discounts 2 print "-5.00".
        lines.add("Discount|||" + amount(0 - (itemDiscount + extraDiscount)));
        lines.add("Tax|||" + amount(taxValue));
        lines.add("Rounding Adj.|||" + amount(rounding));
        // Net Sales is the summed pos_payment amount, which already includes tax, service charge
        // and rounding.
        lines.add("Net Sales|||" + amount(netSales));
        lines.add(LINE);

        lines.add("Payment|||");
        double totalPaid = 0.0;
        // One row per payment type id, in id order. The name comes from pos_payment_type, or from
        // the name stored in the history row when that type is missing. MAX picks a single name
        // for each group.
        Cursor curPaymentType = db.rawQuery("SELECT COALESCE(MAX(pt.payment_type), MAX(ph.payment_type_name), '') AS payment_type"
                        + ", COALESCE(SUM(ph.paidamount), 0) AS paidamount"
                        + " FROM pos p INNER JOIN pos_payment_hist ph ON ph.posuuid = p.posuuid"
                        + " LEFT JOIN pos_payment_type pt ON pt.payment_type_id = ph.payment_type"
                        + WHERE_CLAUSE + NOT_VOID + " GROUP BY ph.payment_type ORDER BY ph.payment_type"
                , WHERE_ARGUMENTS);
        while (curPaymentType.moveToNext()) {
            double paid = curPaymentType.getDouble(curPaymentType.getColumnIndex("paidamount"));
            totalPaid += paid;
            lines.add(curPaymentType.getString(curPaymentType.getColumnIndex("payment_type")) + "|||" + amount(paid));
        }
        curPaymentType.close();
        // The total is the sum of the rows printed above, summed in the loop rather than by a
        // separate query.
        lines.add("Total Collected|||" + amount(totalPaid));
        lines.add(LINE);

        // Voided receipts in the same range: the count and the summed pos_payment amount. The
        // query always returns one row.
        Cursor curVoid = db.rawQuery("SELECT COUNT(p.posuuid) AS receipts, COALESCE(SUM(pp.amount), 0) AS amount"
                        + " FROM pos p LEFT JOIN pos_payment pp ON pp.posuuid = p.posuuid" + WHERE_CLAUSE
                        + " AND COALESCE(p.void, 0) = 1"
                , WHERE_ARGUMENTS);
        curVoid.moveToFirst();
        lines.add("Voided Receipts|||" + curVoid.getInt(curVoid.getColumnIndex("receipts")));
        lines.add("Voided Amount|||" + amount(curVoid.getDouble(curVoid.getColumnIndex("amount"))));
        curVoid.close();
        db.close();

        return TextUtils.join(LINE_BREAK, lines);
    }

    /**
     * Quantity and amount (price × qty less line discount) sold per item on the company's
     * receipts dated from dateFrom to dateTo (both inclusive), voided receipts left out, with a
     * total line. orderBy names the sort column of the result (itemcode, itemdesc, qty or amount)
     * and is placed after ORDER BY; it is never a value. The other text arguments are not read;
     * the only caller passes "" for each.
     */
    public String prepareItemSales80ReportString(final Date dateFrom, final Date dateTo, final String categoryUUID
            , final String itemUUID, final String orderBy, final String terminalNo) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String companyUUID = mPreferences.getString("companyid", "");
        String from = FormatHelper.DATE_SERVER.format(dateFrom);
        String to = FormatHelper.DATE_SERVER.format(dateTo);

        SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
        List<String> lines = new ArrayList<>();
        columns(lines, "48", "C");
        lines.add("Item Sales");
        lines.add(companyName(db, companyUUID));
        lines.add(LINE);
        columns(lines, "20|4|4|20", "L|L|L|R");
        lines.add("Date From|||" + from);
        lines.add("Date To|||" + to);
        lines.add(LINE);
        columns(lines, "12|20|6|10", "L|L|R|R");
        lines.add("Code|Description|Qty|Amount");
        lines.add(LINE);

        double totalQty = 0.0;
        double totalAmount = 0.0;
        // Groups by item uuid, so rows with a null uuid are grouped together. The code comes from
        // the inventory item, else from the detail row. Each row contributes price × qty −
        // discount, for example 2 × 4.50 − 1.00 = 8.00.
        Cursor cursor = db.rawQuery("SELECT COALESCE(MAX(i.itemcode), MAX(d.itemcode), '') AS itemcode"
                        + ", COALESCE(MAX(i.itemdesc), '') AS itemdesc, COALESCE(SUM(d.itemqty), 0) AS qty"
                        + ", COALESCE(SUM(d.price * d.itemqty - d.discount), 0) AS amount"
                        + " FROM pos p INNER JOIN posdetail d ON d.posuuid = p.posuuid"
                        + " LEFT JOIN inventoryitem i ON i.itemuuid = d.itemuuid"
                        + " WHERE p.companyid = ? AND p.transdate >= ? AND p.transdate <= ? AND COALESCE(p.void, 0) != 1"
                        + " GROUP BY d.itemuuid"
                        + (TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy)
                , new String[]{companyUUID, from, to});
        // The totals are summed over the rows in the order the query returns them.
        while (cursor.moveToNext()) {
            double qty = cursor.getDouble(cursor.getColumnIndex("qty"));
            double itemAmount = cursor.getDouble(cursor.getColumnIndex("amount"));
            totalQty += qty;
            totalAmount += itemAmount;
            lines.add(cursor.getString(cursor.getColumnIndex("itemcode")) + "|" + cursor.getString(cursor.getColumnIndex("itemdesc"))
                    + "|" + quantity(qty) + "|" + amount(itemAmount));
        }
        cursor.close();
        db.close();

        lines.add(LINE);
        // The two empty pieces after "Total" put the quantity in the Qty column and the amount in
        // the Amount column of the 12|20|6|10 layout.
        lines.add("Total||" + quantity(totalQty) + "|" + amount(totalAmount));

        return TextUtils.join(LINE_BREAK, lines);
    }
}
