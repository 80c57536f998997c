/*
 * Formats receipts and item lists as ESC/POS byte commands and sends them to network printers
 * through the shared static sClient. Each public request method starts an AsyncTask that walks the
 * configured PrinterTCP entries, opens a new TCPClient into sClient for each matching printer, and
 * then runs printItemList, printReceipt or the cash-drawer command on it. Every private print
 * helper writes to whatever sClient holds at that moment, so the helpers only work after a task
 * has assigned it. Receipt row layout also depends on sLayout, which marker lines in a receipt
 * string set and which persists between calls.
 */
package com.mirotor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.mirotor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrinterTCPHelper {

  public static final String PRINTER_IP_DEFAULT = "";
  /**
   * Set by the layout marker lines in printReceipt or by setLayout. Read by printReceiptRow3, 4
   * and 5, and kept from one receipt to the next.
   */
  private static PrinterHelper.Layout sLayout;
  /**
   * Each task replaces this once per printer, so the helpers always send to the printer most
   * recently connected.
   */
  private static TCPClient sClient;

  public static void setLayout(PrinterHelper.Layout layout) {
    sLayout = layout;
  }

  static void initialize() throws IOException {
    // ESC @ resets the printer's formatting state to its defaults.
    sClient.sendByte(generateCommand(0x1B, 0x40));
  }

  /**
   * ESC d n prints the buffer and feeds n lines. lines is cast to one byte, so it must stay within
   * 0 to 255.
   */
  static void feed(int lines) throws IOException {
    sClient.sendByte(generateCommand(0x1B, 0x64, lines));
  }

  /**
   * Ends every printed line: the 0x0A line feed prints what is buffered, followed by a second
   * command with a fixed argument of 100.
   */
  private static void feed() throws IOException {
    sClient.sendByte(generateCommand(0x0A));
    sClient.sendByte(generateCommand(0x1B, 0x6A, 100));
  }

  /**
   * ESC $ takes an absolute horizontal position as a low and a high byte. For example, 450 becomes
   * 450 % 256 = 194 and 450 / 256 = 1, and 194 + 1 * 256 gives 450 back.
   */
  private static void position(int location) throws IOException {
    int one = location % 256;
    int two = location / 256;
    sClient.sendByte(generateCommand(0x1B, 0x24, one, two));
  }

  /**
   * The closing ESC @ resets every format setting, so any alignment or font chosen before the call
   * must be set again.
   */
  static void title(String text) throws IOException {
    // ESC ! 0x20: double-width characters
    sClient.sendByte(generateCommand(0x1B, 0x21, 0x20));
    message(text);
    sClient.sendByte(generateCommand(0x1B, 0x40));
  }

  private static void lineDash() throws IOException {
    messagePrint("---------------------------------------------------------------");
  }

  private static void lineDot() throws IOException {
    messagePrint("...............................................................");
  }

  /**
   * GS V with mode 0x42 feeds the paper and then cuts. Both printReceipt and printItemList end
   * with it.
   */
  private static void cut() throws IOException {
    sClient.sendByte(generateCommand(0x1D, 0x56, 0x42, 0x00));
  }

  /**
   * ESC a takes the enum ordinal, so LEFT, CENTER and RIGHT must keep the order 0, 1, 2.
   */
  private static void setAlignment(Alignment alignment) throws IOException {
    sClient.sendByte(generateCommand(0x1B, 0x61, alignment.ordinal()));
  }

  /**
   * ESC ! sets the whole print mode at once. 0x08 turns on emphasis, and 0x00 clears every mode
   * bit.
   */
  private static void fontStyle(Font font) throws IOException {
    switch (font) {
      case NORMAL:
        sClient.sendByte(generateCommand(0x1B, 0x21, 0x00));
        break;
      case BOLD:
        sClient.sendByte(generateCommand(0x1B, 0x21, 0x8));
        break;
    }
  }

  /**
   * Sends the same ESC ! 0x08 bytes as the BOLD style. messageLarge uses this in place of the ESC
   * M selection that message sends.
   */
  private static void fontSize() throws IOException {
    sClient.sendByte(generateCommand(0x1B, 0x21, 0x8));
  }

  /**
   * ESC M 1 selects the printer's second character font and is sent before every message.
   */
  private static void fontType() throws IOException {
    sClient.sendByte(generateCommand(0x1B, 0x4D, 0x01));
  }

  /**
   * Sends text without a line ending. Several calls with position() between them build one line
   * until feed() prints it.
   */
  private static void message(String message) throws IOException {
    fontType();
    sClient.sendByte(message.getBytes(""));
  }

  private static void messageLarge(String message) throws IOException {
    fontSize();
    sClient.sendByte(message.getBytes(""));
  }

  private static void messagePrint(String message) throws IOException {
    message(message);
    feed();
  }

  /**
   * Casts each int to a byte, keeping its low 8 bits. 0x1B stays 27, while 300 would become 44, so
   * callers pass values from 0 to 255.
   */
  private static byte[] generateCommand(int... bytes) {
    byte[] result = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      result[i] = (byte) bytes[i];
    }
    return result;
  }

  /**
   * Copies items into a new ArrayList before handing them to PrintItemListTask, so later adds or
   * removals on the caller's list do not reach the printout.
   */
  public static void requestItemList(Context context, String username, String receiptNumber, Date date, String status, List<ReceiptItem> items, String companyInfoString, boolean showHeader, boolean showSignatureField) {
    ItemListParams params = new ItemListParams(username, receiptNumber, date, status, new ArrayList<>(items), companyInfoString, showHeader, showSignatureField);
    new PrintItemListTask(context).execute(params);
  }

  /**
   * Lays out one item list on the current sClient. categories is this printer's saved category
   * string, and only items whose parent UUID occurs in it are printed.
   */
  static void printItemList(ItemListParams params, String categories) throws IOException {
    Date orderDate = params.getDate();
    String status = params.getStatus();
    // Taken once, this time serves as the fallback order date and as the printed print date.
    Date currentDate = Calendar.getInstance().getTime();
    if (orderDate == null)
      orderDate = currentDate;

    if (TextUtils.isEmpty(status))
      status = "None";

    // title
    setAlignment(Alignment.CENTER);

    // Company info
    String[] receiptInfo = FormatHelper.splitInputString(params.mCompanyInfoString);

    // receiptInfo is read at indexes 0 and 5 to 9, so the split must yield at least ten fields.
    // Each empty field skips its own line.
    String receiptTitle = receiptInfo[0];
    if (!TextUtils.isEmpty(receiptTitle)) {
      messageLarge(receiptTitle);
      feed();
    }
    // Business name
    String businessName = receiptInfo[5];
    if (!TextUtils.isEmpty(businessName)) {
      messageLarge(businessName);
      feed();
    }
    // Business Address
    String businessAddress = receiptInfo[6];
    if (!TextUtils.isEmpty(businessAddress)) {
      messageLarge(businessAddress);
      feed();
    }

    // The contact line is printed only when the telephone, fax and email fields are all non-empty.
    String businessTelNo = receiptInfo[9];
    String businessFaxNo = receiptInfo[8];
    String businessEmail = receiptInfo[7];
    if (!(TextUtils.isEmpty(businessTelNo) || TextUtils.isEmpty(businessFaxNo) || TextUtils.isEmpty(businessEmail))) {
      String businessTelNoTxt = String.format("", businessEmail, TextUtils.isEmpty(businessEmail) ? "" : ", ", businessTelNo, businessFaxNo);
      messageLarge(businessTelNoTxt);
      feed();
    }

    setAlignment(Alignment.LEFT);

    // An extra feed follows the company block unless the whole company info string is exactly this
    // run of tildes.
    if (!params.mCompanyInfoString.contentEquals("~~~~~~~~~~~~~~~~~~"))
      feed();

    //header
    if (params.isShowHeader()) {

      // Each header row puts its label at dot 0, the colon at 200 and the value at 220, and feed()
      // prints the row.
      position(0);
      messageLarge("");
      position(200);
      messageLarge(":");
      position(220);
      messageLarge(params.getUsername());
      feed();

      position(0);
      messageLarge("Order #");
      position(200);
      messageLarge(":");
      position(220);
      messageLarge(params.getReceiptNumber());
      feed();

      position(0);
      messageLarge("Status");
      position(200);
      messageLarge(":");
      position(220);
      messageLarge(status);
      feed();

      position(0);
      messageLarge("Receipt Date");
      position(200);
      messageLarge(":");
      position(220);
      messageLarge(String.format(Locale.US, "", FormatHelper.DATE_ITEM_LIST_DAY.format(orderDate), FormatHelper.DATE_ITEM_LIST_TIME.format(orderDate)));
      feed();

      position(0);
      messageLarge("Print Date");
      position(200);
      messageLarge(":");
      position(220);
      messageLarge(String.format(Locale.US, "", FormatHelper.DATE_ITEM_LIST_DAY.format(currentDate), FormatHelper.DATE_ITEM_LIST_TIME.format(currentDate)));
      feed();
    }
    // Print Item List
    position(0);
    // These column heads match the item rows below: names at 0, quantities at 500.
    messageLarge("ITEM");
    position(500);
    messageLarge("QTY");
    feed();
    lineDash();
    for (ReceiptItem item : params.getItems()) {
      // contains is a substring test, so an item prints whenever its parent UUID appears anywhere
      // in the category string.
      if (!categories.contains(item.getParentUUID()))
        continue;
      position(0);
      messageLarge(item.getItem());
      // An empty checkbox sits at 450, between the name and the quantity at 500.
      position(450);
      messageLarge("[ ]");
      position(500);
      messageLarge(item.getQuantity());
      feed();
      lineDot();
    }

    if (params.isShowSignatureField()) {
      // Signature block: space, then a dotted rule, then labelled lines for the signer and the
      // date, each followed by room to write.
      feed(4);
      lineDot();
      position(0);
      messageLarge("Signed By");
      position(200);
      messageLarge(":");
      feed();
      feed(2);
      position(0);
      messageLarge("Date ");
      position(200);
      messageLarge(":");
      feed();
      feed(2);
    }
    feed(2);
    cut();
  }

  /**
   * Runs printReceipt in the background for each printer flagged to print receipts.
   */
  public static void requestReceipt(Context context, String receiptString) {
    new PrintReceiptTask(context).execute(receiptString);
  }

  /**
   * Reads the receipt string as a small state machine. A marker line sets inputType, the next
   * ordinary line is handled by that type, and inputType then falls back to PRINT_ROW.
   */
  static void printReceipt(String receiptString) throws IOException {
    String[] lines = FormatHelper.splitPrinterString(receiptString);
    PrinterHelper.InputType inputType = PrinterHelper.InputType.PRINT_ROW;
    // Column count for PRINT_ROW lines. It stays in effect for all later rows until another column
    // size marker changes it.
    int columns = 1;

    for (String line : lines) {
      switch (line) {
        //layout
        case "Layout 1":
          // Layout markers change sLayout but not inputType, so a pending marker still applies to
          // the next ordinary line.
          setLayout(PrinterHelper.Layout.LAYOUT_1);
          break;
        case "Layout 2":
          setLayout(PrinterHelper.Layout.LAYOUT_2);
          break;
        case "Layout 3":
          setLayout(PrinterHelper.Layout.LAYOUT_3);
          break;
        case "Layout 4":
          setLayout(PrinterHelper.Layout.LAYOUT_4);
          break;
        case "Layout 5":
          setLayout(PrinterHelper.Layout.LAYOUT_5);
          break;
        case "Malay Version":
          setLayout(PrinterHelper.Layout.LAYOUT_MALAY);
          break;

        // Types
        case "barcode_start":
          inputType = PrinterHelper.InputType.BARCODE;
          break;
        // The end markers leave inputType alone, because the barcode or image content line before
        // them has already reset it to PRINT_ROW.
        case "barcode_end":
          // Not supported
          break;
        case "imgpathstart":
          inputType = PrinterHelper.InputType.IMAGE;
          break;
        case "imgpathend":
          break;
        case "left margin":
          inputType = PrinterHelper.InputType.LEFT_MARGIN;
          break;
        case "right margin":
          inputType = PrinterHelper.InputType.RIGHT_MARGIN;
          break;
        case "column size":
          inputType = PrinterHelper.InputType.COLUMN_COUNT;
          break;
        case "alignDef":
          inputType = PrinterHelper.InputType.ALIGN_DEF;
          break;
        case "font style":
          inputType = PrinterHelper.InputType.FONT_STYLE;
          break;
        case "font size":
          inputType = PrinterHelper.InputType.FONT_SIZE;
          break;
        case "Custom Layout":
          inputType = PrinterHelper.InputType.CUSTOM_LAYOUT;
          break;
        case "dottedline":
          lineDot();
          break;
        case "dashline":
          lineDash();
          break;
        // Prints two dash rules, each on its own line.
        case "Double line":
          lineDash();
          lineDash();
          break;
        case "emptyline":
          // Not supported
          break;
        default:
          switch (inputType) {
            case LEFT_MARGIN:
              // Not supported
              break;
            case RIGHT_MARGIN:
              // Not supported
              break;
            case ALIGN_DEF:
              // Not supported
              break;
            case COLUMN_COUNT:
              // The count is the number of fields on the line after the marker, not a number
              // written on it. For example, a line that splits into three fields sets columns to
              // 3.
              int splitCounter = FormatHelper.splitPrinterLineString(line).length;
              columns = splitCounter;
              break;
            case FONT_STYLE:
              // The content line itself is not printed. Bold lasts only until the next printed
              // row, because printReceiptRow resets to NORMAL.
              fontStyle(Font.BOLD);
              break;
            case FONT_SIZE:
              // Sends the same bytes as bold and is cleared the same way, by the NORMAL reset
              // after the next row.
              fontSize();
              break;
            case BARCODE:
              // Not supported
              break;
            case IMAGE:
              // The line is decoded to a bitmap, turned into a pixel grid and printed in bands of
              // 24 rows.
              Bitmap bitmap = ImageHelper.stringToBitmap(line);
              int[][] pixels = getPixelsSlow(bitmap);
              printImage(pixels);
              break;
            case PRINT_ROW:
              printReceiptRow(line, columns);
              break;
          }
          // Every ordinary line uses up the pending type, so each marker applies to exactly one
          // following line.
          inputType = PrinterHelper.InputType.PRINT_ROW;
          break;
      }
    }
    feed();
    cut();
  }

  /**
   * Prints the grid in bands of 24 rows. For each band it sends the width as two bytes, low byte
   * first, then three bytes per column from recollectSlice, then a feed.
   */
  private static void printImage(int[][] image) throws IOException {
    sClient.sendByte(new byte[]{});
    for (int imageYOffset = 0; imageYOffset < image.length; imageYOffset += 24) {
      // Header
      sClient.sendByte(new byte[]{});
      // Adjust row size
      System.out.println(image[imageYOffset].length);
      // A width of 384 sends 384 & 0xFF = 128, then (384 & 0xFF00) >> 8 = 1. The width comes from
      // the band's first row, so all rows must have the same length.
      sClient.sendByte(new byte[]{(byte) (image[imageYOffset].length & 0xFF), (byte) ((image[imageYOffset].length & 0xFF00) >> 8)});
      for (int imageX = 0; imageX < image[imageYOffset].length; ++imageX) {
        // Print a bit line
        System.out.println(String.format("", imageX, imageYOffset));
        sClient.sendByte(recollectSlice(imageYOffset, imageX, image));
      }
      // Line Feed
      feed();
    }
  }

  /**
   * Builds a row-major grid, result[y][x], by calling getPixel once for each pixel.
   */
  private static int[][] getPixelsSlow(Bitmap image) {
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
   * Packs one column of a 24-row band into three bytes of 8 rows each, with the top row in the
   * most significant bit. Rows below the image bottom stay 0.
   */
  private static byte[] recollectSlice(int imageYOffset, int imageX, final int[][] img) {
    byte[] slices = new byte[]{0, 0, 0};
    // For imageYOffset 24, the three bytes cover rows 24-31, 32-39 and 40-47. In a 30-row image,
    // only rows 24 to 29 set bits, all in the first byte.
    for (int yOff = imageYOffset, offsetCount = 0; yOff < imageYOffset + 24 && offsetCount < 3; yOff += 8, offsetCount++) {
      byte slice = 0;
      for (int b = 0; b < 8; b++) {
        int y = yOff + b;
        if (y >= img.length) {
          continue;
        }
        int bit = (shouldPrintColor(img[y][imageX])) ? 1 : 0;
        // Row offset b goes to bit 7 - b, so b = 0 sets 0x80 and b = 7 sets 0x01.
        slice |= (byte) (bit << (7 - b));
      }
      slices[offsetCount] = slice;
    }
    return slices;
  }

  /**
   * Any pixel that is not fully opaque is left blank. An opaque pixel prints when its weighted
   * brightness is below 127.
   */
  private static boolean shouldPrintColor(int pixel) {
    // the pixel has alpha
    if ((pixel >> 24 & 0xff) != 255)
      return false;
    // Calculate the luma weight
    double red = (pixel >> 16 & 0xff);
    double green = (pixel >> 8 & 0xff);
    double blue = (pixel & 0xff);
    // These are the usual luma weights. Pure red gives (int) 76.2 = 76 and prints, while white
    // gives 255 and stays blank.
    int luma = (int) (red * 0.299 + green * 0.587 + blue * 0.114);
    return luma < 127;
  }

  // Prints a receipt line, laid out by its number of non-empty columns
  private static void printReceiptRow(String line, int columns) throws IOException {
    // Single-column lines are printed as they are
    if (columns == 1) {
      // A whitespace-only line prints nothing, but the NORMAL reset is still sent, which ends any
      // bold or size set by a marker.
      if (!line.trim().isEmpty())
        messagePrint(line);
      fontStyle(Font.NORMAL);
      return;
    }
    // Empty fields are dropped, and RowValue keeps each remaining field's original column index.
    // The row is laid out by how many fields carry text, not by the columns setting.
    List<RowValue> rowValues = new ArrayList<>();
    String[] split = FormatHelper.splitPrinterLineString(line);
    for (int i = 0; i < split.length; i++) {
      if (!TextUtils.isEmpty(split[i]))
        rowValues.add(new RowValue(i, split[i]));
    }
    // With zero non-empty fields the default branch's loop does nothing, so only the font reset is
    // sent.
    switch (rowValues.size()) {
      case 1:
        printReceiptRow1(rowValues.get(0).getRow());
        break;
      case 2:
        printReceiptRow2(rowValues.get(0).getRow(), rowValues.get(1).getRow(), rowValues.get(1).getPosition());
        break;
      case 3:
        printReceiptRow3(rowValues.get(0).getRow(), rowValues.get(1).getRow(), rowValues.get(2).getRow());
        break;
      case 4:
        printReceiptRow4(rowValues.get(0).getRow(), rowValues.get(1).getRow(), rowValues.get(2).getRow(), rowValues.get(3).getRow());
        break;
      case 5:
        printReceiptRow5(rowValues.get(0).getRow(), rowValues.get(1).getRow(), rowValues.get(2).getRow(), rowValues.get(3).getRow(), rowValues.get(4).getRow());
        break;
      default:
        // Six or more fields are paired. Index 0 prints alone at 450, then each odd field at 0
        // shares a line with the next even field at 450. With six fields, 1 and 2 share a line, 3
        // and 4 share a line, and field 5 ends with its own feed.
        for (int i = 0; i < rowValues.size(); i++) {
          if (i % 2 == 1) {
            position(0);
            message(rowValues.get(i).getRow());
            if (i == rowValues.size() - 1)
              feed();
          } else {
            position(450);
            message(rowValues.get(i).getRow());
            feed();
          }
        }
    }
    fontStyle(Font.NORMAL);
  }

  /**
   * A single field is centred on its own line, and alignment then returns to LEFT for the rows
   * that follow.
   */
  private static void printReceiptRow1(String line1) throws IOException {
    setAlignment(Alignment.CENTER);
    messagePrint(line1);
    setAlignment(Alignment.LEFT);
  }

  /**
   * length2 is the second field's original column index. When it was column 1, next to the first
   * field, it prints at 150; otherwise it prints at 450.
   */
  private static void printReceiptRow2(String line1, String line2, int length2) throws IOException {
    position(0);
    message(line1);
    position(length2 == 1 ? 150 : 450);
    message(line2);
    feed();
  }

  private static void printReceiptRow3(String line1, String line2, String line3) throws IOException {
    // LAYOUT_5 puts the first two fields on one line and centres the third below them. Other
    // layouts use three columns at 0, 270 and 450.
    if (sLayout == PrinterHelper.Layout.LAYOUT_5) {
      position(0);
      message(line1);
      position(150);
      message(line2);
      feed();
      setAlignment(Alignment.CENTER);
      messagePrint(line3);
      setAlignment(Alignment.LEFT);
    } else {
      position(0);
      message(line1);
      position(270);
      message(line2);
      position(450);
      message(line3);
      feed();
    }
  }

  /**
   * Four fields print as two lines of two. The layout places the second field at 450 or 200, and
   * LAYOUT_MALAY pulls the fourth in to 130.
   */
  private static void printReceiptRow4(String line1, String line2, String line3, String line4) throws IOException {
    position(0);
    message(line1);
    switch (sLayout) {
      case LAYOUT_2:
      case LAYOUT_4:
      case LAYOUT_MALAY:
        position(450);
        break;
      case LAYOUT_1:
      case LAYOUT_5:
      case LAYOUT_3:
      default:
        position(200);
        break;
    }
    message(line2);
    feed();
    position(0);
    message(line3);
    if (sLayout == PrinterHelper.Layout.LAYOUT_MALAY) {
      position(130);
    } else {
      position(270);
    }
    message(line4);
    feed();
  }

  /**
   * Five fields follow the four-field pattern for the first line, then fit the last three on a
   * second line.
   */
  private static void printReceiptRow5(String line1, String line2, String line3, String line4, String line5) throws IOException {
    position(0);
    message(line1);
    switch (sLayout) {
      case LAYOUT_2:
      case LAYOUT_4:
      case LAYOUT_MALAY:
        position(450);
        break;
      case LAYOUT_1:
      case LAYOUT_5:
      case LAYOUT_3:
      default:
        position(200);
        break;
    }
    message(line2);
    feed();
    position(0);
    message(line3);
    // The fourth field goes to 130 or 270 depending on its trimmed text.
    if (line4.trim().contentEquals("")) {
      position(130);
    } else {
      position(270);
    }
    message(line4);
    // A fifth field that reads KOD CUKAI after trimming is printed at 256 instead of 450.
    if (line5.trim().contentEquals("KOD CUKAI")) {
      position(256);
    } else {
      position(450);
    }
    message(line5);
    feed();
  }

  /**
   * Opens the cash drawer through every configured printer.
   */
  public static void requestCashDrawer(Context context) {
    new CashDrawerTask(context).execute();
  }

  enum Alignment {
    LEFT, CENTER, RIGHT
  }

  enum Font {
    NORMAL, BOLD
  }

  /**
   * Immutable bundle of everything printItemList needs. It is built on the caller's thread and
   * passed to PrintItemListTask.
   */
  private static class ItemListParams {
    private final String mUsername;
    private final String mReceiptNumber;
    private final Date mDate;
    private final String mStatus;
    private final ArrayList<ReceiptItem> mItems;
    private final String mCompanyInfoString;
    private final boolean showHeader;
    private final boolean showSignatureField;

    public ItemListParams(String username, String receiptNumber, Date date, String status, ArrayList<ReceiptItem> items, String companyInfoString, boolean showHeader, boolean showSignatureField) {
      this.mUsername = username;
      this.mReceiptNumber = receiptNumber;
      this.mDate = date;
      this.mStatus = status;
      this.mItems = items;
      this.mCompanyInfoString = companyInfoString;
      this.showHeader = showHeader;
      this.showSignatureField = showSignatureField;
    }

    public String getUsername() {
      return mUsername;
    }

    public String getReceiptNumber() {
      return mReceiptNumber;
    }

    public Date getDate() {
      return mDate;
    }

    public String getStatus() {
      return mStatus;
    }

    public List<ReceiptItem> getItems() {
      return mItems;
    }

    public String getCompanyInfoString() {
      return mCompanyInfoString;
    }

    public boolean isShowHeader() {
      return showHeader;
    }

    public boolean isShowSignatureField() {
      return showSignatureField;
    }
  }

  /**
   * One non-empty receipt field together with its column index in the split line.
   */
  private static class RowValue {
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
   * Prints the item list on each printer flagged for item lists, each with its own saved category
   * string.
   */
  private static class PrintItemListTask extends AsyncTask<ItemListParams, Void, Void> {

    final SharedPreferences sharedPreferences;
    private final List<Pair<PrinterTCP, String>> mPrinterCategoryPairs;

    /**
     * Printers and categories are read on the constructing thread. The preference key is taken
     * from R.array.saved_printer_category_list at the printer's index in the full list, so that
     * array needs an entry for each printer.
     */
    PrintItemListTask(Context context) {
      List<PrinterTCP> printerList = PrinterTCP.getPrinterList(context);
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      List<Pair<PrinterTCP, String>> printerCategoryPairs = new ArrayList<>();
      for (int index = 0; index < printerList.size(); index++) {
        PrinterTCP printerTCP = printerList.get(index);
        if (printerTCP.isPrintItemList()) {
          String categories = sharedPreferences.getString(context.getResources().getStringArray(R.array.saved_printer_category_list)[index], "");
          printerCategoryPairs.add(new Pair<>(printerTCP, categories));
        }
      }
      mPrinterCategoryPairs = printerCategoryPairs;
    }

    @Override
    protected Void doInBackground(ItemListParams... params) {
      // For each printer: connect, and on success print the item list. A failed connect or write
      // is logged, and the loop moves on to the next printer.
      for (Pair<PrinterTCP, String> printerCategoryPair : mPrinterCategoryPairs) {
        PrinterTCP printerTCP = printerCategoryPair.first;
        if (!printerTCP.isPrintItemList())
          continue;
        // Clearing sClient first means a failed connection leaves it null, so the previous
        // printer's client is not reused.
        sClient = null;
        try {
          sClient = new TCPClient(s -> {
          }, printerTCP.getPrinterIP(), printerTCP.getPrinterPort());
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (sClient != null) {
          try {
            // Only the first params element is printed.
            printItemList(params[0], printerCategoryPair.second);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      return null;
    }
  }

  /**
   * Sends the same receipt string to each printer flagged for receipts.
   */
  private static class PrintReceiptTask extends AsyncTask<String, Void, Void> {

    private final List<PrinterTCP> mPrinterTCPs;

    public PrintReceiptTask(Context context) {
      mPrinterTCPs = PrinterTCP.getPrinterList(context);
    }

    @Override
    protected Void doInBackground(String... receiptStrings) {
      for (PrinterTCP printerTCP : mPrinterTCPs) {
        if (!printerTCP.isPrintReceipt())
          continue;
        sClient = null;
        try {
          sClient = new TCPClient(s -> {
          }, printerTCP.getPrinterIP(), printerTCP.getPrinterPort());
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (sClient != null) {
          try {
            printReceipt(receiptStrings[0]);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      return null;
    }
  }

  /**
   * Sends the drawer command to every printer in the list without checking its receipt or
   * item-list flags.
   */
  private static class CashDrawerTask extends AsyncTask<Void, Void, Void> {

    private final List<PrinterTCP> mPrinterTCPs;

    public CashDrawerTask(Context context) {
      mPrinterTCPs = PrinterTCP.getPrinterList(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
      for (PrinterTCP printerTCP : mPrinterTCPs) {
        sClient = null;
        try {
          sClient = new TCPClient(s -> {
          }, printerTCP.getPrinterIP(), printerTCP.getPrinterPort());
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (sClient != null) {
          try {
            // ESC p is the ESC/POS drawer pulse command, and its last two bytes set the pulse
            // timing.
            sClient.sendByte(generateCommand(0x1B, 0x70, 0x00, 50, 50));
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      return null;
    }
  }

}
