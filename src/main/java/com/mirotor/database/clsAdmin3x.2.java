package com.mirotor.database;

/**
 * Settings holder made of a block of public static defaults followed by per-instance fields with
 * no defaults. It has no methods and no explicit constructor.
 */
public class clsAdmin3x {

    /**
     * The static fields hold one shared copy for the whole class, not one per instance. A change
     * made anywhere is seen by every later reader. They are neither volatile nor guarded by a
     * lock, so a write on one thread needs some outside happens-before ordering to be seen on
     * another.
     */
    public static Integer varItemCopy=1;

    public static String varCurrency="MYR";

    public static Boolean varDtlHideSetDetails=false;

    public static Boolean varDtlRemark=true;

    public static Boolean varItemOptionAtNewLine=true;

    public static String varSrvcType="Percentage";

    public static Boolean varHeaderTableNo=false;

    public static String varHeaderTableNoText="Table No.";

    public static Boolean varHeaderPax=false;

    public static Boolean varReceiptContactName=true;

    public static Boolean varSrvcBy=false;

    public static String varSrvcByText="Service By";

    public static Boolean varCutItemCategory=true;

    public static Boolean varFooterAtPrintItem=false;

    public static Integer varQueueNoFontSize=8;

    public static Boolean varPrintRecent=true;

    public static Boolean varSeparateEachItem=false;

    public static Boolean varPrintQueueNoInReceipt=false;

    public static Boolean varPrintCarSumm=false;

    /**
     * The empty-string defaults let callers use String methods on these values before any load
     * without a null check. That holds only until something assigns null.
     */
    public static String varItemPrinterTitle="";

    public static String varItemPrinterLayout="Layout 1";

    public static String varItemPrinterFooter="";

    public static Integer varItemPrinterFontSize=10;

    public static String varItemPrinterOrderLbl="Order #";

    public static Boolean varItemPrinterHideSetName=true;

    public static Integer varItemPrinterListFontSize=8;

    public static Integer varItemPrinterTablePaxFontSize=8;

    public static Boolean varItemPrinterHideCatName=false;

    public static Integer varItemPrinterDateFontSize=8;

    public static String varItemPrinterKitchenLayout="Layout 1";

    public static Integer varItemPrinterItemlistFontSize=8;

    public static Boolean varPrintKitchenAfterVoid=false;

    public static String varReceiptStatusTextTakeAway="Take Away";

    public static String varReceiptStatusTextDineIn="Dine In";

    public static String varReceiptStatusTextNotPaid="Not Paid";

    public static Boolean varUseLogoKitchen=false;

    public static Boolean varUseLogoKitchenFooter=false;

    public static Boolean varKitchenServiceDate=false;

    public static String varKitchenServiceDateLabel="Service Date";

    public static Boolean varKitchenServiceDoneDate=false;

    public static String varKitchenServiceDoneDateLabel="Service Done Date";

    public static Boolean varMvRecpStatFooter=false;

    public static Integer varRecpStatFontSizeFooter=12;

    public static Boolean varStockRcvCashOutPos=false;

    public static Boolean varPrintVoidedReceipt=false;

    public static Boolean varKitchenCustomerAddress=false;

    public static Boolean varItemDefaultRemark=false;


    /**
     * Every field from here down has no initializer, so a new clsAdmin3x holds null in each one
     * until something assigns it. Reading one where a primitive is expected, such as in an if or
     * in arithmetic, unboxes it and throws NullPointerException. Treat null as "not loaded" rather
     * than as false or zero.
     */
    String varReportCenterSignatureRole;

    String varReportRightSignatureRole;

    String varBreakfastTo;

    String varBreakfastFrom;

    String varLunchTo;

    String varLunchFrom;

    String varDinnerTo;

    String varDinnerFrom;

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

    Boolean varShutDownAfterSync;

    Boolean varShutDownAfterAutoSync;

    Boolean varIncItemDescSearch;

    Boolean varIncItemPriceSearch;

    /**
     * The column flags are separate Booleans, so each one must be set on its own. Setting one
     * leaves the others null.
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
     * Each of these flags can be null, true or false. A null here is a different state from false
     * until it is loaded.
     */
    Boolean varNeverShowMsgNoPriceAnonymous;
    Boolean varNeverShowMsgNoPriceContact;
    Boolean varNeverShowMsgRestartToLoadNewData;
    Boolean varNeverShowMsgSymbolsAndSpacesRemove;
    Boolean varNeverShowMsgZeroOutPettyCashCloseAccount;
    Boolean varNeverShowMsgZeroOutPettyCashCloseShift;
    Boolean varNeverAskConfirmationRemoveDiscForRedeem;


    Boolean varManualClearTable;

    Boolean varLayoutReminder;

    Integer varReminderMinu;

    Boolean varAutoSelectContact;

    String varReportDashlineColor;

    Boolean varPettyCashLimitEnableEmail;

    Boolean varEnableItemUnderSalesEmail;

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
     * This one is a String among the Boolean export flags, so it cannot be toggled the way they
     * are.
     */
    String varExportPath;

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


    Boolean varAlertPriceLessThanMinPrice;

    Boolean varRejectPriceLessMinPrice;

    Boolean varUseBothImage;

    Boolean varPrepaidCreditResetAutoPrint;

    Boolean varDontFilterItemByVendor;

    String varAutoPosStatusOrder;

    String varAutoPosStatusCash;

    Boolean varEnableVendorReorderStockEmail;

    Boolean varDualScreenLayoutCentralizeMonitor;

    Integer varDualScreenLayoutCentralizeMonitorSeconds;

    Boolean varDualScreenTranInfo;

    Integer varDualScreenTransInfoClose;

    String varQRCodeImg;

    String varQRCodeLink;

    Boolean varFooterQRCode;

    Integer varQRCodeWidth;

    String varHeaderDateFormat;

    Integer varCCDuplicateCopyReceipt;

    Boolean varOrderKioskCustomer;

    Boolean varOrderKioskLocation;

    Boolean varOrderKioskTime;

    Boolean varOrderKioskTendered;

    Boolean varOrderKioskCheckOrder;

    Boolean varOrderKioskOrder;

    Boolean varOrderKioskExact;

    Boolean varOrderKioskCash;

    String varORA4Layout;

    Boolean varORAllowOverPayment;

    Boolean varReceiptStatusEnableOCC;

    String varReceiptStatusOCC;

    Boolean varAutoDone;

    String varScanMethodList;

    String varAutoCheckInType;

    String varAutoCheckOutType;

    Integer varLateCloseShiftDiffMinutes;

    Boolean varLayoutEnableCountDown;

    String varLayoutCountDownHourUnituuid;

    String varLayoutCountDownMinuteUnituuid;

    String varLayoutCountDownSecondsUnituuid;

    Boolean varLayoutShowTimer;

    Boolean varLayoutShowPending;

    Boolean varLayoutShowServBy;

    Boolean varLayoutLimitServeOneTable;


    Boolean varGlobalReceiptHeader;


    Boolean var80UseHeader;

    String var80ReceiptHeader1;

    /**
     * Font sizes in these header groups are Strings, unlike the Integer sizes among the static
     * defaults. Any numeric use has to parse them, and a blank or non-numeric value has to be
     * handled at that point.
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

    /**
     * Same rule as the 80 header group: these sizes are text and hold null until assigned.
     */
    String varA4HeaderFirstRowFontSize;

    String varA4HeaderSecondRowFontSize;

    String varA4ReceiptHeader2;

    String varA4ReceiptHeader3;

    String varA4ReceiptHeader4;

    String varA4ReceiptHeader5;

    String varA4ReceiptHeader6;


    Boolean varPrintEditedReceipt;

    Boolean varDummyPrint;

    Boolean varDuplicateOriToDummy;

    /**
     * This limit is an Integer with no default, so it is null until assigned. Code that unboxes it
     * needs a value first.
     */
    Integer varCategoryItemLimit;


    /**
     * The three reminder pairs are independent. Each Boolean enables the day count that follows
     * it, and both halves start as null.
     */
    Boolean varEnableMembershipReminder1;

    Integer varMembershipReminderDay1;

    Boolean varEnableMembershipReminder2;

    Integer varMembershipReminderDay2;

    Boolean varEnableMembershipReminder3;

    Integer varMembershipReminderDay3;

    Boolean varEnableServiceHistoryAlert;

    Boolean varDisableLayoutBtn;

    Boolean varAutoCalcRptTtl;

    String varDiscCategoryItem;

    Boolean varEnableCallXCounter;

    Boolean varLimitDisplayMyQueue;

    Boolean varContactListShowGroup;

    Boolean varContactListShowAssign;

    Integer varDefaultBulkPaymentType;

    Boolean varEnableQmngAutoRefresh;

    Integer varQmngRefreshT;

    /**
     * This path is a String with no default, so it stays null until assigned.
     */
    String varLocalReportPath;

    Boolean varForceBarcodePrice;

    String varCustomerType;

    String varPOLayout;

    String varQuotationLayout;

    String varInvListColSqc;

    String varContactListColSqc;

    String varPOListColSqc;

    String varReceiptStatusListColSqc;

    String varItemListColSqc;

    String varSearchCustomerColSqc;

    Boolean varShowInvDono;

    Boolean varPrepaidChargeTax;

    Boolean varRedeemChargeTax;

    Boolean varRedeemNoDiscountsAllowed;

    Boolean varRedeemNotEarnedWithRedeemPay;

    Boolean varAllowVoidReceiptPaidWithRedeemPoint;

    String varActionAfterVoidRedeemReceipt;

    Boolean varDualScreenStock;

    Integer varDualScreenStockFontSize;

    String varDualScreenStockItemList;

    Integer varExtraDiscPercentDecimal;

    Boolean varAbleShareTable;

    Boolean varEmailWithCAEmail;

    Boolean varContactListShowAltEmail;

    Boolean varPosDiscountCentralize;

    Integer varTransInfoCloseTimer;

    Boolean varAuthByWorkPatternTime;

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

    Boolean varZReportGrossIncNet;

    Boolean varZReportGrossIncTax;

    Boolean varZReportGrossIncService;

    Boolean varZReportGrossIncDiscount;

    Boolean varReportCustomerIC;

    Boolean varReportCustomerCustomMemberNo;

    Boolean varEnableNotificationSoundForAlert;

    Boolean varAutoReceiveQuickReceive;

    Boolean varReceiptRunningNoByTerminal;

    String varOptoJobSheetPrefix;

    Boolean varForceSelectedPriceForNewPriceScheme;

    String varAlipayRequestGateway;

    String varAlipayMerchantName;

    String varAlipayMerchantID;

    String varAlipayMerchantIndustry;

    String varAlipayStoreID;

    String varAlipayStoreName;

    String varAlipayPartnerID;

    String varAlipayMD5Key;

    String varAlipaySubject;

}
