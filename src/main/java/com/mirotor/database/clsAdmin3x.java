/*
 * Holds one terminal's settings for a point-of-sale app and fills them in two passes. The
 * constructor assigns hard-coded starting values. LoadGlobal then replaces them with whatever the
 * app's default SharedPreferences hold under a key spelled exactly like each field, falling back
 * to a default that nearly always matches the constructor's. The expected order is new
 * clsAdmin3x() followed by LoadGlobal(context); code that reads fields between the two sees only
 * the built-in values. Static fields are shared by every instance and LoadGlobal writes most of
 * them, so loading through one object changes what all others read. A few fields are touched by
 * neither pass and stay null, and a few others are set only by the constructor.
 */
package com.mirotor.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/*
 * Configuration settings (static and instance) for printing, devices,
 * receipts, reports, e-mail and the like.
 * Several on/off options are text such as "True" or "False", and several numbers are text such as
 * "9600". The declared type of each field therefore decides whether it must be parsed before use.
 * LoadGlobal reads every stored preference value into them from the default SharedPreferences.
 */
public class clsAdmin3x {
    /**
     * Fields with no access modifier are package-private, so only classes in
     * com.mirotor.database can read or write them directly. Each object gets its own copy,
     * and every one starts null, including the Boolean, Integer and Double fields. Unboxing an
     * unset one throws NullPointerException, as in if (varAREnable) or varPettyCashLimit + 1, so
     * assign it or check for null first.
     */
    String varAdminID;
    /**
     * This field, varAdminID above and branchExpiryDateFile below get no value from the
     * constructor or from LoadGlobal, so they keep null until another class in the package assigns
     * them. A call such as varPasswordID.equals(input) made before then throws
     * NullPointerException, while input.equals(varPasswordID) simply returns false.
     */
    String varPasswordID;
    String branchExpiryDateFile;
    /**
     * Both lists are text and are empty after construction and after a load with no stored key.
     * LoadGlobal looks each one up under a key spelled exactly like the field, including the
     * shorter varMoreReceiptPrintersSettingLis. Renaming a field without also moving its stored
     * key leaves the saved value unread, and the field falls back to empty text.
     */
    String varMorePrintersSettingList;
    String varMoreReceiptPrintersSettingLis;
    /**
     * The key text and its on/off flag are stored under separate keys, so one can be saved without
     * the other. Both passes give an empty key with the flag off, and nothing in this class checks
     * that an enabled flag comes with a non-empty key.
     */
    String varARKey;
    Boolean varAREnable;
    /**
     * varPrefix, varReloadUN and varReloadPW are read with getString and an empty default. The
     * stored text is copied unchanged: this class does no trimming, case folding or decoding.
     */
    String varPrefix;
    String varReloadUN;
    String varReloadPW;

    /**
     * logoutTimer and varDualScreen on the next line are declared but never assigned by the
     * constructor or LoadGlobal, so they stay null here. Code such as if (varDualScreen) or
     * logoutTimer * 1000 throws NullPointerException unless another class has set them first.
     */
    Integer logoutTimer;
    Boolean varDualScreen;
    /**
     * The two display lines start as Welcome and Next Customer and are stored as free text. Their
     * widths are kept separately in varCharPerLine and varCharPerLine2, both 20 by default.
     * Nothing in this class trims the text to those widths, so a 25-character line is kept at 25
     * characters.
     */
    String varDisplayLine1;
    String varDisplayLine2;
    /**
     * Read with getBoolean, so the value stored under varTinyScreen must be a boolean. A string
     * such as true saved under that key makes getBoolean throw ClassCastException and stops the
     * whole load at that point.
     */
    Boolean varTinyScreen;
    Integer varCharPerLine;
    Integer varCharPerLine2;
    /**
     * Line-break mode held as text, Standard by default. Any String.equals comparison against it
     * must match the case exactly.
     */
    String varStandDisplayLineBreak;
    /**
     * Neither stand-display switch is ever written by this class, unlike the two display texts
     * after them, which both passes set to roundup. The switches therefore stay null and must be
     * null-checked or assigned elsewhere before an if tests them.
     */
    Boolean varEnableStandDisplay;
    Boolean varEnableStandDisplay2;
    String varStandDisplay1Display;
    String varStandDisplay2Display;
    /**
     * These two are compile-time constants. javac copies their values into each class that reads
     * them, so a change here reaches those readers only once they are compiled again. They cannot
     * be reassigned at run time, and LoadGlobal has no key for them.
     */
    public static final boolean varKitchenPrintLastUpdate = false;
    public static final boolean varKitchenPrintReceiptDate = true;
    /**
     * varDualScreenLayout is assigned by neither pass and stays null. The colour texts and
     * varDualScreenRemoveBorders around it are filled by both passes.
     */
    Boolean varDualScreenLayout;
    /**
     * The background colour is a signed integer held as text, -5526613 by default, and
     * Integer.parseInt accepts the leading minus sign. The text colour below starts empty, and
     * Integer.parseInt("") throws NumberFormatException, so test for empty text before parsing it.
     */
    String varItemBgColor;
    String varItemTextColor;
    Boolean varDualScreenRemoveBorders;
    /**
     * The petty cash limit is an Integer read with getInt, so only whole numbers can be stored:
     * 150 fits, 150.50 does not. The auto cash-in value further down is a Double and can hold
     * fractions. All the switches in this group default to false in both passes.
     */
    Boolean varPettyCashLimitEnable;
    Integer varPettyCashLimit;
    Boolean varPettyCashBlockLimitReach;
    Boolean varEnableBtnCloseShift;
    Boolean varPettyCashOutAuto;
    Boolean varCloseShiftPettyCashNote;
    /**
     * The close-shift print and email switches are independent of the two report-list texts beside
     * them, which start empty in both passes. An enabled switch with an empty list is therefore a
     * possible stored state, and callers must allow for it.
     */
    Boolean varLogOutAndCloseAuto;
    Boolean varAutoPrintReportCloseShift;
    String varPrintableReportCloseShift;
    Boolean varAutoEmailReportCloseShift;
    String varEmailableReportCloseShift;
    Boolean varOpenCashDrawerCloseShift;
    /**
     * Category text for the close-shift report, empty by default. It is stored and read as one
     * string; this class does no splitting.
     */
    String varCloseShiftReportCategory;
    Boolean varPettyCashInAuto;
    /**
     * Although declared Double, this value is stored as a float: LoadGlobal reads it with getFloat
     * and casts it to double. A saved 0.1f therefore comes back as 0.10000000149011612, not 0.1,
     * so round it before comparing it with another amount or printing it.
     */
    Double varPettyCashInAutoValue;
    /**
     * This field and the static ones after it belong to the class, not to an object. Every
     * clsAdmin3x instance and every other reader shares one value, so a write made anywhere is
     * seen everywhere. They are neither volatile nor guarded by a lock, so a write on one thread
     * needs some outside happens-before ordering to be seen on another. varSrvcAmount and
     * varTaxAmount start null until something assigns them; the others have the defaults below.
     */
    public static Double varSrvcAmount;
    /**
     * Neither the constructor nor LoadGlobal assigns varSrvcAmount or varTaxAmount, although
     * LoadGlobal does reload varSrvcType a few lines below. The two amounts hold whatever another
     * class last stored, and because they are static that value is shared by every instance.
     */
    public static Double varTaxAmount;
    /**
     * Set to 1 when the class is initialised, and LoadGlobal overwrites it from the key
     * varItemCopy with default 1. Because it is static, calling LoadGlobal on any instance changes
     * the copy count every other instance reads. By contrast, var2ndItemCopy to var6thItemCopy are
     * per-instance and default to 0.
     */
    public static Integer varItemCopy=1;
    /**
     * Currency code text shared by all instances and reloaded by LoadGlobal. The longer currency
     * wording, varCurrencyString, is an instance field, so the two can disagree between objects
     * once one of them is changed directly.
     */
    public static String varCurrency="MYR";
    public static Boolean varDtlHideSetDetails=false;
    public static Boolean varDtlRemark=true;
    public static Boolean varItemOptionAtNewLine=true;
    /**
     * Type text for the service charge, Percentage by default. varTaxType uses the same spelling,
     * but varAutoDiscountType and varAutoDiscCondType default to Percent, so a check written as
     * equals("Percentage") does not match those fields.
     */
    public static String varSrvcType="Percentage";
    /**
     * The header table-number switch and its label are both static. LoadGlobal reloads them with
     * false and Table No. as defaults.
     */
    public static Boolean varHeaderTableNo=false;
    public static String varHeaderTableNoText="Table No.";
    public static Boolean varHeaderPax=false;
    public static Boolean varReceiptContactName=true;
    /**
     * The service-by switch and its label are static. LoadGlobal writes them with defaults false
     * and Service By.
     */
    public static Boolean varSrvcBy=false;
    public static String varSrvcByText="Service By";
    /**
     * Static and true by default, and LoadGlobal keeps the same default. Its companion
     * varCutItemCategoryNoMerge is an instance field that starts false, so the pair can differ
     * between objects.
     */
    public static Boolean varCutItemCategory=true;
    public static Boolean varFooterAtPrintItem=false;
    /**
     * Static Integer, 8 both here and as LoadGlobal's default. A stored value is taken as-is, with
     * no lower or upper bound checked.
     */
    public static Integer varQueueNoFontSize=8;
    /**
     * Starts true when the class is initialised, but LoadGlobal reads varPrintRecent with a
     * default of false. On a device with no stored key the field therefore reads true before the
     * first LoadGlobal call and false after it, for every instance at once.
     */
    public static Boolean varPrintRecent=true;
    /**
     * varSeparateEachItem, varPrintQueueNoInReceipt and varPrintCarSumm are static switches that
     * LoadGlobal reloads, each defaulting to false. Their siblings varPrintQueueNoInItemSticker
     * and varPrintCarDtl are instance fields, so related switches live in two different scopes.
     */
    public static Boolean varSeparateEachItem=false;
    public static Boolean varPrintQueueNoInReceipt=false;
    public static Boolean varPrintCarSumm=false;
    /**
     * The item printer settings start here, and every one of them is static. LoadGlobal reloads
     * all of them, so the most recent call on any instance decides what every reader sees.
     */
    public static String varItemPrinterTitle="";
    /**
     * Starts as Layout 1, but LoadGlobal's default for varItemPrinterLayout is empty text. Without
     * a stored key the value therefore changes from Layout 1 to an empty string after loading.
     * varItemPrinterKitchenLayout keeps Layout 1 in both places.
     */
    public static String varItemPrinterLayout="Layout 1";
    public static String varItemPrinterFooter="";
    /**
     * The font sizes in this group are Integers: 10 for the main size and 8 for the list,
     * table/pax, date and item-list sizes. These match the defaults LoadGlobal uses.
     */
    public static Integer varItemPrinterFontSize=10;
    public static String varItemPrinterOrderLbl="Order #";
    /**
     * varItemPrinterHideSetName defaults to true, while varItemPrinterHideCatName defaults to
     * false. Both are read with getBoolean.
     */
    public static Boolean varItemPrinterHideSetName=true;
    public static Integer varItemPrinterListFontSize=8;
    public static Integer varItemPrinterTablePaxFontSize=8;
    public static Boolean varItemPrinterHideCatName=false;
    public static Integer varItemPrinterDateFontSize=8;
    public static String varItemPrinterKitchenLayout="Layout 1";
    public static Integer varItemPrinterItemlistFontSize=8;
    public static Boolean varPrintKitchenAfterVoid=false;
    /**
     * These three receipt status labels are static, while varReceiptStatusTextNone,
     * varReceiptStatusTextClose and varReceiptStatusTextDelivery are instance fields declared
     * further down. Changing the Take Away text on one object reaches every reader, but changing
     * the Close text affects only that object.
     */
    public static String varReceiptStatusTextTakeAway="Take Away";
    public static String varReceiptStatusTextDineIn="Dine In";
    public static String varReceiptStatusTextNotPaid="Not Paid";
    /**
     * The kitchen logo and kitchen date settings are all static. Each label sits next to its
     * switch, and LoadGlobal reloads switch and label from separate keys, so a label can be saved
     * while its switch stays false.
     */
    public static Boolean varUseLogoKitchen=false;
    public static Boolean varUseLogoKitchenFooter=false;
    public static Boolean varKitchenServiceDate=false;
    public static String varKitchenServiceDateLabel="Service Date";
    public static Boolean varKitchenServiceDoneDate=false;
    public static String varKitchenServiceDoneDateLabel="Service Done Date";
    /**
     * The footer receipt-status switch and its Integer font size, 12 by default, are both static
     * and both reloaded by LoadGlobal.
     */
    public static Boolean varMvRecpStatFooter=false;
    public static Integer varRecpStatFontSizeFooter=12;
    /**
     * Static switch, default false. LoadGlobal reloads it near the second-screen switches, in the
     * middle of its instance-field reads.
     */
    public static Boolean varStockRcvCashOutPos=false;

    /**
     * varPrintVoidedReceipt is static, while varPrintEditedReceipt, which LoadGlobal reads next to
     * it, is an instance field. A change to the voided-receipt setting made through one object
     * therefore shows in all of them.
     */
    public static Boolean varPrintVoidedReceipt=false;
    public static Boolean varKitchenCustomerAddress=false;
    /**
     * varKitchenCustomerAddress and varItemDefaultRemark are static as well, and both default to
     * false in the initialiser and in LoadGlobal.
     */
    public static Boolean varItemDefaultRemark=false;

    /**
     * Instance fields start again here. Unlike the static block above, each object holds its own
     * values, and these start null.
     */
    String varInterface;
    /**
     * varCompanyID, varCompanyCode and varBranchID are assigned by neither pass, so they are null
     * until set elsewhere. String concatenation does not throw on them but gives the word null:
     * "ID:" + varCompanyID yields ID:null.
     */
    String varCompanyID;
    String varCompanyCode;
    String varBranchID;
    /**
     * Image source mode text, Manual by default. varReportHeaderImage on the next line is never
     * assigned here and stays null.
     */
    String varInventoryImg;
    String varReportHeaderImage;
    /**
     * Both serial ports and both baud rates are Strings that neither pass assigns, so they hold
     * null until other code sets them. Because they are text, a baud rate must go through
     * Integer.parseInt before use, unlike varWeightBaud, which is already an Integer.
     */
    String varCommPort;
    String varCommPort2;
    String varBaudRate;
    String varBaudRate2;
    /**
     * Set to empty text by the constructor only. LoadGlobal has no key for it, so a preference
     * stored under varCultureInfo would never be read back into this field.
     */
    String varCultureInfo;
    /**
     * These confirmation switches are real Booleans, default true in both passes. The button
     * switches further down instead hold the words True or False as text.
     */
    Boolean varExactConfirm;
    Boolean varOrderConfirm;
    String varCurrencyString;
    /**
     * Integer, 2 by default. LoadGlobal copies whatever int is stored without range checks, so a
     * stored -1 or 20 reaches callers unchanged.
     */
    Integer varDecimalAllowed;
    /**
     * The three drawer switches are independent and all false by default. None is derived from
     * another, so turning on an auto-open switch does not turn on varCashDrawer.
     */
    Boolean varCashDrawer;
    Boolean varAutoOpenCashDrawer;
    Boolean varAutoOpenDrawerOrder;
    /**
     * The drawer port and baud rate are text: the port is empty and the baud is 9600.
     * Integer.parseInt("9600") gives 9600, but parsing the empty port throws
     * NumberFormatException, so test it for empty first.
     */
    String varCashDrawerPort;
    String varCashDrawerBaud;
    /**
     * Print and email switches: the three print switches default to true and the email switch to
     * false in both passes.
     */
    Boolean varPrintOrder;
    Boolean varPrintCash;
    Boolean varPrintCashBulk;
    Boolean varEmailCash;
    /**
     * varPettyCash and varPrintReceiptType are not assigned anywhere in this class and stay null.
     * The petty cash settings LoadGlobal does read use other keys and never touch varPettyCash.
     */
    Boolean varPettyCash;
    String varPrintReceiptType;
    /**
     * Clock format text, 24hour by default, written with no space; a comparison with 24 hour would
     * not match.
     */
    String varDigitalClockF;
    /**
     * One of the few drawer-related switches that defaults to true; LoadGlobal reads it with the
     * same default.
     */
    Boolean varOpenDrawerOnlyCash;
    
    /**
     * Magnetic card settings: the header, footer and splitter texts and the eight per-field skip
     * texts below all start empty in both passes, and this class does not parse any of them.
     */
    String varMagnetic_header2skip;
    String varMagnetic_footer2skip;
    String varMagnetic_spliter;
    String varMagnetic_H2skip_uname;
    String varMagnetic_H2skip_pass;
    String varMagnetic_H2skip_name;
    String varMagnetic_H2skip_memno;
    String varMagnetic_F2skip_uname;
    String varMagnetic_F2skip_pass;
    String varMagnetic_F2skip_name;
    String varMagnetic_F2skip_memno;
    /**
     * These column indexes start at -1 in both passes rather than 0, so 0 remains available as a
     * real stored index. Code that reads them must handle -1 before using one as an array index,
     * where it would throw ArrayIndexOutOfBoundsException.
     */
    Integer varMagnetic_usernamecol;
    Integer varMagnetic_passwordcol;
    Integer varMagnetic_namecol;
    Integer varMagnetic_memnocol;
    /**
     * Sample text, empty by default. Both switches after it are off by default.
     */
    String varMagnetic_testStr;
    Boolean varMagnetic_memSwipeUse;
    Boolean varMagnetic_loginUse;
    
    /**
     * Login method switches: fingerprint and magnetic login default to false, username login to
     * true. Nothing in this class stops a stored state in which all three are false.
     */
    Boolean varFingerPrint_loginUse;
    Boolean varUserName_loginUse;

    Boolean varAuthLogout;
    /**
     * The RFID trimming and fixed-length counts are Integers that default to 0 in both passes.
     * LoadGlobal does not reject negative numbers, so any bounds check belongs to the code that
     * uses them.
     */
    Integer varRFIDRemoveLead;
    Integer varRFIDRemoveTrail;
    Integer varRFIDReadFixChars;
    /**
     * The sticker copy count defaults to 0. The two sticker display switches default to false for
     * the contact name and true for the total price.
     */
    Integer varOrderStickerCopy;
    Boolean varOrderStickerShowContactName;
    Boolean varOrderStickerShowTotalPrice;
    /**
     * The custom header and custom image switches are both false in both passes.
     * varEnableReceiptBarcode, declared between them and the logo switches, is assigned by neither
     * pass and stays null.
     */
    Boolean varReceiptHeaderCustom;
    Boolean varReceiptImageCustom;
    Boolean varEnableReceiptBarcode;
    /**
     * The cash and order logo switches default to true, and their footer variants default to
     * false.
     */
    Boolean varUseLogo;
    Boolean varUseLogoCashFooter;
    Boolean varUseLogoOrder;
    Boolean varUseLogoOrderFooter;
    /**
     * varPrintItemSeparately is an Integer, 0 by default, while varPrintItemSeparatelyOrder is a
     * Boolean. The first must be compared with a number, for example varPrintItemSeparately != 0,
     * rather than used directly as a condition.
     */
    Integer varPrintItemSeparately;
    Boolean varPrintItemSeparatelyOrder;
    
    /**
     * Two screen image names, empty text by default in both passes.
     */
    String varScreenImage;
    String varScreenImageBottom;
    
    /**
     * The constructor sets window in lower case, but LoadGlobal's default is Window with a capital
     * W, so without a stored key the value changes case during loading. String.equals treats the
     * two as different; equalsIgnoreCase treats them alike.
     */
    String varKioskMode;
    String varOrderText;
    /**
     * varButtonCash, varButtonOrder and varButtonOther hold the words True or False as text and
     * default to True. Boolean.parseBoolean("True") returns true because it ignores case, but
     * "True".equals("true") is false, so parse these values rather than compare them with
     * literals.
     */
    String varButtonCash;
    String varButtonOrder;
    String varButtonOther;
    Boolean varButtonImage;
    /**
     * Same text convention, False by default. Boolean.parseBoolean gives false for it, and for any
     * text other than true in some letter case.
     */
    String varMustEnterTableNo;
    
    /**
     * Rounding step, held as the Double 0.05 after construction. LoadGlobal reads it with
     * getFloat, so even the default becomes the float nearest 0.05 widened to double,
     * 0.05000000074505806. An exact equality test against 0.05 succeeds before loading and fails
     * after it.
     */
    Double varRoundUp;
    String varRoundUpMethod;
    /**
     * Base printer font size, an Integer 8 read with getInt.
     */
    Integer varPrinterFontSize;
    /**
     * Header switches for company details: name, address, city, state, postcode, country,
     * telephone and fax all default to true. Email and the items from varHeaderInsertBy onward
     * vary one by one.
     */
    Boolean varHeaderCompanyName;
    Boolean varHeaderAddress;
    Boolean varHeaderCity;
    Boolean varHeaderState;
    Boolean varHeaderPostcode;
    Boolean varHeaderCountry;
    Boolean varHeaderTel;
    Boolean varHeaderFax;
    /**
     * The top and bottom table-number positions are separate Booleans, true and false by default.
     * Nothing here keeps them mutually exclusive, so a stored state can have both true or both
     * false.
     */
    Boolean varTblNoPositionTop;
    Boolean varTblNoPositionBtm;
    Boolean varHeaderEmail;
    /**
     * Alignment text, Center by default. The footer alignment declared later uses the same
     * default.
     */
    String varHeaderAlignment;
    Boolean varHeaderInsertBy;
    /**
     * The redeem-point and prepaid-credit header items each pair a switch, off by default, with a
     * label, Redeem Left and Prepaid Credit. Switch and label are stored under separate keys.
     */
    Boolean varHeaderRedeemPoint;
    String varHeaderRedeemPointText;
    Boolean varHeaderPrepaidCredit;
    String varHeaderPrepaidCreditText;
    /**
     * Opened-by is on by default. Location, storage, term and the date and time header items after
     * it are off, and the storage label starts empty.
     */
    Boolean varHeaderOpenedBy;
    Boolean varHeaderLocation;
    Boolean varHeaderStorage;
    String varHeaderStorageText;
    Boolean varHeaderTerm;
    Boolean varHeaderPickupDate;
    Boolean varHeaderWarrantyDate;
    Boolean varHeaderServiceDate;
    Boolean varHeaderDeliveryDate;
    Boolean varHeaderTimeIn;
    Boolean varHeaderTimeOut;
    /**
     * The logo file name is set to empty text by the constructor only. LoadGlobal has no key for
     * varReceiptLogo, unlike varReportLogo, which it does reload.
     */
    String varReceiptLogo;
    /**
     * Layout names are text: Layout 1 for A4 receipts and invoices, Layout 2 for the 80 mm
     * receipt, in both passes.
     */
    String varReceiptLayoutA4;
    String varReceiptLayout80;
    String varInvoiceLayoutA4;
    /**
     * varReceiptHeaderImage, varReceiptHeader1 to varReceiptHeader6 and varReceiptFooter are never
     * assigned by this class and stay null. By contrast, var80ReceiptHeader1 and
     * varA4ReceiptHeader1 onward start as empty text. Code joining these fields must allow for
     * null, which appears as the word null in concatenation.
     */
    String varReceiptHeaderImage;
    String varReceiptHeader1;
    String varReceiptHeader2;
    String varReceiptHeader3;
    String varReceiptHeader4;
    String varReceiptHeader5;
    String varReceiptHeader6;
    String varReceiptFooter;
    /**
     * Margins are Integers. For 80 mm and 50 mm they are 10 left and 10 right. For A4 they are 25
     * left, 30 left for invoices and 10 right. Both passes use the same values.
     */
    Integer varPrinter80mmLeftMargin;
    Integer varPrinter80mmRightMargin;
    Integer varPrinter50mmLeftMargin;
    Integer varPrinter50mmRightMargin;
    Integer varPrinterA4LeftMargin;
    Integer varPrinterA4InvoiceLeftMargin;
    Integer varPrinterA4RightMargin;
    /**
     * Contact detail switches: address, phone and email default to true; member category, date,
     * number, GST, NRIC and remark default to false. The static varReceiptContactName also
     * defaults to true.
     */
    Boolean varReceiptContactAddress;
    Boolean varReceiptContactPhoneNo;
    Boolean varReceiptContactEmail;
    Boolean varReceiptContactMemberCategory;
    Boolean varReceiptContactMemberDate;
    Boolean varReceiptContactMemberNumber;
    Boolean varReceiptContactGST;
    Boolean varReceiptContactNRIC;
    /**
     * Label for the NRIC line, NRIC by default. It is loaded whether or not the NRIC switch is on.
     */
    String varReceiptContactNRICText;
    Boolean varReceiptContactRemark;
    /**
     * The before-discount and after-discount price switches are independent, false and true by
     * default, so a load can turn on both or neither.
     */
    Boolean varReceiptDtlPriceBeforeDisc;
    Boolean varReceiptDtlPriceAfterDisc;
    /**
     * The before-rounding switch defaults to true with the label Bef. Rounding. The nett label
     * defaults to Total Including GST in both passes.
     */
    Boolean varFooterBeforeRounding;
    String varTextBeforeRounding;
    String varTextNett;
    /**
     * The font size for this footer block is text, 8 by default, unlike most font sizes in this
     * class, which are Integers. Integer.parseInt is needed before using it as a number.
     */
    Boolean varFooterCustDltandSign;
    String varFooterCustDltandSignTitle;
    String varFooterCustDltandSignFontSize;
    /**
     * The item count footer is on by default; the delivery charge footer is off.
     */
    Boolean varFooterItemCount;
    Boolean varFooterDeliveryCharge;
    /**
     * Detail column switches read with getBoolean. Unit, item description, 80 mm discount, item
     * code and item option default to true; the rest of this run defaults to false.
     */
    Boolean varDtlUnit;
    Boolean varDtlMfgCode;
    Boolean varDtlPriceWithinSET;
    Boolean varDiscountInPercent;
    Boolean varDtlItemDesc;
    Boolean varDtlItemDesc80mm;
    Boolean varDtlDiscount80mm;
    Boolean varDtlTransRemark;
    Boolean varDtlNameWithNick;
    Boolean varDtlItemCode;
    Boolean varDtlNickname;
    Boolean varItemOption;
    Boolean varDtlGoodsExchange;
    /**
     * Nett column title text, NETT by default. The item option price switch after it is off.
     */
    String varDtlNettTitle;
    Boolean varItemOptionPrice;
    /**
     * Tax is enabled and not online by default. The type text is Percentage and the code starts
     * empty.
     */
    Boolean varTaxOnline;
    Boolean varTaxEnabled;
    String varTaxType;
    String varTaxCode;
    /**
     * Tourism tax is off by default, with type Amount, amount 10.0 and labels TTx and Tourism Tax.
     * The amount is read with getFloat; 10 is exact as a float, so unlike 0.05 it comes back
     * unchanged as 10.0.
     */
    Boolean varTourismTaxEnabled;
    String varTourismTaxType;
    Double varTourismTaxAmount;
    String varTourismTaxLabel;
    String varTourismTaxLabelLong;
    String varTourismTaxNo;
    /**
     * The description text RM%n / Room keeps its %n marker verbatim, because nothing in this class
     * substitutes into it. The header tourism-tax-number switch after it defaults to false.
     */
    String varTourismTaxDesc;
    Boolean varHeaderTourismTaxNo;
    /**
     * Service charge is offline and enabled by default. Its type and amount are the static
     * varSrvcType and varSrvcAmount declared above.
     */
    Boolean varSrvcOnline;
    Boolean varSrvcEnabled;
    /**
     * All eleven footer line switches, from total to change, default to true in both passes, and
     * each stays true until a stored false replaces it.
     */
    Boolean varFooterTotal;
    Boolean varFooterDisc;
    Boolean varFooterGrand;
    Boolean varFooterExtraDisc;
    Boolean varFooterSrvc;
    Boolean varFooterTax;
    Boolean varFooterTaxDesc;
    Boolean varFooterRoundUp;
    Boolean varFooterNett;
    Boolean varFooterTendered;
    Boolean varFooterChange;
    /**
     * Category print copy count, an Integer 1 by default.
     */
    Integer varCategoryPrintCopy;
    
    /**
     * One receipt and one A4 receipt by default. The second to sixth item copies start at 0, and
     * the first item copy count is the static varItemCopy.
     */
    Integer varReceiptCopy;
    Integer varReceiptCopyA4;
    Integer var2ndItemCopy;
    Integer var3rdItemCopy;
    Integer var4thItemCopy;
    Integer var5thItemCopy;
    Integer var6thItemCopy;
    
    /**
     * Price summary placement text, Display In All Pages by default, with capitalised words that a
     * case-sensitive comparison must match. The categorize switch after it is off.
     */
    String varA4FooterPriceSumm;
    Boolean varCategorizeItem;
    
    /**
     * Base address set by the constructor only. LoadGlobal has no key for it, so it keeps the
     * constructor's value unless other code writes it.
     */
    String varBMOLink;
    Boolean varPrintPaymentHist;
    
    /**
     * Weighing scale serial settings: enable off, baud 9600, 8 data bits and 1 stop bit as
     * Integers, parity None, and flow control and skip text empty. varWeightPort is never assigned
     * and stays null.
     */
    Boolean varWeightEnable;
    Integer varWeightBaud;
    Integer varWeightDataBits;
    Integer varWeightStopBits;
    String varWeightPort;
    String varWeightParity;
    String varWeightFlowControl;
    String varWeightHskip;
    Boolean varHistSumPaid;
    
    /**
     * varSN is never assigned and stays null. varSN_arr starts as empty text set only by the
     * constructor. Neither has a LoadGlobal key.
     */
    String varSN;
    String varSN_arr;
    /**
     * Backup settings: the extra backup target text is empty and extra image backup is off, while
     * image, shared and automatic backup are on by default.
     */
    String varExtraBackup;
    Boolean varExtraBackupImg;
    Boolean varBackupImages;
    Boolean varBackupShared;
    Boolean varAutoBackup;
    /**
     * varLoginInputType is never assigned. varDongleSN is set to empty text by the constructor
     * only.
     */
    String varLoginInputType;
    String varDongleSN;
    /**
     * Reprint limit settings: off by default, 3 copies, the text Reprint %n placed in the Header,
     * font size 8. The %n stays in the text exactly as written.
     */
    Boolean varLimitReceiptReprint;
    Integer varLimitReceiptReprintCopy;
    String varLimitReceiptReprintText;
    String varLimitReceiptReprintTxtLoc;
    Integer varLimitReceiptReprintFontSize;
    
    /**
     * These three connection switches are set only by the constructor: secure on, the other two
     * off. LoadGlobal has no keys for them, so no stored preference changes them through this
     * class.
     */
    Boolean varUseSecureHttps;
    Boolean varUseBckupSecureHttps;
    Boolean varUseNonSecureHttp;
    
    /**
     * Zero-value orders are not allowed by default. The order-receipt and receipt footers are on,
     * and the footer alignment is Center.
     */
    Boolean varOrderAllowZeroTrans;
    Boolean varFooterAtOrderReceipt;
    Boolean varFooterAtReceipt;
    String varFooterAlignment;
    
    /**
     * Theme text Restaurant and preferred-name text Tbl/Order. The slash is part of the stored
     * text; this class does not treat it as a separator.
     */
    String varLayoutTheme;
    String varThemePreferredName;
    /**
     * The invoice footer is off, second-window maximise is on and the login alert pop-up is off by
     * default.
     */
    Boolean varFooterAtPrintInvoice;
    Boolean var2ndMaxWindow;
    Boolean varAutoAlertPopLogin;
    
    /**
     * Font sizes for layout and receipt parts are Integers: 9 for layout text; 10 for round,
     * contact, change, nett, tendered and receipt number; 8 for table/pax and discount.
     */
    Integer varLayoutTextSize;
    Integer varRoundFontSize;
    Integer varContactFontSize;
    Integer varChangeFontSize;
    Integer varNettFontSize;
    Integer varTenderedFontSize;
    Integer varReceiptNoSize;
    Integer varTablePaxFontSize;
    Integer varDiscountFontSize;
    
    /**
     * The discount buttons hold 5, 10, 20, 25 and 50, and the money buttons hold 1, 5, 10, 20 and
     * 50. All are Integers read with getInt, so a button value of 2.50 cannot be stored.
     */
    Integer varDiscBtn5;
    Integer varDiscBtn10;
    Integer varDiscBtn20;
    Integer varDiscBtn25;
    Integer varDiscBtn50;
    Integer varDollarBtn1;
    Integer varDollarBtn5;
    
    Integer varDollarBtn10;
    Integer varDollarBtn20;
    Integer varDollarBtn50;
    Integer varItemFontSize;
    
    /**
     * The A4 and 80 mm receipt switches are independent, false and true by default; nothing forces
     * exactly one of them on.
     */
    Boolean varReceiptA4;
    Boolean varReceipt80mm;
    Boolean varShowTransForm;
    /**
     * Default location name and UUID text, both empty by default and loaded from separate keys, so
     * one can be set without the other.
     */
    String varDefLoc;
    String varDefLocUUID;
    /**
     * The alert and reject switches for prices below cost are independent and both off by default.
     * The same pattern repeats for minimum price further down.
     */
    Boolean varAlertPriceLessThanCost;
    Boolean varRejectPriceLessThanCost;
    Boolean varPrintAfterSplit;
    /**
     * Status font size 8. The no-merge switch after it defaults to false.
     */
    Integer varStatFontSize;
    Boolean varCutItemCategoryNoMerge;
    /**
     * Of the three percent-cost bases, original price defaults to on and both sale-price variants
     * to off. They are separate Booleans, so a stored state with several true or none true is
     * possible, and callers must decide which one wins.
     */
    Boolean varPercentCostOriPrice;
    
    Boolean varPercentCostSalePriceBefDisc;
    Boolean varPercentCostSalePriceAfterDisc;
    /**
     * Sales alert show and print are off by default. The threshold is text, empty by default, so
     * Double.parseDouble on it throws NumberFormatException until a number is stored.
     */
    Boolean varShowSalesAlert;
    Boolean varPrintSalesAlert;
    String varSalesAlertThreshold;
    
    /**
     * Attendance capture is off. The button font, height and width are the Integers 24, 155 and
     * 178, and the check-in mode text is Username Only.
     */
    Boolean varAttendanceCapture;
    Integer varAttendanceBtnFontSize;
    Integer varAttendanceBtnHeight;
    Integer varAttendanceBtnWidth;
    String varCheckInFromPOS;
    Boolean varDtlInvRemark;
    
    /**
     * Second screen resolution as an Integer, 0 by default.
     */
    Integer var2ndScreenRes;
    
    /**
     * Eight camera slots, each a text entry with an Integer tag. All start as empty text with tag
     * 0 in both passes, and each pair is loaded from its own two keys.
     */
    String varCam1;
    Integer varCam1tag;
    String varCam2;
    Integer varCam2tag;
    String varCam3;
    Integer varCam3tag;
    String varCam4;
    Integer varCam4tag;
    String varCam5;
    Integer varCam5tag;
    String varCam6;
    Integer varCam6tag;
    String varCam7;
    Integer varCam7tag;
    String varCam8;
    Integer varCam8tag;
    /**
     * Camera auto-on is off. Upload frequency 10 and surveillance days 7 are held as text, so
     * Integer.parseInt is needed before arithmetic; in Java, "10" + 5 yields 105 rather than 15.
     */
    Boolean varAutoOnCamera;
    String varCamUploadFreq;
    
    String varSurveillanceDays;
    /**
     * Item name control text, loose by default.
     */
    String varItemNameControl;
    
    /**
     * SMTP settings: SSL off; host, user name and password empty; port 465 held as text, so it
     * must be parsed before use as a number.
     */
    Boolean varSMTPSSL;
    String varSMTPHost;
    String varSMTPPort;
    String varSMTPUsername;
    String varSMTPPassword;
    
    String varSMSheader;
    
    /**
     * The email schedule values are all text: Yesterday's as the report day, hour 3, minute 0 and
     * AM. The apostrophe is part of the stored value, and the hour and minute need
     * Integer.parseInt before use.
     */
    String varEmailDay;
    String varEmailHour;
    String varEmailMinute;
    String varEmailAMPM;
    /**
     * The weekly and monthly report switches are off by default. The week day text is Monday and
     * the date text is 1.
     */
    Boolean varSendLastWeekReport;
    Boolean varSendLastMonthReport;
    /**
     * The report selection and recipient texts, including Cc and Bcc, all start empty and are
     * stored as single strings; this class does no splitting.
     */
    String varEmailReport;
    String varEmailReportSendTo;
    String varEmailCc;
    String varEmailBcc;
    String varEmailWeek;
    String varEmailDate;
    
    String varLocalReport;
    
    /**
     * Partial redemption defaults to true in both passes.
     */
    Boolean varPartialRedemption;
    
    /**
     * Ten category-to-printer mappings: receipt, A4 receipt, item printers one to six, barcode and
     * report. Each is one text value that starts empty.
     */
    String varCategoryToReceiptPrinter;
    String varCategoryToReceiptPrinterA4;
    String varCategoryToItemPrinter;
    String varCategoryTo2ndItemPrinter;
    String varCategoryToBarcodePrinter;
    String varCategoryToReportPrinter;
    String varCategoryTo3rdItemPrinter;
    String varCategoryTo4thItemPrinter;
    String varCategoryTo5thItemPrinter;
    String varCategoryTo6thItemPrinter;
    
    /**
     * iSMS and VT credential texts and the VT destination, all empty by default in both passes.
     */
    String variSMSusername;
    String variSMSpassword;
    String varVTusername;
    String varVTpassword;
    String varVTdest;
    
    /**
     * Surveillance streaming is on and redeem expiry is off by default.
     */
    Boolean varStreamSurveillance;
    Boolean varSetRedeemExpiry;
    
    /**
     * The point reset schedule is held entirely as text: frequency 1, age unit Year, week day
     * Monday, day 1 and month January. The numeric parts need parsing before arithmetic.
     */
    String varPointResetFre;
    String varPointResetAge;
    String varPointResetWeek;
    String varPointResetDay;
    String varPointResetMonth;
    
    Boolean varRedeemResetWhenMemberExpire;
    
    /**
     * Barcode format text, Code128 by default.
     */
    String varBarcodeFormat;
    
    /**
     * The attach, item barcode and customer locker switches are all off by default.
     */
    Boolean varPosAttach;
    Boolean varItemBarcode;
    Boolean varCustomerLocker;
    
    Boolean varPrintItemsNm;
    
   /**
    * API key text, empty by default and read with getString.
    */
   String varAPIKey;
   
   /**
    * Update frequency as an Integer, 5 by default.
    */
   Integer varUpdateFre;
   
    /**
     * Two fields share this declaration, and both are off by default in both passes.
     */
    Boolean varEnableQMng, varAutoNextQueue;
    /**
     * Queue display layout text, 4 counters display by default; the digit is part of the text.
     */
    String varQueueDisplayLayout;
   /**
    * The queue-number printing switches for the slip, item sticker and kitchen list are instance
    * fields, while the one for receipts, varPrintQueueNoInReceipt, is static.
    */
   Boolean varPrintQueueSlip;
   Boolean varPrintQueueNoInItemSticker;
   Boolean varPrintQueueNoInKitchenList;
   Boolean varAttachPaid;
    /**
     * The display and reset switches are off by default. The start number and counter number on
     * the next line are the text values 0 and 1, and need Integer.parseInt before counting.
     */
    Boolean varDisplayQNo, varResetQNo;
    String varStartQNoFrom, varCounterNumber;
    /**
     * Forced day start is off. The hour and minute are Integers 0, the AM/PM marker is the text AM
     * and the duration is 24, each loaded from its own key.
     */
    Boolean varForceDayStart;
    Integer varDayStartHour;


    /**
     * Signature role texts for the centre and right positions start empty. The left role and the
     * three signature switches are declared near the end of the fields.
     */
    String varReportCenterSignatureRole;

    String varReportRightSignatureRole;

    /**
     * The meal window bounds are date-time text in the form yyyy-MM-dd HH:mm:ss with the same date
     * part in each, so only the time differs. By default breakfast runs from 09:00:00 to 11:59:59,
     * lunch from 12:00:00 to 16:59:59 and dinner from 17:00:00 to 22:59:59, so 23:30:00 falls in
     * none of them.
     */
    String varBreakfastTo;

    String varBreakfastFrom;

    String varLunchTo;

    String varLunchFrom;

    String varDinnerTo;

    String varDinnerFrom;

    /**
     * CN settings: layout text Layout 1, custom header off and six header lines empty; the CN
     * title text and its Integer font 12 follow.
     */
    String varCNLayout;

    Boolean varCNHeaderCustom;

    String varCNHeader1;

    String varCNHeader2;

    String varCNHeader3;

    String varCNHeader4;

    String varCNHeader5;

    String varCNHeader6;

    String varTitleForCN;

    Integer varTitleForCNFont;

    /**
     * Shutdown after a manual sync and shutdown after an auto sync are separate switches, both
     * off.
     */
    Boolean varShutDownAfterSync;

    Boolean varShutDownAfterAutoSync;

    /**
     * Search options for description and price, both off by default.
     */
    Boolean varIncItemDescSearch;

    Boolean varIncItemPriceSearch;

    /**
     * Fifteen second-screen column hide switches, all false by default in both passes.
     */
    Boolean var2ndHideColNo;

    Boolean var2ndHideColQty;

    Boolean var2ndHideColUnit;

    Boolean var2ndHideColItem;

    Boolean var2ndHideColPrice;

    Boolean var2ndHideColAmount;

    Boolean var2ndHideColDisc;

    Boolean var2ndHideColPercent;

    Boolean var2ndHideColRemark;

    Boolean var2ndHideColOption;

    Boolean var2ndHideColSerial;

    Boolean var2ndHideColTax;

    Boolean var2ndHideColServBy;

    Boolean var2ndHideColDesc;

    Boolean var2ndHideColImg;

    /**
     * The never-show and never-ask switches start false in both passes. Once a stored true is
     * loaded, nothing in this class turns them back.
     */
    Boolean varNeverShowMsgNoPriceAnonymous;
    Boolean varNeverShowMsgNoPriceContact;
    Boolean varNeverShowMsgRestartToLoadNewData;
    Boolean varNeverShowMsgSymbolsAndSpacesRemove;
    Boolean varNeverShowMsgZeroOutPettyCashCloseAccount;
    Boolean varNeverShowMsgZeroOutPettyCashCloseShift;
    Boolean varNeverAskConfirmationRemoveDiscForRedeem;


    /**
     * Manual table clearing is off, and the layout reminder is off with an Integer interval of 30.
     */
    Boolean varManualClearTable;

    Boolean varLayoutReminder;

    Integer varReminderMinu;

    /**
     * Auto contact selection is off; the dash line colour text is Light Gray.
     */
    Boolean varAutoSelectContact;

    String varReportDashlineColor;

    /**
     * Email switches for the petty cash limit and under-sales items, both off.
     */
    Boolean varPettyCashLimitEnableEmail;

    Boolean varEnableItemUnderSalesEmail;

    /**
     * Item export column switches. The first group, item code through barcode set, defaults to
     * true except varExportNo and varExportBlank; from varExportNickname on, every item export
     * switch defaults to false. Keys match these names exactly, including unusual spellings such
     * as varExportPriceChangeble and varExportMushChangeQty, so renaming a field also means moving
     * its stored key.
     */
    Boolean varExportNo;

    Boolean varExportItemCode;

    Boolean varExportOnHand;

    Boolean varExportBlank;

    Boolean varExportPhysicalCheck;

    Boolean varExportPriceChangeble;

    Boolean varExportPrice;

    Boolean varExportMfgCode;

    Boolean varExportDesc;

    Boolean varExportCategory;

    Boolean varExportCostType;

    Boolean varExportAllCategories;

    Boolean varExportType;

    Boolean varExportCost;

    Boolean varExportUnit;

    Boolean varExportSerialControl;

    Boolean varExportConsignment;

    Boolean varExportReorderLevel;

    Boolean varExportMaxLevel;

    Boolean varExportTaxEnable;

    Boolean varExportTaxType;

    Boolean varExportTaxValue;

    Boolean varExportTaxCode;

    Boolean varExportAllBranches;

    Boolean varExportBarcodeSet;

    Boolean varExportNickname;

    Boolean varExportPriceID;

    Boolean varExportMemberCategory;

    Boolean varExportDiscount;

    Boolean varExportDiscountType;

    Boolean varExportPrmoDateFrom;

    Boolean varExportPromoDateTo;

    Boolean varExportPromoTimeFrom;

    Boolean varExportPromoTimeTo;

    Boolean varExportWeekdayPromo;

    Boolean varExportPromoType;

    Boolean varExportForceDisplayPrice;

    Boolean varExportDisplayPriceValue;

    Boolean varExportPriceTitle;

    Boolean varExportQty;

    Boolean varExportQtyTo;

    Boolean varExportMinQty;

    Boolean varExportQtyChangable;

    Boolean varExportBatch;

    Boolean varExportOrder;

    Boolean varExportRemark;

    Boolean varExportFirstLvlComm;

    Boolean varExportMaxCommission;

    Boolean varExportRedeemable;

    Boolean varExportAffiliateModel;

    Boolean varExportMustChangePrice;

    Boolean varExportMushChangeQty;

    Boolean varExportMfgExpCtrl;

    Boolean varExportCustomExtCtrl;

    Boolean varExportAutoAddLocker;

    Boolean varExportAutoPetthCashOut;

    Boolean varExportQtyLimitForDisc;

    Boolean varExportQtyLimitForTrans;

    Boolean varExportNonProfit;

    Boolean varExportSerialCtrlOnline;

    Boolean varExportReloadCredit;

    Boolean varExportQtyByReceiptTime;

    Boolean varExportStatus;

    Boolean varExportCustomerCheck;

    Boolean varExportMinimumPrice;

    Boolean varExportProperties;

    Boolean varExportItemBtnColour;

    Boolean varExportAutoHide;

    Boolean varExportOptionsLimit;

    Boolean varExportMustServiceBy;

    Boolean varExportTourismTaxEnabled;

    Boolean varExportTourismTaxType;

    Boolean varExportTourismTaxAmount;

    /**
     * Export folder text, empty by default and read with getString.
     */
    String varExportPath;

    /**
     * Contact export column switches: name through date of birth default to true, alternate email
     * to false, age through job company to true, and inserted-on through customer type to false.
     */
    Boolean varExportContName;

    Boolean varExportContPIC;

    Boolean varExportContNRIC;

    Boolean varExportContAddress;

    Boolean varExportContPostCode;

    Boolean varExportContCity;

    Boolean varExportContState;

    Boolean varExportContEmail;

    Boolean varExportContMobile;

    Boolean varExportContPhone;

    Boolean varExportContHome;

    Boolean varExportContFax;

    Boolean varExportContRemark;

    Boolean varExportContCustomMemberNo;

    Boolean varExportContDOB;

    Boolean varExportContAltEmail;

    Boolean varExportContAge;

    Boolean varExportContGender;

    Boolean varExportContJobPosition;

    Boolean varExportContJobField;

    Boolean varExportContJobCompany;

    Boolean varExportContInsertedOn;

    Boolean varExportContPrepaid;

    Boolean varExportContRedeem;

    Boolean varExportContLedgerAcc;

    Boolean varExportContSalutaion;

    Boolean varExportContCountry;

    Boolean varExportContWebAdd;

    Boolean varExportContPos;

    Boolean varExportContTerm;

    Boolean varExportContStatus;

    Boolean varExportContContactGroup;

    Boolean varExportContMemberCat;

    Boolean varExportContMemberNo;

    Boolean varExportContMemberJoinDate;

    Boolean varExportContMemberExp;

    Boolean varExportContMemberStatus;

    Boolean varExportContEmployeeUsercode;

    Boolean varExportContCustType;


    /**
     * The alert and reject switches for prices below the minimum price are both off.
     */
    Boolean varAlertPriceLessThanMinPrice;

    Boolean varRejectPriceLessMinPrice;

    /**
     * The both-image, prepaid reset auto-print and vendor filter switches are all off by default.
     */
    Boolean varUseBothImage;

    Boolean varPrepaidCreditResetAutoPrint;

    Boolean varDontFilterItemByVendor;

    /**
     * Automatic status texts for order and cash sales, empty by default.
     */
    String varAutoPosStatusOrder;

    String varAutoPosStatusCash;

    Boolean varEnableVendorReorderStockEmail;

    /**
     * The centralize-monitor switch is off with an Integer of 600, and the transaction info switch
     * is off with an Integer of 5.
     */
    Boolean varDualScreenLayoutCentralizeMonitor;

    Integer varDualScreenLayoutCentralizeMonitorSeconds;

    Boolean varDualScreenTranInfo;

    Integer varDualScreenTransInfoClose;

    /**
     * QR code settings: image name QRcode.jpg, empty link, footer QR off and width 150 as an
     * Integer.
     */
    String varQRCodeImg;

    String varQRCodeLink;

    Boolean varFooterQRCode;

    Integer varQRCodeWidth;

    /**
     * Header date pattern dd-MM-yyyy. In SimpleDateFormat syntax capital MM is the month and
     * lower-case mm is minutes, so any edit to this default must keep that case.
     */
    String varHeaderDateFormat;

    /**
     * Duplicate copy count as an Integer, 0 by default.
     */
    Integer varCCDuplicateCopyReceipt;

    /**
     * Order kiosk step switches: only varOrderKioskOrder defaults to true; customer, location,
     * time, tendered, check order, exact and cash default to false.
     */
    Boolean varOrderKioskCustomer;

    Boolean varOrderKioskLocation;

    Boolean varOrderKioskTime;

    Boolean varOrderKioskTendered;

    Boolean varOrderKioskCheckOrder;

    Boolean varOrderKioskOrder;

    Boolean varOrderKioskExact;

    Boolean varOrderKioskCash;

    /**
     * varORA4Layout defaults to Layout 1 and varORAllowOverPayment to false.
     */
    String varORA4Layout;

    Boolean varORAllowOverPayment;

    /**
     * varReceiptStatusEnableOCC is off and its text varReceiptStatusOCC is empty. Auto-done is
     * off.
     */
    Boolean varReceiptStatusEnableOCC;

    String varReceiptStatusOCC;

    Boolean varAutoDone;

    /**
     * A comma-separated list of eight scan methods: splitting on a comma gives MFG Code, Serial,
     * Customer Info, Opened By, Table No., Prepaid Credit, Receipt and Customer. Two entries
     * contain the word Customer, so a contains test matches both, while an exact equals after
     * splitting matches one.
     */
    String varScanMethodList;

    /**
     * Auto check-in and check-out type texts, empty by default.
     */
    String varAutoCheckInType;

    String varAutoCheckOutType;

    /**
     * Integer threshold 300 in both passes. LoadGlobal accepts any stored int, including 0 or a
     * negative number.
     */
    Integer varLateCloseShiftDiffMinutes;

    /**
     * The countdown switch is off and the three unit UUID texts are empty. Nothing here checks
     * that the texts are well-formed UUIDs.
     */
    Boolean varLayoutEnableCountDown;

    String varLayoutCountDownHourUnituuid;

    String varLayoutCountDownMinuteUnituuid;

    String varLayoutCountDownSecondsUnituuid;

    /**
     * Layout display switches: timer and pending on, service-by off. The one-table limit switch
     * after them is off.
     */
    Boolean varLayoutShowTimer;

    Boolean varLayoutShowPending;

    Boolean varLayoutShowServBy;

    Boolean varLayoutLimitServeOneTable;


    /**
     * The global receipt header is on. The 80 mm and A4 use-header switches further down are off,
     * and their six header lines start as empty text.
     */
    Boolean varGlobalReceiptHeader;


    Boolean var80UseHeader;

    String var80ReceiptHeader1;

    /**
     * The header row font sizes are the text 10 for both rows in both the 80 mm and A4 sets, so
     * they need Integer.parseInt before use. The general header sizes declared later default to 10
     * and 8 instead.
     */
    String var80HeaderFirstRowFontSize;

    String var80HeaderSecondRowFontSize;

    String var80ReceiptHeader2;

    String var80ReceiptHeader3;

    String var80ReceiptHeader4;

    String var80ReceiptHeader5;

    String var80ReceiptHeader6;


    Boolean varA4UseHeader;

    String varA4ReceiptHeader1;

    String varA4HeaderFirstRowFontSize;

    String varA4HeaderSecondRowFontSize;

    String varA4ReceiptHeader2;

    String varA4ReceiptHeader3;

    String varA4ReceiptHeader4;

    String varA4ReceiptHeader5;

    String varA4ReceiptHeader6;


    /**
     * The edited-receipt print, dummy print and original-to-dummy copy switches are all off by
     * default.
     */
    Boolean varPrintEditedReceipt;

    Boolean varDummyPrint;

    Boolean varDuplicateOriToDummy;

    /**
     * Integer limit of 200 per category in both passes.
     */
    Integer varCategoryItemLimit;


    /**
     * Three membership reminders, each an off switch with an Integer day count of 30, 15 or 7. A
     * reminder's day count is loaded even while its switch is off.
     */
    Boolean varEnableMembershipReminder1;

    Integer varMembershipReminderDay1;

    Boolean varEnableMembershipReminder2;

    Integer varMembershipReminderDay2;

    Boolean varEnableMembershipReminder3;

    Integer varMembershipReminderDay3;

    /**
     * Service history alert, layout button disable and report total auto-calc are all off.
     */
    Boolean varEnableServiceHistoryAlert;

    Boolean varDisableLayoutBtn;

    Boolean varAutoCalcRptTtl;

    /**
     * Discount category item text, desc by default.
     */
    String varDiscCategoryItem;

    /**
     * The call-counter, queue limit and contact list group and assign display switches are all
     * off.
     */
    Boolean varEnableCallXCounter;

    Boolean varLimitDisplayMyQueue;

    Boolean varContactListShowGroup;

    Boolean varContactListShowAssign;

    /**
     * Default bulk payment type as an Integer, 6 by default, unlike the two other default payment
     * types, which are 1.
     */
    Integer varDefaultBulkPaymentType;

    /**
     * Queue auto-refresh is off, with an Integer interval of 5.
     */
    Boolean varEnableQmngAutoRefresh;

    Integer varQmngRefreshT;

    /**
     * Local report path text, SettingLoc & Local Report; the ampersand is literal text.
     */
    String varLocalReportPath;

    /**
     * Barcode price forcing is on by default.
     */
    Boolean varForceBarcodePrice;

    /**
     * The customer type text is empty; the PO and quotation layouts are Layout 1.
     */
    String varCustomerType;

    String varPOLayout;

    String varQuotationLayout;

    /**
     * Column sequence texts for several lists. All start empty except the contact list, whose
     * default is a long comma-separated run of integers and -1 entries. The constructor and
     * LoadGlobal each spell that run out in full, so both copies must be edited together.
     */
    String varInvListColSqc;

    String varContactListColSqc;

    String varPOListColSqc;

    String varReceiptStatusListColSqc;

    String varItemListColSqc;

    String varSearchCustomerColSqc;

    /**
     * Delivery order display is off.
     */
    Boolean varShowInvDono;

    /**
     * Tax on prepaid and redeem payments is off, as are the redeem discount block, the
     * no-earn-with-redeem switch and the void-with-redeem switch.
     */
    Boolean varPrepaidChargeTax;

    Boolean varRedeemChargeTax;

    Boolean varRedeemNoDiscountsAllowed;

    Boolean varRedeemNotEarnedWithRedeemPay;

    Boolean varAllowVoidReceiptPaidWithRedeemPoint;

    /**
     * Action text after voiding a redeem receipt, Ask for user confirmation, the same default as
     * for prepaid receipts.
     */
    String varActionAfterVoidRedeemReceipt;

    /**
     * Stock display on the second screen is off, with an Integer font size of 20 and an empty item
     * list text.
     */
    Boolean varDualScreenStock;

    Integer varDualScreenStockFontSize;

    String varDualScreenStockItemList;

    /**
     * Integer decimal count, 2 by default.
     */
    Integer varExtraDiscPercentDecimal;

    /**
     * Table sharing, CA email and alternate email display are off.
     */
    Boolean varAbleShareTable;

    Boolean varEmailWithCAEmail;

    Boolean varContactListShowAltEmail;

    /**
     * Centralized discount is off, and the close timer is an Integer 0.
     */
    Boolean varPosDiscountCentralize;

    Integer varTransInfoCloseTimer;

    Boolean varAuthByWorkPatternTime;

    /**
     * Fourteen login choice switches, from HRM to order kiosk, all true by default in both passes.
     */
    Boolean varLoginChoiceHRM;

    Boolean varLoginChoiceCTI;

    Boolean varLoginChoiceInventoryMng;

    Boolean varLoginChoiceCrm;

    Boolean varLoginChoiceAccounting;

    Boolean varLoginChoiceBarcodePrinting;

    Boolean varLoginChoicePOSClient;

    Boolean varLoginChoiceItemScanner;

    Boolean varLoginChoiceAttendance;

    Boolean varLoginChoiceQueueMng;

    Boolean varLoginChoiceQueueDisplay;

    Boolean varLoginChoiceWorkshop;

    Boolean varLoginChoiceKitchenQueue;

    Boolean varLoginChoiceOrderKiosk;

    /**
     * Z report gross switches: net, tax and service default to true; discount defaults to false.
     */
    Boolean varZReportGrossIncNet;

    Boolean varZReportGrossIncTax;

    Boolean varZReportGrossIncService;

    Boolean varZReportGrossIncDiscount;

    /**
     * The customer IC and custom member number report switches are off.
     */
    Boolean varReportCustomerIC;

    Boolean varReportCustomerCustomMemberNo;

    /**
     * The alert sound, quick-receive auto receive and per-terminal running number switches are
     * off.
     */
    Boolean varEnableNotificationSoundForAlert;

    Boolean varAutoReceiveQuickReceive;

    Boolean varReceiptRunningNoByTerminal;

    /**
     * Job sheet prefix text, empty by default. The price scheme switch after it is off.
     */
    String varOptoJobSheetPrefix;

    Boolean varForceSelectedPriceForNewPriceScheme;

    /**
     * Alipay merchant settings are all text and start empty, except the subject, which defaults to
     * Payment by QR-Code in both passes.
     */
    String varAlipayRequestGateway;

    String varAlipayMerchantName;

    String varAlipayMerchantID;

    String varAlipayMerchantIndustry;

    String varAlipayStoreID;

    String varAlipayStoreName;

    String varAlipayPartnerID;

    String varAlipayMD5Key;

    String varAlipaySubject;

    /**
     * Set by the constructor and by LoadGlobal.
     */
    Integer varDayStartMin;
    /**
     * Text AM/PM marker and an Integer duration of 24 for the day start; they pair with
     * varDayStartHour and varDayStartMin.
     */
    String varDayStartAMPM;
    Integer varDayStartDuration;
    /**
     * Auto discount: off for members and non-members, minimum 0, range text Receipt,
     * include-current on, type text Percent and value 0. The value is an Integer, so a discount of
     * 7.5 cannot be stored here.
     */
    Boolean varAutoDiscountMember;
    Boolean varAutoDiscountNonMember;
    Integer varAutoDiscountMin;
    String varAutoDiscountRange;
    Boolean varAutoDiscountIncludeCurrent;
    String varAutoDiscountType;
    Integer varAutoDiscountValue;
    Boolean varAutoDisableExtraDiscCalc;
    /**
     * The week start text is Sunday, whereas the point reset and email week days default to
     * Monday. The minimum quantity condition after it is on.
     */
    String varStartOfWeek;
    Boolean varMinimumQtyCond;
    /**
     * Both ports are text, 18100 and 19100. Integer.parseInt turns them into numbers, but an empty
     * stored string would throw NumberFormatException.
     */
    String varMiroTorPort;
    String varOrderStationPort;
    Boolean varReportNoSubCat;
    /**
     * Three key binding texts, empty by default and stored whole.
     */
    String varKeyBindings;
    String varItemKeyBindings;
    String varSetKeyBindings;
    /**
     * CTImysql connection texts, all empty by default, including the port, so parsing the port
     * before a value is stored throws NumberFormatException.
     */
    String varCTImysqlIP;
    String varCTImysqlUserName;
    String varCTImysqlPassword;
    String varCTImysqlPort;
    /**
     * Server connection texts: IP, user and password empty, port 1433 as text, and a fixed
     * database name text.
     */
    String varServerIP;
    String varServerPort;
    String varServerUser;
    String varServerPwd;
    String varServerDBName;
    /**
     * Inventory loading: auto load and show-all-price are on, set-only is off.
     */
    Boolean varLoadInvAuto;
    Boolean varLoadInvShowAllPrice;
    Boolean varLoadInvShowSetOnly;
    /**
     * POS interface text, One Screen by default.
     */
    String varPOSinterface;
    /**
     * The GST number text is empty and its header switch is off.
     */
    String varGSTNo;
    Boolean varHeaderGSTNo;
    /**
     * Tax label Tax and long label Tax Reg. No. by default.
     */
    String varTaxLabel;
    String varTaxLabelLong;
    /**
     * The titles are text: Tax Invoice for A4 and 80 mm, empty for invoices and Purchase Order for
     * PO. The PO font is 28, while the other title fonts are 12.
     */
    String varTitleForA4;
    String varTitleFor80;
    String varTitleForInvoice;
    String varTitleForPO;
    Integer varTitleForPOFont;
    /**
     * Number labels: Receipt No. for A4 and 80 mm, Invoice No. for invoices.
     */
    String varReceiptNoLabel;
    String varReceiptNoLabel80;
    String varInvoiceNoLabel;
    Integer varTitleForA4Font;
    Integer varTitleFor80Font;
    Integer varTitleForInvoiceFont;
    /**
     * The contact labels default to Contact; the 80 mm title switch after them is on.
     */
    String varContactLabel;
    String varContactLabel80;
    Boolean varTitleFor80Enabled;
    /**
     * CTI SSH texts, all empty by default, including the port.
     */
    String varCTISSHIP;
    String varCTISSHUsername;
    String varCTISSHPassword;
    String varCTISSHPort;
    /**
     * Compulsory POS fields: every one defaults to false except varPosCompulQtyNotZero, which
     * defaults to true.
     */
    Boolean varPosCompulServiceBy;
    Boolean varPosCompulOption;
    Boolean varPosCompulRemark;
    Boolean varPosCompulSerial;
    Boolean varPosCompulSelectContact;
    Boolean varPosCompulTableNo;
    Boolean varPosCompulAppointment;
    Boolean varPosCompulJobSheet;
    Boolean varPosCompulPriceNotZero;
    Boolean varPosCompulOpenedBy;
    Boolean varPosCompulVehicleRegNo;
    Boolean varPosCompulQtyNotZero;
    Boolean varPosCompulPax;
    Boolean varPosCompulPaxPopUp;
    /**
     * Compulsory contact fields for mobile phone, IC and address, all off.
     */
    Boolean varContactCompulMobilePhone;
    Boolean varContactCompulIC;
    Boolean varContactCompulAddress;
    /**
     * POS grid display switches, each paired with an Integer font size where one exists; the sizes
     * default to 12. Display defaults are on for number, item name, price, quantity, amount,
     * discount, discount percent, remark, option, serial, tax, service-by, unit and set detail,
     * and off for the rest.
     */
    Boolean varPosDisplayNo;
    Boolean varPosDisplayMarkPreviousOrder;
    Boolean varPosDisplayImage;
    Boolean varPosDisplayItemName;
    Integer varPosFontSizeItemName;
    Boolean varPosDisplayNickname;
    Integer varPosFontSizeNickname;
    Boolean varPosDisplayItemDesc;
    Integer varPosFontSizeItemDesc;
    Boolean varPosDisplayPrice;
    Boolean varPosDisplayQty;
    Boolean varPosDisplayAmount;
    Boolean varPosDisplayDisc;
    Boolean varPosDisplayDiscPercent;
    Boolean varPosDisplayRemark;
    Boolean varPosDisplayOption;
    Integer varPosFontSizeOption;
    Boolean varPosDisplaySerial;
    Boolean varPosDisplayTax;
    Integer varPosFontSizeTax;
    Boolean varPosDisplayServiceBy;
    Boolean varPosDisplayServiceByAutoConfirm;
    Boolean varPosDisplayUnit;
    Boolean varPosDisplayCost;
    Boolean varPosDisplayTaxCode;
    Boolean varPosDisplayCompleteDate;
    Boolean varPosDisplayHideFromReceipt;
    Boolean varPosDisplayGoodsExchange;
    Boolean varPosDisplaySetDtl;
    /**
     * Integer check-column width 30 and row height 40.
     */
    Integer varPosChkColWidth;
    Integer varPosGeneralRowHeight;
    /**
     * Both goods exchange switches are off, and nothing stops both being on at once.
     */
    Boolean varGoodsExchangeBlockLesserValue;
    Boolean varGoodsExchangeSetToZeroLesser;
    /**
     * The RFID pay keep-open switch defaults to true.
     */
    Boolean varRFIDPayKeepOpen;
    /**
     * Online prepaid control and voiding with prepaid credit are off. The follow-up action text is
     * Ask for user confirmation.
     */
    Boolean varPrepaidCtrlOnline;
    Boolean varAllowVoidReceiptPaidWithPrepaidCredit;
    String varActionAfterVoidPrepaidReceipt;
    /**
     * Integer auth level for voids, 1 by default.
     */
    Integer varVoidReceiptAuthLevel;
    /**
     * The job sheet and appointment summary and detail switches are off. For cars, the summary
     * switch is the static varPrintCarSumm, while the detail switch is this instance's
     * varPrintCarDtl.
     */
    Boolean varPrintJobSumm;
    Boolean varPrintJobDtl;
    /**
     * Job sheet text, NPD by default.
     */
    String varJobSheetNPDText;
    Boolean varPrintAppSumm;
    Boolean varPrintAppDtl;
    Boolean varPrintCarDtl;
    /**
     * Customer price history is on; deleting set items and disabling new orders are off.
     */
    Boolean varCustomerPriceHistory;
    Boolean varAllowDeleteSetItems;
    Boolean varDisableNewOrder;
    /**
     * Sixteen custom button labels, sync through delete, all empty text in both passes.
     */
    String varCustomBtnSyncLabel;
    String varCustomBtnReceiptLabel;
    String varCustomBtnPTCashLabel;
    String varCustomBtnContactLabel;
    String varCustomBtnStockLabel;
    String varCustomBtnPinLabel;
    String varCustomBtnDrawerLabel;
    String varCustomBtnCameraLabel;
    String varCustomBtnApptLabel;
    String varCustomBtnLayoutLabel;
    String varCustomBtniSMSEmailLabel;
    String varCustomBtnInfoLabel;
    String varCustomBtnAttnLabel;
    String varCustomBtnAlertLabel;
    String varCustomBtnNewLabel;
    String varCustomBtnDeleteLabel;
    /**
     * Opening the drawer on cash-out is off, and the machine ID text is empty.
     */
    Boolean varOpenDrawerWhenCashOut;
    String varMachineID;
    /**
     * The CSV separator text is a comma and the text delimiter is empty. Both are strings, so a
     * multi-character separator can be stored, and nothing here limits it to one character.
     */
    String varCSVSeparator;
    String varTextDelimiter;
    /**
     * The logo sizes are Integers, 150 for both 80 mm and A4.
     */
    Integer var80mmLogoSize;
    Integer varA4LogoSize;
    /**
     * Full item print, order sticker, separate locker, item sticker and full category print are
     * all off.
     */
    Boolean varFullItemPrint;
    Boolean varPrintOrderSticker;
    Boolean varPrintLockerSeparately;
    Boolean varPrintItemSticker;
    Boolean varFullCategoryPrint;
    /**
     * File transfer settings: server type text FTP, host key fingerprint empty, transfer off, and
     * address, user name and password empty. Port, hour and minute are the Integers 21, 3 and 0,
     * whereas the email schedule keeps its hour and minute as text.
     */
    String varFTPServerType;
    String varFTPSshHostKeyFingerprint;
    Boolean varFTPEnable;
    String varFTPAddress;
    Integer varFTPPort;
    String varFTPUsername;
    String varFTPPassword;
    /**
     * Report name and day texts. The day defaults to Yesterday's, like the email day, apostrophe
     * included.
     */
    String varFTPReport;
    String varFTPReportDay;
    Integer varFTPHour;
    Integer varFTPMinute;
    String varFTPAMPM;
    /**
     * The LF and CR export switches both default to true. They use separate keys, so either can be
     * stored off on its own.
     */
    Boolean varExportLF;
    Boolean varExportCR;
    /**
     * The report prefix, POS ID, save-copy location and database texts are empty by default, and
     * the POS-off switch is false.
     */
    String varReportPrefix;
    String varPOSID;
    String varFTPSaveCopyAt;
    Boolean varFTPPOSOff;
    String varFTPDatabase;
    /**
     * Invoice printer footer text, empty by default.
     */
    String varInvoicePrinterFooter;
    /**
     * Discounted price display for two stands, both on.
     */
    Boolean varSt1ShowDiscPrice;
    Boolean varSt2ShowDiscPrice;
    /**
     * Unique manufacturer code is on by default; the category hiding switches after it are off.
     */
    Boolean varUniqueManufacturerCode;
    Boolean varAutoHideEmptyCategory;
    Boolean varHideAllCategories;
    Boolean varHideSetSidebar;
    /**
     * Birthday hiding is on and aging display is off by default.
     */
    Boolean varHideCustomerBirthday;
    Boolean varShowCustomerAging;
    Boolean varItemOptionsManual;
    /**
     * Scale series switches: ACS, JWL and equal separator are off and HXZ1 is on. They are
     * independent Booleans, so more than one can be stored true.
     */
    Boolean varWeightACSSeries;
    Boolean varWeightJWLSeries;
    Boolean varWeightEqualSeparator;
    Boolean varWeightHXZ1;
    /**
     * Weight unit text kg; scroll width text empty.
     */
    String varWeightDefaultUnit;
    String varDefaultScrollWidth;
    Boolean varAttTimeOnline;
    /**
     * The icon size is the text 64x64. Splitting on the letter x gives two parts that then need
     * Integer.parseInt.
     */
    String varIconSize;
    /**
     * The kitchen queue category text is empty, show-all and hide-completed are off, and refresh
     * is an Integer 5.
     */
    String varKitchenQueueCategory;
    Boolean varKitchenShowAllReceiptItems;
    Boolean varKitchenHideCompleted;
    Integer varKitchenRefreshFrequency;
    /**
     * Two default payment types, each an Integer 1 with a button switch that is off.
     */
    Integer varDefaultPaymentType;
    Boolean varDefaultPaymentTypeBtn;
    Integer varDefaultPaymentType2;
    Boolean varDefaultPaymentTypeBtn2;
    /**
     * The default unit text is empty. The two allowance values and the card charges are Integers
     * 0, so fractional values cannot be held.
     */
    String varDefaultUnit;
    Integer varDefaultAllowanceOCDisc;
    Integer varDefaultAllowanceEnterDisc;
    Integer varCCCharges;
    /**
     * Cost type text, Fix Cost by default.
     */
    String varDefaultCostType;
    /**
     * The per-transaction prepaid limit is off, with maximum Integer 0 and type text Percentage.
     */
    Boolean varLimitPrepaidEachTrans;
    Integer varMaxPrepaidEachTrans;
    String varMaxPrepaidEachTransType;
    Boolean varUseHeaderCustom;
    /**
     * Hidden-column switches for one list. The first eleven, transaction number to service charge,
     * default to false. Pickup through tendered, plus discount, post date and tourism tax, default
     * to true. Void reason defaults to false.
     */
    Boolean varHideColTransNo;
    Boolean varHideColDate;
    Boolean varHideColContact;
    Boolean varHideColAmount;
    Boolean varHideColPaid;
    Boolean varHideColType;
    Boolean varHideColOpenBy;
    Boolean varHideColTblName;
    Boolean varHideColInsertBy;
    Boolean varHideColTax;
    Boolean varHideColSrvc;
    Boolean varHideColPickup;
    Boolean varHideColWarranty;
    Boolean varHideColService;
    Boolean varHideColTblNo;
    Boolean varHideColVoidOn;
    Boolean varHideColRefund;
    Boolean varHideColVoidReturn;
    Boolean varHideColPickupDone;
    Boolean varHideColWarrantyDone;
    Boolean varHideColServiceDone;
    Boolean varHideColPax;
    Boolean varHideColStayDuration;
    /**
     * This name lacks Col, and its stored key is spelled the same way, varHideVehicleRegNo.
     */
    Boolean varHideVehicleRegNo;
    Boolean varHideColTendered;
    Boolean varHideColVoidReason;
    Boolean varHideColDiscount;
    Boolean varHideColPostDate;
    Boolean varHideColTourismTax;
    /**
     * Direct printing and first payment type display are off.
     */
    Boolean varPrintReceiptDirectly;
    Boolean varShowFirstPaymentType;
    /**
     * Screen hiding switches for pax, table, opened-by, layout, split pay, home, set and category
     * are off; the admin monitor switch is on.
     */
    Boolean varHidePax;
    Boolean varHideTable;
    Boolean varHideOpenBy;
    Boolean varHideLayout;
    Boolean varHideSplitPay;
    Boolean varHideHome;
    Boolean varHideSet;
    Boolean varHideCategory;
    Boolean varHideAdminMonitor;
    /**
     * Conditional auto discount: buy-from, buy-to and discount are the text 1, the type text is
     * Percent and the item code is an Integer 0. The text values need parsing before arithmetic,
     * because "1" + "1" concatenates to 11 instead of adding to 2.
     */
    String varAutoDiscCondBuyFr;
    String varAutoDiscCondBuyTo;
    String varAutoDiscCondDisc;
    String varAutoDiscCondType;
    Integer varAutoDiscCondItemCode;
    /**
     * Tax code printing, individual item tax value and price set are on; restaurant setting hiding
     * is off.
     */
    Boolean varPrintTaxCode;
    Boolean varIndividualItemtaxvalue;
    Boolean varPriceSet;
    Boolean varHideRestaurantSetting;
    /**
     * The vehicle tab switch and its registration, model and colour column switches all default to
     * true.
     */
    Boolean varShowVehicleTab;
    Boolean varShowVehicleRegistNoCol;
    Boolean varShowVehicleModelCol;
    Boolean varShowVehicleColorCol;
    Boolean varDtlTaxAmt;
    /**
     * Auto sync is off; its time is hour 9 and minute 0 as Integers with AM as text. Delay is
     * allowed, and the frequency text is One Time Per Day.
     */
    Boolean varAutoSync;
    Integer varAutoSyncHour;
    Integer varAutoSyncMin;
    String varAutoSyncAMPM;
    Boolean varAutoSyncAllowDelay;
    String varAutoSyncFrequency;
    /**
     * Scan method text MFG Code, which is also the first item of the default varScanMethodList.
     * The pop-up for missing items is off.
     */
    String varScanMethod;
    Boolean varScanPopNewItemNotExist;
    /**
     * Instance receipt status texts None, Close and Delivery; the other three status texts are
     * static and declared above.
     */
    String varReceiptStatusTextNone;
    String varReceiptStatusTextClose;
    String varReceiptStatusTextDelivery;
    /**
     * Service charge per status: dine-in on, take away and delivery off.
     */
    Boolean varReceiptStatusSrvcTakeAway;
    Boolean varReceiptStatusSrvcDineIn;
    Boolean varReceiptStatusSrvcDelivery;
    /**
     * Split pay info printing and on-the-fly price are off.
     */
    Boolean varPrintSplitPayInfo;
    Boolean varItemOnTheFlyPrice;
    /**
     * The item button description is off. Font 10, height 80, width 103 and panel height 260 are
     * Integers.
     */
    Boolean varItemBtnShowDesc;
    Integer varItemBtnFontSize;
    Integer varItemBtnHeight;
    Integer varItemBtnWidth;
    Integer varItemPanelHeight;
    /**
     * Manual layout refresh and negative quantity are off.
     */
    Boolean varRefreshLayoutManually;
    Boolean varAllowNegativeQty;
    /**
     * The tendered limit is an Integer 10000, with action text Prompt For Confirmation. Being an
     * int, it cannot exceed 2147483647.
     */
    Integer varTenderedLimit;
    String varTenderedLimitAction;
    /**
     * Layout-first is off and top-most is on.
     */
    Boolean varShowLayoutFirst;
    Boolean varTopMost;
    /**
     * SMS default country code text, empty by default.
     */
    String varSMSDefaultCountryCode;
    /**
     * Integer hour limit of 12 for table receipt searches.
     */
    Integer varReceiptTableSearchHourLimit;
    /**
     * Keep-layout-open and coupon attach-only are off; PDF reports and the sync button are on;
     * offline mode is off.
     */
    Boolean varKeepLayoutOpen;
    Boolean varCouponAttachOnly;
    Boolean varGeneratePDFReport;
    Boolean varSyncBtn;
    Boolean varOfflineMode;
    /**
     * The shift period text is empty; contact list loading is on and forced contact deletion is
     * off.
     */
    String varShiftPeriod;
    Boolean varLoadContactList;
    Boolean varForceDeleteContact;
    /**
     * The terminal number, Integer 1, and the name text, Terminal 1, are stored under separate
     * keys, so changing one does not update the other.
     */
    Integer varTerminalNo;
    String varTerminalName;
    /**
     * The terminal name header is off. The general header font sizes are text: 8 for the second
     * row and 10 for the first.
     */
    Boolean varHeaderTerminalName;
    String varHeaderSecondRowFontSize;
    String varHeaderFirstRowFontSize;
    /**
     * Terminal view text View All; receipt font family text Arial.
     */
    String varTerminalClientServer;
    String varReceiptFontFamily;
    /**
     * Runner user name, password and inventory location texts, empty by default.
     */
    String varRunnerUserName;
    String varRunnerPassword;
    String varRunnerInvLoc;
    /**
     * All eight receipt status list column switches default to true.
     */
    Boolean varReceiptStatusShowItem;
    Boolean varReceiptStatusShowQty;
    Boolean varReceiptStatusShowRemark;
    Boolean varReceiptStatusShowProgress;
    Boolean varReceiptStatusShowStatus;
    Boolean varReceiptStatusShowTable;
    Boolean varReceiptStatusShowChef;
    Boolean varReceiptStatusShowTransNo;
    /**
     * Inventory list columns: everything from item to set defaults to true; vendor, vendor code
     * and nickname default to false.
     */
    Boolean varInventoryShowItem;
    Boolean varInventoryShowDesc;
    Boolean varInventoryShowCat;
    Boolean varInventoryShowMfg;
    Boolean varInventoryShowPrice;
    Boolean varInventoryShowOption;
    Boolean varInventoryShowBal;
    Boolean varInventoryShowPhy;
    Boolean varInventoryShowSerial;
    Boolean varInventoryShowComp;
    Boolean varInventoryShowDisp;
    Boolean varInventoryShowImgLoc;
    Boolean varInventoryShowOrder;
    Boolean varInventoryShowType;
    Boolean varInventoryShowTax;
    Boolean varInventoryShowTitle;
    Boolean varInventoryShowAllCat;
    Boolean varInventoryShowChange;
    Boolean varInventoryShowReorder;
    Boolean varInventoryShowMaxReorder;
    Boolean varInventoryShowSet;
    Boolean varInventoryShowVendor;
    Boolean varInventoryShowVendorCode;
    Boolean varInventoryShowNickname;
    /**
     * The SQLAcc link settings are text, including the next invoice number 1 and the length 5, so
     * arithmetic needs Integer.parseInt first; varSQLAccNextInvNo + 1 concatenates to 11. The path
     * default doubles each backslash in the literal, so the string itself holds single
     * backslashes.
     */
    String varSQLAccDBPath;
    String varSQLAccDBName;
    String varSQLAccUsername;
    String varSQLAccPassword;
    String varSQLAccDefaultGLDebit;
    String varSQLAccDefaultCompany;
    String varSQLAccDefaultGLCredit;
    String varSQLAccInvPrefix;
    String varSQLAccNextInvNo;
    String varSQLAccInvNoLen;
    Boolean varSQLAccUseReceiptNo;
    /**
     * Petty cash in/out printing is on by default.
     */
    Boolean varPrintPettyCashInOut;
    /**
     * Prepaid reset: off, frequency text Monthly, Integer value 50, reset on member expiry off,
     * collective on and individual off. The last two are separate Booleans, and nothing checks
     * that exactly one is true.
     */
    Boolean varPrepaidCreditsResetEnable;
    String varPrepaidResetFrequency;
    Integer varPrepaidResetValue;
    Boolean varPrepaidResetWhenMemberExpire;
    Boolean varPrepaidResetCollectively;
    Boolean varPrepaidResetIndividually;
    /**
     * The task and runner alert switches are on, forced petty cash notes are off, and the payment
     * info alignment text is Left.
     */
    Boolean varEnableTask;
    Boolean varRunnerPopUpAlert;
    Boolean varForceUsePettyCashNotes;
    String varPaymentInfoAlign;
    /**
     * The shared folder text defaults to a drive-letter path written with doubled backslashes in
     * the literal. Shared images and shared admin are off.
     */
    String varSharedFolder;
    Boolean varSharedImages;
    Boolean varSharedAdmin;
    /**
     * Item names on buttons are on; auto selection of discount items is off.
     */
    Boolean varItemBtnShowItemName;
    Boolean varAutoSelDiscItem;
    /**
     * Runner auto backup is off, with an Integer interval of 60.
     */
    Boolean varAutoBackUpRunnerEnable;
    Integer varAutoBackupRunnerInterval;
    /**
     * Item sticker settings: category and logo texts empty, item name and options on, and MFG
     * code, company logo, customer name and table number off.
     */
    String varItemStickerCategory;
    Boolean varItemStickerMFGCode;
    Boolean varItemStickerCompanyLogo;
    String varItemStickerLogo;
    Boolean varItemStickerItemName;
    Boolean varItemStickerItemOptions;
    Boolean varItemStickerCustName;
    Boolean varItemStickerTableNo;
    /**
     * Kitchen time-in and time-out switches, both off.
     */
    Boolean varKitchenTimeIn;
    Boolean varKitchenTimeOut;
    /**
     * Rounding is on; reward points after item discount are off.
     */
    Boolean varRounding;
    Boolean varRewardPointAfterItemDiscount;
    /**
     * MFG auto generation is off, with prefix text 00 and Integer length 10. Keeping the prefix as
     * text preserves its leading zeros, which Integer.parseInt("00") would reduce to 0.
     */
    Boolean varEnableMFGAutoGen;
    String varMFGPrefix;
    Integer varMFGLength;
    /**
     * Birthday reminders: three off switches with Integer day counts 30, 15 and 7.
     */
    Boolean varEnableBirthdayReminder1;
    Integer varBirthdayReminderDay1;
    Boolean varEnableBirthdayReminder2;
    Integer varBirthdayReminderDay2;
    Boolean varEnableBirthdayReminder3;
    Integer varBirthdayReminderDay3;
    /**
     * No-transaction alerts: three off switches with Integer counts 30, 60 and 90.
     */
    Boolean varEnableCustomerNoTransAlert1;
    Integer varCustomerNoTransAlert1;
    Boolean varEnableCustomerNoTransAlert2;
    Integer varCustomerNoTransAlert2;
    Boolean varEnableCustomerNoTransAlert3;
    Integer varCustomerNoTransAlert3;
    /**
     * MFG expiry reminders: three off switches with Integer day counts 5, 3 and 1. The custom
     * expiry reminders below use the same counts.
     */
    Boolean varEnableMFGExpiryReminder1;
    Integer varMFGExpiryReminderDay1;
    Boolean varEnableMFGExpiryReminder2;
    Integer varMFGExpiryReminderDay2;
    Boolean varEnableMFGExpiryReminder3;
    Integer varMFGExpiryReminderDay3;
    Boolean varEnableCustomExpiryReminder1;
    Integer varCustomExpiryReminderDay1;
    Boolean varEnableCustomExpiryReminder2;
    Integer varCustomExpiryReminderDay2;
    Boolean varEnableCustomExpiryReminder3;
    Integer varCustomExpiryReminderDay3;
    /**
     * Stock summary email is off.
     */
    Boolean varEnableStockSummaryEmail;
    /**
     * Door access is off, with port and baud texts empty. Unlike the cash drawer baud of 9600,
     * this baud has no numeric default, so parsing it before a value is stored throws
     * NumberFormatException.
     */
    Boolean varDoorAccess;
    String varDoorComPort;
    String varDoorBaudRate;
    /**
     * The sales, purchase and COG GL selection switches are all off.
     */
    Boolean varSelectSalesGL;
    Boolean varSelectPurchaseGL;
    Boolean varSelectCOGGL;
    /**
     * Custom report header is off, and the six report header lines start as empty text, unlike the
     * receipt header lines, which are never assigned.
     */
    Boolean varReportHeaderCustom;
    String varReportHeader1;
    String varReportHeader2;
    String varReportHeader3;
    String varReportHeader4;
    String varReportHeader5;
    String varReportHeader6;
    /**
     * Custom report image is off, the logo text is empty, the report logo is on and the footer
     * logo is off.
     */
    Boolean varReportImageCustom;
    String varReportLogo;
    Boolean varUseReportLogo;
    Boolean varUseLogoReportFooter;
    /**
     * Three signature switches, all off, each with a role text that starts empty; the centre and
     * right role fields are declared earlier in the class.
     */
    Boolean varReportLeftSignature;
    Boolean varReportCenterSignature;
    Boolean varReportRightSignature;
    String varReportLeftSignatureRole;

    /**
     * Assigns a starting value to most instance fields in one straight run. No assignment reads
     * another field, so their order carries no meaning. Static fields are left alone, so creating
     * an object never resets values another object has loaded. Instance fields it skips, such as
     * varAdminID, varCompanyID, varReceiptHeader1 and varWeightPort, stay null. Nearly every value
     * here equals the default LoadGlobal passes for the same key; if the two drift apart, a device
     * with nothing stored shows different values before and after loading.
     */
    public clsAdmin3x()
    {
        // These three switches and the base address below are set only here. LoadGlobal never
        // overwrites them, so these literals are what every instance carries unless other code
        // assigns them.
        varUseSecureHttps = true;
        varUseBckupSecureHttps = false;
        varUseNonSecureHttp = false;
        varBMOLink = "https://api.vendor-cloud.example/";
        // varCultureInfo, varDongleSN and varSN_arr are constructor-only as well. They start as
        // empty text rather than null, so calling length() on them is safe right after
        // construction.
        varCultureInfo = "";
        varDongleSN = "";
        varSN_arr = "";
        varLimitReceiptReprint = false;
        // These reprint values equal LoadGlobal's defaults, so a device with nothing stored ends
        // with the same values after loading.
        varLimitReceiptReprintCopy = 3;
        varLimitReceiptReprintText = "Reprint %n";
        varLimitReceiptReprintTxtLoc = "Header";
        varLimitReceiptReprintFontSize = 8;
        // varItemCopy is not set here because it is static; only the class initialiser and
        // LoadGlobal give it a value.
        varReceiptCopy = 1;
        varReceiptCopyA4 = 1;
        var2ndItemCopy = 0;
        var3rdItemCopy = 0;
        var4thItemCopy = 0;
        var5thItemCopy = 0;
        var6thItemCopy = 0;

        varOrderStickerCopy = 0;
        varOrderStickerShowContactName = false;
        varOrderStickerShowTotalPrice = true;    
        varReceiptHeaderCustom = false;    
        varReceiptImageCustom = false;    
        // varReceiptLogo gets empty text here and is never reloaded, so after LoadGlobal it is
        // still empty unless other code changes it.
        varReceiptLogo = ""; 
        varUseLogo = true;    
        varUseLogoCashFooter = false;  
        varUseLogoOrder = true;    
        varUseLogoOrderFooter = false;  
        // The colour stays as the text -5526613; nothing converts it to a number here.
        varItemBgColor = "-5526613";  
        varTinyScreen = false;  
        varItemTextColor = "";  
        varDualScreenRemoveBorders = false;  

        // The petty cash group starts off, with a limit of 0. The auto cash-in value below starts
        // at exactly 0.0, and it survives LoadGlobal's getFloat round trip unchanged.
        varPettyCashLimitEnable = false;  
        varPettyCashLimit = 0;  
        varPettyCashBlockLimitReach  = false;  
        varEnableBtnCloseShift = false;  
        varPettyCashOutAuto = false;  

        // The report list texts in this group start as empty strings rather than null, so callers
        // can test or split them without a null check.
        varCloseShiftPettyCashNote = false;  
        varLogOutAndCloseAuto = false;  
        varAutoPrintReportCloseShift = false;  
        varPrintableReportCloseShift = "";  
        varAutoEmailReportCloseShift = false;  
        varEmailableReportCloseShift = "";  

        varOpenCashDrawerCloseShift = false;  
        varCloseShiftReportCategory = "";  
        varPettyCashInAuto = false;
        varPettyCashInAutoValue = 0.0;

        // Both line widths start at 20; neither is derived from the display texts that follow.
        varCharPerLine = 20;
        varCharPerLine2 = 20;  
        varDisplayLine1 = "Welcome";  
        varDisplayLine2 = "Next Customer";  
        varStandDisplayLineBreak = "Standard";  
        varStandDisplay1Display = "roundup";  
        varStandDisplay2Display = "roundup";  
        // The SMS and VT credentials start as empty text, so before LoadGlobal an isEmpty() test
        // on them returns true instead of throwing.
        variSMSusername = "";  
        variSMSpassword = "";
        varVTusername = "";
        varVTpassword = "";
        varVTdest = "";
        varSMSheader = ""; 
        varMorePrintersSettingList = ""; 
        varMoreReceiptPrintersSettingLis = ""; 

        varARKey = "";  
        varAREnable = false;  

        varPrefix = "";
        varReloadUN = "";
        varReloadPW = "";
        varAPIKey = "";
        // This 0 is an Integer, so varPrintItemSeparately != 0 is false right after construction.
        varPrintItemSeparately = 0;
        varPrintItemSeparatelyOrder = false;  
        varScreenImage = "";
        varScreenImageBottom = "";  
        // Lower-case window here, while LoadGlobal's default is Window, so the case of this value
        // depends on whether LoadGlobal has run.
        varKioskMode = "window";
        // The button switches are the words True and False. Boolean.parseBoolean(varButtonCash)
        // gives true, and Boolean.parseBoolean(varMustEnterTableNo) gives false.
        varButtonCash = "True";
        varExactConfirm = true;
        varButtonOrder = "True";
        varOrderText = "Order";
        varOrderConfirm = true;
        varOrderAllowZeroTrans = false;
        varButtonOther = "True";
        varButtonImage = false;
        varMustEnterTableNo = "False";
        varInventoryImg = "Manual";
        varInterface = "Button";
        varCurrencyString = "Ringgit Malaysia";
        varDecimalAllowed = 2;
        varCashDrawer = false;
        varAutoOpenCashDrawer = false;
        varAutoOpenDrawerOrder = false;
        varCashDrawerPort = "";
        // The drawer baud is the text 9600 and the port is empty text; only the baud can be parsed
        // to a number without an exception.
        varCashDrawerBaud = "9600";
        varPrintOrder = true;
        varPrintCash = true;
        varPrintCashBulk = true;
        varEmailCash = false;
        varDigitalClockF = "24hour";
        varOpenDrawerOnlyCash = true;
        // All magnetic skip texts start empty, and the four column indexes below start at -1
        // rather than 0.
        varMagnetic_header2skip = "";
        varMagnetic_footer2skip = "";
        varMagnetic_spliter = "";
        varMagnetic_H2skip_uname = "";
        varMagnetic_H2skip_pass = "";
        varMagnetic_H2skip_name = "";
        varMagnetic_H2skip_memno = "";
        varMagnetic_F2skip_uname = "";
        varMagnetic_F2skip_pass = "";
        varMagnetic_F2skip_name = "";
        varMagnetic_F2skip_memno = "";
        varMagnetic_usernamecol = -1;
        varMagnetic_passwordcol = -1; 
        varMagnetic_namecol = -1; 
        varMagnetic_memnocol  = -1; 
        varMagnetic_testStr = ""; 
        varMagnetic_memSwipeUse = false;
        varMagnetic_loginUse = false;
        // Of the login switches, only username login starts true.
        varFingerPrint_loginUse = false; 
        varUserName_loginUse = true;
        varAuthLogout = false; 
        varRFIDRemoveLead = 0;
        varRFIDRemoveTrail = 0;
        varRFIDReadFixChars = 0;
        varA4FooterPriceSumm = "Display In All Pages";  
        varExtraBackup = "";  
        varExtraBackupImg = false;  
        varBackupImages = true;  
        varBackupShared = true;  
        varAutoBackup = true;  
        varFooterTotal = true;
        varFooterDisc = true;
        varFooterGrand = true;
        varFooterExtraDisc = true;
        varFooterSrvc = true;
        varFooterTax = true;
        varFooterTaxDesc = true;  
        varFooterRoundUp = true;
        varFooterNett = true;   
        varFooterTendered = true;
        varFooterChange = true;
        varFooterBeforeRounding = true;
        varTextBeforeRounding = "Bef. Rounding";  
        varTextNett = "Total Including GST"; 
        varFooterCustDltandSign = false;  
        varFooterCustDltandSignTitle = "Loyalty Reward Redemptions Detail:";  
        // This font size is kept as the text 8 rather than as an Integer.
        varFooterCustDltandSignFontSize = "8";
        varFooterItemCount = true;  
        varFooterDeliveryCharge  = false;  
        // varDtlHideSetDetails and varDtlRemark are static and are not set here; their values come
        // from the class initialiser and LoadGlobal.
        varDtlUnit = true;  
        varDtlMfgCode = false;  
        varDtlPriceWithinSET = false;  
        varDiscountInPercent = false;  
        varDtlItemDesc = true;  
        varDtlItemDesc80mm = false;  
        varDtlDiscount80mm = true;  
        varDtlTransRemark = false;  
        varDtlNameWithNick = false;  
        varDtlItemCode = true;  
        varDtlNickname = false;  
        varItemOption = true;   
        varDtlGoodsExchange = false;    
        varDtlNettTitle = "NETT";  
        varItemOptionPrice = false;  
        // The tax type text Percentage matches the static varSrvcType default.
        varTaxOnline = false;  
        varTaxEnabled = true;  
        varTaxType = "Percentage";
        varTaxCode = "";
        varTourismTaxEnabled = false; 
        varTourismTaxType = "Amount";  
        // 10.0 is exact both as a double and as a float, so this value is unchanged after
        // LoadGlobal reads it with getFloat.
        varTourismTaxAmount = 10.0;
        varTourismTaxLabel = "TTx"; 
        varTourismTaxLabelLong = "Tourism Tax";
        varTourismTaxNo = "";
        // The %n here stays as two literal characters. If this text were passed to String.format
        // as a pattern, %n would instead become a line separator.
        varTourismTaxDesc = "RM%n / Room";
        varHeaderTourismTaxNo = false;
        varSrvcOnline = false;  
        varSrvcEnabled = true;  
        // The double literal 0.05. After LoadGlobal the same default arrives as
        // 0.05000000074505806, because it passes through a float.
        varRoundUp = 0.05;
        varRoundUpMethod = "Default"; 
        varPrinterFontSize = 8;
        varHeaderCompanyName = true;
        varHeaderAddress = true;
        varHeaderCity = true;
        varHeaderState = true;
        varHeaderPostcode = true;
        varHeaderCountry = true;
        varHeaderTel = true;
        varHeaderFax = true;
        // Top on and bottom off, each set on its own with no link between them.
        varTblNoPositionTop = true;
        varTblNoPositionBtm = false;
        varHeaderEmail = false;
        varHeaderAlignment = "Center";
        varHeaderInsertBy = true;    
        varHeaderRedeemPoint = false;    
        varHeaderRedeemPointText = "Redeem Left";    
        varHeaderPrepaidCredit = false;    
        varHeaderPrepaidCreditText = "Prepaid Credit";    
        varHeaderOpenedBy = true;    
        varHeaderLocation = false;
        varHeaderStorage = false;
        varHeaderStorageText = "";
        varHeaderTerm = false;
        varHeaderPickupDate = false;
        varHeaderWarrantyDate = false;
        varHeaderServiceDate = false;
        varHeaderDeliveryDate = false;
        varHeaderTimeIn = false;
        varHeaderTimeOut = false;
        // Layout 2 for 80 mm and Layout 1 for the two A4 layouts, exactly as LoadGlobal's
        // defaults.
        varReceiptLayoutA4 = "Layout 1";
        varReceiptLayout80 = "Layout 2";
        varInvoiceLayoutA4 = "Layout 1";
        varPrinter80mmLeftMargin = 10;
        varPrinter80mmRightMargin = 10;
        varPrinter50mmLeftMargin = 10;
        varPrinter50mmRightMargin = 10;
        varPrinterA4LeftMargin = 25;  
        varPrinterA4InvoiceLeftMargin = 30;  
        varPrinterA4RightMargin = 10;  
        varReceiptContactPhoneNo = true;  
        varReceiptContactEmail = true;  
        varReceiptContactAddress = true;  
        varReceiptContactMemberCategory = false;  
        varReceiptContactMemberDate = false;  
        varReceiptContactMemberNumber = false;  
 varReceiptContactGST = false;  
        varReceiptContactNRIC = false;  
        varReceiptContactNRICText = "NRIC";    
        varReceiptContactRemark = false;   

        varReceiptDtlPriceBeforeDisc = false;   
        varReceiptDtlPriceAfterDisc= true; 

        varDiscBtn5 = 5;
        varDiscBtn10 = 10;
        varDiscBtn20 = 20;
        varDiscBtn25 = 25;  
        varDiscBtn50 = 50;  

        varDollarBtn1 = 1;  
        varDollarBtn5 = 5;  
        varDollarBtn10 = 10;  
        varDollarBtn20 = 20;  
        varDollarBtn50 = 50;  

        varCategorizeItem = false;    

        varPrintPaymentHist = true;  
        // Only the 80 mm receipt switch starts on; varReceiptA4 starts off.
        varReceiptA4 = false;  

        varReceipt80mm = true;  

        varHistSumPaid = false;  

        // The scale serial defaults amount to 9600 baud, 8 data bits, no parity and 1 stop bit.
        // varWeightPort is not set here and stays null.
        varWeightEnable = false;  
        varWeightBaud = 9600;  
        varWeightDataBits = 8;  
        varWeightStopBits = 1;  
        varWeightParity = "None";  
        varWeightFlowControl = "";  
        varWeightHskip = "";  
        varDefLoc = "";  
        varDefLocUUID = ""; 
        varShowTransForm = true;  
        varAlertPriceLessThanCost= false; 
        varRejectPriceLessThanCost= false; 
        varPrintAfterSplit= false; 
        varCutItemCategoryNoMerge= false; 
        varPercentCostOriPrice= true; 
        varPercentCostSalePriceBefDisc= false; 
        varPercentCostSalePriceAfterDisc= false; 
        varShowSalesAlert= false; 
        varPrintSalesAlert= false; 
        varSalesAlertThreshold= ""; 
        varAttendanceCapture = false;
        varAttendanceBtnFontSize = 24;
        varAttendanceBtnHeight = 155;
        varAttendanceBtnWidth = 178;
        varCheckInFromPOS = "Username Only"; 
        varItemFontSize = 10;
        varDtlInvRemark = false; 
        var2ndScreenRes = 0; 
        var2ndMaxWindow = true;
        varAutoAlertPopLogin = false;  
        varFooterAtPrintInvoice = false;  
        varFooterAtOrderReceipt = true; 
        varFooterAtReceipt = true; 
        varFooterAlignment = "Center";  
        varCam1 = "";
        varCam1tag = 0;
        varCam2 = "";
        varCam2tag = 0;
        varCam3 = "";
        varCam3tag = 0;
        varCam4 = "";
        varCam4tag = 0;
        varCam5 = "";
        varCam5tag = 0;
        varCam6 = "";
        varCam6tag = 0;
        varCam7 = "";
        varCam7tag = 0;
        varCam8 = "";
        varCam8tag = 0;
        varAutoOnCamera = false;  
        // Upload frequency and surveillance days are text; Integer.parseInt("10") and
        // Integer.parseInt("7") give the numbers.
        varCamUploadFreq = "10";  
        varSurveillanceDays = "7";  
        varItemNameControl = "loose";   
        varSMTPSSL = false;
        varSMTPHost = "";
        varSMTPPort = "465";
        varSMTPUsername = "";
        varSMTPPassword = "";
        // The email schedule is stored as the text values Yesterday's, 3, 0 and AM.
        varEmailDay = "Yesterday's";
        varEmailHour = "3";
        varEmailMinute = "0";
        varEmailAMPM = "AM";
        varSendLastWeekReport = false;
        varSendLastMonthReport = false;

        varEmailReport = "";
        varEmailReportSendTo = "";
        varEmailCc = "";
        varEmailBcc = "";

        varEmailWeek = "Monday";  
        varEmailDate = "1";  
        varLocalReport = ""; 

        varPartialRedemption = true; 

        varCategoryToReceiptPrinter = ""; 
        varCategoryToReceiptPrinterA4  = ""; 

        varCategoryToItemPrinter = ""; 
        varCategoryTo2ndItemPrinter = ""; 
        varCategoryToBarcodePrinter = ""; 
        varCategoryToReportPrinter = "" ; 
        varCategoryTo3rdItemPrinter = ""; 
        varCategoryTo4thItemPrinter = ""; 
        varCategoryTo5thItemPrinter = ""; 
        varCategoryTo6thItemPrinter = "";  
        varStatFontSize = 8; 

        varLayoutTheme = "Restaurant"; 
        varThemePreferredName = "Tbl/Order"; 
        varLayoutTextSize = 9; 
        varRoundFontSize = 10; 
        varContactFontSize = 10; 
        varChangeFontSize = 10;
        varNettFontSize  = 10;
        varTenderedFontSize = 10;
        varReceiptNoSize = 10; 
        varTablePaxFontSize = 8;
        varDiscountFontSize = 8;
        varStreamSurveillance = true;
        varSetRedeemExpiry = false; 
        varPointResetFre = "1"; 
        varPointResetAge = "Year"; 
        varPointResetWeek = "Monday"; 
        varPointResetDay = "1";  
        varPointResetMonth = "January"; 
        varRedeemResetWhenMemberExpire = false; 

        varPosAttach = false;
        varBarcodeFormat = "Code128";
        varItemBarcode = false;
        varCustomerLocker = false;
        varPrintItemsNm = false; 
        varCategoryPrintCopy = 1;  
        // The counter number is the text 1, not an Integer, like the queue start text 0 below.
        varCounterNumber = "1"; 
        varUpdateFre = 5; 
        varDisplayQNo = false; 
        varResetQNo = false; 
        varStartQNoFrom = "0"; 
        varEnableQMng = false; 
        varAutoNextQueue = false; 
        varQueueDisplayLayout = "4 counters display"; 
        varPrintQueueSlip = false; 
 varPrintQueueNoInItemSticker = false; 
 varPrintQueueNoInKitchenList = false; 
        varAttachPaid = false;
        varForceDayStart = false;
        varDayStartHour = 0;
        varDayStartMin = 0;
        varDayStartAMPM = "AM";  
        varDayStartDuration = 24; 
        varAutoDiscountMember = false;
        varAutoDiscountNonMember = false;
        varAutoDiscountMin = 0;
        varAutoDiscountRange = "Receipt";
        varAutoDiscountIncludeCurrent = true;
        varAutoDiscountType = "Percent";
        varAutoDiscountValue = 0;
        varAutoDisableExtraDiscCalc = false; 
        varStartOfWeek = "Sunday";  
        varMinimumQtyCond = true; 

        // Both ports are text here; the server port below is text too, while the file transfer
        // port is an Integer.
        varMiroTorPort = "18100"; 
        varOrderStationPort = "19100";   
        varReportNoSubCat = false; 

        varKeyBindings = ""; 
        varItemKeyBindings = ""; 
        varSetKeyBindings = "";  
        varCTImysqlIP = "";
        varCTImysqlUserName = "";
        varCTImysqlPassword = "";  
        varCTImysqlPort = "";  
        varServerIP = "";  
        varServerPort = "1433";  
        varServerUser = "";  
        varServerPwd = "";
        varServerDBName = "bmo_offline";  
        varLoadInvAuto = true;   
        varLoadInvShowAllPrice = true; 
        varLoadInvShowSetOnly = false; 
        varPOSinterface = "One Screen"; 
        varGSTNo = "";  
        varHeaderGSTNo = false;   
        varTaxLabel = "Tax"; 
        varTaxLabelLong = "Tax Reg. No.";  
        varTitleForA4 = "Tax Invoice";  
        varTitleFor80 = "Tax Invoice";  
        varTitleForInvoice = "";  
        varTitleForPO = "Purchase Order";  
        varTitleForPOFont = 28;  

        varReceiptNoLabel = "Receipt No.";
        varReceiptNoLabel80 = "Receipt No.";
        varInvoiceNoLabel = "Invoice No.";

        varTitleForA4Font = 12;
        varTitleFor80Font = 12;
        varTitleForInvoiceFont = 12;

        varContactLabel = "Contact";
        varContactLabel80 = "Contact";

        varTitleFor80Enabled = true;

        varCTISSHIP = "";
        varCTISSHUsername = "";
        varCTISSHPassword = "";
        varCTISSHPort = "";
        // Compulsory fields all start off except quantity-not-zero, set a few lines below.
        varPosCompulServiceBy = false;  
        varPosCompulOption = false;  
        varPosCompulRemark = false;  
        varPosCompulSerial = false;  
        varPosCompulSelectContact = false;  
        varPosCompulTableNo = false;
        varPosCompulAppointment = false;  
        varPosCompulJobSheet = false;  
        varPosCompulPriceNotZero = false;  
        varPosCompulOpenedBy = false;  
        varPosCompulVehicleRegNo = false;  
        varPosCompulQtyNotZero = true;  
        varPosCompulPax = false;  
        varPosCompulPaxPopUp = false;  
        varContactCompulMobilePhone= false;  
        varContactCompulIC = false;  
        varContactCompulAddress= false; 
        varPosDisplayNo = true;  
        varPosDisplayMarkPreviousOrder = false;  
        varPosDisplayImage = false;  
        varPosDisplayItemName = true;  

        varPosFontSizeItemName = 12;

        varPosDisplayNickname = false;  
        varPosFontSizeNickname = 12;

        varPosDisplayItemDesc = false;  
        varPosFontSizeItemDesc = 12;
        varPosDisplayPrice = true;  
        varPosDisplayQty = true;  
        varPosDisplayAmount = true;  
        varPosDisplayDisc = true;  
        varPosDisplayDiscPercent = true;  
        varPosDisplayRemark = true;  

        varPosDisplayOption = true;   
        varPosFontSizeOption = 12; 
        varPosDisplaySerial = true;  
        varPosDisplayTax = true;  
        varPosFontSizeTax = 12; 
        varPosDisplayServiceBy = true;  
        varPosDisplayServiceByAutoConfirm = false;  
        varPosDisplayUnit = true;  
        varPosDisplayCost = false;  
        varPosDisplayTaxCode = false;  
        varPosDisplayCompleteDate = false;  
        varPosDisplayHideFromReceipt = false;  
        varPosDisplayGoodsExchange = false;  
        varPosDisplaySetDtl = true;  
        varPosChkColWidth = 30;  
        varPosGeneralRowHeight = 40;  
        varGoodsExchangeBlockLesserValue = false;  
        varGoodsExchangeSetToZeroLesser = false;  

        varRFIDPayKeepOpen = true;  
        varPrepaidCtrlOnline = false;  
        varAllowVoidReceiptPaidWithPrepaidCredit = false;  
        varActionAfterVoidPrepaidReceipt = "Ask for user confirmation";
        varVoidReceiptAuthLevel = 1;  
        varPrintJobSumm = false;  
        varPrintJobDtl = false;  
        varJobSheetNPDText = "NPD";  
        varPrintAppSumm = false;  
        varPrintAppDtl = false;  
        varPrintCarDtl = false;  
        varCustomerPriceHistory = true;  
        varAllowDeleteSetItems = false;  
        varDisableNewOrder = false;  
        varCustomBtnSyncLabel = ""; 
        varCustomBtnReceiptLabel = ""; 
        varCustomBtnPTCashLabel = ""; 
        varCustomBtnContactLabel = ""; 
        varCustomBtnStockLabel = ""; 
        varCustomBtnPinLabel = ""; 
        varCustomBtnDrawerLabel = ""; 
        varCustomBtnCameraLabel = ""; 
        varCustomBtnApptLabel = ""; 
        varCustomBtnLayoutLabel = ""; 
        varCustomBtniSMSEmailLabel = ""; 
        varCustomBtnInfoLabel = ""; 
        varCustomBtnAttnLabel = ""; 
        varCustomBtnAlertLabel = ""; 
        varCustomBtnNewLabel = ""; 
        varCustomBtnDeleteLabel = ""; 
        varOpenDrawerWhenCashOut = false;  
        varMachineID = "";  
        // A comma separator and an empty delimiter; the logo sizes are Integers.
        varCSVSeparator = ","; 
        varTextDelimiter = "";  
        var80mmLogoSize = 150;  
        varA4LogoSize = 150;  
        varFullItemPrint = false; 
        varPrintOrderSticker = false; 
        varPrintLockerSeparately = false; 
        varPrintItemSticker = false; 
        varFullCategoryPrint = false; 

        varFTPServerType = "FTP";  
        varFTPSshHostKeyFingerprint = "";  
        varFTPEnable = false; 
        varFTPAddress = "";  
        // The file transfer port is an Integer here, unlike the other ports in this class, which
        // are text.
        varFTPPort = 21; 
        varFTPUsername = "";  
        varFTPPassword = "";  
        varFTPReport = "NU Sentral Hourly Report";  
        varFTPReportDay = "Yesterday's";  
        varFTPHour = 3;  
        varFTPMinute = 0;  
        varFTPAMPM = "AM";  
        varExportLF = true;   
        varExportCR = true;   
        varReportPrefix = "";  
        varPOSID = "";  
        varFTPSaveCopyAt = "";  
        varFTPPOSOff= false; 
        varFTPDatabase = "";  
        varInvoicePrinterFooter = ""; 
        varSt1ShowDiscPrice = true; 
        varSt2ShowDiscPrice = true; 
        varUniqueManufacturerCode = true; 
        varAutoHideEmptyCategory = false; 
        varHideAllCategories = false; 
        varHideSetSidebar = false; 
        varHideCustomerBirthday = true; 
        varShowCustomerAging = false; 
        varItemOptionsManual = false; 
        varWeightACSSeries = false;  
        varWeightJWLSeries = false; 
        varWeightEqualSeparator = false; 
        varWeightHXZ1 = true; 
        varWeightDefaultUnit = "kg";  
        varDefaultScrollWidth = ""; 
        varAttTimeOnline = false; 
        // The icon size text 64x64 must be split on x and parsed before use as numbers.
        varIconSize = "64x64";  
        varKitchenQueueCategory = "";  
        varKitchenShowAllReceiptItems  = false; 
        varKitchenHideCompleted  = false; 
        varKitchenRefreshFrequency = 5; 
        varDefaultPaymentType = 1;
        varDefaultPaymentTypeBtn = false;
        varDefaultPaymentType2 = 1;
        varDefaultPaymentTypeBtn2 = false;
        varDefaultUnit = "";
        varDefaultAllowanceOCDisc  = 0;
        varDefaultAllowanceEnterDisc  = 0;
        varCCCharges = 0;
        varDefaultCostType = "Fix Cost";
        varLimitPrepaidEachTrans = false; 
        varMaxPrepaidEachTrans = 0;
        varMaxPrepaidEachTransType = "Percentage"; 
        varUseHeaderCustom = false; 
        varHideColTransNo = false; 
        varHideColDate = false; 
        varHideColContact = false; 
        varHideColAmount = false; 
        varHideColPaid = false; 
        varHideColType = false; 
        varHideColOpenBy = false; 
        varHideColTblName = false; 
        varHideColInsertBy = false; 
        varHideColTax = false; 
        varHideColSrvc = false; 
        varHideColPickup = true; 
        varHideColWarranty = true; 
        varHideColService = true; 
        varHideColTblNo = true; 
        varHideColVoidOn = true; 
        varHideColRefund = true; 
        varHideColVoidReturn = true; 
        varHideColPickupDone = true; 
        varHideColWarrantyDone = true; 
        varHideColServiceDone = true; 
        varHideColPax = true; 
        varHideColStayDuration = true; 
        varHideVehicleRegNo = true; 
        varHideColTendered = true; 
        varHideColVoidReason = false; 
        varHideColDiscount = true; 
        varHideColPostDate = true; 
        varHideColTourismTax = true;
        varPrintReceiptDirectly = false; 
        varShowFirstPaymentType  = false; 
        varHidePax = false;  
        varHideTable = false;  
        varHideOpenBy = false;  
        varHideLayout = false;  
        varHideSplitPay = false;  
        varHideHome = false;  
        varHideSet = false;  
        varHideCategory = false;  
        varHideAdminMonitor = true;  
        // The conditional discount values are the text 1, not the number 1; the item code alone is
        // an Integer.
        varAutoDiscCondBuyFr = "1";
        varAutoDiscCondBuyTo = "1";
        varAutoDiscCondDisc = "1";
        varAutoDiscCondType = "Percent";
        varAutoDiscCondItemCode = 0; 
        varPrintTaxCode = true;  
        varIndividualItemtaxvalue = true; 
        varPriceSet = true; 
        varHideRestaurantSetting = false; 
        varShowVehicleTab = true; 
        varShowVehicleRegistNoCol = true; 
        varShowVehicleModelCol  = true; 
        varShowVehicleColorCol = true; 
        varDtlTaxAmt = false; 
        varAutoSync = false; 
        varAutoSyncHour = 9;
        varAutoSyncMin = 0;
        varAutoSyncAMPM  = "AM";  
        varAutoSyncAllowDelay  = true;  
        varAutoSyncFrequency = "One Time Per Day"; 
        varScanMethod = "MFG Code"; 
        varScanPopNewItemNotExist  = false; 
        varReceiptStatusTextNone  = "None"; 
        varReceiptStatusTextClose  = "Close"; 
        varReceiptStatusTextDelivery  = "Delivery"; 
        varReceiptStatusSrvcTakeAway  = false;  
        varReceiptStatusSrvcDineIn  = true;  
        varReceiptStatusSrvcDelivery  = false;  
        varPrintSplitPayInfo  = false;  
        varItemOnTheFlyPrice = false; 
        varItemBtnShowDesc  = false; 
        varItemBtnFontSize  = 10;
        varItemBtnHeight = 80;
        varItemBtnWidth = 103;
        varItemPanelHeight = 260;
        varRefreshLayoutManually  = false; 
        varAllowNegativeQty  = false; 
        varTenderedLimit  = 10000;
        varTenderedLimitAction  = "Prompt For Confirmation"; 
        varShowLayoutFirst  = false;  
        varTopMost = true; 
        varSMSDefaultCountryCode = ""; 
        varReceiptTableSearchHourLimit  = 12;
        varKeepLayoutOpen  = false;  
        varCouponAttachOnly  = false;  
        varGeneratePDFReport  = true;  
        varSyncBtn = true;  
        varOfflineMode  = false;  
        varShiftPeriod  = ""; 
        varLoadContactList  = true;  
        varForceDeleteContact  = false;  
        // The terminal number and the terminal name both start at terminal 1, set independently.
        varTerminalNo  = 1;
        varTerminalName  = "Terminal 1"; 
        varHeaderTerminalName = false;  
        varHeaderSecondRowFontSize  = "8"; 
        varHeaderFirstRowFontSize  = "10"; 
        varTerminalClientServer  = "View All"; 
        varReceiptFontFamily = "Arial"; 
        varRunnerUserName  = ""; 
        varRunnerPassword  = ""; 
        varRunnerInvLoc  = ""; 
        varReceiptStatusShowItem  = true;  
        varReceiptStatusShowQty  = true;  
        varReceiptStatusShowRemark  = true;  
        varReceiptStatusShowProgress  = true;  
        varReceiptStatusShowStatus  = true;  
        varReceiptStatusShowTable  = true;  
        varReceiptStatusShowChef  = true;  
        varReceiptStatusShowTransNo  = true;  
 varInventoryShowItem  = true;  
 varInventoryShowDesc  = true;  
 varInventoryShowCat  = true;  
 varInventoryShowMfg  = true;  
 varInventoryShowPrice  = true;  
 varInventoryShowOption  = true;  
 varInventoryShowBal  = true;  
 varInventoryShowPhy  = true;  
 varInventoryShowSerial  = true;  
 varInventoryShowComp  = true;  
 varInventoryShowDisp  = true;  
 varInventoryShowImgLoc  = true;  
 varInventoryShowOrder  = true;  
 varInventoryShowType  = true;  
 varInventoryShowTax  = true;  
 varInventoryShowTitle  = true;  
 varInventoryShowAllCat  = true;  
 varInventoryShowChange  = true;  
 varInventoryShowReorder  = true;  
 varInventoryShowMaxReorder  = true;  
 varInventoryShowSet  = true;  
 varInventoryShowVendor  = false;  
 varInventoryShowVendorCode  = false;  
 varInventoryShowNickname  = false;  

        // Each doubled backslash in this literal is one backslash in the stored text.
        varSQLAccDBPath = "C:\\eStream\\SQLAccounting\\Share\\DEFAULT.DCF";  
        varSQLAccDBName = "ACC-0001.FDB";  
        varSQLAccUsername = "ADMIN";  
        varSQLAccPassword = "";  
        varSQLAccDefaultGLDebit = "300-C0001";  
        varSQLAccDefaultCompany = "CASH SALES";  
        varSQLAccDefaultGLCredit = "500-000";  
        varSQLAccInvPrefix = "POS-";  
        // The next invoice number and its length are text, so they need Integer.parseInt before
        // any counting.
        varSQLAccNextInvNo = "1"; 
        varSQLAccInvNoLen = "5";  
        varSQLAccUseReceiptNo = false; 
        varPrintPettyCashInOut = true;  
        varPrepaidCreditsResetEnable = false;  
        varPrepaidResetFrequency = "Monthly";
        varPrepaidResetValue = 50;
        varPrepaidResetWhenMemberExpire = false;  
        varPrepaidResetCollectively = true;  
        varPrepaidResetIndividually = false;  
        varEnableTask = true;  
        varRunnerPopUpAlert = true;  
        varForceUsePettyCashNotes = false;  
        varPaymentInfoAlign = "Left"; 
        // The shared folder uses the same doubled-backslash literal form as the SQLAcc path.
        varSharedFolder = "C:\\bmo\\share";  
        varSharedImages = false;  
        varSharedAdmin = false;  
        varItemBtnShowItemName = true; 
        varAutoSelDiscItem = false; 
        varAutoBackUpRunnerEnable  = false;  
        varAutoBackupRunnerInterval  = 60; 
        varItemStickerCategory = ""; 
        varItemStickerMFGCode  = false;  
        varItemStickerCompanyLogo  = false;  
        varItemStickerLogo = ""; 
        varItemStickerItemName  = true;  
        varItemStickerItemOptions  = true;  
        varItemStickerCustName  = false;  
        varItemStickerTableNo  = false;  
        varKitchenTimeIn  = false;  
        varKitchenTimeOut  = false;  
        varRounding  = true;  
        varRewardPointAfterItemDiscount  = false;  
        varEnableMFGAutoGen  = false; 
        // Prefix 00 stays text, so both leading zeros are kept.
        varMFGPrefix  = "00"; 
        varMFGLength  = 10;
        varEnableBirthdayReminder1  = false; 
        varBirthdayReminderDay1  = 30;
        varEnableBirthdayReminder2  = false;  
        varBirthdayReminderDay2  = 15;
        varEnableBirthdayReminder3  = false;  
        varBirthdayReminderDay3  = 7;
        varEnableCustomerNoTransAlert1  = false;  
        varCustomerNoTransAlert1  = 30;
        varEnableCustomerNoTransAlert2  = false; 
        varCustomerNoTransAlert2  = 60;
        varEnableCustomerNoTransAlert3  = false; 
        varCustomerNoTransAlert3  = 90;
        varEnableMFGExpiryReminder1  = false;  
        varMFGExpiryReminderDay1  = 5;
        varEnableMFGExpiryReminder2  = false; 
        varMFGExpiryReminderDay2  = 3;
        varEnableMFGExpiryReminder3  = false; 
        varMFGExpiryReminderDay3  = 1;
        varEnableCustomExpiryReminder1  = false; 
        varCustomExpiryReminderDay1  = 5;
        varEnableCustomExpiryReminder2  = false; 
        varCustomExpiryReminderDay2  = 3;
        varEnableCustomExpiryReminder3  = false; 
        varCustomExpiryReminderDay3  = 1;
        varEnableStockSummaryEmail  = false; 
        varDoorAccess  = false; 
        varDoorComPort  = ""; 
        varDoorBaudRate  = ""; 
        varSelectSalesGL  = false;  
        varSelectPurchaseGL  = false;  
        varSelectCOGGL  = false;  
        varReportHeaderCustom  = false;  
        varReportHeader1  = ""; 
        varReportHeader2  = ""; 
        varReportHeader3  = ""; 
        varReportHeader4  = ""; 
        varReportHeader5  = ""; 
        varReportHeader6  = "";
        varReportImageCustom  = false;  
        varReportLogo  = ""; 
        varUseReportLogo  = true;  
        varUseLogoReportFooter  = false;  
        varReportLeftSignature  = false;  
        varReportCenterSignature  = false;  
        varReportRightSignature  = false;  
        varReportLeftSignatureRole  = ""; 
        varReportCenterSignatureRole  = "";
        varReportRightSignatureRole  = "";
        // Each meal bound is a separate assignment, so writing To before From here has no effect
        // on the result.
        varBreakfastTo  = "1900-01-01 11:59:59"; 
        varBreakfastFrom  = "1900-01-01 09:00:00"; 
        varLunchTo  = "1900-01-01 16:59:59";
        varLunchFrom  = "1900-01-01 12:00:00";
        varDinnerTo  = "1900-01-01 22:59:59"; 
        varDinnerFrom  = "1900-01-01 17:00:00";
 varCNLayout = "Layout 1";
        varCNHeaderCustom  = false;  
        varCNHeader1  = ""; 
        varCNHeader2  = ""; 
        varCNHeader3  = ""; 
        varCNHeader4  = ""; 
        varCNHeader5  = ""; 
        varCNHeader6  = "";
 varTitleForCN = "Credit Note";  
        varTitleForCNFont = 12;   
        varShutDownAfterSync  = false;  
        varShutDownAfterAutoSync  = false;  
        varIncItemDescSearch  = false;  
        varIncItemPriceSearch  = false;  
        var2ndHideColNo  = false;  
        var2ndHideColQty  = false;  
        var2ndHideColUnit  = false;  
        var2ndHideColItem  = false;  
        var2ndHideColPrice   = false;  
        var2ndHideColAmount  = false;  
        var2ndHideColDisc   = false;  
        var2ndHideColPercent   = false;  
        var2ndHideColRemark  = false;  
        var2ndHideColOption   = false;  
        var2ndHideColSerial   = false;  
        var2ndHideColTax  = false;  
        var2ndHideColServBy   = false;  
        var2ndHideColDesc   = false;  
        var2ndHideColImg   = false;  
        varNeverShowMsgNoPriceAnonymous   = false;  
        varNeverShowMsgNoPriceContact   = false;  
        varNeverShowMsgRestartToLoadNewData   = false;  
        varNeverShowMsgSymbolsAndSpacesRemove   = false;  
        varNeverShowMsgZeroOutPettyCashCloseAccount   = false;  
        varNeverShowMsgZeroOutPettyCashCloseShift   = false;  
        varNeverAskConfirmationRemoveDiscForRedeem   = false;  
        varManualClearTable   = false;  
        varLayoutReminder  = false; 
        varReminderMinu  = 30; 
        varAutoSelectContact  = false;  
        varReportDashlineColor  = "Light Gray"; 
        varPettyCashLimitEnableEmail  = false;  
        varEnableItemUnderSalesEmail  = false; 
 // Item export switches: true from item code through barcode set, except No and Blank.
 varExportNo  = false;  
 varExportItemCode  = true;  
 varExportOnHand  = true;  
 varExportBlank  = false;  
 varExportPhysicalCheck  = true;  
 varExportPriceChangeble  = true;  
 varExportPrice  = true;  
 varExportMfgCode  = true;  
 varExportDesc  = true;  
 varExportCategory  = true;  
 varExportCostType  = true;  
 varExportAllCategories  = true;  
 varExportType  = true;  
 varExportCost  = true;  
 varExportUnit  = true;  
 varExportSerialControl  = true;  
 varExportConsignment  = true;  
 varExportReorderLevel  = true;  
 varExportMaxLevel  = true;  
 varExportTaxEnable  = true;  
 varExportTaxType  = true;  
 varExportTaxValue  = true;  
 varExportTaxCode  = true;  
 varExportAllBranches  = true;  
 varExportBarcodeSet  = true;  
 // From nickname on, every item export switch starts false.
 varExportNickname  = false;  
 varExportPriceID  = false;  
 varExportMemberCategory  = false;  
 varExportDiscount  = false;  
 varExportDiscountType  = false;  
 varExportPrmoDateFrom  = false;  
 varExportPromoDateTo  = false;  
 varExportPromoTimeFrom  = false;  
 varExportPromoTimeTo  = false;  
 varExportWeekdayPromo  = false;  
 varExportPromoType  = false;  
 varExportForceDisplayPrice  = false;  
 varExportDisplayPriceValue  = false;  
 varExportPriceTitle  = false;  
 varExportQty  = false;  
 varExportQtyTo  = false;  
 varExportMinQty  = false;  
 varExportQtyChangable  = false;  
 varExportBatch  = false;  
 varExportOrder  = false;  
 varExportRemark  = false;  
 varExportFirstLvlComm  = false;  
 varExportMaxCommission  = false;  
 varExportRedeemable  = false;  
 varExportAffiliateModel  = false;  
 varExportMustChangePrice  = false;  
 varExportMushChangeQty  = false;  
 varExportMfgExpCtrl  = false;  
 varExportCustomExtCtrl  = false;  
 varExportAutoAddLocker  = false;  
 varExportAutoPetthCashOut  = false;  
 varExportQtyLimitForDisc  = false;  
 varExportQtyLimitForTrans  = false;  
 varExportNonProfit  = false;  
 varExportSerialCtrlOnline  = false;  
 varExportReloadCredit  = false;  
 varExportQtyByReceiptTime  = false;  
 varExportStatus  = false;  
 varExportCustomerCheck  = false;  
 varExportMinimumPrice  = false;  
 varExportProperties  = false;  
 varExportItemBtnColour  = false;  
 varExportAutoHide  = false;  
 varExportOptionsLimit  = false;  
 varExportMustServiceBy  = false;  
 varExportTourismTaxEnabled  = false;        
 varExportTourismTaxType  = false;        
 varExportTourismTaxAmount  = false; 
 varExportPath  = "";  
 varExportContName  = true;  
 varExportContPIC  = true;  
 varExportContNRIC  = true;  
 varExportContAddress  = true;  
 varExportContPostCode  = true;  
 varExportContCity  = true;  
 varExportContState  = true;  
 varExportContEmail  = true;  
 varExportContMobile  = true;  
 varExportContPhone  = true;  
 varExportContHome  = true;  
 varExportContFax  = true;  
 varExportContRemark  = true;  
 varExportContCustomMemberNo  = true;  
 varExportContDOB  = true;  
 // Alternate email is the only switch in this early contact run that starts false.
 varExportContAltEmail  = false;  
 varExportContAge  = true;  
 varExportContGender  = true;  
 varExportContJobPosition  = true;  
 varExportContJobField  = true;  
 varExportContJobCompany  = true;  
 // From inserted-on on, every contact export switch starts false.
 varExportContInsertedOn  = false;  
 varExportContPrepaid  = false;  
 varExportContRedeem  = false;  
 varExportContLedgerAcc  = false;  
 varExportContSalutaion  = false;  
 varExportContCountry  = false;  
 varExportContWebAdd  = false;  
 varExportContPos  = false;  
 varExportContTerm  = false;  
 varExportContStatus  = false;  
 varExportContContactGroup  = false;  
 varExportContMemberCat  = false;  
 varExportContMemberNo  = false;  
 varExportContMemberJoinDate  = false;  
 varExportContMemberExp  = false;  
 varExportContMemberStatus  = false;  
 varExportContEmployeeUsercode  = false;  
 varExportContCustType  = false;  
        varAlertPriceLessThanMinPrice  = false;  
        varRejectPriceLessMinPrice  = false;  
        varUseBothImage  = false;  
        varPrepaidCreditResetAutoPrint  = false;  
        varDontFilterItemByVendor  = false;  
        varAutoPosStatusOrder  = ""; 
        varAutoPosStatusCash  = ""; 
        varEnableVendorReorderStockEmail  = false;  
        varDualScreenLayoutCentralizeMonitor  = false;  
        varDualScreenLayoutCentralizeMonitorSeconds  = 600; 
        varDualScreenTranInfo  = false;  
        varDualScreenTransInfoClose  = 5; 
        // The QR code image name starts as QRcode.jpg, the only file name in this class given a
        // non-empty default.
        varQRCodeImg = "QRcode.jpg"; 
        varQRCodeLink = ""; 
        varFooterQRCode  = false;  
        varQRCodeWidth  = 150; 
        varHeaderDateFormat  = "dd-MM-yyyy"; 
        varCCDuplicateCopyReceipt  = 0;  
 varOrderKioskCustomer  = false;  
 varOrderKioskLocation  = false;  
 varOrderKioskTime  = false;  
 varOrderKioskTendered  = false;  
 varOrderKioskCheckOrder  = false;  
 varOrderKioskOrder  = true;  
 varOrderKioskExact  = false;  
 varOrderKioskCash  = false;  
 varORA4Layout = "Layout 1";
 varORAllowOverPayment  = false;  
        varReceiptStatusEnableOCC  = false;  
        varReceiptStatusOCC  = ""; 
        varAutoDone  = false;  
 // The scan method list keeps the same eight entries as LoadGlobal's default.
 varScanMethodList = "MFG Code,Serial,Customer Info,Opened By,Table No.,Prepaid Credit,Receipt,Customer";
 varAutoCheckInType=""; 
 varAutoCheckOutType=""; 
 varLateCloseShiftDiffMinutes = 300;
 varLayoutEnableCountDown = false;
 varLayoutCountDownHourUnituuid = ""; 
 varLayoutCountDownMinuteUnituuid = ""; 
 varLayoutCountDownSecondsUnituuid = ""; 
 varLayoutShowTimer = true;  
 varLayoutShowPending = true;  
 varLayoutShowServBy = false;  
        varLayoutLimitServeOneTable  = false;  
        varGlobalReceiptHeader  = true;  
        var80UseHeader  = false;  
        var80ReceiptHeader1  = ""; 
 var80HeaderFirstRowFontSize  = "10"; 
 var80HeaderSecondRowFontSize  = "10"; 
        var80ReceiptHeader2  = ""; 
        var80ReceiptHeader3  = ""; 
        var80ReceiptHeader4  = ""; 
        var80ReceiptHeader5  = ""; 
        var80ReceiptHeader6  = ""; 
        varA4UseHeader  = false;  
        varA4ReceiptHeader1  = ""; 
 varA4HeaderFirstRowFontSize  = "10"; 
 varA4HeaderSecondRowFontSize  = "10"; 
        varA4ReceiptHeader2  = ""; 
        varA4ReceiptHeader3  = ""; 
        varA4ReceiptHeader4  = ""; 
        varA4ReceiptHeader5  = ""; 
        varA4ReceiptHeader6  = ""; 
 varPrintEditedReceipt  = false;  
        varDummyPrint  = false;  
        varDuplicateOriToDummy  = false;  
        varCategoryItemLimit  = 200; 
 varEnableMembershipReminder1  = false;  
        varMembershipReminderDay1  = 30; 
        varEnableMembershipReminder2  = false;  
        varMembershipReminderDay2  = 15; 
        varEnableMembershipReminder3  = false;  
        varMembershipReminderDay3  = 7; 
        varEnableServiceHistoryAlert  = false;  
        varDisableLayoutBtn  = false;  
        varAutoCalcRptTtl  = false;  
        varDiscCategoryItem  = "desc"; 
        varEnableCallXCounter  = false; 
 varLimitDisplayMyQueue  = false; 
        varContactListShowGroup  = false; 
 varContactListShowAssign  = false; 
        varDefaultBulkPaymentType  = 6; 
 varEnableQmngAutoRefresh  = false; 
        varQmngRefreshT  = 5; 
        varLocalReportPath  = "SettingLoc & Local Report"; 
        varForceBarcodePrice  = true; 
        varCustomerType  = ""; 
        varPOLayout  = "Layout 1"; 
        varQuotationLayout  = "Layout 1"; 
        varInvListColSqc  = ""; 
        // This literal must stay identical to LoadGlobal's default for varContactListColSqc, or
        // the value on a device with nothing stored will change during loading.
        varContactListColSqc  = "1,2,-1,-1,-1,-1,-1,3,4,-1,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,-1,22,23,24,-1,25,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1"; 
        varPOListColSqc  = "";
        varReceiptStatusListColSqc  = "";
        varItemListColSqc  = "";
        varSearchCustomerColSqc  = "";
 varShowInvDono  = false;  
 varPrepaidChargeTax  = false;  
 varRedeemChargeTax  = false;  
 varRedeemNoDiscountsAllowed  = false;  
 varRedeemNotEarnedWithRedeemPay  = false;  
 varAllowVoidReceiptPaidWithRedeemPoint  = false;  
 varActionAfterVoidRedeemReceipt  = "Ask for user confirmation"; 
 varDualScreenStock  = false;  
 varDualScreenStockFontSize  = 20;  
 varDualScreenStockItemList  = "";  
 varExtraDiscPercentDecimal  = 2;    
 varAbleShareTable = false;
 varEmailWithCAEmail  = false; 
 varContactListShowAltEmail   = false; 
 varPosDiscountCentralize   = false; 
 varTransInfoCloseTimer   = 0; 
 varAuthByWorkPatternTime   = false; 
 // All fourteen login choices start true.
 varLoginChoiceHRM   = true; 
 varLoginChoiceCTI   = true; 
 varLoginChoiceInventoryMng   = true; 
 varLoginChoiceCrm   = true; 
 varLoginChoiceAccounting   = true; 
 varLoginChoiceBarcodePrinting   = true; 
 varLoginChoicePOSClient  = true; 
 varLoginChoiceItemScanner   = true; 
 varLoginChoiceAttendance   = true; 
 varLoginChoiceQueueMng   = true; 
 varLoginChoiceQueueDisplay   = true; 
 varLoginChoiceWorkshop   = true; 
 varLoginChoiceKitchenQueue   = true; 
 varLoginChoiceOrderKiosk   = true; 
 varZReportGrossIncNet   = true; 
 varZReportGrossIncTax   = true; 
 varZReportGrossIncService   = true; 
 varZReportGrossIncDiscount   = false; 
 varReportCustomerIC = false; 
 varReportCustomerCustomMemberNo = false; 

 varEnableNotificationSoundForAlert = false; 
 varAutoReceiveQuickReceive = false; 
 varReceiptRunningNoByTerminal = false; 

 varOptoJobSheetPrefix = ""; 
     
 varForceSelectedPriceForNewPriceScheme = false; 

// The Alipay texts start empty; only the subject on the last line gets its own wording.
varAlipayRequestGateway = "";
varAlipayMerchantName = "";
varAlipayMerchantID = "";
varAlipayMerchantIndustry = "";
varAlipayStoreID = "";
varAlipayStoreName = "";
varAlipayPartnerID = "";
varAlipayMD5Key = "";
varAlipaySubject = "Payment by QR-Code";
    }

    /**
     * Copies stored settings into this object and into the static fields, reading each key named
     * exactly like its field from the app's default SharedPreferences. Each key falls back to a
     * default that nearly always matches the constructor's. It returns true on reaching the end;
     * it never returns false, and a failure shows up as an exception instead. Fields with no key
     * here, such as varBMOLink or varReceiptLogo, keep the constructor's value.
     */
    public Boolean LoadGlobal(Context cx) {
        // getDefaultSharedPreferences returns the same preference file for any Context of the app,
        // so the Context passed in only locates that file. The first access may wait until the
        // file has been read from storage, which matters when this runs on the main thread.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
        // Each getter returns the stored value, or the given default when the key is absent. If a
        // key holds another type, for example text saved under an int key, the getter throws
        // ClassCastException and the method stops there. Fields assigned before that point already
        // hold their new values; later ones keep what they had.
        varLimitReceiptReprint = prefs.getBoolean("varLimitReceiptReprint", false);
        varLimitReceiptReprintCopy = prefs.getInt("varLimitReceiptReprintCopy", 3);
        varLimitReceiptReprintText = prefs.getString("varLimitReceiptReprintText", "Reprint %n");
        varLimitReceiptReprintTxtLoc = prefs.getString("varLimitReceiptReprintTxtLoc", "Header");
        varLimitReceiptReprintFontSize = prefs.getInt("varLimitReceiptReprintFontSize", 8);
        varReceiptCopy = prefs.getInt("varReceiptCopy", 1);
        varReceiptCopyA4 = prefs.getInt("varReceiptCopyA4", 1);
        // varItemCopy is static, so this line changes the item copy count seen by every instance.
        // The same holds for each static field this method writes further on.
        varItemCopy = prefs.getInt("varItemCopy", 1);
        var2ndItemCopy = prefs.getInt("var2ndItemCopy", 0);
        var3rdItemCopy = prefs.getInt("var3rdItemCopy", 0);
        var4thItemCopy = prefs.getInt("var4thItemCopy", 0);
        var5thItemCopy = prefs.getInt("var5thItemCopy", 0);
        var6thItemCopy = prefs.getInt("var6thItemCopy", 0);
        varOrderStickerCopy = prefs.getInt("varOrderStickerCopy", 0);
        varOrderStickerShowContactName = prefs.getBoolean("varOrderStickerShowContactName", false);
        varOrderStickerShowTotalPrice = prefs.getBoolean("varOrderStickerShowTotalPrice", true);
        varReceiptHeaderCustom = prefs.getBoolean("varReceiptHeaderCustom", false);
        varReceiptImageCustom = prefs.getBoolean("varReceiptImageCustom", false);
        varUseLogo = prefs.getBoolean("varUseLogo", true);
        varUseLogoCashFooter = prefs.getBoolean("varUseLogoCashFooter", false);
        varUseLogoOrder = prefs.getBoolean("varUseLogoOrder", true);
        varUseLogoOrderFooter = prefs.getBoolean("varUseLogoOrderFooter", false);
        // The colour comes back exactly as stored; nothing is parsed during the load, so a bad
        // value only fails later, where it is parsed.
        varItemBgColor = prefs.getString("varItemBgColor", "-5526613");
        varTinyScreen = prefs.getBoolean("varTinyScreen", false);
        varItemTextColor = prefs.getString("varItemTextColor", "");
        varDualScreenRemoveBorders = prefs.getBoolean("varDualScreenRemoveBorders", false);
        varPettyCashLimitEnable = prefs.getBoolean("varPettyCashLimitEnable", false);
        // getInt fills the Integer field by autoboxing. A limit saved with putFloat instead would
        // make getInt throw ClassCastException.
        varPettyCashLimit = prefs.getInt("varPettyCashLimit", 0);
        varPettyCashBlockLimitReach = prefs.getBoolean("varPettyCashBlockLimitReach", false);
        varEnableBtnCloseShift = prefs.getBoolean("varEnableBtnCloseShift", false);
        varPettyCashOutAuto = prefs.getBoolean("varPettyCashOutAuto", false);
        varCloseShiftPettyCashNote = prefs.getBoolean("varCloseShiftPettyCashNote", false);
        varLogOutAndCloseAuto = prefs.getBoolean("varLogOutAndCloseAuto", false);
        varAutoPrintReportCloseShift = prefs.getBoolean("varAutoPrintReportCloseShift", false);
        varPrintableReportCloseShift = prefs.getString("varPrintableReportCloseShift", "");
        varAutoEmailReportCloseShift = prefs.getBoolean("varAutoEmailReportCloseShift", false);
        varEmailableReportCloseShift = prefs.getString("varEmailableReportCloseShift", "");
        varOpenCashDrawerCloseShift = prefs.getBoolean("varOpenCashDrawerCloseShift", false);
        varCloseShiftReportCategory = prefs.getString("varCloseShiftReportCategory", "");
        varPettyCashInAuto = prefs.getBoolean("varPettyCashInAuto", false);
        // getFloat returns a float, and the cast widens it to double, so only float precision
        // survives: a stored 12.3f loads as 12.300000190734863.
        varPettyCashInAutoValue = (double) prefs.getFloat("varPettyCashInAutoValue", 0.00f);
        varCharPerLine = prefs.getInt("varCharPerLine", 20);
        varCharPerLine2 = prefs.getInt("varCharPerLine2", 20);
        // The default applies only when the key is absent. An empty string that was stored on
        // purpose comes back as empty and is not replaced by Welcome.
        varDisplayLine1 = prefs.getString("varDisplayLine1", "Welcome");
        varDisplayLine2 = prefs.getString("varDisplayLine2","Next Customer");
        varStandDisplayLineBreak = prefs.getString("varStandDisplayLineBreak","Standard");
        varStandDisplay1Display = prefs.getString("varStandDisplay1Display", "roundup");
        varStandDisplay2Display = prefs.getString("varStandDisplay2Display", "roundup");
        variSMSusername = prefs.getString("variSMSusername", "");
        variSMSpassword = prefs.getString("variSMSpassword", "");
        varVTusername = prefs.getString("varVTusername", "");
        varVTpassword = prefs.getString("varVTpassword", "");
        varVTdest = prefs.getString("varVTdest", "");
        varSMSheader = prefs.getString("varSMSheader", "");
        varMorePrintersSettingList = prefs.getString("varMorePrintersSettingList", "");
        varMoreReceiptPrintersSettingLis = prefs.getString("varMoreReceiptPrintersSettingLis", "");
          
        varARKey = prefs.getString("varARKey", "");
        varAREnable = prefs.getBoolean("varAREnable", false);
        varPrefix = prefs.getString("varPrefix", "");
        varReloadUN = prefs.getString("varReloadUN", "");
        varReloadPW = prefs.getString("varReloadPW", "");
        varAPIKey = prefs.getString("varAPIKey", "");           
        varPrintItemSeparately = prefs.getInt("varPrintItemSeparately", 0);
        varPrintItemSeparatelyOrder = prefs.getBoolean("varPrintItemSeparatelyOrder", false);           
        varScreenImage = prefs.getString("varScreenImage", "");
        varScreenImageBottom = prefs.getString("varScreenImageBottom", "");
        // The default here is Window with a capital W, while the constructor used window, so with
        // no stored key the field's case changes during this call.
        varKioskMode = prefs.getString("varKioskMode", "Window");
        // The button switches are read with getString, so their stored values must be strings; a
        // boolean saved under varButtonCash makes getString throw ClassCastException.
        varButtonCash = prefs.getString("varButtonCash", "True");
        varExactConfirm = prefs.getBoolean("varExactConfirm", true);
        varButtonOrder = prefs.getString("varButtonOrder", "True");
        varOrderText = prefs.getString("varOrderText", "Order");
        varOrderConfirm = prefs.getBoolean("varOrderConfirm", true);
        varOrderAllowZeroTrans = prefs.getBoolean("varOrderAllowZeroTrans", false);
        varButtonOther = prefs.getString("varButtonOther", "True");
        varButtonImage = prefs.getBoolean("varButtonImage", false);
        varMustEnterTableNo = prefs.getString("varMustEnterTableNo", "False");
        varInventoryImg = prefs.getString("varInventoryImg", "Manual");
        varInterface = prefs.getString("varInterface", "Button");           
        // varCurrency is static, so reloading it here affects all instances, while
        // varCurrencyString on the next line belongs to this object only.
        varCurrency = prefs.getString("varCurrency", "MYR");
        varCurrencyString = prefs.getString("varCurrencyString", "Ringgit Malaysia");
        varDecimalAllowed = prefs.getInt("varDecimalAllowed", 2);
        varCashDrawer = prefs.getBoolean("varCashDrawer", false);
        varAutoOpenCashDrawer = prefs.getBoolean("varAutoOpenCashDrawer", false);
        varAutoOpenDrawerOrder = prefs.getBoolean("varAutoOpenDrawerOrder", false);
        varCashDrawerPort = prefs.getString("varCashDrawerPort", "");
        varCashDrawerBaud = prefs.getString("varCashDrawerBaud", "9600");
        varPrintOrder = prefs.getBoolean("varPrintOrder", true);
        varPrintCash = prefs.getBoolean("varPrintCash", true);
        varPrintCashBulk = prefs.getBoolean("varPrintCashBulk", true);
        varEmailCash = prefs.getBoolean("varEmailCash", false);
        varDigitalClockF = prefs.getString("varDigitalClockF", "24hour");
        varOpenDrawerOnlyCash = prefs.getBoolean("varOpenDrawerOnlyCash", true);
        varMagnetic_header2skip = prefs.getString("varMagnetic_header2skip", "");
        varMagnetic_footer2skip = prefs.getString("varMagnetic_footer2skip", "");
        varMagnetic_spliter = prefs.getString("varMagnetic_spliter", "");
        varMagnetic_H2skip_uname = prefs.getString("varMagnetic_H2skip_uname", ""); //varMagnetic_H2skip_uname==username
        varMagnetic_H2skip_pass = prefs.getString("varMagnetic_H2skip_pass", ""); //varMagnetic_H2skip_pass==password
        varMagnetic_H2skip_name = prefs.getString("varMagnetic_H2skip_name", "");
        varMagnetic_H2skip_memno = prefs.getString("varMagnetic_H2skip_memno", "");           
        varMagnetic_F2skip_uname = prefs.getString("varMagnetic_F2skip_uname", "");    
        varMagnetic_F2skip_pass = prefs.getString("varMagnetic_F2skip_pass", "");     
        varMagnetic_F2skip_name = prefs.getString("varMagnetic_F2skip_name", "");   
        varMagnetic_F2skip_memno = prefs.getString("varMagnetic_F2skip_memno", "");     
        // Missing column indexes fall back to -1, the same as the constructor.
        varMagnetic_usernamecol = prefs.getInt("varMagnetic_usernamecol", -1);
        varMagnetic_passwordcol = prefs.getInt("varMagnetic_passwordcol", -1);
        varMagnetic_namecol = prefs.getInt("varMagnetic_namecol", -1);
        varMagnetic_memnocol = prefs.getInt("varMagnetic_memnocol", -1);
        varMagnetic_testStr = prefs.getString("varMagnetic_testStr", "");
        varMagnetic_memSwipeUse = prefs.getBoolean("varMagnetic_memSwipeUse", false);
        varMagnetic_loginUse = prefs.getBoolean("varMagnetic_loginUse", false);
        varFingerPrint_loginUse = prefs.getBoolean("varFingerPrint_loginUse", false);
        varUserName_loginUse = prefs.getBoolean("varUserName_loginUse", true);
        varAuthLogout = prefs.getBoolean("varAuthLogout", false);
        varRFIDRemoveLead = prefs.getInt("varRFIDRemoveLead", 0);
        varRFIDRemoveTrail = prefs.getInt("varRFIDRemoveTrail", 0);
        varRFIDReadFixChars = prefs.getInt("varRFIDReadFixChars", 0);
        varA4FooterPriceSumm = prefs.getString("varA4FooterPriceSumm", "Display In All Pages");
        varExtraBackup = prefs.getString("varExtraBackup", "");
        varExtraBackupImg = prefs.getBoolean("varExtraBackupImg", false);
        varBackupImages = prefs.getBoolean("varBackupImages", true);
        varBackupShared = prefs.getBoolean("varBackupShared", true);
        varAutoBackup = prefs.getBoolean("varAutoBackup", true);
        varFooterTotal = prefs.getBoolean("varFooterTotal", true);
        varFooterDisc = prefs.getBoolean("varFooterDisc", true);
        varFooterGrand = prefs.getBoolean("varFooterGrand", true);
        varFooterExtraDisc = prefs.getBoolean("varFooterExtraDisc", true);
        varFooterSrvc = prefs.getBoolean("varFooterSrvc", true);
        varFooterTax = prefs.getBoolean("varFooterTax", true);
        varFooterTaxDesc = prefs.getBoolean("varFooterTaxDesc", true);
        varFooterRoundUp = prefs.getBoolean("varFooterRoundUp", true);
        varFooterNett = prefs.getBoolean("varFooterNett", true);
        varFooterTendered = prefs.getBoolean("varFooterTendered", true);
        varFooterChange = prefs.getBoolean("varFooterChange", true);
        varFooterBeforeRounding = prefs.getBoolean("varFooterBeforeRounding", true);
        varTextBeforeRounding = prefs.getString("varTextBeforeRounding", "Bef. Rounding");
        varTextNett = prefs.getString("varTextNett", "Total Including GST");
        varFooterCustDltandSign = prefs.getBoolean("varFooterCustDltandSign", false);
        varFooterCustDltandSignTitle = prefs.getString("varFooterCustDltandSignTitle", "Loyalty Reward Redemptions Detail:");
        varFooterCustDltandSignFontSize = prefs.getString("varFooterCustDltandSignFontSize", "8");
        varFooterItemCount = prefs.getBoolean("varFooterItemCount", true);
        varFooterDeliveryCharge = prefs.getBoolean("varFooterDeliveryCharge", false);
        varDtlUnit = prefs.getBoolean("varDtlUnit", true);
        varDtlMfgCode = prefs.getBoolean("varDtlMfgCode", false);
        varDtlPriceWithinSET = prefs.getBoolean("varDtlPriceWithinSET", false);
        varDiscountInPercent = prefs.getBoolean("varDiscountInPercent", false);
        // varDtlHideSetDetails, and varDtlRemark two lines further down, are static; their new
        // values are visible to every reader once this runs.
        varDtlHideSetDetails = prefs.getBoolean("varDtlHideSetDetails", false);
        varDtlItemDesc = prefs.getBoolean("varDtlItemDesc", true);
        varDtlRemark = prefs.getBoolean("varDtlRemark", true);
        varDtlItemDesc80mm = prefs.getBoolean("varDtlItemDesc80mm", false);
        varDtlDiscount80mm = prefs.getBoolean("varDtlDiscount80mm", true);
        varDtlTransRemark = prefs.getBoolean("varDtlTransRemark", false);
        varDtlNameWithNick = prefs.getBoolean("varDtlNameWithNick", false);
        varDtlItemCode = prefs.getBoolean("varDtlItemCode", true);
        varDtlNickname = prefs.getBoolean("varDtlNickname", false);
        // varItemOptionAtNewLine is static too.
        varItemOptionAtNewLine = prefs.getBoolean("varItemOptionAtNewLine", true);
        varItemOption = prefs.getBoolean("varItemOption", true);
        varDtlGoodsExchange = prefs.getBoolean("varDtlGoodsExchange", false);
        varDtlNettTitle = prefs.getString("varDtlNettTitle", "NETT");
        varItemOptionPrice = prefs.getBoolean("varItemOptionPrice", false);
        varTaxOnline = prefs.getBoolean("varTaxOnline", false);
        varTaxEnabled = prefs.getBoolean("varTaxEnabled", true);
        varTaxType = prefs.getString("varTaxType", "Percentage");
        varTaxCode = prefs.getString("varTaxCode", "");
        varTourismTaxEnabled = prefs.getBoolean("varTourismTaxEnabled", false);
        varTourismTaxType = prefs.getString("varTourismTaxType", "Amount");
        varTourismTaxAmount = (double) prefs.getFloat("varTourismTaxAmount",Float.parseFloat("10.00"));
        varTourismTaxLabel = prefs.getString("varTourismTaxLabel", "TTx");
        varTourismTaxLabelLong = prefs.getString("varTourismTaxLabelLong", "Tourism Tax");           
        varTourismTaxNo = prefs.getString("varTourismTaxNo", "");
        varTourismTaxDesc = prefs.getString("varTourismTaxDesc", "RM%n / Room");
        varHeaderTourismTaxNo = prefs.getBoolean("varHeaderTourismTaxNo", false);
        varSrvcOnline = prefs.getBoolean("varSrvcOnline", false);
        varSrvcEnabled = prefs.getBoolean("varSrvcEnabled", true);
        varSrvcType = prefs.getString("varSrvcType", "Percentage");
        varRoundUp = (double) prefs.getFloat("varRoundUp",Float.parseFloat("0.05"));
        varRoundUpMethod = prefs.getString("varRoundUpMethod", "Default");
        varPrinterFontSize = prefs.getInt("varPrinterFontSize", 8);
        varHeaderCompanyName = prefs.getBoolean("varHeaderCompanyName", true);
        varHeaderAddress = prefs.getBoolean("varHeaderAddress", true);
        varHeaderCity = prefs.getBoolean("varHeaderCity", true);
        varHeaderState = prefs.getBoolean("varHeaderState", true);
        varHeaderPostcode = prefs.getBoolean("varHeaderPostcode", true);
        varHeaderCountry = prefs.getBoolean("varHeaderCountry", true);
        varHeaderTel = prefs.getBoolean("varHeaderTel", true);
        varHeaderFax = prefs.getBoolean("varHeaderFax", true);
        varHeaderTableNo = prefs.getBoolean("varHeaderTableNo", false);
        varHeaderTableNoText = prefs.getString("varHeaderTableNoText", "Table No.");
        varTblNoPositionTop = prefs.getBoolean("varTblNoPositionTop", true);
        varTblNoPositionBtm = prefs.getBoolean("varTblNoPositionBtm", false);           
        varHeaderEmail = prefs.getBoolean("varHeaderEmail", false);
        varHeaderPax = prefs.getBoolean("varHeaderPax", false);
        varHeaderAlignment = prefs.getString("varHeaderAlignment", "Center");
        varHeaderInsertBy = prefs.getBoolean("varHeaderInsertBy", true);
        varHeaderRedeemPoint = prefs.getBoolean("varHeaderRedeemPoint", false);
        varHeaderRedeemPointText = prefs.getString("varHeaderRedeemPointText", "Redeem Left");
        varHeaderPrepaidCredit = prefs.getBoolean("varHeaderPrepaidCredit", false);
        varHeaderPrepaidCreditText = prefs.getString("varHeaderPrepaidCreditText", "Prepaid Credit");
        varHeaderOpenedBy = prefs.getBoolean("varHeaderOpenedBy", true);
        varHeaderLocation = prefs.getBoolean("varHeaderLocation", false);
        varHeaderStorage = prefs.getBoolean("varHeaderStorage", false);
        varHeaderStorageText = prefs.getString("varHeaderStorageText", "");
        varHeaderTerm = prefs.getBoolean("varHeaderTerm", false);
        varHeaderPickupDate = prefs.getBoolean("varHeaderPickupDate", false);
        varHeaderWarrantyDate = prefs.getBoolean("varHeaderWarrantyDate", false);
        varHeaderServiceDate = prefs.getBoolean("varHeaderServiceDate", false);
        varHeaderDeliveryDate = prefs.getBoolean("varHeaderDeliveryDate", false);
        varHeaderTimeIn = prefs.getBoolean("varHeaderTimeIn", false);
        varHeaderTimeOut = prefs.getBoolean("varHeaderTimeOut", false);
        varReceiptLayoutA4 = prefs.getString("varReceiptLayoutA4", "Layout 1");
        varReceiptLayout80 = prefs.getString("varReceiptLayout80", "Layout 2");
        varInvoiceLayoutA4 = prefs.getString("varInvoiceLayoutA4", "Layout 1");
        varPrinter80mmLeftMargin = prefs.getInt("varPrinter80mmLeftMargin", 10);
        varPrinter80mmRightMargin = prefs.getInt("varPrinter80mmRightMargin", 10);
        varPrinter50mmLeftMargin = prefs.getInt("varPrinter50mmLeftMargin", 10);
        varPrinter50mmRightMargin = prefs.getInt("varPrinter50mmRightMargin", 10);
        varPrinterA4LeftMargin = prefs.getInt("varPrinterA4LeftMargin", 25);
        varPrinterA4InvoiceLeftMargin = prefs.getInt("varPrinterA4InvoiceLeftMargin", 30);
        varPrinterA4RightMargin = prefs.getInt("varPrinterA4RightMargin", 10);
        varReceiptContactName = prefs.getBoolean("varReceiptContactName", true);
        varReceiptContactPhoneNo = prefs.getBoolean("varReceiptContactPhoneNo", true);
        varReceiptContactEmail = prefs.getBoolean("varReceiptContactEmail", true);
        varReceiptContactAddress = prefs.getBoolean("varReceiptContactAddress", true);
        varReceiptContactMemberCategory = prefs.getBoolean("varReceiptContactMemberCategory", false);
        varReceiptContactMemberDate = prefs.getBoolean("varReceiptContactMemberDate", false);
        varReceiptContactMemberNumber = prefs.getBoolean("varReceiptContactMemberNumber", false);
        varReceiptContactGST = prefs.getBoolean("varReceiptContactGST", false);
        varReceiptContactNRIC = prefs.getBoolean("varReceiptContactNRIC", false);
        varReceiptContactNRICText = prefs.getString("varReceiptContactNRICText", "NRIC");
        varReceiptContactRemark = prefs.getBoolean("varReceiptContactRemark", false);
        varReceiptDtlPriceBeforeDisc = prefs.getBoolean("varReceiptDtlPriceBeforeDisc", false);
        varReceiptDtlPriceAfterDisc = prefs.getBoolean("varReceiptDtlPriceAfterDisc", true);
        varDiscBtn5 = prefs.getInt("varDiscBtn5", 5);
        varDiscBtn10 = prefs.getInt("varDiscBtn10", 10);
        varDiscBtn20 = prefs.getInt("varDiscBtn20", 20);
        varDiscBtn25 = prefs.getInt("varDiscBtn25", 25);
        varDiscBtn50 = prefs.getInt("varDiscBtn50", 50);
        varDollarBtn1 = prefs.getInt("varDollarBtn1", 1);
        varDollarBtn5 = prefs.getInt("varDollarBtn5", 5);
        varDollarBtn10 = prefs.getInt("varDollarBtn10", 10);
        varDollarBtn20 = prefs.getInt("varDollarBtn20", 20);
        varDollarBtn50 = prefs.getInt("varDollarBtn50", 50);
        varCategorizeItem = prefs.getBoolean("varCategorizeItem", false);
        varPrintPaymentHist = prefs.getBoolean("varPrintPaymentHist", true);
        varReceiptA4 = prefs.getBoolean("varReceiptA4", false);
        varReceipt80mm = prefs.getBoolean("varReceipt80mm", true);
        varHistSumPaid = prefs.getBoolean("varHistSumPaid", false);
        varWeightEnable = prefs.getBoolean("varWeightEnable", false);
        varWeightBaud = prefs.getInt("varWeightBaud", 9600);
        varWeightDataBits = prefs.getInt("varWeightDataBits", 8);
        varWeightStopBits = prefs.getInt("varWeightStopBits", 1);
        varWeightParity = prefs.getString("varWeightParity", "None");
        varWeightFlowControl = prefs.getString("varWeightFlowControl", "");
        varWeightHskip = prefs.getString("varWeightHskip", "");           
        varDefLoc = prefs.getString("varDefLoc", "");
        varDefLocUUID = prefs.getString("varDefLocUUID", "");
        varSrvcBy = prefs.getBoolean("varSrvcBy", false);
        varSrvcByText = prefs.getString("varSrvcByText", "Service By");
        varShowTransForm = prefs.getBoolean("varShowTransForm", true);
        varAlertPriceLessThanCost = prefs.getBoolean("varAlertPriceLessThanCost", false);
        varRejectPriceLessThanCost = prefs.getBoolean("varRejectPriceLessThanCost", false);
        varPrintAfterSplit = prefs.getBoolean("varPrintAfterSplit", false);
        varCutItemCategory = prefs.getBoolean("varCutItemCategory", true);
        varCutItemCategoryNoMerge = prefs.getBoolean("varCutItemCategoryNoMerge", false);
        varPercentCostOriPrice = prefs.getBoolean("varPercentCostOriPrice", true);
        varPercentCostSalePriceBefDisc = prefs.getBoolean("varPercentCostSalePriceBefDisc", false);
        varPercentCostSalePriceAfterDisc = prefs.getBoolean("varPercentCostSalePriceAfterDisc", false);
        varShowSalesAlert = prefs.getBoolean("varShowSalesAlert", false);
        varPrintSalesAlert = prefs.getBoolean("varPrintSalesAlert", false);
        varSalesAlertThreshold = prefs.getString("varSalesAlertThreshold", "");           
        varAttendanceCapture = prefs.getBoolean("varAttendanceCapture", false);
        varAttendanceBtnFontSize = prefs.getInt("varAttendanceBtnFontSize", 24);
        varAttendanceBtnHeight = prefs.getInt("varAttendanceBtnHeight", 155);
        varAttendanceBtnWidth = prefs.getInt("varAttendanceBtnWidth", 178);
        varCheckInFromPOS = prefs.getString("varCheckInFromPOS", "Username Only");
        varItemFontSize = prefs.getInt("varItemFontSize", 10);
        varDtlInvRemark = prefs.getBoolean("varDtlInvRemark", false);
        var2ndScreenRes = prefs.getInt("var2ndScreenRes", 0);
        var2ndMaxWindow = prefs.getBoolean("var2ndMaxWindow", true);
        varAutoAlertPopLogin = prefs.getBoolean("varAutoAlertPopLogin", false);
        varFooterAtPrintItem = prefs.getBoolean("varFooterAtPrintItem", false);
        varFooterAtPrintInvoice = prefs.getBoolean("varFooterAtPrintInvoice", false);
        varFooterAtOrderReceipt = prefs.getBoolean("varFooterAtOrderReceipt", true);
        varFooterAtReceipt = prefs.getBoolean("varFooterAtReceipt", true);
        varFooterAlignment = prefs.getString("varFooterAlignment", "Center");
        varCam1 = prefs.getString("varCam1", "");
        varCam1tag = prefs.getInt("varCam1tag", 0);
        varCam2 = prefs.getString("varCam2", "");
        varCam2tag = prefs.getInt("varCam2tag", 0);
        varCam3 = prefs.getString("varCam3", "");
        varCam3tag = prefs.getInt("varCam3tag", 0);
        varCam4 = prefs.getString("varCam4", "");
        varCam4tag = prefs.getInt("varCam4tag", 0);
        varCam5 = prefs.getString("varCam5", "");
        varCam5tag = prefs.getInt("varCam5tag", 0);
        varCam6 = prefs.getString("varCam6", "");
        varCam6tag = prefs.getInt("varCam6tag", 0);
        varCam7 = prefs.getString("varCam7", "");
        varCam7tag = prefs.getInt("varCam7tag", 0);
        varCam8 = prefs.getString("varCam8", "");
        varCam8tag = prefs.getInt("varCam8tag", 0);
        varAutoOnCamera = prefs.getBoolean("varAutoOnCamera", false);
        varCamUploadFreq = prefs.getString("varCamUploadFreq", "10");
        varSurveillanceDays = prefs.getString("varSurveillanceDays", "7");           
        varItemNameControl = prefs.getString("varItemNameControl", "loose");
        varSMTPSSL = prefs.getBoolean("varSMTPSSL", false);
        varSMTPHost = prefs.getString("varSMTPHost", "");
        varSMTPPort = prefs.getString("varSMTPPort", "465");
        varSMTPUsername = prefs.getString("varSMTPUsername", "");
        varSMTPPassword = prefs.getString("varSMTPPassword", "");
        varEmailDay = prefs.getString("varEmailDay", "Yesterday's");
        varEmailHour = prefs.getString("varEmailHour", "3");
        varEmailMinute = prefs.getString("varEmailMinute", "0");
        varEmailAMPM = prefs.getString("varEmailAMPM", "AM");
        varSendLastWeekReport = prefs.getBoolean("varSendLastWeekReport", false);
        varSendLastMonthReport = prefs.getBoolean("varSendLastMonthReport", false);
        varEmailReport = prefs.getString("varEmailReport", "");
        varEmailReportSendTo = prefs.getString("varEmailReportSendTo", "");
        varEmailCc = prefs.getString("varEmailCc", "");
        varEmailBcc = prefs.getString("varEmailBcc", "");
        varEmailWeek = prefs.getString("varEmailWeek", "Monday");
        varEmailDate = prefs.getString("varEmailDate", "1");
        varLocalReport = prefs.getString("varLocalReport", "");
        varPartialRedemption = prefs.getBoolean("varPartialRedemption", true);
        varCategoryToReceiptPrinter = prefs.getString("varCategoryToReceiptPrinter", "");
        varCategoryToReceiptPrinterA4 = prefs.getString("varCategoryToReceiptPrinterA4", "");
        varCategoryToItemPrinter = prefs.getString("varCategoryToItemPrinter", "");
        varCategoryTo2ndItemPrinter = prefs.getString("varCategoryTo2ndItemPrinter", "");
        varCategoryToBarcodePrinter = prefs.getString("varCategoryToBarcodePrinter", "");
        varCategoryToReportPrinter = prefs.getString("varCategoryToReportPrinter", "");
        varCategoryTo3rdItemPrinter = prefs.getString("varCategoryTo3rdItemPrinter", "");
        varCategoryTo4thItemPrinter = prefs.getString("varCategoryTo4thItemPrinter", "");
        varCategoryTo5thItemPrinter = prefs.getString("varCategoryTo5thItemPrinter", "");
        varCategoryTo6thItemPrinter = prefs.getString("varCategoryTo6thItemPrinter", "");
        varStatFontSize = prefs.getInt("varStatFontSize", 8);
        varLayoutTheme = prefs.getString("varLayoutTheme", "Restaurant");
        varThemePreferredName = prefs.getString("varThemePreferredName", "Tbl/Order");
        varLayoutTextSize = prefs.getInt("varLayoutTextSize", 9);
        varRoundFontSize = prefs.getInt("varRoundFontSize", 10);
        varContactFontSize = prefs.getInt("varContactFontSize", 10);
        varChangeFontSize = prefs.getInt("varChangeFontSize", 10);
        varNettFontSize = prefs.getInt("varNettFontSize", 10);
        varTenderedFontSize = prefs.getInt("varTenderedFontSize", 10);
        varReceiptNoSize = prefs.getInt("varReceiptNoSize", 10);
        varTablePaxFontSize = prefs.getInt("varTablePaxFontSize", 8);
        varDiscountFontSize = prefs.getInt("varDiscountFontSize", 8);
        varQueueNoFontSize = prefs.getInt("varQueueNoFontSize", 8);
        varStreamSurveillance = prefs.getBoolean("varStreamSurveillance", true);
        varPrintRecent = prefs.getBoolean("varPrintRecent", false);
        varSetRedeemExpiry = prefs.getBoolean("varSetRedeemExpiry", false);
        varPointResetFre = prefs.getString("varPointResetFre", "1");
        varPointResetAge = prefs.getString("varPointResetAge", "Year");
        varPointResetWeek = prefs.getString("varPointResetWeek", "Monday");
        varPointResetDay = prefs.getString("varPointResetDay", "1");
        varPointResetMonth = prefs.getString("varPointResetMonth", "January");
        varRedeemResetWhenMemberExpire = prefs.getBoolean("varRedeemResetWhenMemberExpire", false);           
        varPosAttach = prefs.getBoolean("varPosAttach", false);
        varBarcodeFormat = prefs.getString("varBarcodeFormat", "Code128");
        varItemBarcode = prefs.getBoolean("varItemBarcode", false);
        varCustomerLocker = prefs.getBoolean("varCustomerLocker", false);
        varSeparateEachItem = prefs.getBoolean("varSeparateEachItem", false);
        varPrintItemsNm = prefs.getBoolean("varPrintItemsNm", false);
        varCategoryPrintCopy = prefs.getInt("varCategoryPrintCopy", 1);
        varCounterNumber = prefs.getString("varCounterNumber", "1");
        varUpdateFre = prefs.getInt("varUpdateFre", 5);
        varDisplayQNo = prefs.getBoolean("varDisplayQNo", false);
        varResetQNo = prefs.getBoolean("varResetQNo", false);
        varStartQNoFrom = prefs.getString("varStartQNoFrom", "0");
        varEnableQMng = prefs.getBoolean("varEnableQMng", false);
        varAutoNextQueue = prefs.getBoolean("varAutoNextQueue", false);
        varQueueDisplayLayout = prefs.getString("varQueueDisplayLayout", "4 counters display");
        varPrintQueueSlip = prefs.getBoolean("varPrintQueueSlip", false);
        varPrintQueueNoInReceipt = prefs.getBoolean("varPrintQueueNoInReceipt", false);
        varPrintQueueNoInItemSticker = prefs.getBoolean("varPrintQueueNoInItemSticker", false);
        varPrintQueueNoInKitchenList = prefs.getBoolean("varPrintQueueNoInKitchenList", false);
        varAttachPaid = prefs.getBoolean("varAttachPaid", false);
        varForceDayStart = prefs.getBoolean("varForceDayStart", false);
        varDayStartHour = prefs.getInt("varDayStartHour", 0);
        varDayStartMin = prefs.getInt("varDayStartMin", 0);
        varDayStartAMPM = prefs.getString("varDayStartAMPM", "AM");
        varDayStartDuration = prefs.getInt("varDayStartDuration", 24);
        varAutoDiscountMember = prefs.getBoolean("varAutoDiscountMember", false);
        varAutoDiscountNonMember = prefs.getBoolean("varAutoDiscountNonMember", false);
        varAutoDiscountMin = prefs.getInt("varAutoDiscountMin", 0);
        varAutoDiscountRange = prefs.getString("varAutoDiscountRange", "Receipt");
        varAutoDiscountIncludeCurrent = prefs.getBoolean("varAutoDiscountIncludeCurrent", true);
        varAutoDiscountType = prefs.getString("varAutoDiscountType", "Percent");
        varAutoDiscountValue = prefs.getInt("varAutoDiscountValue", 0);
        varAutoDisableExtraDiscCalc = prefs.getBoolean("varAutoDisableExtraDiscCalc", false);
        varStartOfWeek = prefs.getString("varStartOfWeek", "Sunday");
        varMinimumQtyCond = prefs.getBoolean("varMinimumQtyCond", true);
        varMiroTorPort = prefs.getString("varMiroTorPort", "18100");
        varOrderStationPort = prefs.getString("varOrderStationPort", "19100");
        varReportNoSubCat = prefs.getBoolean("varReportNoSubCat", false);
        varKeyBindings = prefs.getString("varKeyBindings", "");
        varItemKeyBindings = prefs.getString("varItemKeyBindings", "");           
        varSetKeyBindings = prefs.getString("varSetKeyBindings", "");
        varCTImysqlIP = prefs.getString("varCTImysqlIP", "");
        varCTImysqlUserName = prefs.getString("varCTImysqlUserName", "");
        varCTImysqlPassword = prefs.getString("varCTImysqlPassword", "");
        varCTImysqlPort = prefs.getString("varCTImysqlPort", "");
        varServerIP = prefs.getString("varServerIP", "");
        varServerPort = prefs.getString("varServerPort", "1433");
        varServerUser = prefs.getString("varServerUser", "");
        varServerPwd = prefs.getString("varServerPwd", "");
        varServerDBName = prefs.getString("varServerDBName", "bmo_offline");                     
        varLoadInvAuto = prefs.getBoolean("varLoadInvAuto", true);
        varLoadInvShowAllPrice = prefs.getBoolean("varLoadInvShowAllPrice", true);
        varLoadInvShowSetOnly = prefs.getBoolean("varLoadInvShowSetOnly", false);
        varPOSinterface = prefs.getString("varPOSinterface", "One Screen");
        varGSTNo = prefs.getString("varGSTNo", "");
        varHeaderGSTNo = prefs.getBoolean("varHeaderGSTNo", false);
        varTaxLabel = prefs.getString("varTaxLabel", "Tax");
        varTaxLabelLong = prefs.getString("varTaxLabelLong", "Tax Reg. No.");
        varTitleForA4 = prefs.getString("varTitleForA4", "Tax Invoice");
        varTitleFor80 = prefs.getString("varTitleFor80", "Tax Invoice");
        varTitleForInvoice = prefs.getString("varTitleForInvoice", "");
        varTitleForPO = prefs.getString("varTitleForPO", "Purchase Order");           
        varTitleForPOFont = prefs.getInt("varTitleForPOFont", 28);
        varReceiptNoLabel = prefs.getString("varReceiptNoLabel", "Receipt No.");
        varReceiptNoLabel80 = prefs.getString("varReceiptNoLabel80", "Receipt No.");
        varInvoiceNoLabel = prefs.getString("varInvoiceNoLabel", "Invoice No.");
        varTitleForA4Font = prefs.getInt("varTitleForA4Font", 12);
        varTitleFor80Font = prefs.getInt("varTitleFor80Font", 12);
        varTitleForInvoiceFont = prefs.getInt("varTitleForInvoiceFont", 12);
        varContactLabel = prefs.getString("varContactLabel", "Contact");
        varContactLabel80 = prefs.getString("varContactLabel80", "Contact");
        varTitleFor80Enabled = prefs.getBoolean("varTitleFor80Enabled", true);  
        varCTISSHIP = prefs.getString("varCTISSHIP", "");
        varCTISSHUsername = prefs.getString("varCTISSHUsername", "");
        varCTISSHPassword = prefs.getString("varCTISSHPassword", "");
        varCTISSHPort = prefs.getString("varCTISSHPort", "");           
        varPosCompulServiceBy = prefs.getBoolean("varPosCompulServiceBy", false);
        varPosCompulOption = prefs.getBoolean("varPosCompulOption", false);
        varPosCompulRemark = prefs.getBoolean("varPosCompulRemark", false);
        varPosCompulSerial = prefs.getBoolean("varPosCompulSerial", false);
        varPosCompulSelectContact = prefs.getBoolean("varPosCompulSelectContact", false);
        varPosCompulTableNo = prefs.getBoolean("varPosCompulTableNo", false);
        varPosCompulAppointment = prefs.getBoolean("varPosCompulAppointment", false);
        varPosCompulJobSheet = prefs.getBoolean("varPosCompulJobSheet", false);
        varPosCompulPriceNotZero = prefs.getBoolean("varPosCompulPriceNotZero", false);
        varPosCompulOpenedBy = prefs.getBoolean("varPosCompulOpenedBy", false);
        varPosCompulVehicleRegNo = prefs.getBoolean("varPosCompulVehicleRegNo", false);
        varPosCompulQtyNotZero = prefs.getBoolean("varPosCompulQtyNotZero", true);
        varPosCompulPax = prefs.getBoolean("varPosCompulPax", false);
        varPosCompulPaxPopUp = prefs.getBoolean("varPosCompulPaxPopUp", false);
        varContactCompulMobilePhone = prefs.getBoolean("varContactCompulMobilePhone", false);
        varContactCompulIC = prefs.getBoolean("varContactCompulIC", false);
        varContactCompulAddress = prefs.getBoolean("varContactCompulAddress", false);
        varPosDisplayNo = prefs.getBoolean("varPosDisplayNo", true);
        varPosDisplayMarkPreviousOrder = prefs.getBoolean("varPosDisplayMarkPreviousOrder", false);
        varPosDisplayImage = prefs.getBoolean("varPosDisplayImage", false);
        varPosDisplayItemName = prefs.getBoolean("varPosDisplayItemName", true);
        varPosFontSizeItemName = prefs.getInt("varPosFontSizeItemName", 12);
        varPosDisplayNickname = prefs.getBoolean("varPosDisplayNickname", false);
        varPosFontSizeNickname = prefs.getInt("varPosFontSizeNickname", 12);
        varPosDisplayItemDesc = prefs.getBoolean("varPosDisplayItemDesc", false);
        varPosFontSizeItemDesc = prefs.getInt("varPosFontSizeItemDesc", 12);
        varPosDisplayPrice = prefs.getBoolean("varPosDisplayPrice", true);
        varPosDisplayQty = prefs.getBoolean("varPosDisplayQty", true);
        varPosDisplayAmount = prefs.getBoolean("varPosDisplayAmount", true);
        varPosDisplayDisc = prefs.getBoolean("varPosDisplayDisc", true);
        varPosDisplayDiscPercent = prefs.getBoolean("varPosDisplayDiscPercent", true);
        varPosDisplayRemark = prefs.getBoolean("varPosDisplayRemark", true);
        varPosDisplayOption = prefs.getBoolean("varPosDisplayOption", true);
        varPosFontSizeOption = prefs.getInt("varPosFontSizeOption", 12);
        varPosDisplaySerial = prefs.getBoolean("varPosDisplaySerial", true);
        varPosDisplayTax = prefs.getBoolean("varPosDisplayTax", true);
        varPosFontSizeTax = prefs.getInt("varPosFontSizeTax", 12);
        varPosDisplayServiceBy = prefs.getBoolean("varPosDisplayServiceBy", true);
        varPosDisplayServiceByAutoConfirm = prefs.getBoolean("varPosDisplayServiceByAutoConfirm", false);
        varPosDisplayUnit = prefs.getBoolean("varPosDisplayUnit", true);
        varPosDisplayCost = prefs.getBoolean("varPosDisplayCost", false);
        varPosDisplayTaxCode = prefs.getBoolean("varPosDisplayTaxCode", false);
        varPosDisplayCompleteDate = prefs.getBoolean("varPosDisplayCompleteDate", false);
        varPosDisplayHideFromReceipt = prefs.getBoolean("varPosDisplayHideFromReceipt", false);
        varPosDisplayGoodsExchange = prefs.getBoolean("varPosDisplayGoodsExchange", false);
        varPosDisplaySetDtl = prefs.getBoolean("varPosDisplaySetDtl", true);
        varPosChkColWidth = prefs.getInt("varPosChkColWidth", 30);
        varPosGeneralRowHeight = prefs.getInt("varPosGeneralRowHeight", 40);
        varGoodsExchangeBlockLesserValue = prefs.getBoolean("varGoodsExchangeBlockLesserValue", false);
        varGoodsExchangeSetToZeroLesser = prefs.getBoolean("varGoodsExchangeSetToZeroLesser", false);
        varRFIDPayKeepOpen = prefs.getBoolean("varRFIDPayKeepOpen", true);
        varPrepaidCtrlOnline = prefs.getBoolean("varPrepaidCtrlOnline", false);
        varAllowVoidReceiptPaidWithPrepaidCredit = prefs.getBoolean("varAllowVoidReceiptPaidWithPrepaidCredit", false);
        varActionAfterVoidPrepaidReceipt = prefs.getString("varActionAfterVoidPrepaidReceipt","Ask for user confirmation");
        varVoidReceiptAuthLevel = prefs.getInt("varVoidReceiptAuthLevel", 1);
        varPrintJobSumm = prefs.getBoolean("varPrintJobSumm", false);
        varPrintJobDtl = prefs.getBoolean("varPrintJobDtl", false);
        varJobSheetNPDText = prefs.getString("varJobSheetNPDText", "NPD");
        varPrintAppSumm = prefs.getBoolean("varPrintAppSumm", false);
        varPrintAppDtl = prefs.getBoolean("varPrintAppDtl", false);
        varPrintCarSumm = prefs.getBoolean("varPrintCarSumm", false);
        varPrintCarDtl = prefs.getBoolean("varPrintCarDtl", false);
        varCustomerPriceHistory = prefs.getBoolean("varCustomerPriceHistory", true);
        varAllowDeleteSetItems = prefs.getBoolean("varAllowDeleteSetItems", false);
        varDisableNewOrder = prefs.getBoolean("varDisableNewOrder", false);
        varCustomBtnSyncLabel = prefs.getString("varCustomBtnSyncLabel", "");                   
        varCustomBtnReceiptLabel = prefs.getString("varCustomBtnReceiptLabel", ""); 
        varCustomBtnPTCashLabel = prefs.getString("varCustomBtnPTCashLabel", "");
        varCustomBtnContactLabel = prefs.getString("varCustomBtnContactLabel", "");
        varCustomBtnStockLabel = prefs.getString("varCustomBtnStockLabel", "");  
        varCustomBtnPinLabel = prefs.getString("varCustomBtnPinLabel", "");
        varCustomBtnDrawerLabel = prefs.getString("varCustomBtnDrawerLabel", "");
        varCustomBtnCameraLabel = prefs.getString("varCustomBtnCameraLabel", ""); 
        varCustomBtnApptLabel = prefs.getString("varCustomBtnApptLabel", "");   
        varCustomBtnLayoutLabel = prefs.getString("varCustomBtnLayoutLabel", ""); 
        varCustomBtniSMSEmailLabel = prefs.getString("varCustomBtniSMSEmailLabel", "");   
        varCustomBtnInfoLabel = prefs.getString("varCustomBtnInfoLabel", "");         
        varCustomBtnAttnLabel = prefs.getString("varCustomBtnAttnLabel", "");        
        varCustomBtnAlertLabel = prefs.getString("varCustomBtnAlertLabel", ""); 
        varCustomBtnNewLabel = prefs.getString("varCustomBtnNewLabel", "");
        varCustomBtnDeleteLabel = prefs.getString("varCustomBtnDeleteLabel", ""); 
        varOpenDrawerWhenCashOut = prefs.getBoolean("varOpenDrawerWhenCashOut", false);
        varMachineID = prefs.getString("varMachineID", "");
        varCSVSeparator = prefs.getString("varCSVSeparator", ",");
        varTextDelimiter = prefs.getString("varTextDelimiter", "");
        var80mmLogoSize = prefs.getInt("var80mmLogoSize", 150);
        varA4LogoSize = prefs.getInt("varA4LogoSize", 150);
        varFullItemPrint = prefs.getBoolean("varFullItemPrint", false);
        varPrintOrderSticker = prefs.getBoolean("varPrintOrderSticker", false);
        varPrintLockerSeparately = prefs.getBoolean("varPrintLockerSeparately", false);
        varPrintItemSticker = prefs.getBoolean("varPrintItemSticker", false);
        varFullCategoryPrint = prefs.getBoolean("varFullCategoryPrint", false);
        varFTPServerType = prefs.getString("varFTPServerType", "FTP");
        varFTPSshHostKeyFingerprint = prefs.getString("varFTPSshHostKeyFingerprint", "");
        varFTPEnable = prefs.getBoolean("varFTPEnable", false);
        varFTPAddress = prefs.getString("varFTPAddress", "");
        varFTPPort = prefs.getInt("varFTPPort", 21);
        varFTPUsername = prefs.getString("varFTPUsername", "");
        varFTPPassword = prefs.getString("varFTPPassword", "");
        varFTPReport = prefs.getString("varFTPReport", "NU Sentral Hourly Report");
        varFTPReportDay = prefs.getString("varFTPReportDay", "Yesterday's");
        varFTPHour = prefs.getInt("varFTPHour", 3);
        varFTPMinute = prefs.getInt("varFTPMinute", 0);
        varFTPAMPM = prefs.getString("varFTPAMPM", "AM");
        varExportLF = prefs.getBoolean("varExportLF", true);
        varExportCR = prefs.getBoolean("varExportCR", true);
        varReportPrefix = prefs.getString("varReportPrefix", "");
        varPOSID = prefs.getString("varPOSID", "");
        varFTPSaveCopyAt = prefs.getString("varFTPSaveCopyAt", "");
        varFTPPOSOff = prefs.getBoolean("varFTPPOSOff", false);
        varFTPDatabase = prefs.getString("varFTPDatabase", "");
        varInvoicePrinterFooter = prefs.getString("varInvoicePrinterFooter", "");
        varItemPrinterTitle = prefs.getString("varItemPrinterTitle", "");
        varItemPrinterLayout = prefs.getString("varItemPrinterLayout", "");
        varItemPrinterFooter = prefs.getString("varItemPrinterFooter", "");
        varItemPrinterFontSize = prefs.getInt("varItemPrinterFontSize", 10);
        varItemPrinterOrderLbl = prefs.getString("varItemPrinterOrderLbl", "Order #");
        varItemPrinterHideSetName = prefs.getBoolean("varItemPrinterHideSetName", true);
        varItemPrinterListFontSize = prefs.getInt("varItemPrinterListFontSize", 8);
        varItemPrinterTablePaxFontSize = prefs.getInt("varItemPrinterTablePaxFontSize", 8);
        varItemPrinterHideCatName = prefs.getBoolean("varItemPrinterHideCatName", false);
        varItemPrinterDateFontSize = prefs.getInt("varItemPrinterDateFontSize", 8);
        varItemPrinterKitchenLayout = prefs.getString("varItemPrinterKitchenLayout", "Layout 1");
        varItemPrinterItemlistFontSize = prefs.getInt("varItemPrinterItemlistFontSize", 8);
        varSt1ShowDiscPrice = prefs.getBoolean("varSt1ShowDiscPrice", true);
        varSt2ShowDiscPrice = prefs.getBoolean("varSt2ShowDiscPrice", true);
        varUniqueManufacturerCode = prefs.getBoolean("varUniqueManufacturerCode", true);
        varAutoHideEmptyCategory = prefs.getBoolean("varAutoHideEmptyCategory", false);
        varHideAllCategories = prefs.getBoolean("varHideAllCategories", false);
        varHideSetSidebar = prefs.getBoolean("varHideSetSidebar", false);
        varHideCustomerBirthday = prefs.getBoolean("varHideCustomerBirthday", true);
        varShowCustomerAging = prefs.getBoolean("varShowCustomerAging", false);
        varItemOptionsManual = prefs.getBoolean("varItemOptionsManual", false);
        varWeightACSSeries = prefs.getBoolean("varWeightACSSeries", false);
        varWeightJWLSeries = prefs.getBoolean("varWeightJWLSeries", false);
        varWeightEqualSeparator = prefs.getBoolean("varWeightEqualSeparator", false);
        varWeightHXZ1 = prefs.getBoolean("varWeightHXZ1", true);
        varWeightDefaultUnit = prefs.getString("varWeightDefaultUnit", "kg");
        varDefaultScrollWidth = prefs.getString("varDefaultScrollWidth", "");
        varPrintKitchenAfterVoid = prefs.getBoolean("varPrintKitchenAfterVoid", false);
        varAttTimeOnline = prefs.getBoolean("varAttTimeOnline", false);
        varIconSize = prefs.getString("varIconSize", "64x64");
        varKitchenQueueCategory = prefs.getString("varKitchenQueueCategory", "");
        varKitchenShowAllReceiptItems = prefs.getBoolean("varKitchenShowAllReceiptItems", false);
        varKitchenHideCompleted = prefs.getBoolean("varKitchenHideCompleted", false);
        varKitchenRefreshFrequency = prefs.getInt("varKitchenRefreshFrequency", 5);
        varDefaultPaymentType = prefs.getInt("varDefaultPaymentType", 1);
        varDefaultPaymentTypeBtn = prefs.getBoolean("varDefaultPaymentTypeBtn", false);
        varDefaultPaymentType2 = prefs.getInt("varDefaultPaymentType2", 1);
        varDefaultPaymentTypeBtn2 = prefs.getBoolean("varDefaultPaymentTypeBtn2", false);
        varDefaultUnit = prefs.getString("varDefaultUnit", "");
        varDefaultAllowanceOCDisc = prefs.getInt("varDefaultAllowanceOCDisc", 0);
        varDefaultAllowanceEnterDisc = prefs.getInt("varDefaultAllowanceEnterDisc", 0);
        varCCCharges = prefs.getInt("varCCCharges", 0);
        varDefaultCostType = prefs.getString("varDefaultCostType", "Fix Cost");
        varLimitPrepaidEachTrans = prefs.getBoolean("varLimitPrepaidEachTrans", false);
        varMaxPrepaidEachTrans = prefs.getInt("varMaxPrepaidEachTrans", 0);
        varMaxPrepaidEachTransType = prefs.getString("varMaxPrepaidEachTransType", "Percentage");
        varUseHeaderCustom = prefs.getBoolean("varUseHeaderCustom", false);

        varHideColTransNo  = prefs.getBoolean("varHideColTransNo", false);
        varHideColDate     = prefs.getBoolean("varHideColDate", false);
        varHideColContact  = prefs.getBoolean("varHideColContact", false);
        varHideColAmount   = prefs.getBoolean("varHideColAmount", false);  
        varHideColPaid     = prefs.getBoolean("varHideColPaid", false);  
        varHideColType     = prefs.getBoolean("varHideColType", false);  
        varHideColOpenBy   = prefs.getBoolean("varHideColOpenBy", false);    
        varHideColTblName  = prefs.getBoolean("varHideColTblName", false);  
        varHideColInsertBy = prefs.getBoolean("varHideColInsertBy", false);   
        varHideColTax     = prefs.getBoolean("varHideColTax", false);     
        varHideColSrvc     = prefs.getBoolean("varHideColSrvc", false);
        varHideColPickup   = prefs.getBoolean("varHideColPickup", true);
        varHideColWarranty = prefs.getBoolean("varHideColWarranty", true);
        varHideColService  = prefs.getBoolean("varHideColService", true);                     
        varHideColTblNo    = prefs.getBoolean("varHideColTblNo", true);    
        varHideColVoidOn   = prefs.getBoolean("varHideColVoidOn", true);   
        varHideColRefund   = prefs.getBoolean("varHideColRefund", true);      
        varHideColVoidReturn = prefs.getBoolean("varHideColVoidReturn", true);
        varHideColPickupDone = prefs.getBoolean("varHideColPickupDone", true);
        varHideColWarrantyDone = prefs.getBoolean("varHideColWarrantyDone", true);
        varHideColServiceDone  = prefs.getBoolean("varHideColServiceDone", true);
        varHideColPax = prefs.getBoolean("varHideColPax", true);
        varHideColStayDuration = prefs.getBoolean("varHideColStayDuration", true);
        varHideVehicleRegNo = prefs.getBoolean("varHideVehicleRegNo", true);
        varHideColTendered  = prefs.getBoolean("varHideColTendered", true);
                         
        varHideColVoidReason    = prefs.getBoolean("varHideColVoidReason", false);
        varHideColDiscount      = prefs.getBoolean("varHideColDiscount", true);
        varHideColPostDate      = prefs.getBoolean("varHideColPostDate", true);
        
        varHideColTourismTax  = prefs.getBoolean("varHideColTourismTax", true);
        varPrintReceiptDirectly  = prefs.getBoolean("varPrintReceiptDirectly", false);
        varShowFirstPaymentType = prefs.getBoolean("varShowFirstPaymentType", false);
        varHidePax      = prefs.getBoolean("varHidePax", false);
        varHideTable    = prefs.getBoolean("varHideTable", false);
        varHideOpenBy   = prefs.getBoolean("varHideOpenBy", false);
        varHideLayout   = prefs.getBoolean("varHideLayout", false);
        varHideSplitPay = prefs.getBoolean("varHideSplitPay", false);
        varHideHome     = prefs.getBoolean("varHideHome", false);
        varHideSet      = prefs.getBoolean("varHideSet", false);
        varHideCategory = prefs.getBoolean("varHideCategory", false);

        varHideAdminMonitor = prefs.getBoolean("varHideAdminMonitor", true);
       
        varAutoDiscCondBuyFr = prefs.getString("varAutoDiscCondBuyFr", "1");
        varAutoDiscCondBuyTo = prefs.getString("varAutoDiscCondBuyTo", "1");
        varAutoDiscCondDisc = prefs.getString("varAutoDiscCondDisc", "1");
        varAutoDiscCondType = prefs.getString("varAutoDiscCondType", "Percent");
        varAutoDiscCondItemCode = prefs.getInt("varAutoDiscCondItemCode", 0);
        varPrintTaxCode = prefs.getBoolean("varPrintTaxCode", true);
        varIndividualItemtaxvalue = prefs.getBoolean("varIndividualItemtaxvalue", true);
        varPriceSet = prefs.getBoolean("varPriceSet", true);
        varHideRestaurantSetting = prefs.getBoolean("varHideRestaurantSetting", false);
        varShowVehicleTab = prefs.getBoolean("varShowVehicleTab", true);
        varShowVehicleRegistNoCol = prefs.getBoolean("varShowVehicleRegistNoCol", true);
        varShowVehicleModelCol = prefs.getBoolean("varShowVehicleModelCol", true);
        varShowVehicleColorCol = prefs.getBoolean("varShowVehicleColorCol", true);
        varDtlTaxAmt = prefs.getBoolean("varDtlTaxAmt", false);
        varAutoSync = prefs.getBoolean("varAutoSync", false);         
        varAutoSyncHour = prefs.getInt("varAutoSyncHour",9);
        varAutoSyncMin = prefs.getInt("varAutoSyncMin",0);
        varAutoSyncAMPM = prefs.getString("varAutoSyncAMPM","AM"); 
        varAutoSyncAllowDelay = prefs.getBoolean("varAutoSyncAllowDelay", true);
        varAutoSyncFrequency = prefs.getString("varAutoSyncFrequency","One Time Per Day");
        varScanMethod = prefs.getString("varScanMethod","MFG Code");
        varScanPopNewItemNotExist = prefs.getBoolean("varScanPopNewItemNotExist", false);                    
        varReceiptStatusTextNone = prefs.getString("varReceiptStatusTextNone","None");                  
        varReceiptStatusTextTakeAway = prefs.getString("varReceiptStatusTextTakeAway","Take Away");
        varReceiptStatusTextDineIn = prefs.getString("varReceiptStatusTextDineIn","Dine In");  
        varReceiptStatusTextNotPaid = prefs.getString("varReceiptStatusTextNotPaid","Not Paid");  
        varReceiptStatusTextClose = prefs.getString("varReceiptStatusTextClose","Close");
        varReceiptStatusTextDelivery = prefs.getString("varReceiptStatusTextDelivery","Delivery");
        varReceiptStatusSrvcTakeAway = prefs.getBoolean("varReceiptStatusSrvcTakeAway", false);
        varReceiptStatusSrvcDineIn = prefs.getBoolean("varReceiptStatusSrvcDineIn", true);            
        varReceiptStatusSrvcDelivery = prefs.getBoolean("varReceiptStatusSrvcDelivery", false);   
        varPrintSplitPayInfo = prefs.getBoolean("varPrintSplitPayInfo", false);  
        varItemOnTheFlyPrice = prefs.getBoolean("varItemOnTheFlyPrice", false);   
        varItemBtnShowDesc = prefs.getBoolean("varItemBtnShowDesc", false);
        varItemBtnFontSize = prefs.getInt("varItemBtnFontSize", 10);
        varItemBtnHeight = prefs.getInt("varItemBtnHeight", 80);
        varItemBtnWidth = prefs.getInt("varItemBtnWidth", 103);
        varItemPanelHeight = prefs.getInt("varItemPanelHeight", 260);
        varRefreshLayoutManually = prefs.getBoolean("varRefreshLayoutManually", false);           
        varAllowNegativeQty = prefs.getBoolean("varAllowNegativeQty", false);
        varTenderedLimit = prefs.getInt("varTenderedLimit", 10000);
        varTenderedLimitAction    = prefs.getString("varTenderedLimitAction", "Prompt For Confirmation"); 
        varShowLayoutFirst   = prefs.getBoolean("varShowLayoutFirst", false);
        varTopMost   = prefs.getBoolean("varTopMost", true);
        varSMSDefaultCountryCode = prefs.getString("varSMSDefaultCountryCode","");
        varReceiptTableSearchHourLimit = prefs.getInt("varReceiptTableSearchHourLimit", 12);
        varKeepLayoutOpen   = prefs.getBoolean("varKeepLayoutOpen", false);
        varCouponAttachOnly   = prefs.getBoolean("varCouponAttachOnly", false);
        varGeneratePDFReport   = prefs.getBoolean("varGeneratePDFReport", true);
        varSyncBtn   = prefs.getBoolean("varSyncBtn", true);
        varOfflineMode  =prefs.getBoolean("varOfflineMode", false);
        varShiftPeriod = prefs.getString("varShiftPeriod","");
        varLoadContactList = prefs.getBoolean("varLoadContactList", true);
        varForceDeleteContact = prefs.getBoolean("varForceDeleteContact", false);
        varTerminalNo = prefs.getInt("varTerminalNo", 1);
        varTerminalName = prefs.getString("varTerminalName", "Terminal 1");
        varHeaderTerminalName = prefs.getBoolean("varHeaderTerminalName", false);
        varHeaderSecondRowFontSize = prefs.getString("varHeaderSecondRowFontSize", "8");
        varHeaderFirstRowFontSize = prefs.getString("varHeaderFirstRowFontSize", "10");
        varTerminalClientServer       =  prefs.getString("varTerminalClientServer", "View All");
        varReceiptFontFamily       =  prefs.getString("varReceiptFontFamily", "Arial");

        varRunnerUserName = prefs.getString("varRunnerUserName", "");
        varRunnerPassword = prefs.getString("varRunnerPassword", "");
        varRunnerInvLoc = prefs.getString("varRunnerInvLoc", "");

        varReceiptStatusShowItem = prefs.getBoolean("varReceiptStatusShowItem", true);
        varReceiptStatusShowQty = prefs.getBoolean("varReceiptStatusShowQty", true);
        varReceiptStatusShowRemark = prefs.getBoolean("varReceiptStatusShowRemark", true);
        varReceiptStatusShowProgress = prefs.getBoolean("varReceiptStatusShowProgress", true);
        varReceiptStatusShowStatus = prefs.getBoolean("varReceiptStatusShowStatus", true);
        varReceiptStatusShowTable = prefs.getBoolean("varReceiptStatusShowTable", true);
        varReceiptStatusShowChef = prefs.getBoolean("varReceiptStatusShowChef", true);
        varReceiptStatusShowTransNo = prefs.getBoolean("varReceiptStatusShowTransNo", true);

        varInventoryShowItem = prefs.getBoolean("varInventoryShowItem", true);
        varInventoryShowDesc = prefs.getBoolean("varInventoryShowDesc", true);
        varInventoryShowCat = prefs.getBoolean("varInventoryShowCat", true);
        varInventoryShowMfg = prefs.getBoolean("varInventoryShowMfg", true);
        varInventoryShowPrice = prefs.getBoolean("varInventoryShowPrice", true);
        varInventoryShowOption = prefs.getBoolean("varInventoryShowOption", true);
        varInventoryShowBal = prefs.getBoolean("varInventoryShowBal", true);
        varInventoryShowPhy = prefs.getBoolean("varInventoryShowPhy", true);
        varInventoryShowSerial = prefs.getBoolean("varInventoryShowSerial", true);
        varInventoryShowComp = prefs.getBoolean("varInventoryShowComp", true);
        varInventoryShowDisp = prefs.getBoolean("varInventoryShowDisp", true);
        varInventoryShowImgLoc = prefs.getBoolean("varInventoryShowImgLoc", true);
        varInventoryShowOrder = prefs.getBoolean("varInventoryShowOrder", true);
        varInventoryShowType = prefs.getBoolean("varInventoryShowType", true);
        varInventoryShowTax = prefs.getBoolean("varInventoryShowTax", true);
        varInventoryShowTitle = prefs.getBoolean("varInventoryShowTitle", true);
        varInventoryShowAllCat = prefs.getBoolean("varInventoryShowAllCat", true);
        varInventoryShowChange = prefs.getBoolean("varInventoryShowChange", true);
        varInventoryShowReorder = prefs.getBoolean("varInventoryShowReorder", true);
        varInventoryShowMaxReorder = prefs.getBoolean("varInventoryShowMaxReorder", true);
        varInventoryShowSet = prefs.getBoolean("varInventoryShowSet", true);
        varInventoryShowVendor = prefs.getBoolean("varInventoryShowVendor", false);
        varInventoryShowVendorCode = prefs.getBoolean("varInventoryShowVendorCode", false);
        varInventoryShowNickname = prefs.getBoolean("varInventoryShowNickname", false);

        varSQLAccDBPath = prefs.getString("varSQLAccDBPath", "C:\\eStream\\SQLAccounting\\Share\\DEFAULT.DCF");
        varSQLAccDBName = prefs.getString("varSQLAccDBName", "ACC-0001.FDB");
        varSQLAccUsername = prefs.getString("varSQLAccUsername", "ADMIN");
        varSQLAccPassword = prefs.getString("varSQLAccPassword", "");
        varSQLAccDefaultGLDebit = prefs.getString("varSQLAccDefaultGLDebit", "300-C0001");
        varSQLAccDefaultCompany = prefs.getString("varSQLAccDefaultCompany", "CASH SALES");
        varSQLAccDefaultGLCredit = prefs.getString("varSQLAccDefaultGLCredit", "500-000");
        varSQLAccInvPrefix = prefs.getString("varSQLAccInvPrefix", "POS-");
        varSQLAccNextInvNo = prefs.getString("varSQLAccNextInvNo", "1");
        varSQLAccInvNoLen = prefs.getString("varSQLAccInvNoLen", "5");
        varSQLAccUseReceiptNo = prefs.getBoolean("varSQLAccUseReceiptNo", false);
        varPrintPettyCashInOut = prefs.getBoolean("varPrintPettyCashInOut", true);
        
        varPrepaidCreditsResetEnable = prefs.getBoolean("varPrepaidCreditsResetEnable", false);
        varPrepaidResetFrequency = prefs.getString("varPrepaidResetFrequency", "Monthly");
        varPrepaidResetValue = prefs.getInt("varPrepaidResetValue", 50);
        varPrepaidResetWhenMemberExpire = prefs.getBoolean("varPrepaidResetWhenMemberExpire", false);
        varPrepaidResetCollectively = prefs.getBoolean("varPrepaidResetCollectively", true);
        varPrepaidResetIndividually = prefs.getBoolean("varPrepaidResetIndividually", false);
        varEnableTask = prefs.getBoolean("varEnableTask", true);
        varRunnerPopUpAlert = prefs.getBoolean("varRunnerPopUpAlert", true);
        varForceUsePettyCashNotes = prefs.getBoolean("varForceUsePettyCashNotes", false);
        varPaymentInfoAlign = prefs.getString("varPaymentInfoAlign","Left"); 
        varSharedFolder = prefs.getString("varSharedFolder", "C:\\bmo\\share");         
        varSharedImages = prefs.getBoolean("varSharedImages", false);
        varSharedAdmin = prefs.getBoolean("varSharedAdmin", false);
        
        varItemBtnShowItemName = prefs.getBoolean("varItemBtnShowItemName", true);
        varAutoSelDiscItem = prefs.getBoolean("varAutoSelDiscItem", false);
        varAutoBackUpRunnerEnable = prefs.getBoolean("varAutoBackUpRunnerEnable", false);
        varAutoBackupRunnerInterval = prefs.getInt("varAutoBackupRunnerInterval", 60);
        
        varItemStickerCategory = prefs.getString("varItemStickerCategory","");
        varItemStickerMFGCode = prefs.getBoolean("varItemStickerMFGCode", false);
        varItemStickerCompanyLogo = prefs.getBoolean("varItemStickerCompanyLogo", false);
        varItemStickerLogo = prefs.getString("varItemStickerLogo","");
        varItemStickerItemName = prefs.getBoolean("varItemStickerItemName", true);
        varItemStickerItemOptions = prefs.getBoolean("varItemStickerItemOptions", true);
        varItemStickerCustName = prefs.getBoolean("varItemStickerCustName", false);
        varItemStickerTableNo = prefs.getBoolean("varItemStickerTableNo", false);
        varUseLogoKitchen = prefs.getBoolean("varUseLogoKitchen", false);
        varUseLogoKitchenFooter = prefs.getBoolean("varUseLogoKitchenFooter", false);
        varKitchenTimeIn = prefs.getBoolean("varKitchenTimeIn", false);
        varKitchenTimeOut = prefs.getBoolean("varKitchenTimeOut", false);
        varKitchenServiceDate = prefs.getBoolean("varKitchenServiceDate", false);
        varKitchenServiceDateLabel = prefs.getString("varKitchenServiceDateLabel", "Service Date");         
        varKitchenServiceDoneDate = prefs.getBoolean("varKitchenServiceDoneDate", false);
        varKitchenServiceDoneDateLabel = prefs.getString("varKitchenServiceDoneDateLabel", "Service Done Date");
        varRounding = prefs.getBoolean("varRounding", true);
        varRewardPointAfterItemDiscount = prefs.getBoolean("varRewardPointAfterItemDiscount", false);
        varMvRecpStatFooter = prefs.getBoolean("varMvRecpStatFooter", false);
        varRecpStatFontSizeFooter = prefs.getInt("varRecpStatFontSizeFooter", 12);
        
        varEnableMFGAutoGen = prefs.getBoolean("varEnableMFGAutoGen", false);
        varMFGPrefix = prefs.getString("varMFGPrefix", "00");
        varMFGLength = prefs.getInt("varMFGLength", 10);
        
        varEnableBirthdayReminder1 = prefs.getBoolean("varEnableBirthdayReminder1", false);
        varBirthdayReminderDay1 = prefs.getInt("varBirthdayReminderDay1", 30);
        varEnableBirthdayReminder2 = prefs.getBoolean("varEnableBirthdayReminder2", false);
        varBirthdayReminderDay2 = prefs.getInt("varBirthdayReminderDay2", 15);
        varEnableBirthdayReminder3 = prefs.getBoolean("varEnableBirthdayReminder3", false);
        varBirthdayReminderDay3 = prefs.getInt("varBirthdayReminderDay3", 7);
        
        varEnableCustomerNoTransAlert1 = prefs.getBoolean("varEnableCustomerNoTransAlert1", false);
        varCustomerNoTransAlert1 = prefs.getInt("varCustomerNoTransAlert1", 30);
        varEnableCustomerNoTransAlert2 = prefs.getBoolean("varEnableCustomerNoTransAlert2", false);
        varCustomerNoTransAlert2 = prefs.getInt("varCustomerNoTransAlert2", 60);
        varEnableCustomerNoTransAlert3 = prefs.getBoolean("varEnableCustomerNoTransAlert3", false);
        varCustomerNoTransAlert3 = prefs.getInt("varCustomerNoTransAlert3", 90);
        
        
        varEnableMFGExpiryReminder1 = prefs.getBoolean("varEnableMFGExpiryReminder1", false);
        varMFGExpiryReminderDay1 = prefs.getInt("varMFGExpiryReminderDay1", 5);
        varEnableMFGExpiryReminder2 = prefs.getBoolean("varEnableMFGExpiryReminder2", false);
        varMFGExpiryReminderDay2 = prefs.getInt("varMFGExpiryReminderDay2", 3);
        varEnableMFGExpiryReminder3 = prefs.getBoolean("varEnableMFGExpiryReminder3", false);
        varMFGExpiryReminderDay3 = prefs.getInt("varMFGExpiryReminderDay3", 1);
        
        varEnableCustomExpiryReminder1 = prefs.getBoolean("varEnableCustomExpiryReminder1", false);
        varCustomExpiryReminderDay1 = prefs.getInt("varCustomExpiryReminderDay1", 5);
        varEnableCustomExpiryReminder2 = prefs.getBoolean("varEnableCustomExpiryReminder2", false);
        varCustomExpiryReminderDay2 = prefs.getInt("varCustomExpiryReminderDay2", 3);
        varEnableCustomExpiryReminder3 = prefs.getBoolean("varEnableCustomExpiryReminder3", false);
        varCustomExpiryReminderDay3 = prefs.getInt("varCustomExpiryReminderDay3", 1);
        
        varEnableStockSummaryEmail = prefs.getBoolean("varEnableStockSummaryEmail", false);
        
        varDoorAccess = prefs.getBoolean("varDoorAccess", false);
        varDoorComPort = prefs.getString("varDoorComPort", "");
        varDoorBaudRate = prefs.getString("varDoorBaudRate", "");
        
        varSelectSalesGL = prefs.getBoolean("varSelectSalesGL", false);
        varSelectPurchaseGL = prefs.getBoolean("varSelectPurchaseGL", false);
        varSelectCOGGL = prefs.getBoolean("varSelectCOGGL", false);
        
        varReportHeaderCustom = prefs.getBoolean("varReportHeaderCustom", false);
        varReportHeader1 = prefs.getString("varReportHeader1", "");
        varReportHeader2 = prefs.getString("varReportHeader2", "");
        varReportHeader3 = prefs.getString("varReportHeader3", "");
        varReportHeader4 = prefs.getString("varReportHeader4", "");
        varReportHeader5 = prefs.getString("varReportHeader5", "");
        varReportHeader6 = prefs.getString("varReportHeader6", "");
        varReportImageCustom = prefs.getBoolean("varReportImageCustom", false);
        varReportLogo = prefs.getString("varReportLogo", "");
        varUseReportLogo = prefs.getBoolean("varUseReportLogo", true);
        varUseLogoReportFooter = prefs.getBoolean("varUseLogoReportFooter", false);

        varReportLeftSignature = prefs.getBoolean("varReportLeftSignature", false);
        varReportCenterSignature = prefs.getBoolean("varReportCenterSignature", false);
        varReportRightSignature = prefs.getBoolean("varReportRightSignature", false);
        varReportLeftSignatureRole = prefs.getString("varReportLeftSignatureRole", "");
        varReportCenterSignatureRole = prefs.getString("varReportCenterSignatureRole", "");
        varReportRightSignatureRole = prefs.getString("varReportRightSignatureRole", "");

        varBreakfastTo = prefs.getString("varBreakfastTo", "1900-01-01 11:59:59");
        varBreakfastFrom = prefs.getString("varBreakfastFrom", "1900-01-01 09:00:00");
        varLunchTo = prefs.getString("varLunchTo", "1900-01-01 16:59:59");
        varLunchFrom = prefs.getString("varLunchFrom", "1900-01-01 12:00:00");
        varDinnerTo = prefs.getString("varDinnerTo", "1900-01-01 22:59:59");
        varDinnerFrom = prefs.getString("varDinnerFrom", "1900-01-01 17:00:00");

        varCNLayout = prefs.getString("varCNLayout", "Layout 1");           
        varCNHeaderCustom = prefs.getBoolean("varCNHeaderCustom", false);
        varCNHeader1 = prefs.getString("varCNHeader1", "");
        varCNHeader2 = prefs.getString("varCNHeader2", "");
        varCNHeader3 = prefs.getString("varCNHeader3", "");
        varCNHeader4 = prefs.getString("varCNHeader4", "");
        varCNHeader5 = prefs.getString("varCNHeader5", "");
        varCNHeader6 = prefs.getString("varCNHeader6", "");
        varTitleForCN = prefs.getString("varTitleForCN", "Credit Note");
        varTitleForCNFont = prefs.getInt("varTitleForCNFont", 12);
        varShutDownAfterSync = prefs.getBoolean("varShutDownAfterSync", false);
        varShutDownAfterAutoSync = prefs.getBoolean("varShutDownAfterAutoSync", false);
        varIncItemDescSearch = prefs.getBoolean("varIncItemDescSearch", false);
        varIncItemPriceSearch = prefs.getBoolean("varIncItemPriceSearch", false);
        varStockRcvCashOutPos = prefs.getBoolean("varStockRcvCashOutPos", false);
        var2ndHideColNo = prefs.getBoolean("var2ndHideColNo", false);
        var2ndHideColQty = prefs.getBoolean("var2ndHideColQty", false);
        var2ndHideColUnit = prefs.getBoolean("var2ndHideColUnit", false);
        var2ndHideColItem = prefs.getBoolean("var2ndHideColItem", false);
        var2ndHideColPrice = prefs.getBoolean("var2ndHideColPrice", false);
        var2ndHideColAmount = prefs.getBoolean("var2ndHideColAmount", false);
        var2ndHideColDisc = prefs.getBoolean("var2ndHideColDisc", false);
        var2ndHideColPercent= prefs.getBoolean("var2ndHideColPercent", false);
        var2ndHideColRemark= prefs.getBoolean("var2ndHideColRemark", false);
        var2ndHideColOption= prefs.getBoolean("var2ndHideColOption", false);
        var2ndHideColSerial= prefs.getBoolean("var2ndHideColSerial", false);
        var2ndHideColTax= prefs.getBoolean("var2ndHideColTax", false);
        var2ndHideColServBy= prefs.getBoolean("var2ndHideColServBy", false);
        var2ndHideColDesc= prefs.getBoolean("var2ndHideColDesc", false);
        var2ndHideColImg= prefs.getBoolean("var2ndHideColImg", false);
        varNeverShowMsgNoPriceAnonymous = prefs.getBoolean("varNeverShowMsgNoPriceAnonymous", false);
        varNeverShowMsgNoPriceContact = prefs.getBoolean("varNeverShowMsgNoPriceContact", false);
        varNeverShowMsgRestartToLoadNewData = prefs.getBoolean("varNeverShowMsgRestartToLoadNewData", false);
        varNeverShowMsgSymbolsAndSpacesRemove = prefs.getBoolean("varNeverShowMsgSymbolsAndSpacesRemove", false);
        varNeverShowMsgZeroOutPettyCashCloseAccount = prefs.getBoolean("varNeverShowMsgZeroOutPettyCashCloseAccount", false);
        varNeverShowMsgZeroOutPettyCashCloseShift = prefs.getBoolean("varNeverShowMsgZeroOutPettyCashCloseShift", false);
        varNeverAskConfirmationRemoveDiscForRedeem = prefs.getBoolean("varNeverAskConfirmationRemoveDiscForRedeem", false);
        varManualClearTable = prefs.getBoolean("varManualClearTable",false);
        varLayoutReminder = prefs.getBoolean("varLayoutReminder",false);
        varReminderMinu = prefs.getInt("varReminderMinu",30);
        varAutoSelectContact = prefs.getBoolean("varAutoSelectContact",false);
        varReportDashlineColor=  prefs.getString("varReportDashlineColor","Light Gray");
        varPettyCashLimitEnableEmail = prefs.getBoolean("varPettyCashLimitEnableEmail",false);
        varEnableItemUnderSalesEmail = prefs.getBoolean("varEnableItemUnderSalesEmail",false);
        
        varExportNo = prefs.getBoolean("varExportNo",false);
        varExportItemCode = prefs.getBoolean("varExportItemCode",true);
        varExportOnHand = prefs.getBoolean("varExportOnHand",true);
        varExportBlank = prefs.getBoolean("varExportBlank",false);
        varExportPhysicalCheck = prefs.getBoolean("varExportPhysicalCheck",true);
        varExportPriceChangeble = prefs.getBoolean("varExportPriceChangeble",true);
        varExportPrice = prefs.getBoolean("varExportPrice",true);
        varExportMfgCode = prefs.getBoolean("varExportMfgCode",true); 
        varExportDesc = prefs.getBoolean("varExportDesc",true); 
        varExportCategory = prefs.getBoolean("varExportCategory",true); 
        varExportCostType = prefs.getBoolean("varExportCostType",true); 
        varExportAllCategories = prefs.getBoolean("varExportAllCategories",true); 
        varExportType = prefs.getBoolean("varExportType",true); 
        varExportCost = prefs.getBoolean("varExportCost",true); 
        varExportUnit = prefs.getBoolean("varExportUnit",true); 
        varExportSerialControl = prefs.getBoolean("varExportSerialControl",true); 
        varExportConsignment = prefs.getBoolean("varExportConsignment",true); 
        varExportReorderLevel = prefs.getBoolean("varExportReorderLevel",true); 
        varExportMaxLevel = prefs.getBoolean("varExportMaxLevel",true); 
        varExportTaxEnable = prefs.getBoolean("varExportTaxEnable",true); 
        varExportTaxType = prefs.getBoolean("varExportTaxType",true); 
        varExportTaxValue = prefs.getBoolean("varExportTaxValue",true); 
        varExportTaxCode = prefs.getBoolean("varExportTaxCode",true); 
        varExportAllBranches = prefs.getBoolean("varExportAllBranches",true); 
        varExportBarcodeSet = prefs.getBoolean("varExportBarcodeSet",true); 
        varExportNickname = prefs.getBoolean("varExportNickname",false); 
        
        varExportPriceID = prefs.getBoolean("varExportPriceID",false); 
        varExportMemberCategory = prefs.getBoolean("varExportMemberCategory",false); 
        varExportDiscount = prefs.getBoolean("varExportDiscount",false); 
        
        varExportDiscountType = prefs.getBoolean("varExportDiscountType",false); 
        varExportPrmoDateFrom = prefs.getBoolean("varExportPrmoDateFrom",false); 
        varExportPromoDateTo = prefs.getBoolean("varExportPromoDateTo",false); 
        varExportPromoTimeFrom = prefs.getBoolean("varExportPromoTimeFrom",false); 
        varExportPromoTimeTo = prefs.getBoolean("varExportPromoTimeTo",false); 
        varExportWeekdayPromo = prefs.getBoolean("varExportWeekdayPromo",false); 
        
        varExportPromoType = prefs.getBoolean("varExportPromoType",false); 
        varExportForceDisplayPrice = prefs.getBoolean("varExportForceDisplayPrice",false); 
        varExportDisplayPriceValue = prefs.getBoolean("varExportDisplayPriceValue",false); 
        
        varExportPriceTitle = prefs.getBoolean("varExportPriceTitle",false); 
        varExportQty = prefs.getBoolean("varExportQty",false); 
        varExportQtyTo = prefs.getBoolean("varExportQtyTo",false); 
        varExportMinQty = prefs.getBoolean("varExportMinQty",false); 
        
        varExportQtyChangable = prefs.getBoolean("varExportQtyChangable",false); 
        varExportBatch = prefs.getBoolean("varExportBatch",false); 
        varExportOrder = prefs.getBoolean("varExportOrder",false); 
        varExportRemark = prefs.getBoolean("varExportRemark",false); 
        varExportFirstLvlComm = prefs.getBoolean("varExportFirstLvlComm",false); 
        varExportMaxCommission = prefs.getBoolean("varExportMaxCommission",false); 
        varExportRedeemable = prefs.getBoolean("varExportRedeemable",false); 
        varExportAffiliateModel = prefs.getBoolean("varExportAffiliateModel",false); 
        
        varExportMustChangePrice = prefs.getBoolean("varExportMustChangePrice",false); 
        varExportMushChangeQty = prefs.getBoolean("varExportMushChangeQty",false); 
        varExportMfgExpCtrl = prefs.getBoolean("varExportMfgExpCtrl",false); 
        varExportCustomExtCtrl = prefs.getBoolean("varExportCustomExtCtrl",false); 
        varExportAutoAddLocker = prefs.getBoolean("varExportAutoAddLocker",false); 
        varExportAutoPetthCashOut = prefs.getBoolean("varExportAutoPetthCashOut",false); 
        
        varExportQtyLimitForDisc = prefs.getBoolean("varExportQtyLimitForDisc",false); 
        varExportQtyLimitForTrans = prefs.getBoolean("varExportQtyLimitForTrans",false); 
        varExportNonProfit = prefs.getBoolean("varExportNonProfit",false); 
        varExportSerialCtrlOnline = prefs.getBoolean("varExportSerialCtrlOnline",false); 
        varExportReloadCredit = prefs.getBoolean("varExportReloadCredit",false); 
        varExportQtyByReceiptTime = prefs.getBoolean("varExportQtyByReceiptTime",false); 
        varExportStatus = prefs.getBoolean("varExportStatus",false); 
        
        varExportCustomerCheck = prefs.getBoolean("varExportCustomerCheck",false); 
        
        varExportMinimumPrice = prefs.getBoolean("varExportMinimumPrice",false);
        varExportProperties = prefs.getBoolean("varExportProperties",false);
        varExportItemBtnColour = prefs.getBoolean("varExportItemBtnColour",false);
        varExportAutoHide = prefs.getBoolean("varExportAutoHide",false);
        varExportOptionsLimit = prefs.getBoolean("varExportOptionsLimit",false);
        
        varExportMustServiceBy = prefs.getBoolean("varExportMustServiceBy",false);
        varExportTourismTaxEnabled = prefs.getBoolean("varExportTourismTaxEnabled",false);
        varExportTourismTaxType = prefs.getBoolean("varExportTourismTaxType",false);
        varExportTourismTaxAmount = prefs.getBoolean("varExportTourismTaxAmount",false);
        
        varExportPath = prefs.getString("varExportPath", "");
        varExportContName = prefs.getBoolean("varExportContName", true);
        varExportContPIC = prefs.getBoolean("varExportContPIC", true);
        varExportContNRIC = prefs.getBoolean("varExportContNRIC", true);
        varExportContAddress = prefs.getBoolean("varExportContAddress", true);
        varExportContPostCode = prefs.getBoolean("varExportContPostCode", true);
        varExportContCity = prefs.getBoolean("varExportContCity", true);
        varExportContState = prefs.getBoolean("varExportContState", true);
        varExportContEmail = prefs.getBoolean("varExportContEmail", true);
        varExportContMobile = prefs.getBoolean("varExportContMobile", true);
        varExportContPhone = prefs.getBoolean("varExportContPhone", true);
        varExportContHome = prefs.getBoolean("varExportContHome", true);
        varExportContFax = prefs.getBoolean("varExportContFax", true);
        varExportContRemark = prefs.getBoolean("varExportContRemark", true);
        varExportContCustomMemberNo = prefs.getBoolean("varExportContCustomMemberNo", true);
        varExportContDOB = prefs.getBoolean("varExportContDOB", true);
        
        varExportContAltEmail = prefs.getBoolean("varExportContAltEmail", false);
        varExportContAge = prefs.getBoolean("varExportContAge", true);
        varExportContGender = prefs.getBoolean("varExportContGender", true);
        varExportContJobPosition = prefs.getBoolean("varExportContJobPosition", true);
        varExportContJobField = prefs.getBoolean("varExportContJobField", true);
        varExportContJobCompany = prefs.getBoolean("varExportContJobCompany", true);
        
        varExportContInsertedOn = prefs.getBoolean("varExportContInsertedOn", false);
        varExportContPrepaid = prefs.getBoolean("varExportContPrepaid", false);
        varExportContRedeem = prefs.getBoolean("varExportContRedeem", false);
        varExportContLedgerAcc = prefs.getBoolean("varExportContLedgerAcc", false);
        varExportContSalutaion = prefs.getBoolean("varExportContSalutaion", false);
        varExportContCountry = prefs.getBoolean("varExportContCountry", false);
        varExportContWebAdd = prefs.getBoolean("varExportContWebAdd", false);
        varExportContPos = prefs.getBoolean("varExportContPos", false);
        varExportContTerm = prefs.getBoolean("varExportContTerm", false);
        varExportContStatus = prefs.getBoolean("varExportContStatus", false);
        varExportContContactGroup = prefs.getBoolean("varExportContContactGroup", false);
        varExportContMemberCat = prefs.getBoolean("varExportContMemberCat", false);
        varExportContMemberNo = prefs.getBoolean("varExportContMemberNo", false);
        varExportContMemberJoinDate = prefs.getBoolean("varExportContMemberJoinDate", false);
        varExportContMemberExp = prefs.getBoolean("varExportContMemberExp", false);
        varExportContMemberStatus = prefs.getBoolean("varExportContMemberStatus", false);
        varExportContEmployeeUsercode = prefs.getBoolean("varExportContEmployeeUsercode", false);
        varExportContCustType = prefs.getBoolean("varExportContCustType", false);
        varAlertPriceLessThanMinPrice = prefs.getBoolean("varAlertPriceLessThanMinPrice", false);
        varRejectPriceLessMinPrice = prefs.getBoolean("varRejectPriceLessMinPrice", false);
        
        varUseBothImage = prefs.getBoolean("varUseBothImage", false);
        varPrepaidCreditResetAutoPrint = prefs.getBoolean("varPrepaidCreditResetAutoPrint", false);
        varDontFilterItemByVendor = prefs.getBoolean("varDontFilterItemByVendor", false);
        varAutoPosStatusOrder = prefs.getString("varAutoPosStatusOrder", "");
        varAutoPosStatusCash = prefs.getString("varAutoPosStatusCash", "");
        varEnableVendorReorderStockEmail = prefs.getBoolean("varEnableVendorReorderStockEmail", false);
        
        varDualScreenLayoutCentralizeMonitor = prefs.getBoolean("varDualScreenLayoutCentralizeMonitor", false);
        varDualScreenLayoutCentralizeMonitorSeconds = prefs.getInt("varDualScreenLayoutCentralizeMonitorSeconds", 600);
        varDualScreenTranInfo = prefs.getBoolean("varDualScreenTranInfo", false);
        varDualScreenTransInfoClose = prefs.getInt("varDualScreenTransInfoClose", 5);
        
        varQRCodeImg = prefs.getString("varQRCodeImg", "QRcode.jpg");
        varQRCodeLink = prefs.getString("varQRCodeLink", "");
        varFooterQRCode = prefs.getBoolean("varFooterQRCode", false);
        varQRCodeWidth = prefs.getInt("varQRCodeWidth", 150);
        varHeaderDateFormat = prefs.getString("varHeaderDateFormat", "dd-MM-yyyy");
        varCCDuplicateCopyReceipt = prefs.getInt("varCCDuplicateCopyReceipt", 0);
        
        varOrderKioskCustomer = prefs.getBoolean("varOrderKioskCustomer", false);
        varOrderKioskLocation = prefs.getBoolean("varOrderKioskLocation", false);
        varOrderKioskTime = prefs.getBoolean("varOrderKioskTime", false);
        varOrderKioskTendered = prefs.getBoolean("varOrderKioskTendered", false);
        varOrderKioskCheckOrder = prefs.getBoolean("varOrderKioskCheckOrder", false);
        varOrderKioskOrder = prefs.getBoolean("varOrderKioskOrder", true);
        varOrderKioskExact = prefs.getBoolean("varOrderKioskExact", false);
        varOrderKioskCash = prefs.getBoolean("varOrderKioskCash", false);
        
        varORA4Layout = prefs.getString("varORA4Layout", "Layout 1");  
        varORAllowOverPayment = prefs.getBoolean("varORAllowOverPayment", false);
        varReceiptStatusEnableOCC = prefs.getBoolean("varReceiptStatusEnableOCC", false);
        varReceiptStatusOCC = prefs.getString("varReceiptStatusOCC", "");  
        varAutoDone = prefs.getBoolean("varAutoDone", false);  
        
        varScanMethodList = prefs.getString("varScanMethodList", "MFG Code,Serial,Customer Info,Opened By,Table No.,Prepaid Credit,Receipt,Customer");        
        varAutoCheckInType = prefs.getString("varAutoCheckInType", "");
        varAutoCheckOutType = prefs.getString("varAutoCheckOutType", "");
        varLateCloseShiftDiffMinutes = prefs.getInt("varLateCloseShiftDiffMinutes", 300);
        
        varLayoutEnableCountDown = prefs.getBoolean("varLayoutEnableCountDown", false);
        varLayoutCountDownHourUnituuid = prefs.getString("varLayoutCountDownHourUnituuid", "");  
        varLayoutCountDownMinuteUnituuid = prefs.getString("varLayoutCountDownMinuteUnituuid", "");  
        varLayoutCountDownSecondsUnituuid = prefs.getString("varLayoutCountDownSecondsUnituuid", "");  
        varLayoutShowTimer = prefs.getBoolean("varLayoutShowTimer", true);
        varLayoutShowPending = prefs.getBoolean("varLayoutShowPending", true);
        varLayoutShowServBy = prefs.getBoolean("varLayoutShowServBy", false);
        varLayoutLimitServeOneTable = prefs.getBoolean("varLayoutLimitServeOneTable", false);
        
        varGlobalReceiptHeader = prefs.getBoolean("varGlobalReceiptHeader", true);

        var80UseHeader = prefs.getBoolean("var80UseHeader", false);
        var80ReceiptHeader1 = prefs.getString("var80ReceiptHeader1", "");
        var80HeaderFirstRowFontSize = prefs.getString("var80HeaderFirstRowFontSize", "10");
        var80HeaderSecondRowFontSize = prefs.getString("var80HeaderSecondRowFontSize", "10");
        var80ReceiptHeader2 = prefs.getString("var80ReceiptHeader2", "");
        var80ReceiptHeader3 = prefs.getString("var80ReceiptHeader3", "");
        var80ReceiptHeader4 = prefs.getString("var80ReceiptHeader4", "");
        var80ReceiptHeader5 = prefs.getString("var80ReceiptHeader5", "");
        var80ReceiptHeader6 = prefs.getString("var80ReceiptHeader6", "");
        
        varA4UseHeader = prefs.getBoolean("varA4UseHeader", false);
        varA4ReceiptHeader1 = prefs.getString("varA4ReceiptHeader1", "");
        varA4HeaderFirstRowFontSize = prefs.getString("varA4HeaderFirstRowFontSize", "10");
        varA4HeaderSecondRowFontSize = prefs.getString("varA4HeaderSecondRowFontSize", "10");
        varA4ReceiptHeader2 = prefs.getString("varA4ReceiptHeader2", "");
        varA4ReceiptHeader3 = prefs.getString("varA4ReceiptHeader3", "");
        varA4ReceiptHeader4 = prefs.getString("varA4ReceiptHeader4", "");
        varA4ReceiptHeader5 = prefs.getString("varA4ReceiptHeader5", "");  
        varA4ReceiptHeader6 = prefs.getString("varA4ReceiptHeader6", ""); 
        varPrintVoidedReceipt = prefs.getBoolean("varPrintVoidedReceipt", false);
        varPrintEditedReceipt = prefs.getBoolean("varPrintEditedReceipt", false);
        varDummyPrint = prefs.getBoolean("varDummyPrint", false);
        varDuplicateOriToDummy = prefs.getBoolean("varDuplicateOriToDummy", false);                    
        varCategoryItemLimit = prefs.getInt("varCategoryItemLimit", 200); 
        
        varEnableMembershipReminder1 = prefs.getBoolean("varEnableMembershipReminder1", false);
        varMembershipReminderDay1 = prefs.getInt("varMembershipReminderDay1", 30);
        varEnableMembershipReminder2 = prefs.getBoolean("varEnableMembershipReminder2", false);
        varMembershipReminderDay2 = prefs.getInt("varMembershipReminderDay2", 15);
        varEnableMembershipReminder3 = prefs.getBoolean("varEnableMembershipReminder3", false);
        varMembershipReminderDay3 = prefs.getInt("varMembershipReminderDay3", 7);
        
        varEnableServiceHistoryAlert = prefs.getBoolean("varEnableServiceHistoryAlert", false);
        
        varDisableLayoutBtn = prefs.getBoolean("varDisableLayoutBtn", false);
        varAutoCalcRptTtl = prefs.getBoolean("varAutoCalcRptTtl", false);
        
        varDiscCategoryItem = prefs.getString("varDiscCategoryItem", "desc");
        varEnableCallXCounter = prefs.getBoolean("varEnableCallXCounter", false);            
        varLimitDisplayMyQueue = prefs.getBoolean("varLimitDisplayMyQueue", false);            
        varContactListShowGroup = prefs.getBoolean("varContactListShowGroup", false);            
        varContactListShowAssign = prefs.getBoolean("varContactListShowAssign", false);            
        varDefaultBulkPaymentType = prefs.getInt("varDefaultBulkPaymentType",6);
        varEnableQmngAutoRefresh = prefs.getBoolean("varEnableQmngAutoRefresh", false);            
        varQmngRefreshT = prefs.getInt("varQmngRefreshT", 5);

        varLocalReportPath = prefs.getString("varLocalReportPath", "SettingLoc & Local Report");
        
        varKitchenCustomerAddress  = prefs.getBoolean("varKitchenCustomerAddress", false);
        varForceBarcodePrice  = prefs.getBoolean("varForceBarcodePrice", true);
        
        varCustomerType  = prefs.getString("varCustomerType", "");
        varPOLayout  = prefs.getString("varPOLayout", "Layout 1");  
        varQuotationLayout  = prefs.getString("varQuotationLayout", "Layout 1");  
        
        
        varInvListColSqc = prefs.getString("varInvListColSqc", "");
        varContactListColSqc = prefs.getString("varContactListColSqc", "1,2,-1,-1,-1,-1,-1,3,4,-1,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,-1,22,23,24,-1,25,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1");
        varPOListColSqc = prefs.getString("varPOListColSqc", "");
        varReceiptStatusListColSqc = prefs.getString("varReceiptStatusListColSqc", "");
        varItemListColSqc = prefs.getString("varItemListColSqc", "");
        varSearchCustomerColSqc = prefs.getString("varSearchCustomerColSqc", "");
        varShowInvDono = prefs.getBoolean("varShowInvDono", false);
        varPrepaidChargeTax = prefs.getBoolean("varPrepaidChargeTax", false);
        
        varRedeemChargeTax = prefs.getBoolean("varRedeemChargeTax", false);
        varRedeemNoDiscountsAllowed = prefs.getBoolean("varRedeemNoDiscountsAllowed", false);
        varRedeemNotEarnedWithRedeemPay = prefs.getBoolean("varRedeemNotEarnedWithRedeemPay", false);
        varAllowVoidReceiptPaidWithRedeemPoint = prefs.getBoolean("varAllowVoidReceiptPaidWithRedeemPoint", false);
        varActionAfterVoidRedeemReceipt = prefs.getString("varActionAfterVoidRedeemReceipt", "Ask for user confirmation");
        
        varDualScreenStock = prefs.getBoolean("varDualScreenStock", false);
        varDualScreenStockFontSize = prefs.getInt("varDualScreenStockFontSize", 20);
        varDualScreenStockItemList = prefs.getString("varDualScreenStockItemList", "");

        varExtraDiscPercentDecimal = prefs.getInt("varExtraDiscPercentDecimal", 2);
        varAbleShareTable = prefs.getBoolean("varAbleShareTable", false);
        varEmailWithCAEmail = prefs.getBoolean("varEmailWithCAEmail", false);
        varContactListShowAltEmail = prefs.getBoolean("varContactListShowAltEmail", false);
        
        varItemDefaultRemark = prefs.getBoolean("varItemDefaultRemark", false);
        varPosDiscountCentralize = prefs.getBoolean("varPosDiscountCentralize", false);
        
        varTransInfoCloseTimer = prefs.getInt("varTransInfoCloseTimer", 0);
        
        varAuthByWorkPatternTime = prefs.getBoolean("varAuthByWorkPatternTime", false);
        
        varLoginChoiceHRM = prefs.getBoolean("varLoginChoiceHRM", true);
        varLoginChoiceCTI = prefs.getBoolean("varLoginChoiceCTI", true);
        varLoginChoiceInventoryMng = prefs.getBoolean("varLoginChoiceInventoryMng", true);
        varLoginChoiceCrm = prefs.getBoolean("varLoginChoiceCrm", true);
        varLoginChoiceAccounting = prefs.getBoolean("varLoginChoiceAccounting", true);
        varLoginChoiceBarcodePrinting = prefs.getBoolean("varLoginChoiceBarcodePrinting", true);
        varLoginChoicePOSClient = prefs.getBoolean("varLoginChoicePOSClient", true);
        varLoginChoiceItemScanner = prefs.getBoolean("varLoginChoiceItemScanner", true);
        varLoginChoiceAttendance = prefs.getBoolean("varLoginChoiceAttendance", true);
        varLoginChoiceQueueMng = prefs.getBoolean("varLoginChoiceQueueMng", true);
        varLoginChoiceQueueDisplay = prefs.getBoolean("varLoginChoiceQueueDisplay", true);
        varLoginChoiceWorkshop = prefs.getBoolean("varLoginChoiceWorkshop", true);
        varLoginChoiceKitchenQueue = prefs.getBoolean("varLoginChoiceKitchenQueue", true);
        varLoginChoiceOrderKiosk = prefs.getBoolean("varLoginChoiceOrderKiosk", true);
        
        varZReportGrossIncNet = prefs.getBoolean("varZReportGrossIncNet", true);
        varZReportGrossIncTax = prefs.getBoolean("varZReportGrossIncTax", true);
        varZReportGrossIncService = prefs.getBoolean("varZReportGrossIncService", true);
        varZReportGrossIncDiscount = prefs.getBoolean("varZReportGrossIncDiscount", false);
         
        varReportCustomerIC = prefs.getBoolean("varReportCustomerIC", false);
        varReportCustomerCustomMemberNo = prefs.getBoolean("varReportCustomerCustomMemberNo", false);
        varEnableNotificationSoundForAlert = prefs.getBoolean("varEnableNotificationSoundForAlert", false);
        
        varAutoReceiveQuickReceive = prefs.getBoolean("varAutoReceiveQuickReceive", false);
        
        varReceiptRunningNoByTerminal = prefs.getBoolean("varReceiptRunningNoByTerminal", false);
        
        varOptoJobSheetPrefix = prefs.getString("varOptoJobSheetPrefix", "");
        
        varForceSelectedPriceForNewPriceScheme = prefs.getBoolean("varForceSelectedPriceForNewPriceScheme", false);
        
        varAlipayRequestGateway = prefs.getString("varAlipayRequestGateway", "");
        varAlipayMerchantName = prefs.getString("varAlipayMerchantName", "");
        varAlipayMerchantID = prefs.getString("varAlipayMerchantID", "");
        varAlipayMerchantIndustry = prefs.getString("varAlipayMerchantIndustry", "");
        varAlipayStoreID = prefs.getString("varAlipayStoreID", "");
        varAlipayStoreName = prefs.getString("varAlipayStoreName", "");
        varAlipayPartnerID = prefs.getString("varAlipayPartnerID", "");
        varAlipayMD5Key = prefs.getString("varAlipayMD5Key", "");
        varAlipaySubject = prefs.getString("varAlipaySubject", "Payment by QR-Code");
        return true;
    }

}
