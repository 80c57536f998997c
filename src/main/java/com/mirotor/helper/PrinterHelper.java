/*
 * Converts a receipt description string, or a list of receipt items, into byte commands written to
 * a Bluetooth printer service, and turns the same receipt string into Preview rows for an
 * on-screen list. The receipt parsers split the string with FormatHelper and treat certain whole
 * tokens as markers that change how the single following token is handled. Ordinary tokens go to
 * row writers for 58mm or 80mm paper. Each printed line is built the same way: position moves the
 * cursor to a dot offset, sendMessage writes text, and print sends the line feed that ends the
 * line. mLayout is the one piece of state kept between calls; it is set by layout markers and read
 * by the row writers. Bitmaps are sent in bands of 24 rows through getPixelsSlow, recollectSlice
 * and shouldPrintColor, and PreviewArrayAdapter picks a view for each Preview.
 */
package com.mirotor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotor.R;
import com.zj.btsdk.BluetoothService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helper class to help Printer operations.
 */
public class PrinterHelper {

    /**
     * Marker tokens: when a split token equals one of these strings, the parser consumes it
     * instead of printing it, and most of them only set how the next token is treated.
     */
    private final static String ALIGNDEF = "alignDef";
    private final static String LEFTMARGIN = "left margin";
    private final static String RIGHTMARGIN = "right margin";
    private final static String BarcodeStart = "barcode_start";
    private final static String BarcodeEnd = "barcode_end";
    private final static String IMAGE_PATH_START = "imgpathstart";
    private final static String IMAGE_PATH_END = "imgpathend";
    private final static String COLUMN_SIZE = "column size";
    private final static String FONT_SIZE = "font size";
    private final static String FONT_STYLE = "font style";

    //Layout
    private final static String LAYOUT_1 = "Layout 1";
    private final static String LAYOUT_2 = "Layout 2";
    private final static String LAYOUT_3 = "Layout 3";
    private final static String LAYOUT_4 = "Layout 4";
    private final static String LAYOUT_5 = "Layout 5";
    private final static String LAYOUT_MALAY = "Malay Version";
    /**
     * printReceipt skips header markers; previewReceipt has no case for them, so there they fall
     * through to row handling like ordinary text.
     */
    private final static String HEADER_START = "header start";
    private final static String HEADER_END = "header end";

    /**
     * A token that is literally the text "null" is skipped when printing.
     */
    private final static String NULL = "null";
    /**
     * An "emptyline" token is skipped in both printing and preview and produces no output of its
     * own.
     */
    private final static String EMPTY_LINE = "emptyline";
    /**
     * Marks that the next token is decoded into an image by ImageHelper.stringToBitmap.
     */
    private final static String CUSTOM_LAYOUT = "Custom Layout";
    /**
     * Separator markers: when printing, the dotted and plain "line" tokens write lineDot and the
     * dash token writes lineDash. In preview, the dotted and dashed tokens both become an empty
     * Preview drawn as a line.
     */
    private final static String LINE_DOTTED = "dottedline";
    private final static String LINE_DASHED = "dashline";
    private final static String LINE = "line";
    /**
     * Charset name used for every text write, both through the service's sendMessage and through
     * String.getBytes.
     */
    private final static String GBK = "GBK";

    /**
     * Every byte the class produces goes through this service in call order, so the order of
     * position, text and print calls is the printed layout.
     */
    private final BluetoothService mBluetoothService;
    /**
     * Current receipt layout, chosen by the last layout marker printReceipt met on this instance
     * and read by the row writers for three-, four- and five-cell rows. It stays set across calls
     * and is null until the first marker, so before then a switch on it for a four- or five-cell
     * row throws NullPointerException.
     */
    private Layout mLayout;

    public PrinterHelper(BluetoothService bluetoothService) {
        mBluetoothService = bluetoothService;
    }

    /**
     * Get Layout for printing
     *
     * @return layout
     */
    public Layout getmLayout() {
        return mLayout;
    }

    /**
     * Set Layout for printing
     *
     * @param layout to be set
     */
    private void setLayout(Layout layout) {
        // Called by the receipt parsers whenever a layout marker token is read; the value then
        // applies to every later row, including rows of later receipts on this instance.
        mLayout = layout;
    }

    /**
     * Writes "SUCCESS" through the large-font wrapper of printMessage, then sends a fixed
     * three-byte command with no text.
     */
    public void printTest() {
        printMessage("SUCCESS", true);
        sendCommand(27, 100, 3);
    }

    /**
     * Prints an item list: a centred header taken from label, optional order details, an ITEM/QTY
     * table with a "[ ]" box per item, and optional signature rows. printSizeInt selects the paper
     * width.
     */
    public void printItemList(String storeName, String orderNumber, Date receiptDate, String receiptType, List<ReceiptItem> list, String label, boolean hasDetails, boolean hasSignature, int printSizeInt) {
        // printSizeInt is an index into PrinterSize: 0 gives MM_58, 1 gives MM_80, and any other
        // value throws ArrayIndexOutOfBoundsException before anything is sent.
        PrinterSize type = PrinterSize.values()[printSizeInt];

        switch (type) {
            case MM_58:
                printItemList58mm(storeName, orderNumber, receiptDate, receiptType, list, label, hasDetails, hasSignature);
                break;
            case MM_80:
                printItemList80mm(storeName, orderNumber, receiptDate, receiptType, list, label, hasDetails, hasSignature);
                break;
        }
    }

    /**
     * 58mm layout: labels at dot 0, colons at 150 and values at 170. The item table puts the check
     * box at 250 and QTY at 300.
     */
    private void printItemList58mm(String storeName, String orderNumber, Date receiptDate, String receiptType, List<ReceiptItem> list, String label, boolean hasDetails, boolean hasSignature) {
        // Taken once, so the fallback receipt date and the printed "Print Date" are the same
        // instant.
        Date currentDate = Calendar.getInstance().getTime();
        Date printDate;
        if (receiptDate == null) {
            printDate = currentDate;
        } else {
            printDate = receiptDate;
        }
        // An empty or null receiptType prints as "None" in the Status row.
        String receiptTypeStr;
        if (TextUtils.isEmpty(receiptType)) {
            receiptTypeStr = "None";
        } else {
            receiptTypeStr = receiptType;
        }

        // Header lines are centred. Alignment is set back to LEFT before the details so the
        // positioned columns start from the left edge.
        setAlignment(Alignment.CENTER);

        // Only entries 0 and 5 to 9 of the split label are printed, so the split must yield at
        // least ten entries or an ArrayIndexOutOfBoundsException is thrown. An empty entry just
        // skips its line.
        String[] sArray = FormatHelper.splitInputString(label);

        if (!TextUtils.isEmpty(sArray[0])) {
            printMessage(sArray[0], true);
            feedPaper();
        }

        if (!TextUtils.isEmpty(sArray[5])) {
            printMessage(sArray[5], true);
            feedPaper();
        }

        if (!TextUtils.isEmpty(sArray[6])) {
            printMessage(sArray[6], true);
            feedPaper();
        }

        // The combined line prints only when entries 7, 8 and 9 are all non-empty. For the values
        // "A", "B" and "C", the format yields "A, C B".
        if (!TextUtils.isEmpty(sArray[7]) && !TextUtils.isEmpty(sArray[8]) && !TextUtils.isEmpty(sArray[9])) {
            printMessage(String.format("%s%s%s %s", sArray[7], TextUtils.isEmpty(sArray[7]) ? "" : ", ", sArray[9], sArray[8]), true);
            feedPaper();
        }

        setAlignment(Alignment.LEFT);

        // A label of exactly eighteen tildes skips this extra line feed; any other label gets one.
        if (!label.contentEquals("~~~~~~~~~~~~~~~~~~")) {
            feedPaper();
        }

        // Each detail row is three writes on one line (label at 0, colon at 150, value at 170)
        // followed by print. storeName and orderNumber must not be null, since sendMessage reads
        // their length.
        if (hasDetails) {
            position(0);
            sendMessage("By");
            position(150);
            sendMessage(":");
            position(170);
            sendMessage(storeName);
            print();

            position(0);
            sendMessage("Order #");
            position(150);
            sendMessage(":");
            position(170);
            sendMessage(orderNumber);
            print();

            position(0);
            sendMessage("Status");
            position(150);
            sendMessage(":");
            position(170);
            sendMessage(receiptTypeStr);
            print();

            feedPaper();

            position(0);
            sendMessage("Receipt Date");
            position(150);
            sendMessage(":");
            position(170);
            // At this width the date and the time go on two lines, with the time indented to the
            // value column and no label.
            sendMessage(FormatHelper.DATE_ITEM_LIST_DAY.format(printDate));
            print();

            position(170);
            sendMessage(FormatHelper.DATE_ITEM_LIST_TIME.format(printDate));
            print();

            feedPaper();

            position(0);
            sendMessage("Print Date");
            position(150);
            sendMessage(":");
            position(170);
            sendMessage(FormatHelper.DATE_ITEM_LIST_DAY.format(currentDate));
            print();

            position(170);
            sendMessage(FormatHelper.DATE_ITEM_LIST_TIME.format(currentDate));
            print();

            feedPaper();
        }

        // Column heading row. The dashed rule below it is written by lineDash for the same paper
        // width.
        position(0);
        sendMessage("ITEM");
        position(300);
        sendMessage("QTY");
        print();

        lineDash(PrinterSize.MM_58);

        // Each item gets its name at 0, an empty check box at 250 and its quantity at 300, then a
        // dotted rule. An empty list prints only the heading and its rule.
        for (ReceiptItem entry : list) {
            position(0);
            sendMessage(entry.getItem());
            position(250);
            sendMessage("[ ]");
            position(300);
            sendMessage(entry.getQuantity());
            print();

            lineDot(PrinterSize.MM_58);
        }


        // Signature block: four line feeds, a dotted rule, then "Signed By" and "Date" rows with
        // colons at 120 and nothing after them, each followed by two line feeds.
        if (hasSignature) {
            feedPaper(4);
            lineDot(PrinterSize.MM_58);
            position(0);
            sendMessage("Signed By");
            position(120);
            sendMessage(":");
            print();
            feedPaper(2);
            position(0);
            sendMessage("Date ");
            position(120);
            sendMessage(":");
            print();

            feedPaper(2);
        }

        feedPaper(2);
    }

    /**
     * Same sequence as the 58mm list with wider offsets: colons at 200, values at 220, check box
     * at 450 and QTY at 500. The details block has no line feeds between its rows and writes each
     * date on a single line.
     */
    private void printItemList80mm(String storeName, String orderNumber, Date receiptDate, String receiptType, List<ReceiptItem> list, String label, boolean hasDetails, boolean hasSignature) {
        Date currentDate = Calendar.getInstance().getTime();
        Date printDate;
        if (receiptDate == null) {
            printDate = currentDate;
        } else {
            printDate = receiptDate;
        }
        String receiptTypeStr;
        if (TextUtils.isEmpty(receiptType)) {
            receiptTypeStr = "None";
        } else {
            receiptTypeStr = receiptType;
        }

        setAlignment(Alignment.CENTER);

        String[] sArray = FormatHelper.splitInputString(label);

        if (!TextUtils.isEmpty(sArray[0])) {
            printMessage(sArray[0], true);
            feedPaper();
        }

        if (!TextUtils.isEmpty(sArray[5])) {
            printMessage(sArray[5], true);
            feedPaper();
        }

        if (!TextUtils.isEmpty(sArray[6])) {
            printMessage(sArray[6], true);
            feedPaper();
        }

        if (!TextUtils.isEmpty(sArray[7]) && !TextUtils.isEmpty(sArray[8]) && !TextUtils.isEmpty(sArray[9])) {
            printMessage(String.format("%s%s%s %s", sArray[7], TextUtils.isEmpty(sArray[7]) ? "" : ", ", sArray[9], sArray[8]), true);
            feedPaper();
        }

        setAlignment(Alignment.LEFT);

        if (!label.contentEquals("~~~~~~~~~~~~~~~~~~")) {
            feedPaper();
        }

        if (hasDetails) {
            position(0);
            sendMessage("By");
            position(200);
            sendMessage(":");
            position(220);
            sendMessage(storeName);
            print();

            position(0);
            sendMessage("Order #");
            position(200);
            sendMessage(":");
            position(220);
            sendMessage(orderNumber);
            print();

            position(0);
            sendMessage("Status");
            position(200);
            sendMessage(":");
            position(220);
            sendMessage(receiptTypeStr);
            print();

            position(0);
            sendMessage("Receipt Date");
            position(200);
            sendMessage(":");
            position(220);
            // Date and time are joined with one space so both fit on one line at this width.
            sendMessage(String.format(Locale.US, "%s %s", FormatHelper.DATE_ITEM_LIST_DAY.format(printDate), FormatHelper.DATE_ITEM_LIST_TIME.format(printDate)));
            print();

            position(0);
            sendMessage("Print Date");
            position(200);
            sendMessage(":");
            position(220);
            sendMessage(String.format(Locale.US, "%s %s", FormatHelper.DATE_ITEM_LIST_DAY.format(currentDate), FormatHelper.DATE_ITEM_LIST_TIME.format(currentDate)));
            print();
        }

        position(0);
        sendMessage("ITEM");
        position(500);
        sendMessage("QTY");
        print();

        lineDash(PrinterSize.MM_80);

        // Each item gets its name at 0, the check box at 450 and the quantity at 500, then a
        // dotted rule.
        for (ReceiptItem entry : list) {
            position(0);
            sendMessage(entry.getItem());
            position(450);
            sendMessage("[ ]");
            position(500);
            sendMessage(entry.getQuantity());
            print();

            lineDot(PrinterSize.MM_80);
        }

        // The signature rows place their colons at 200 for this width.
        if (hasSignature) {
            feedPaper(4);
            lineDot(PrinterSize.MM_80);
            position(0);
            sendMessage("Signed By");
            position(200);
            sendMessage(":");
            print();
            feedPaper(2);
            position(0);
            sendMessage("Date ");
            position(200);
            sendMessage(":");
            print();

            feedPaper(2);
        }

        feedPaper(2);
    }

    /**
     * Builds on-screen rows from the same receipt format printReceipt uses, without writing to the
     * printer or touching mLayout. Layout and column count live in local variables, so a preview
     * never changes the state used by later prints. Rows come back in receipt order.
     */
    public List<Preview> previewReceipt(String receipt) {
        String sArray[] = FormatHelper.splitPrinterString(receipt);
        // Parsing state: inputType says how the next ordinary token is used and currentLayout
        // starts at LAYOUT_1. mTextAlphaDegree is the active column count, where 1 means
        // whole-line text, and isFontSize marks later rows as large.
        InputType inputType = InputType.PRINT_ROW;
        Layout currentLayout = Layout.LAYOUT_1;
        int mTextAlphaDegree = 1;
        boolean isFontSize = false;
        List<Preview> previews = new ArrayList<>();

        // Tokens are handled strictly in order, so a marker must come before the token it
        // modifies.
        for (String aSArray : sArray) {
            // Marker tokens update state and continue to the next token without reaching the
            // second switch. Any other token falls through and is handled according to inputType.
            switch (aSArray) {
                case LAYOUT_1:
                    currentLayout = Layout.LAYOUT_1;
                    continue;
                case LAYOUT_2:
                    currentLayout = Layout.LAYOUT_2;
                    continue;
                case LAYOUT_3:
                    currentLayout = Layout.LAYOUT_3;
                    continue;
                case LAYOUT_4:
                    currentLayout = Layout.LAYOUT_4;
                    continue;
                case LAYOUT_5:
                    currentLayout = Layout.LAYOUT_5;
                    continue;
                case LAYOUT_MALAY:
                    currentLayout = Layout.LAYOUT_MALAY;
                    continue;
                case ALIGNDEF:
                    inputType = InputType.ALIGN_DEF;
                    continue;
                case LEFTMARGIN:
                    inputType = InputType.LEFT_MARGIN;
                    continue;
                case RIGHTMARGIN:
                    inputType = InputType.RIGHT_MARGIN;
                    continue;
                case COLUMN_SIZE:
                    inputType = InputType.COLUMN_COUNT;
                    continue;
                case FONT_STYLE:
                    inputType = InputType.FONT_STYLE;
                    continue;
                case FONT_SIZE:
                    inputType = InputType.FONT_SIZE;
                    continue;
                case BarcodeStart:
                    inputType = InputType.BARCODE;
                    continue;
                case BarcodeEnd:
                case IMAGE_PATH_END:
                    continue;
                case IMAGE_PATH_START:
                    inputType = InputType.IMAGE;
                    continue;
                case EMPTY_LINE:
                    continue;
                case CUSTOM_LAYOUT:
                    inputType = InputType.CUSTOM_LAYOUT;
                    continue;
                // Dotted and dashed separators both become an empty Preview, whose column count of
                // 0 makes the adapter inflate the line view.
                case LINE_DOTTED:
                    previews.add(new Preview());
                    continue;
                case LINE_DASHED:
                    previews.add(new Preview());
                    continue;
            }

            // Only row, column-count, font-size and custom-layout modes have an effect here. A
            // token after an align, margin, font-style, barcode or image marker is consumed with
            // no preview.
            switch (inputType) {
                case PRINT_ROW:
                    previews.addAll(previewReceiptLine(aSArray, mTextAlphaDegree, isFontSize, currentLayout));
                    break;
                case COLUMN_COUNT:
                    // The token after a "column size" marker is split only to count its cells. For
                    // example, a token that splits into three cells makes every later row use the
                    // three-column path until the next such marker.
                    mTextAlphaDegree = FormatHelper.splitPrinterLineString(aSArray).length;
                    break;
                case FONT_SIZE:
                    // Once set, large text stays on for every remaining row of this preview, and
                    // the token itself is not shown.
                    isFontSize = true;
                    break;
                case CUSTOM_LAYOUT:
                    // The image is decoded from the whole receipt string, with the marker text and
                    // every "~~" removed and the result trimmed, not from the current token.
                    previews.add(new Preview(ImageHelper.stringToBitmap(receipt
                            .replace(CUSTOM_LAYOUT, "")
                            .replace("~~", "")
                            .trim())));
                    break;
            }

            // Resetting after each ordinary token means a mode marker affects exactly one
            // following token.
            inputType = InputType.PRINT_ROW;
        }

        return previews;
    }

    /**
     * Turns one row token into zero, one or two Preview rows, following the cell placement of the
     * printed row writers.
     */
    private List<Preview> previewReceiptLine(String strPrinter, int mTextAlphaDegree, boolean isFontSize, Layout mLayout) {
        List<Preview> previews = new ArrayList<>();

        // Empty or null text adds nothing to the preview.
        if (TextUtils.isEmpty(strPrinter)) {
            return previews;
        }

        // With a column count of 1 or less, the whole token becomes one left-aligned row without
        // being split.
        if (mTextAlphaDegree > 1) {
            String sArray2[] = FormatHelper.splitPrinterLineString(strPrinter);
            List<String> sArray = new ArrayList<>();

            // Empty cells are dropped before counting, so the count below is the number of
            // non-empty cells, not the declared column count.
            for (String value : sArray2) {
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                sArray.add(value);
            }

            // Counts map to rows as follows. One cell is centred, two make a two-column row, and
            // three make a three-column row, or in LAYOUT_5 a two-column row plus a centred row.
            // Four make two two-column rows, and five make a two-column row then a three-column
            // row. Zero cells or more than five add nothing.
            switch (sArray.size()) {
                case 1:
                    previews.add(new Preview(sArray.get(0), Gravity.CENTER_HORIZONTAL, isFontSize));
                    break;
                case 2:
                    previews.add(new Preview(sArray.get(0), sArray.get(1), isFontSize));
                    break;
                case 3:
                    if (mLayout == Layout.LAYOUT_5) {
                        previews.add(new Preview(sArray.get(0), sArray.get(1), isFontSize));
                        previews.add(new Preview(sArray.get(2), Gravity.CENTER_HORIZONTAL, isFontSize));
                    } else {
                        previews.add(new Preview(sArray.get(0), sArray.get(1), sArray.get(2), isFontSize));
                    }
                    break;
                case 4:
                    previews.add(new Preview(sArray.get(0), sArray.get(1), isFontSize));
                    previews.add(new Preview(sArray.get(2), sArray.get(3), isFontSize));
                    break;
                case 5:
                    previews.add(new Preview(sArray.get(0), sArray.get(1), isFontSize));
                    previews.add(new Preview(sArray.get(2), sArray.get(3), sArray.get(4), isFontSize));
                    break;
            }
        } else {
            // This row is never marked large, even when isFontSize is set, because the
            // one-argument constructor leaves isLarge false.
            previews.add(new Preview(strPrinter));
        }
        return previews;
    }

    /**
     * Maps printSizeInt to PrinterSize by index the same way printItemList does, then runs the
     * private parser for that width.
     */
    public void printReceipt(String receipt, int printSizeInt) {
        PrinterSize type = PrinterSize.values()[printSizeInt];

        switch (type) {
            case MM_58:
                printReceipt(receipt, PrinterSize.MM_58);
                break;
            case MM_80:
                printReceipt(receipt, PrinterSize.MM_80);
                break;
        }
    }

    /**
     * Walks the split receipt once, writing each token straight to the printer, and ends with two
     * line feeds. Layout markers change the shared mLayout, so a receipt without a layout marker
     * reuses the layout of the previous receipt printed by this instance.
     */
    private void printReceipt(String receipt, PrinterSize type) {
        String sArray[] = FormatHelper.splitPrinterString(receipt);
        InputType inputType = InputType.PRINT_ROW;
        // Starts at 1, so rows before any "column size" marker print as whole lines.
        int mTextAlphaDegree = 1;

        for (String aSArray : sArray) {
            switch (aSArray) {
                case LAYOUT_1:
                    setLayout(Layout.LAYOUT_1);
                    continue;
                case LAYOUT_2:
                    setLayout(Layout.LAYOUT_2);
                    continue;
                case LAYOUT_3:
                    setLayout(Layout.LAYOUT_3);
                    continue;
                case LAYOUT_4:
                    setLayout(Layout.LAYOUT_4);
                    continue;
                case LAYOUT_5:
                    setLayout(Layout.LAYOUT_5);
                    continue;
                case LAYOUT_MALAY:
                    setLayout(Layout.LAYOUT_MALAY);
                    continue;
                case ALIGNDEF:
                    inputType = InputType.ALIGN_DEF;
                    continue;
                case LEFTMARGIN:
                    inputType = InputType.LEFT_MARGIN;
                    continue;
                case RIGHTMARGIN:
                    inputType = InputType.RIGHT_MARGIN;
                    continue;
                case COLUMN_SIZE:
                    inputType = InputType.COLUMN_COUNT;
                    continue;
                case FONT_STYLE:
                    inputType = InputType.FONT_STYLE;
                    continue;
                case FONT_SIZE:
                    inputType = InputType.FONT_SIZE;
                    continue;
                case BarcodeStart:
                    inputType = InputType.BARCODE;
                    continue;
                // End markers, header markers, "emptyline" and "null" tokens are dropped with no
                // output.
                case BarcodeEnd:
                case IMAGE_PATH_END:
                    continue;
                case HEADER_START:
                case HEADER_END:
                    continue;
                case IMAGE_PATH_START:
                    inputType = InputType.IMAGE;
                    continue;
                case EMPTY_LINE:
                    continue;
                case NULL:
                    continue;
                case CUSTOM_LAYOUT:
                    inputType = InputType.CUSTOM_LAYOUT;
                    continue;
                // Dotted and plain separators print immediately whatever inputType is pending, and
                // that pending mode stays set for the token after the separator.
                case LINE_DOTTED:
                case LINE:
                    lineDot(type);
                    continue;
                case LINE_DASHED:
                    lineDash(type);
                    continue;
            }

            // Tokens that follow align, margin, barcode or image markers match no case and are
            // consumed without output.
            switch (inputType) {
                case PRINT_ROW:
                    // Ordinary rows go to the writer for the current width along with the active
                    // column count.
                    switch (type) {
                        case MM_58:
                            printReceiptRow58mm(aSArray, mTextAlphaDegree);
                            break;
                        case MM_80:
                            printReceiptRow80mm(aSArray, mTextAlphaDegree);
                            break;
                    }
                    break;
                case COLUMN_COUNT:
                    // As in previewReceipt, the number of cells this token splits into becomes the
                    // column count for every later row.
                    mTextAlphaDegree = FormatHelper.splitPrinterLineString(aSArray).length;
                    break;
                // Bold mode and the size command apply only to the next printed row, because each
                // row writer ends with resetFont. The marked token itself is not printed.
                case FONT_STYLE:
                    setBold();
                    break;
                case FONT_SIZE:
                    sendCommand(27, 33, 16);
                    break;
                case CUSTOM_LAYOUT:
                    // The token is decoded into a bitmap, read pixel by pixel and sent as raster
                    // bands sized for the paper.
                    printImage(getPixelsSlow(ImageHelper.stringToBitmap(aSArray)), type);
                    break;
            }

            // As in the preview, each mode marker covers exactly one following token.
            inputType = InputType.PRINT_ROW;
        }

        feedPaper(2);
    }

    private void printReceipt80mm(String receipt) {
        String sArray[] = FormatHelper.splitPrinterString(receipt);
        InputType inputType = InputType.PRINT_ROW;
        int mTextAlphaDegree = 1;

        for (String aSArray : sArray) {
            switch (aSArray) {
                case LAYOUT_1:
                    setLayout(Layout.LAYOUT_1);
                    continue;
                case LAYOUT_2:
                    setLayout(Layout.LAYOUT_2);
                    continue;
                case LAYOUT_3:
                    setLayout(Layout.LAYOUT_3);
                    continue;
                case LAYOUT_4:
                    setLayout(Layout.LAYOUT_4);
                    continue;
                case LAYOUT_5:
                    setLayout(Layout.LAYOUT_5);
                    continue;
                case LAYOUT_MALAY:
                    setLayout(Layout.LAYOUT_MALAY);
                    continue;
                case ALIGNDEF:
                    inputType = InputType.ALIGN_DEF;
                    continue;
                case LEFTMARGIN:
                    inputType = InputType.LEFT_MARGIN;
                    continue;
                case RIGHTMARGIN:
                    inputType = InputType.RIGHT_MARGIN;
                    continue;
                case COLUMN_SIZE:
                    inputType = InputType.COLUMN_COUNT;
                    continue;
                case FONT_STYLE:
                    inputType = InputType.FONT_STYLE;
                    continue;
                case FONT_SIZE:
                    inputType = InputType.FONT_SIZE;
                    continue;
                case BarcodeStart:
                    inputType = InputType.BARCODE;
                    continue;
                case BarcodeEnd:
                case IMAGE_PATH_END:
                    continue;
                case IMAGE_PATH_START:
                    inputType = InputType.IMAGE;
                    continue;
                case LINE_DOTTED:
                    lineDot(PrinterSize.MM_80);
                    continue;
                case LINE_DASHED:
                    lineDash(PrinterSize.MM_80);
                    continue;
            }

            switch (inputType) {
                case PRINT_ROW:
                    printReceiptRow80mm(aSArray, mTextAlphaDegree);
                    break;
                case COLUMN_COUNT:
                    mTextAlphaDegree = FormatHelper.splitPrinterLineString(aSArray).length;
                    break;
                case FONT_STYLE:
                    setBold();
                    break;
                case FONT_SIZE:
                    sendCommand(27, 33, 16);
                    break;
            }

            inputType = InputType.PRINT_ROW;
        }

        feedPaper(2);
    }

    /**
     * Prints one row token on 58mm paper. With more than one column, the token is split, empty
     * cells are dropped, and the remaining cells are placed at dot offsets between 0 and 280 by
     * their count and by mLayout. A line ends at each print call, so one token can produce one or
     * two printed lines.
     */
    private void printReceiptRow58mm(String strPrinter, int mTextAlphaDegree) {
        if (mTextAlphaDegree > 1) {
            // Each kept cell remembers its index in the unfiltered split. The two-cell case uses
            // that index to tell a second-column cell from one further right.
            String sArray2[] = FormatHelper.splitPrinterLineString(strPrinter);
            List<RowValue> sArray = new ArrayList<>();
            boolean boolByGiver = false;

            for (int i = 0; i < sArray2.length; i++) {
                if (TextUtils.isEmpty(sArray2[i])) {
                    continue;
                }
                sArray.add(new RowValue(i, sArray2[i]));
            }

            // The loop visits each kept cell once, and the switch on the total count decides where
            // that cell goes. Lower-index cells are written first because the last cell of each
            // line sends the print.
            for (int i = 0; i < sArray.size(); i++) {
                System.out.println(sArray.get(i).getRow());
                System.out.println(sArray.size());
                switch (sArray.size()) {
                    // A single non-empty cell is centred on its own line, and alignment goes back
                    // to LEFT so later positioned rows start at the left edge.
                    case 1:
                        setAlignment(Alignment.CENTER);
                        printMessage(sArray.get(0).getRow());
                        setAlignment(Alignment.LEFT);
                        break;
                    case 2:
                        if (TextUtils.isEmpty(sArray.get(0).getRow()) && TextUtils.isEmpty(sArray.get(1).getRow())) {
                            print();
                            break;
                        }

                        // Two passes: i 0 writes the first cell without printing, and i 1
                        // positions the second cell and prints the completed line.
                        switch (i) {
                            case 0:
                                position(0);
                                sendMessage(sArray.get(0).getRow());

                                // Checked while handling the first cell and read when the second
                                // cell is placed on the next pass of the loop.
                                String message = sArray.get(0).getRow();
                                if (message.trim().contentEquals("Print") || message.trim().contentEquals("Cetak")) {
                                    boolByGiver = true;
                                }
                                break;
                            case 1:
                                // A "Print"/"Cetak" label in the first column overrides the usual offset
                                int rowPosition = 72;
                                // Example: cells from indices 0 and 1 give 72, and cells from 0
                                // and 3 with empty cells between them give 280. A first cell of
                                // "Print" gives 232 in either case.
                                if (sArray.get(1).getPosition() != 1) {
                                    rowPosition = 280;
                                }
                                if (boolByGiver) {
                                    rowPosition = 232;
                                }
                                position(rowPosition);
                                sendMessage(sArray.get(1).getRow());
                                print();
                                break;
                        }
                        break;
                    case 3:
                        // In LAYOUT_5 the first two cells share a line at 0 and 72, and the third
                        // is centred on a line of its own. Other layouts put all three on one line
                        // at 0, 154 and 280.
                        if (mLayout == Layout.LAYOUT_5) {
                            switch (i) {
                                case 0:
                                    position(0);
                                    sendMessage(sArray.get(0).getRow());
                                    break;
                                case 1:
                                    position(72);
                                    sendMessage(sArray.get(1).getRow());
                                    print();
                                    break;
                                case 2:
                                    setAlignment(Alignment.CENTER);
                                    printMessage(sArray.get(2).getRow());
                                    setAlignment(Alignment.LEFT);
                                    break;
                            }
                        } else {
                            switch (i) {
                                case 0:
                                    position(0);
                                    sendMessage(sArray.get(0).getRow());
                                    break;
                                case 1:
                                    position(154);
                                    sendMessage(sArray.get(1).getRow());
                                    break;
                                case 2:
                                    position(280);
                                    sendMessage(sArray.get(2).getRow());
                                    print();
                                    break;
                            }
                        }
                        break;
                    // Four cells print as two lines: the first pair at 0 and an offset chosen by
                    // layout, the second pair at 0 and 154, or at 0 and 130 in LAYOUT_MALAY.
                    case 4:
                        switch (i) {
                            case 0:
                                position(0);
                                sendMessage(sArray.get(0).getRow());
                                break;
                            case 1:
                                // LAYOUT_2, LAYOUT_4 and LAYOUT_MALAY push the second cell to the
                                // right column at 280; other layouts keep it near at 72.
                                switch (mLayout) {
                                    case LAYOUT_2:
                                    case LAYOUT_4:
                                    case LAYOUT_MALAY:
                                        position(280);
                                        break;
                                    default:
                                        position(72);
                                        break;
                                }
                                sendMessage(sArray.get(1).getRow());
                                print();
                                break;
                            case 2:
                                position(0);
                                sendMessage(sArray.get(2).getRow());
                                break;
                            case 3:
                                if (mLayout == Layout.LAYOUT_MALAY) {
                                    position(130);
                                } else {
                                    position(154);
                                }
                                sendMessage(sArray.get(3).getRow());
                                print();
                                break;
                        }
                        break;
                    // Five cells print as a pair line, as in the four-cell case, followed by a
                    // three-cell line.
                    case 5:
                        switch (i) {
                            case 0:
                                position(0);
                                sendMessage(sArray.get(0).getRow());
                                break;
                            case 1:
                                switch (mLayout) {
                                    case LAYOUT_2:
                                    case LAYOUT_4:
                                    case LAYOUT_MALAY:
                                        position(280);
                                        break;
                                    default:
                                        position(72);
                                        break;
                                }
                                sendMessage(sArray.get(1).getRow());
                                print();
                                break;
                            case 2:
                                position(0);
                                sendMessage(sArray.get(2).getRow());
                                break;
                            case 3:
                                // Third-line offsets depend on the cell text: "JUMLAH(RM)" moves
                                // to 130 and "KOD CUKAI" moves to 256, instead of 154 and 280.
                                if (sArray.get(3).getRow().trim().contentEquals("JUMLAH(RM)")) {
                                    position(130);
                                } else {
                                    position(154);
                                }
                                sendMessage(sArray.get(3).getRow());
                                break;
                            case 4:
                                if (sArray.get(4).getRow().trim().contentEquals("KOD CUKAI")) {
                                    position(256);
                                } else {
                                    position(280);
                                }
                                sendMessage(sArray.get(4).getRow());
                                print();
                                break;
                        }
                        break;
                    // Six or more cells alternate by index: odd indices start a line at 0, and
                    // even indices go to 280 and print. Traced for six cells: cell 0 prints alone
                    // at 280, then 1 with 2, then 3 with 4, and cell 5 prints alone at 0 as the
                    // last cell.
                    default:
                        if ((i % 2) == 1) {
                            position(0);
                            sendMessage(sArray.get(i).getRow());
                            if (i == (sArray.size() - 1)) {
                                print();
                            }
                        } else {
                            position(280);
                            sendMessage(sArray.get(i).getRow());
                            print();
                        }
                        break;
                }
            }
        } else {
            printMessage(strPrinter);
        }

        // Clears any bold or size mode set by a marker, so styling never carries past this row.
        resetFont();
    }

    /**
     * Same placement rules as the 58mm writer with wider offsets: mostly 150 or 200 for the near
     * column, 270 for the middle column and 450 for the right. It has no "Print"/"Cetak" rule.
     */
    private void printReceiptRow80mm(String strPrinter, int mTextAlphaDegree) {
        if (mTextAlphaDegree > 1) {
            String sArray2[] = FormatHelper.splitPrinterLineString(strPrinter);
            List<RowValue> sArray = new ArrayList<>();

            for (int i = 0; i < sArray2.length; i++) {
                if (TextUtils.isEmpty(sArray2[i])) {
                    continue;
                }
                sArray.add(new RowValue(i, sArray2[i]));
            }

            for (int i = 0; i < sArray.size(); i++) {
                switch (sArray.size()) {
                    case 1:
                        setAlignment(Alignment.CENTER);
                        printMessage(sArray.get(0).getRow());
                        setAlignment(Alignment.LEFT);
                        break;
                    case 2:
                        switch (i) {
                            case 0:
                                position(0);
                                sendMessage(sArray.get(0).getRow());
                                break;
                            case 1:
                                // The second of two cells goes to 150 when it came from the second
                                // column of the split and to 450 otherwise.
                                switch (sArray.get(1).getPosition()) {
                                    case 1:
                                        position(150);
                                        break;
                                    default:
                                        position(450);
                                        break;
                                }
                                sendMessage(sArray.get(1).getRow());
                                print();
                                break;
                        }
                        break;
                    case 3:
                        // In LAYOUT_5, three cells become 0 and 150 on one line plus a centred
                        // line. Other layouts print one line at 0, 270 and 450.
                        if (mLayout == Layout.LAYOUT_5) {
                            switch (i) {
                                case 0:
                                    position(0);
                                    sendMessage(sArray.get(0).getRow());
                                    break;
                                case 1:
                                    position(150);
                                    sendMessage(sArray.get(1).getRow());
                                    print();
                                    break;
                                case 2:
                                    setAlignment(Alignment.CENTER);
                                    printMessage(sArray.get(2).getRow());
                                    setAlignment(Alignment.LEFT);
                                    break;
                            }
                        } else {
                            switch (i) {
                                case 0:
                                    position(0);
                                    sendMessage(sArray.get(0).getRow());
                                    break;
                                case 1:
                                    position(270);
                                    sendMessage(sArray.get(1).getRow());
                                    break;
                                case 2:
                                    position(450);
                                    sendMessage(sArray.get(2).getRow());
                                    print();
                                    break;
                            }
                        }
                        break;
                    case 4:
                        switch (i) {
                            case 0:
                                position(0);
                                sendMessage(sArray.get(0).getRow());
                                break;
                            case 1:
                                switch (mLayout) {
                                    case LAYOUT_2:
                                    case LAYOUT_4:
                                    case LAYOUT_MALAY:
                                        position(450);
                                        break;
                                    default:
                                        position(200);
                                        break;
                                }
                                sendMessage(sArray.get(1).getRow());
                                print();
                                break;
                            case 2:
                                position(0);
                                sendMessage(sArray.get(2).getRow());
                                break;
                            case 3:
                                if (mLayout == Layout.LAYOUT_MALAY) {
                                    position(130);
                                } else {
                                    position(270);
                                }
                                sendMessage(sArray.get(3).getRow());
                                print();
                                break;
                        }
                        break;
                    case 5:
                        switch (i) {
                            case 0:
                                position(0);
                                sendMessage(sArray.get(0).getRow());
                                break;
                            case 1:
                                switch (mLayout) {
                                    case LAYOUT_2:
                                    case LAYOUT_4:
                                    case LAYOUT_MALAY:
                                        position(450);
                                        break;
                                    default:
                                        position(200);
                                        break;
                                }
                                sendMessage(sArray.get(1).getRow());
                                print();
                                break;
                            case 2:
                                position(0);
                                sendMessage(sArray.get(2).getRow());
                                break;
                            case 3:
                                // The five-cell text rules match the 58mm writer, moving
                                // "JUMLAH(RM)" to 130 and "KOD CUKAI" to 256, while the default
                                // offsets here are 270 and 450.
                                if (sArray.get(3).getRow().trim().contentEquals("JUMLAH(RM)")) {
                                    position(130);
                                } else {
                                    position(270);
                                }
                                sendMessage(sArray.get(3).getRow());
                                break;
                            case 4:
                                if (sArray.get(4).getRow().trim().contentEquals("KOD CUKAI")) {
                                    position(256);
                                } else {
                                    position(450);
                                }
                                sendMessage(sArray.get(4).getRow());
                                print();
                                break;
                        }
                        break;
                    // Six or more cells alternate as in the 58mm writer, with even indices at 450.
                    default:
                        if ((i % 2) == 1) {
                            position(0);
                            sendMessage(sArray.get(i).getRow());
                            if (i == (sArray.size() - 1)) {
                                print();
                            }
                        } else {
                            position(450);
                            sendMessage(sArray.get(i).getRow());
                            print();
                        }
                        break;
                }
            }
        } else {
            printMessage(strPrinter);
        }

        resetFont();
    }

    /**
     * Sends a bitmap as 24-row bands. One setup command comes first. Each band then sends a
     * three-byte header whose last byte depends on paper size, two bytes of width, and three bytes
     * per pixel column.
     */
    private void printImage(int[][] pixels, PrinterSize printerSize) {
        // This first array is written once before any band, and the variable is then reused for
        // each band's pieces.
        byte[] imgByte = {(byte) 27, 51, 24};
        byte byteWidth1;

        switch (printerSize) {
            case MM_58:
                byteWidth1 = 33;
                break;
            case MM_80:
            default:
                byteWidth1 = 32;
                break;
        }

        mBluetoothService.write(imgByte);
        //data
        for (int y = 0; y < pixels.length; y += 24) {
            imgByte = new byte[]{27, 42, byteWidth1};
            mBluetoothService.write(imgByte);
            // Width is sent low byte first: a row 384 pixels wide gives 0x80 then 0x01. Every row
            // has this width because getPixelsSlow fills a rectangular array.
            imgByte = new byte[]{(byte) (pixels[y].length & 0xff), (byte) ((pixels[y].length & 0xff00) >> 8)};
            System.out.println(pixels[y].length);
            mBluetoothService.write(imgByte);
            // One write per pixel column, each write three bytes covering the band's 24 rows.
            for (int x = 0; x < pixels[y].length; x++) {
                System.out.println(String.format("%s,%s", x, y));
                imgByte = recollectSlice(y, x, pixels);
                mBluetoothService.write(imgByte);
            }
            // A line feed after each band prints it and advances to the next band.
            feedPaper();
        }
    }

    /**
     * Copies the bitmap into a [row][column] array, one getPixel call per pixel, so pixels[y] is
     * one scan line.
     */
    private int[][] getPixelsSlow(Bitmap image) {

        int width = image.getWidth();
        int height = image.getHeight();

        int[][] result = new int[height][width];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                result[row][col] = image.getPixel(col, row);
            }
        }

        return result;
    }

    /**
     * Packs column x of the band starting at row y into three bytes of eight rows each, with the
     * top row in the high bit. Byte 0 holds rows y to y+7, byte 1 rows y+8 to y+15, and byte 2
     * rows y+16 to y+23.
     */
    private byte[] recollectSlice(int y, int x, int[][] img) {
        byte[] slices = new byte[]{0, 0, 0};
        for (int yy = y, i = 0; yy < y + 24 && i < 3; yy += 8, i++) {
            byte slice = 0;
            for (int b = 0; b < 8; b++) {
                int yyy = yy + b;
                // Rows past the bottom of the image leave their bits at 0, which lets the last
                // band be shorter than 24 rows.
                if (yyy >= img.length) {
                    continue;
                }
                int col = img[yyy][x];
                boolean v = shouldPrintColor(col);
                // Example: a dark pixel at row y+2 sets bit 5 (value 0x20) in byte 0.
                slice |= (byte) ((v ? 1 : 0) << (7 - b));
            }
            slices[i] = slice;
        }
        return slices;
    }

    /**
     * Decides whether a pixel prints as a dot: only fully opaque pixels with a luminance below 127
     * do.
     */
    private boolean shouldPrintColor(int col) {
        final int threshold = 127;
        int a, r, g, b, luminance;
        // The int is Android's packed ARGB colour, with alpha in the top byte and blue in the
        // lowest.
        a = (col >> 24) & 0xff;
        if (a != 0xff) {// Ignore transparencies
            return false;
        }
        r = (col >> 16) & 0xff;
        g = (col >> 8) & 0xff;
        b = col & 0xff;

        // Weighted sum of the channels. Pure red gives about 76 and is printed, while a light grey
        // of 200, 200, 200 gives 200 and stays blank.
        luminance = (int) (0.299 * r + 0.587 * g + 0.114 * b);

        return luminance < threshold;
    }

    /**
     * Writes a full-width row of dashes through the service's own text method, using a longer
     * string for 80mm paper.
     */
    private void lineDash(PrinterSize printerSize) {
        switch (printerSize) {
            case MM_58:
                mBluetoothService.sendMessage("--------------------------------", GBK);
                break;
            case MM_80:
                mBluetoothService.sendMessage("-----------------------------------------------", GBK);
                break;
        }
    }

    /**
     * Works like lineDash but writes dots.
     */
    private void lineDot(PrinterSize printerSize) {
        switch (printerSize) {
            case MM_58:
                mBluetoothService.sendMessage("................................", GBK);
                break;
            case MM_80:
                mBluetoothService.sendMessage("...............................................", GBK);
                break;
        }
    }

    /**
     * Send print command to printer
     *
     * @param times to feed paper for
     */
    private void feedPaper(int times) {
        // Each pass sends one line feed, so feedPaper(2) sends two, and zero or a negative count
        // sends nothing.
        while (times > 0) {
            print();
            times--;
        }
    }

    private void feedPaper() {
        this.feedPaper(1);
    }

    private void printMessage(String message) {
        printMessage(message, false);
    }

    /**
     * With isLarge, the text is wrapped between the set-font and reset commands, so the large mode
     * covers only this message. Without it, the text is written with no command around it.
     */
    private void printMessage(String message, boolean isLarge) {
        if (isLarge) {
            sendCommand(0x1b, 0x21, 0x20); // Command: set font
        }
        mBluetoothService.sendMessage(message, GBK);
        if (isLarge) {
            sendCommand(0x1b, 0x40); // Command: reset font
        }
    }

    /**
     * Send bold command to printer
     */
    private void setBold() {
        sendCommand(0x1b, 0x21, 0x08); // Command: set font
    }

    /**
     * Send message to printer
     *
     * @param message
     */
    private void sendMessage(String message) {
        // An empty message writes nothing, and a null message throws NullPointerException here.
        if (message.length() > 0) {
            byte[] buffer;
            try {
                buffer = message.getBytes(GBK);
            } catch (UnsupportedEncodingException e) {
                // If the runtime has no GBK charset, the platform default charset is used instead.
                buffer = message.getBytes();
            }
            mBluetoothService.write(buffer);
        }
    }

    /**
     * Send POSITION command to printer
     *
     * @param i position index
     */
    private void position(int i) {
        // The offset is sent as two bytes, low then high: position(450) sends 194 and 1, and
        // position(72) sends 72 and 0.
        this.sendCommand(0x1b, 0x24, i % 256, i / 256);
    }

    /**
     * Set alignment of printing
     *
     * @param alignment
     */
    private void setAlignment(Alignment alignment) {
        // The enum ordinal is the byte sent (LEFT 0, CENTER 1, RIGHT 2), so reordering Alignment
        // changes what the printer receives.
        sendCommand(0x1b, 0x61, alignment.ordinal());
    }

    private void printBarcode(String message) {
        byte[] buffer;
        if (message.length() > 0) {
            try {
                buffer = message.getBytes(GBK);
            } catch (UnsupportedEncodingException e) {
                buffer = message.getBytes();
            }
            sendCommand(0x1d, 0x6b, 0x49, buffer.length, 123, 65);
            for (byte abBuffer : buffer) {
                sendCommand(Byte.valueOf(abBuffer));
            }
        }
    }

    /**
     * Send PRINT command to printer
     */
    private void print() {
        // Lines built from position and sendMessage calls are completed by this single line-feed
        // byte.
        sendCommand(0x0A);
    }

    /**
     * Send RESET command to printer
     */
    private void resetFont() {
        // Uses the same command bytes as setBold and the large-font wrapper (27 is 0x1b, 33 is
        // 0x21), with mode byte 0 in place of 0x08, 0x20 or the FONT_SIZE value 16.
        this.sendCommand(27, 33, 0);
    }

    /**
     * Casts each int to a byte, keeping its low 8 bits, and writes them all in one call. For
     * example, sendCommand(0x1b, 0x24, 194, 1) sends four bytes.
     */
    private void sendCommand(int... i) {
        byte[] result = new byte[i.length];
        for (int j = 0; j < i.length; j++) {
            result[j] = (byte) i[j];
        }
        mBluetoothService.write(result);
    }

    private void printImageRow(byte[] imageData) {
        int nLen = imageData.length;
        byte[] data1 = new byte[5];
        data1[0] = 0x1B;
        data1[1] = 0x2A;// ESC *
        data1[2] = 0x00;
        data1[3] = (byte) (nLen % 256);
        data1[4] = (byte) (nLen / 256);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            baos.write(data1);
            baos.write(imageData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] byteCodes = baos.toByteArray();
        mBluetoothService.write(byteCodes);
        print();
    }

    /**
     * Ordinal order matters because printItemList and printReceipt map an int to a size by index:
     * 0 is MM_58 and 1 is MM_80.
     */
    public enum PrinterSize {
        MM_58,
        MM_80,
    }

    /**
     * Chosen by receipt marker tokens. LAYOUT_2, LAYOUT_4, LAYOUT_5 and LAYOUT_MALAY change cell
     * offsets in the row writers, while LAYOUT_1 and LAYOUT_3 use the default offsets.
     */
    public enum Layout {
        LAYOUT_1,
        LAYOUT_2,
        LAYOUT_3,
        LAYOUT_4,
        LAYOUT_5,
        LAYOUT_MALAY
    }

    /**
     * Says how the parser treats the next ordinary token; PRINT_ROW is the default, restored after
     * each such token.
     */
    public enum InputType {
        PRINT_ROW,
        BARCODE,
        IMAGE,
        LEFT_MARGIN,
        RIGHT_MARGIN,
        COLUMN_COUNT,
        ALIGN_DEF,
        FONT_STYLE,
        FONT_SIZE,
        CUSTOM_LAYOUT
    }

    /**
     * The ordinal doubles as the byte setAlignment sends.
     */
    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT,
    }

    /**
     * A non-empty cell of a split row, paired with its index in the unfiltered split.
     */
    private static class RowValue {

        /**
         * Index from before empty cells were dropped; 1 means the cell came from the second
         * column.
         */
        private final int position;
        private final String row;

        public RowValue(int position, String row) {
            this.position = position;
            this.row = row;
        }

        public int getPosition() {
            return position;
        }

        public String getRow() {
            return row;
        }

    }

    /**
     * Adapter for preview rows. Each row view is freshly inflated according to the image or the
     * column count.
     */
    public static class PreviewArrayAdapter extends ArrayAdapter<Preview> {
        private final LayoutInflater inflater;

        public PreviewArrayAdapter(Context context, List<Preview> objects) {
            super(context, R.layout.activity_receipt_preview_entry, objects);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is created on every call and only holds the text views while they are
            // filled.
            final ViewHolder holder = new ViewHolder();
            View listViewEntry;

            Preview preview = getItem(position);

            // The image check comes first, so a Preview built from a Bitmap, whose column count
            // stays 0, is shown as an image rather than a line.
            if (preview.getImage() != null) {
                listViewEntry = inflater.inflate(R.layout.activity_receipt_preview_entry_image, parent, false);
                ImageView imageView = listViewEntry.findViewById(R.id.receipt_preview_image);
                imageView.setImageBitmap(preview.getImage());

                return listViewEntry;
            }

            switch (preview.getColumnCount()) {
                case 3:
                    listViewEntry = inflater.inflate(R.layout.activity_receipt_preview_entry_3, parent, false);

                    holder.textLine1 = listViewEntry.findViewById(R.id.preview_line_1);
                    holder.textLine1.setGravity(preview.getGravity());
                    holder.textLine1.setText(preview.getLine1());
                    // Large previews use 14sp text and normal ones 10sp, applied to every column
                    // of the row.
                    holder.textLine1.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.isLarge ? 14 : 10);

                    holder.textLine2 = listViewEntry.findViewById(R.id.preview_line_2);
                    holder.textLine2.setGravity(preview.getGravity());
                    holder.textLine2.setText(preview.getLine2());
                    holder.textLine2.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.isLarge ? 14 : 10);

                    holder.textLine3 = listViewEntry.findViewById(R.id.preview_line_3);
                    holder.textLine3.setGravity(preview.getGravity());
                    holder.textLine3.setText(preview.getLine3());
                    holder.textLine3.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.isLarge ? 14 : 10);

                    break;
                case 2:
                    listViewEntry = inflater.inflate(R.layout.activity_receipt_preview_entry_2, parent, false);

                    holder.textLine1 = listViewEntry.findViewById(R.id.preview_line_1);
                    holder.textLine1.setGravity(preview.getGravity());
                    holder.textLine1.setText(preview.getLine1());
                    holder.textLine1.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.isLarge ? 14 : 10);

                    holder.textLine2 = listViewEntry.findViewById(R.id.preview_line_2);
                    holder.textLine2.setGravity(preview.getGravity());
                    holder.textLine2.setText(preview.getLine2());
                    holder.textLine2.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.isLarge ? 14 : 10);

                    break;
                case 1:
                    listViewEntry = inflater.inflate(R.layout.activity_receipt_preview_entry, parent, false);

                    holder.textLine1 = listViewEntry.findViewById(R.id.preview_line_1);
                    holder.textLine1.setGravity(preview.getGravity());
                    holder.textLine1.setText(preview.getLine1());
                    holder.textLine1.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.isLarge ? 14 : 10);

                    break;
                // A column count of 0 comes from the empty constructor and draws a separator line.
                case 0:
                    listViewEntry = inflater.inflate(R.layout.activity_receipt_preview_entry_line, parent, false);

                    break;
                // Preview's constructors produce no count other than 0 to 3; any such count
                // returns convertView as it was passed in.
                default:
                    listViewEntry = convertView;
            }

            return listViewEntry;
        }

        public static class ViewHolder {
            public TextView textLine1;
            public TextView textLine2;
            public TextView textLine3;
        }
    }

    /**
     * One preview row: up to three text cells with a shared gravity and size flag, or an image.
     * columnCount tells the adapter which layout to inflate.
     */
    public static class Preview {
        private String line1;
        private String line2;
        private String line3;
        private int gravity;
        private boolean isLarge = false;
        /**
         * Defaults to 0, which the adapter treats as a separator line unless an image is set.
         */
        private int columnCount = 0;
        private Bitmap image;

        public Preview() {
            columnCount = 0;
        }

        /**
         * Leaves columnCount at 0 and relies on the adapter checking the image first.
         */
        public Preview(Bitmap image) {
            this.image = image;
        }

        /**
         * One left-aligned cell at normal size, used for tokens shown as a whole line.
         */
        public Preview(String s) {
            this(s, Gravity.START);
        }

        public Preview(String s, int gravity) {
            this(s, gravity, false);
        }

        /**
         * Single-cell row with a chosen gravity; the receipt preview passes CENTER_HORIZONTAL for
         * a lone non-empty cell.
         */
        public Preview(String line, int gravity, boolean isLarge) {
            line1 = line;
            this.gravity = gravity;
            this.isLarge = isLarge;
            columnCount = 1;
        }

        public Preview(String line1, String line2, boolean isLarge) {
            this.line1 = line1;
            this.line2 = line2;
            this.gravity = Gravity.START;
            this.isLarge = isLarge;
            columnCount = 2;
        }

        public Preview(String line1, String line2, String line3, boolean isLarge) {
            this.line1 = line1;
            this.line2 = line2;
            this.line3 = line3;
            this.gravity = Gravity.START;
            this.isLarge = isLarge;
            columnCount = 3;
        }

        public String getLine1() {
            return line1;
        }

        public String getLine2() {
            return line2;
        }

        public String getLine3() {
            return line3;
        }

        public int getGravity() {
            return gravity;
        }

        public int getColumnCount() {
            return columnCount;
        }

        public Bitmap getImage() {
            return image;
        }
    }
}
