package com.mirotor.database;

/**
 * Holds one set of option values as fields with no access modifier and no accessors, so only code
 * in com.mirotor.database can reach them. Several on/off options are text such as "True" or
 * "False", and several numbers are text such as "9600". The declared type of each field therefore
 * decides whether it must be parsed before use.
 */
public class clsAdmin3x
{
    /**
     * Of these three flags the defaults turn on only varUseSecureHttps.
     */
    Boolean varUseSecureHttps;  
    Boolean varUseBckupSecureHttps;  
    Boolean varUseNonSecureHttp;  
    String varBMOLink;  
    String varCultureInfo;  
    String varDongleSN;  
    String varSN_arr;
    Boolean varLimitReceiptReprint;  

    Integer varLimitReceiptReprintCopy;  
    String varLimitReceiptReprintText;  
    String varLimitReceiptReprintTxtLoc;  
    Integer varLimitReceiptReprintFontSize;   
    Integer varReceiptCopy;
    Integer varReceiptCopyA4;
    Integer var2ndItemCopy;
    Integer var3rdItemCopy;
    Integer var4thItemCopy;
    Integer var5thItemCopy;
    Integer var6thItemCopy;

    Integer varOrderStickerCopy;  
    Boolean varOrderStickerShowContactName;
    Boolean varOrderStickerShowTotalPrice;  

    Boolean varOpenCashDrawerCloseShift;
    String varCloseShiftReportCategory;

    Boolean varReceiptHeaderCustom;  
    Boolean varReceiptImageCustom;  
    String varReceiptLogo; 
    Boolean varUseLogo;  
    Boolean varUseLogoCashFooter;  
    Boolean varUseLogoOrder;  
    Boolean varUseLogoOrderFooter;  
    String varItemBgColor;  
    Boolean varTinyScreen;  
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

    Boolean varPettyCashInAuto;
    Double varPettyCashInAutoValue;

    Integer varCharPerLine;
    Integer varCharPerLine2;  

    String varDisplayLine1;  
    String varDisplayLine2;  

    String varStandDisplayLineBreak;  
    String varStandDisplay1Display;  
    String varStandDisplay2Display;  

    String variSMSusername;  
    String variSMSpassword;
    String varVTusername;
    String varVTpassword;
    String varVTdest;
    String varSMSheader; 
    String varMorePrintersSettingList; 
    String varMoreReceiptPrintersSettingLis; 
    String varARKey;  
    Boolean varAREnable;  
    String varPrefix;
    String varReloadUN;
    String varReloadPW;
    String varAPIKey;
    Integer varPrintItemSeparately;
    Boolean varPrintItemSeparatelyOrder;  
    String varScreenImage;
    String varScreenImageBottom;  
    String varKioskMode;
    String varButtonCash;
    Boolean varExactConfirm;
    String varButtonOrder;
    String varOrderText;
    Boolean varOrderConfirm;
    Boolean varOrderAllowZeroTrans;
    String varButtonOther;
    Boolean varButtonImage;
    String varMustEnterTableNo;
    String varInventoryImg;
    String varInterface;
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
    String varA4FooterPriceSumm;  
    String varExtraBackup;  
    Boolean varExtraBackupImg;  
    Boolean varBackupImages;  
    Boolean varBackupShared;  
    Boolean varAutoBackup;  
    Boolean varFooterTotal;
    Boolean varFooterDisc;
    Boolean varFooterGrand;

    /**
     * Every field set here gets a non-null value. Many fields are Boolean, Integer or Double
     * wrappers, which start as null; unboxing a null into a boolean, int or double throws
     * NullPointerException, so a wrapper field left out of this constructor fails at its first
     * unboxed read.
     */
    public clsAdmin3x()
    {
        varUseSecureHttps = true;
        varUseBckupSecureHttps = false;
        varUseNonSecureHttp = false;
        varBMOLink = "https://api.vendor-cloud.example/";
        varCultureInfo = "";
        varDongleSN = "";
        varSN_arr = "";
        varLimitReceiptReprint = false;
        // The reprint limit count is 3, while varLimitReceiptReprint itself starts false.
        varLimitReceiptReprintCopy = 3;
        varLimitReceiptReprintText = "Reprint %n";
        varLimitReceiptReprintTxtLoc = "Header";
        varLimitReceiptReprintFontSize = 8;
        varReceiptCopy = 1;
        varReceiptCopyA4 = 1;
        // Extra item copies start at 0 for the second through sixth printers, and their category
        // lists below start empty. Receipt copies start at 1.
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
        varReceiptLogo = ""; 
        varUseLogo = true;    
        varUseLogoCashFooter = false;  
        varUseLogoOrder = true;    
        varUseLogoOrderFooter = false;  
        varItemBgColor = "-5526613";  
        varTinyScreen = false;  
        varItemTextColor = "";  
        varDualScreenRemoveBorders = false;  

        varPettyCashLimitEnable = false;  
        varPettyCashLimit = 0;  
        varPettyCashBlockLimitReach  = false;  
        varEnableBtnCloseShift = false;  
        varPettyCashOutAuto = false;  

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

        // Both line widths are 20 characters. The default texts "Welcome" (7 characters) and "Next
        // Customer" (13 characters) each fit on one line at that width. A width below 13 would no
        // longer hold the second default on one line.
        varCharPerLine = 20;
        varCharPerLine2 = 20;  
        varDisplayLine1 = "Welcome";  
        varDisplayLine2 = "Next Customer";  
        varStandDisplayLineBreak = "Standard";  
        varStandDisplay1Display = "roundup";  
        varStandDisplay2Display = "roundup";  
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
        varPrintItemSeparately = 0;
        varPrintItemSeparatelyOrder = false;  
        varScreenImage = "";
        varScreenImageBottom = "";  
        varKioskMode = "window";
        // These button options and varMustEnterTableNo are text, not Boolean. Boolean.parseBoolean
        // ignores case, so "True" and "true" both read as true and any other text, including
        // "False", reads as false.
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
        varCashDrawerBaud = "9600";
        varPrintOrder = true;
        varPrintCash = true;
        varPrintCashBulk = true;
        varEmailCash = false;
        varDigitalClockF = "24hour";
        varOpenDrawerOnlyCash = true;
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
        // All four column indexes start at -1 rather than 0, so none of them names the first split
        // field by default. Magnetic swipe login and member swipe also start false.
        varMagnetic_usernamecol = -1;
        varMagnetic_passwordcol = -1; 
        varMagnetic_namecol = -1; 
        varMagnetic_memnocol  = -1; 
        varMagnetic_testStr = ""; 
        varMagnetic_memSwipeUse = false;
        varMagnetic_loginUse = false;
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
        varFooterCustDltandSignFontSize = "8";
        varFooterItemCount = true;  
        varFooterDeliveryCharge  = false;  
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
        varTaxOnline = false;  
        varTaxEnabled = true;  
        varTaxType = "Percentage";
        varTaxCode = "";
        varTourismTaxEnabled = false; 
        varTourismTaxType = "Amount";  
        varTourismTaxAmount = 10.0;
        varTourismTaxLabel = "TTx"; 
        varTourismTaxLabelLong = "Tourism Tax";
        varTourismTaxNo = "";
        varTourismTaxDesc = "RM%n / Room";
        varHeaderTourismTaxNo = false;
        varSrvcOnline = false;  
        varSrvcEnabled = true;  
        // 0.05 has no exact binary double form, so sums and multiples built from it can be off in
        // the last digits. Compare rounded results with a tolerance or through BigDecimal rather
        // than with ==.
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
        // The defaults set the table number position to the top only; varTblNoPositionBtm starts
        // false.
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
        varReceiptLayoutA4 = "Layout 1";
        varReceiptLayout80 = "Layout 2";
        varInvoiceLayoutA4 = "Layout 1";
        // Receipt margins are 10 on each side for both the 80 mm and 50 mm printers. A4 uses a
        // left margin of 25 for receipts and 30 for invoices, with 10 on the right for both.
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

        // Of the two detail price flags, only varReceiptDtlPriceAfterDisc starts true.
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
        // Of the two receipt format flags, only varReceipt80mm starts true.
        varReceiptA4 = false;  

        varReceipt80mm = true;  

        varHistSumPaid = false;  

        varWeightEnable = false;  
        // 9600 baud with 8 data bits, no parity and 1 stop bit is the common 8N1 serial framing.
        // varCashDrawerBaud holds its rate as the text "9600" rather than as an Integer, so the
        // two baud values need different handling.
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
        // The defaults set exactly one of the three cost percentage bases to true, the one named
        // for the original price.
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
        varCamUploadFreq = "10";  
        varSurveillanceDays = "7";  
        varItemNameControl = "loose";   
        varSMTPSSL = false;
        varSMTPHost = "";
        varSMTPPort = "465";
        varSMTPUsername = "";
        varSMTPPassword = "";
        // The report email time is kept as three text pieces, "3", "0" and "AM", giving 3:00 AM.
        // The FTP time below is the same 3:00 AM but uses Integer hour and minute fields.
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
        varCounterNumber = "1"; 
        varUpdateFre = 5; 
        varDisplayQNo = false; 
        varResetQNo = false; 
        // The starting queue number and the counter number are text, "0" and "1", not Integer.
        varStartQNoFrom = "0"; 
        varEnableQMng = false; 
        varAutoNextQueue = false; 
        varQueueDisplayLayout = "4 counters display"; 
        varPrintQueueSlip = false; 
 varPrintQueueNoInItemSticker = false; 
 varPrintQueueNoInKitchenList = false; 
        varAttachPaid = false;
        varForceDayStart = false;
        // A start of hour 0, minute 0 with a duration of 24 hours makes the default business day
        // span one full calendar day.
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

        // Both ports are text, "18100" and "19100", and must parse to an int from 0 to 65535
        // before use. Two sockets on one host cannot bind the same port, and these defaults
        // differ.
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
        // 21 is the standard FTP control port, matching the "FTP" server type above. Unlike the
        // ports kept as text elsewhere in this class, it is an Integer.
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
        // The buy range starts with both "from" and "to" at "1", a range of one. Both bounds and
        // the discount value are text.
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
        // The auto sync time defaults to 9:00 AM, once per day, while varAutoSync itself starts
        // false.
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
        // The limit is a whole number, 10000. Its default action is a confirmation prompt rather
        // than a refusal.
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
        // The default terminal number and name agree, 1 and "Terminal 1". Changing one default
        // without the other breaks that match.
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

        // Backslashes are doubled because Java treats a single one as an escape; at run time each
        // pair is one backslash. The same holds for varSharedFolder below.
        varSQLAccDBPath = "C:\\eStream\\SQLAccounting\\Share\\DEFAULT.DCF";  
        varSQLAccDBName = "ACC-0001.FDB";  
        varSQLAccUsername = "ADMIN";  
        varSQLAccPassword = "";  
        varSQLAccDefaultGLDebit = "300-C0001";  
        varSQLAccDefaultCompany = "CASH SALES";  
        varSQLAccDefaultGLCredit = "500-000";  
        varSQLAccInvPrefix = "POS-";  
        varSQLAccNextInvNo = "1"; 
        varSQLAccInvNoLen = "5";  
        varSQLAccUseReceiptNo = false; 
        varPrintPettyCashInOut = true;  
        varPrepaidCreditsResetEnable = false;  
        varPrepaidResetFrequency = "Monthly";
        varPrepaidResetValue = 50;
        varPrepaidResetWhenMemberExpire = false;  
        // The collective and individual reset flags start opposite, with collective on.
        varPrepaidResetCollectively = true;  
        varPrepaidResetIndividually = false;  
        varEnableTask = true;  
        varRunnerPopUpAlert = true;  
        varForceUsePettyCashNotes = false;  
        varPaymentInfoAlign = "Left"; 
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
        // The prefix is text, so its leading zeros survive. Stored as a number, "00" would become
        // 0.
        varMFGPrefix  = "00"; 
        varMFGLength  = 10;
        // Birthday reminders step down at 30, 15 and 7 days, while the no-transaction alerts below
        // step up at 30, 60 and 90 days. All six start with their enable flag false.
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
        // Expiry reminders count 5, 3 and 1 days, for manufacturing expiry here and for custom
        // expiry below. All six start with their enable flag false.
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
        // The meal windows are kept as full timestamp text on one fixed date, so only the clock
        // part differs between them. In "yyyy-MM-dd HH:mm:ss" text that shares a date, string
        // order matches time order. The defaults give breakfast 09:00:00 to 11:59:59, lunch
        // 12:00:00 to 16:59:59 and dinner 17:00:00 to 22:59:59. These windows touch without
        // overlapping and leave 23:00:00 to 08:59:59 in no window. Each end is one second before
        // the next start, so a test inclusive at both ends puts 12:00:00 in lunch only.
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
 varExportContAltEmail  = false;  
 varExportContAge  = true;  
 varExportContGender  = true;  
 varExportContJobPosition  = true;  
 varExportContJobField  = true;  
 varExportContJobCompany  = true;  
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
        // 600 seconds is 10 minutes.
        varDualScreenLayoutCentralizeMonitorSeconds  = 600; 
        varDualScreenTranInfo  = false;  
        varDualScreenTransInfoClose  = 5; 
        varQRCodeImg = "QRcode.jpg"; 
        varQRCodeLink = ""; 
        varFooterQRCode  = false;  
        varQRCodeWidth  = 150; 
        // In this pattern MM is the month and dd the day of the month; lower-case mm would mean
        // minutes. Day and month are zero-padded to two digits, and yyyy gives a four-digit year.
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
 // Entries are separated by commas only and keep their inner spaces, and "Table No." keeps its
 // period. The default varScanMethod, "MFG Code", is the first entry, so the preset choice is one
 // this list offers.
 varScanMethodList = "MFG Code,Serial,Customer Info,Opened By,Table No.,Prepaid Credit,Receipt,Customer";
 varAutoCheckInType=""; 
 varAutoCheckOutType=""; 
 // 300 minutes is 5 hours.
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
 // Membership reminders use the same 30, 15 and 7 day steps as the birthday reminders, and all
 // three start with their enable flag false.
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
        // Positive entries run from 1 to 25 in rising order, each appearing once, with -1 in every
        // other position. The other column sequence lists default to empty text instead of a
        // preset like this one.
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
 // Two decimal places here matches the varDecimalAllowed default of 2.
 varExtraDiscPercentDecimal  = 2;    
 varAbleShareTable = false;
 varEmailWithCAEmail  = false; 
 varContactListShowAltEmail   = false; 
 varPosDiscountCentralize   = false; 
 varTransInfoCloseTimer   = 0; 
 varAuthByWorkPatternTime   = false; 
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

}
