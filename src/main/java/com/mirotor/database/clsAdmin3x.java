package com.mirotor.database;

/*
 * Configuration settings (static and instance) for printing, devices,
 * receipts, reports, e-mail and the like.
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
    String varPasswordID;
    String branchExpiryDateFile;
    String varMorePrintersSettingList;
    String varMoreReceiptPrintersSettingLis;
    String varARKey;
    Boolean varAREnable;
    String varPrefix;
    String varReloadUN;
    String varReloadPW;

    Integer logoutTimer;
    Boolean varDualScreen;
    String varDisplayLine1;
    String varDisplayLine2;
    Boolean varTinyScreen;
    Integer varCharPerLine;
    Integer varCharPerLine2;
    String varStandDisplayLineBreak;
    Boolean varEnableStandDisplay;
    Boolean varEnableStandDisplay2;
    String varStandDisplay1Display;
    String varStandDisplay2Display;
    /**
     * Both flags are compile-time constants, so their values are copied into every class that
     * reads them. Changing one means recompiling those classes. No code can assign them at run
     * time.
     */
    public static final boolean varKitchenPrintLastUpdate = false;
    public static final boolean varKitchenPrintReceiptDate = true;
    Boolean varDualScreenLayout;
    String varItemBgColor;
    String varItemTextColor;
    Boolean varDualScreenRemoveBorders;
    Boolean varPettyCashLimitEnable;
    Integer varPettyCashLimit;
    Boolean varPettyCashBlockLimitReach;
    Boolean varEnableBtnCloseShift;
    Boolean varPettyCashOutAuto;
    Boolean varCloseShiftPettyCashNote;
    Boolean varLogOutAndCloseAuto;
    Boolean varAutoPrintReportCloseShift;
    String varPrintableReportCloseShift;
    Boolean varAutoEmailReportCloseShift;
    String varEmailableReportCloseShift;
    Boolean varOpenCashDrawerCloseShift;
    String varCloseShiftReportCategory;
    Boolean varPettyCashInAuto;
    /**
     * This amount is a boxed Double, so it is null until assigned, not 0.0.
     */
    Double varPettyCashInAutoValue;
    /**
     * This field and the static ones after it belong to the class, not to an object. Every
     * clsAdmin3x instance and every other reader shares one value, so a write made anywhere is
     * seen everywhere. Each starts null until something assigns it.
     */
    public static Double varSrvcAmount;
    public static Double varTaxAmount;
    /**
     * This copy count is static, so one value applies to every instance. The per-instance counts
     * for the other item printers start at var2ndItemCopy.
     */
    public static Integer varItemCopy;
    public static String varCurrency;
    public static Boolean varDtlHideSetDetails;
    public static Boolean varDtlRemark;
    public static Boolean varItemOptionAtNewLine;
    public static String varSrvcType;
    public static Boolean varHeaderTableNo;
    public static String varHeaderTableNoText;
    public static Boolean varHeaderPax;
    public static Boolean varReceiptContactName;
    public static Boolean varSrvcBy;
    public static String varSrvcByText;
    public static Boolean varCutItemCategory;
    public static Boolean varFooterAtPrintItem;
    public static Integer varQueueNoFontSize;
    public static Boolean varPrintRecent;
    public static Boolean varSeparateEachItem;
    public static Boolean varPrintQueueNoInReceipt;
    public static Boolean varPrintCarSumm;
    public static String varItemPrinterTitle;
    public static String varItemPrinterLayout;
    public static String varItemPrinterFooter;
    public static Integer varItemPrinterFontSize;
    public static String varItemPrinterOrderLbl;
    public static Boolean varItemPrinterHideSetName;
    public static Integer varItemPrinterListFontSize;
    public static Integer varItemPrinterTablePaxFontSize;
    public static Boolean varItemPrinterHideCatName;
    public static Integer varItemPrinterDateFontSize;
    public static String varItemPrinterKitchenLayout;
    public static Integer varItemPrinterItemlistFontSize;
    public static Boolean varPrintKitchenAfterVoid;
    /**
     * These three fields share one declaration, so all three are public static Strings, shared
     * across every instance and null until set.
     */
    public static String varReceiptStatusTextTakeAway, varReceiptStatusTextDineIn, varReceiptStatusTextNotPaid;
    public static Boolean varUseLogoKitchen;
    public static Boolean varUseLogoKitchenFooter;
    public static Boolean varKitchenServiceDate;
    public static String varKitchenServiceDateLabel;
    public static Boolean varKitchenServiceDoneDate;
    public static String varKitchenServiceDoneDateLabel;
    public static Boolean varMvRecpStatFooter;
    public static Integer varRecpStatFontSizeFooter;
    public static Boolean varStockRcvCashOutPos;

    public static Boolean varPrintVoidedReceipt;
    public static Boolean varKitchenCustomerAddress;
    public static Boolean varItemDefaultRemark;

    /**
     * Instance fields start again here. Unlike the static block above, each object holds its own
     * values, and these also start null.
     */
    String varInterface;
    String varCompanyID;
    String varCompanyCode;
    String varBranchID;
    String varInventoryImg;
    String varReportHeaderImage;
    String varCommPort;
    String varCommPort2;
    String varBaudRate;
    String varBaudRate2;
    String varCultureInfo;
    Boolean varExactConfirm;
    Boolean varOrderConfirm;
    String varCurrencyString;
    Integer varDecimalAllowed;
    Boolean varCashDrawer;
    Boolean varAutoOpenCashDrawer;
    Boolean varAutoOpenDrawerOrder;
    String varCashDrawerPort;
    String varCashDrawerBaud;
    Boolean varPrintOrder;
    Boolean varPrintCash;
    Boolean varPrintCashBulk;
    Boolean varEmailCash;
    Boolean varPettyCash;
    String varPrintReceiptType;
    String varDigitalClockF;
    Boolean varOpenDrawerOnlyCash;
    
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
    Integer varMagnetic_usernamecol;
    Integer varMagnetic_passwordcol;
    Integer varMagnetic_namecol;
    Integer varMagnetic_memnocol;
    String varMagnetic_testStr;
    Boolean varMagnetic_memSwipeUse;
    Boolean varMagnetic_loginUse;
    
    Boolean varFingerPrint_loginUse;
    Boolean varUserName_loginUse;

    Boolean varAuthLogout;
    Integer varRFIDRemoveLead;
    Integer varRFIDRemoveTrail;
    Integer varRFIDReadFixChars;
    Integer varOrderStickerCopy;
    Boolean varOrderStickerShowContactName;
    Boolean varOrderStickerShowTotalPrice;
    Boolean varReceiptHeaderCustom;
    Boolean varReceiptImageCustom;
    Boolean varEnableReceiptBarcode;
    Boolean varUseLogo;
    Boolean varUseLogoCashFooter;
    Boolean varUseLogoOrder;
    Boolean varUseLogoOrderFooter;
    Integer varPrintItemSeparately;
    Boolean varPrintItemSeparatelyOrder;
    
    String varScreenImage;
    String varScreenImageBottom;
    
    String varKioskMode;
    String varOrderText;
    String varButtonCash;
    String varButtonOrder;
    String varButtonOther;
    Boolean varButtonImage;
    String varMustEnterTableNo;
    
    Double varRoundUp;
    String varRoundUpMethod;
    Integer varPrinterFontSize;
    Boolean varHeaderCompanyName;
    Boolean varHeaderAddress;
    Boolean varHeaderCity;
    Boolean varHeaderState;
    Boolean varHeaderPostcode;
    Boolean varHeaderCountry;
    Boolean varHeaderTel;
    Boolean varHeaderFax;
    Boolean varTblNoPositionTop;
    Boolean varTblNoPositionBtm;
    Boolean varHeaderEmail;
    String varHeaderAlignment;
    Boolean varHeaderInsertBy;
    Boolean varHeaderRedeemPoint;
    String varHeaderRedeemPointText;
    Boolean varHeaderPrepaidCredit;
    String varHeaderPrepaidCreditText;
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
    String varReceiptLogo;
    String varReceiptLayoutA4;
    String varReceiptLayout80;
    String varInvoiceLayoutA4;
    String varReceiptHeaderImage;
    String varReceiptHeader1;
    String varReceiptHeader2;
    String varReceiptHeader3;
    String varReceiptHeader4;
    String varReceiptHeader5;
    String varReceiptHeader6;
    String varReceiptFooter;
    Integer varPrinter80mmLeftMargin;
    Integer varPrinter80mmRightMargin;
    Integer varPrinter50mmLeftMargin;
    Integer varPrinter50mmRightMargin;
    Integer varPrinterA4LeftMargin;
    Integer varPrinterA4InvoiceLeftMargin;
    Integer varPrinterA4RightMargin;
    Boolean varReceiptContactAddress;
    Boolean varReceiptContactPhoneNo;
    Boolean varReceiptContactEmail;
    Boolean varReceiptContactMemberCategory;
    Boolean varReceiptContactMemberDate;
    Boolean varReceiptContactMemberNumber;
    Boolean varReceiptContactGST;
    Boolean varReceiptContactNRIC;
    String varReceiptContactNRICText;
    Boolean varReceiptContactRemark;
    Boolean varReceiptDtlPriceBeforeDisc;
    Boolean varReceiptDtlPriceAfterDisc;
    Boolean varFooterBeforeRounding;
    String varTextBeforeRounding;
    String varTextNett;
    Boolean varFooterCustDltandSign;
    String varFooterCustDltandSignTitle;
    String varFooterCustDltandSignFontSize;
    Boolean varFooterItemCount;
    Boolean varFooterDeliveryCharge;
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
    String varDtlNettTitle;
    Boolean varItemOptionPrice;
    Boolean varTaxOnline;
    Boolean varTaxEnabled;
    String varTaxType;
    String varTaxCode;
    Boolean varTourismTaxEnabled;
    String varTourismTaxType;
    Double varTourismTaxAmount;
    String varTourismTaxLabel;
    String varTourismTaxLabelLong;
    String varTourismTaxNo;
    String varTourismTaxDesc;
    Boolean varHeaderTourismTaxNo;
    Boolean varSrvcOnline;
    Boolean varSrvcEnabled;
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
    Integer varCategoryPrintCopy;
    
    /**
     * The copy counts here are boxed Integers, so an unset count is null, not zero. Reading one
     * into an int throws NullPointerException.
     */
    Integer varReceiptCopy;
    Integer varReceiptCopyA4;
    Integer var2ndItemCopy;
    Integer var3rdItemCopy;
    Integer var4thItemCopy;
    Integer var5thItemCopy;
    Integer var6thItemCopy;
    
    String varA4FooterPriceSumm;
    Boolean varCategorizeItem;
    
    String varBMOLink;
    Boolean varPrintPaymentHist;
    
    Boolean varWeightEnable;
    Integer varWeightBaud;
    Integer varWeightDataBits;
    Integer varWeightStopBits;
    String varWeightPort;
    String varWeightParity;
    String varWeightFlowControl;
    String varWeightHskip;
    Boolean varHistSumPaid;
    
    String varSN;
    /**
     * This field is a single String, not an array, whatever its name suggests. It holds whatever
     * text is assigned.
     */
    String varSN_arr;
    String varExtraBackup;
    Boolean varExtraBackupImg;
    Boolean varBackupImages;
    Boolean varBackupShared;
    Boolean varAutoBackup;
    String varLoginInputType;
    String varDongleSN;
    Boolean varLimitReceiptReprint;
    Integer varLimitReceiptReprintCopy;
    String varLimitReceiptReprintText;
    String varLimitReceiptReprintTxtLoc;
    Integer varLimitReceiptReprintFontSize;
    
    Boolean varUseSecureHttps;
    Boolean varUseBckupSecureHttps;
    Boolean varUseNonSecureHttp;
    
    Boolean varOrderAllowZeroTrans;
    Boolean varFooterAtOrderReceipt;
    Boolean varFooterAtReceipt;
    String varFooterAlignment;
    
    String varLayoutTheme;
    String varThemePreferredName;
    Boolean varFooterAtPrintInvoice;
    Boolean var2ndMaxWindow;
    Boolean varAutoAlertPopLogin;
    
    Integer varLayoutTextSize;
    Integer varRoundFontSize;
    Integer varContactFontSize;
    Integer varChangeFontSize;
    Integer varNettFontSize;
    Integer varTenderedFontSize;
    Integer varReceiptNoSize;
    Integer varTablePaxFontSize;
    Integer varDiscountFontSize;
    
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
    
    Boolean varReceiptA4;
    Boolean varReceipt80mm;
    Boolean varShowTransForm;
    String varDefLoc;
    String varDefLocUUID;
    Boolean varAlertPriceLessThanCost;
    Boolean varRejectPriceLessThanCost;
    Boolean varPrintAfterSplit;
    Integer varStatFontSize;
    Boolean varCutItemCategoryNoMerge;
    Boolean varPercentCostOriPrice;
    
    Boolean varPercentCostSalePriceBefDisc;
    Boolean varPercentCostSalePriceAfterDisc;
    Boolean varShowSalesAlert;
    Boolean varPrintSalesAlert;
    String varSalesAlertThreshold;
    
    Boolean varAttendanceCapture;
    Integer varAttendanceBtnFontSize;
    Integer varAttendanceBtnHeight;
    Integer varAttendanceBtnWidth;
    String varCheckInFromPOS;
    Boolean varDtlInvRemark;
    
    Integer var2ndScreenRes;
    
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
    Boolean varAutoOnCamera;
    String varCamUploadFreq;
    
    String varSurveillanceDays;
    String varItemNameControl;
    
    Boolean varSMTPSSL;
    String varSMTPHost;
    String varSMTPPort;
    String varSMTPUsername;
    String varSMTPPassword;
    
    String varSMSheader;
    
    String varEmailDay;
    String varEmailHour;
    String varEmailMinute;
    String varEmailAMPM;
    Boolean varSendLastWeekReport;
    Boolean varSendLastMonthReport;
    String varEmailReport;
    String varEmailReportSendTo;
    String varEmailCc;
    String varEmailBcc;
    String varEmailWeek;
    String varEmailDate;
    
    String varLocalReport;
    
    Boolean varPartialRedemption;
    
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
    
    String variSMSusername;
    String variSMSpassword;
    String varVTusername;
    String varVTpassword;
    String varVTdest;
    
    Boolean varStreamSurveillance;
    Boolean varSetRedeemExpiry;
    
    String varPointResetFre;
    String varPointResetAge;
    String varPointResetWeek;
    String varPointResetDay;
    String varPointResetMonth;
    
    Boolean varRedeemResetWhenMemberExpire;
    
    String varBarcodeFormat;
    
    Boolean varPosAttach;
    Boolean varItemBarcode;
    Boolean varCustomerLocker;
    
    Boolean varPrintItemsNm;
    
   String varAPIKey;
   
   Integer varUpdateFre;
   
    /**
     * Both fields are instance Booleans from one declaration. Each starts null, not false.
     */
    Boolean varEnableQMng, varAutoNextQueue;
    String varQueueDisplayLayout;
   Boolean varPrintQueueSlip;
   Boolean varPrintQueueNoInItemSticker;
   Boolean varPrintQueueNoInKitchenList;
   Boolean varAttachPaid;
    /**
     * Both fields are instance Booleans from one declaration. Each starts null, not false.
     */
    Boolean varDisplayQNo, varResetQNo;
    /**
     * Both fields are instance Strings from one declaration, and each starts null.
     */
    String varStartQNoFrom, varCounterNumber;
    Boolean varForceDayStart;
    Integer varDayStartHour;
}
