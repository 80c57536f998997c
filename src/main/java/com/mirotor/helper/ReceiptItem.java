/*
 * Holds one receipt line built entirely from string values, turning numeric and flag fields into
 * numbers and booleans once in the constructor through FormatHelper. Identity fields such as item,
 * price and tax codes are final, while price, quantity, discount percentage, options, serial,
 * service and remark stay editable after creation. getAmount derives the line total from price,
 * percentage, quantity and the tax percent, and compareTo orders lines by item UUID and then by
 * several display strings. A line may point at a parent line, which together with setID decides
 * whether it counts as a set header or a set member.
 */
package com.mirotor.helper;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Serializable covers every field, so serializing a line also serializes its whole parentItem
 * chain.
 */
public class ReceiptItem implements Comparable<ReceiptItem>, Serializable {
    /**
     * Column names for an item record; the constructor below takes its values as separate string
     * parameters, not by these keys.
     */
    public enum ItemColumn {
        ITEM_NAME,
        ITEM_UUID,
        PRICE,
        LOCATION_UUID,
        ITEM_QUANTITY,
        UNIT_UUID,
        UNIT_NAME,
        TAX_TYPE,
        TAX_AMOUNT,
        TAX_ENABLED,
        PRICE_UUID,
        ITEM_DESCRIPTION,
        MANUFACTURING_CODE,
        TYPE_NAME,
        POS_SEQUENCE,
        CATEGORY,
        PRICE_TITLE,
        COST,
        COST_TYPE,
        BARCODE_SET_NAME,
        ON_HAND,
        REORDER,
        TYPE_NOTE,
        PRICE_STANDARD,
        DISCOUNT_PERCENT,
        REMARK,
        PRICE_CHANGEABLE,
        QUANTITY_CHANGE,
        TAX_CODE_UUID,
        PHYSICAL_CHECK,
        SERIAL_CONTROL,
        IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID,
        IS_GROUP_OPTION,
        REORDER_LEVEL,
        CUSTOM_PRICE,
        ITEM_IMAGE,
        OPTIONS_LIMIT,
        QUANTITY_LIMIT,
        PRICE_TYPE,
        PRICE_TYPE_AMOUNT,
        MINIMUM_PRICE
    }

    /**
     * Column names for a receipt-detail record, listed separately from the item columns above.
     */
    public enum ReceiptItemColumn {
        POS_DETAIL_UUID,
        UNIT_UUID,
        DETAIL_ITEM_CODE,
        POS_UUID,
        COMPANY_ID,
        ITEM_ID,
        ITEM_UUID,
        REMARK,
        ITEM_ID_2,
        ITEM_ID_DRINK,
        SET_ID,
        ELEMENT_LIST,
        TRANSACTION_NUMBER,
        PRICE,
        ITEM_QUANTITY,
        DISCOUNT,
        SERVICE_CHARGE_ENABLE,
        SERVICE_CHARGE_BY,
        DISTRIBUTION_SERVICE_CHARGE,
        LOCATION_ID,
        LOCATION_UUID,
        BALANCE_UUID,
        SERIAL_ID,
        DATE_CREATION,
        INSERT_BY,
        PROP_HEADER_ID,
        PROP_DETAIL_ID,
        SERIAL_NUMBER,
        ITEM_COST,
        PRICE_UUID,
        UNIT_NAME,
        PARENT_ITEM_UUID,
        TAX_TYPE,
        TAX_AMOUNT,
        OPTION_NAMES,
        OPTION_UUIDS,
        TAX_CODE,
        PHYSICAL_CHECK,
        SERIAL_CONTROL,
        RECURRING_ITEM_FOR_THIS_PRICE_UUID,
        GROUP_OPTION,
        REORDER_LEVEL,
        CUSTOM_PRICE,
        SERVICE_BY,
        SERVICE_BY_UUID,
        TAX_ENABLED,
        OPTIONS_LIMIT,
        QUANTITY_LIMIT,
        PRICE_TYPE,
        PRICE_TYPE_AMOUNT,
        MINIMUM_PRICE
    }

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private final String item, itemUUID, priceUUID, priceTitle, parentuuid, unitUUID, tax, unit, setID;
    private List<String> options, optionUUIDs;
    private String serial, serialUUID, serviceBy, serviceByUUID, remark, dateCreation;
    private final String taxType, taxAmount, posDetailUUID, taxCodeUUID, completeDate;
    private final String itemCost;
    private final String priceUUIDTag;
    private final String reorderLevel;
    private final String priceType;
    private final double minimumPrice;
    private final boolean isRecurringItemForThisPriceUUID;
    private final int quantityLimit;
    private final boolean priceChangeable, customPrice;
    /**
     * optionPrice starts at 0 and changes only through setOptionPrice; getAmount does not add it
     * to the total.
     */
    private float price, optionPrice;
    private float quantity;
    /**
     * Discount percentage used by getAmount, getDiscountString and compareTo; the separate
     * discount field is only returned by getDiscount.
     */
    private float percentage;
    private final float priceTypeAmount, discount;
    private int optionCount;
    /**
     * Not set by either constructor, so it stays 0 until setOptionsLimit is called.
     */
    private int options_limit;

    private boolean modified, selected;
    /**
     * 0 means no index; getIndex turns it into an empty string.
     */
    private int index;
    private final boolean physicalCheck, serialControl;
    /**
     * Not final, so a line can be attached to a set header after construction; isSetItem depends
     * on it.
     */
    private ReceiptItem parentItem;

    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @SuppressWarnings("WeakerAccess")
    public ReceiptItem(String item, String itemUUID, String price, String quantity, String discount, String parentuuid, String unitUUID, String percentage, String remark, String options, String optionUUIDs, String serial, String serialUUID, String tax, String serviceBy, String serviceByUUID, String unit, String setID, String priceTitle, String priceUUID, String dateCreation, String taxType, String taxAmount, String posDetailUUID, String taxCodeUUID, String completeDate, String physicalCheck, String serialControl, String itemCost, String isRecurringItemForThisPriceUUID, String priceUUIDTag, String optionCount, String reorderLevel, String customPrice, String priceChangeable, String minimumPrice, String quantityLimit, String priceType, String priceTypeAmount, ReceiptItem parentItem) {
        this.item = item;
        this.itemUUID = itemUUID;
        this.price = FormatHelper.formatFloat(price);
        this.optionPrice = 0F;
        this.quantity = FormatHelper.formatFloat(quantity);
        this.discount = FormatHelper.formatFloat(discount);
        this.percentage = FormatHelper.formatFloat(percentage);
        // Arrays.asList gives a fixed-size list, so add or remove on getOptions() throws
        // UnsupportedOperationException; use setOptions to replace it.
        this.options = Arrays.asList(FormatHelper.splitCommaString(options));
        this.serial = serial;
        this.serialUUID = serialUUID;
        this.tax = tax;
        this.serviceBy = serviceBy;
        this.unit = unit;
        this.parentuuid = parentuuid;
        this.unitUUID = unitUUID;
        this.remark = remark;
        // Split with a different helper than options; getOptionUUIDString later joins the pieces
        // with "|~|".
        this.optionUUIDs = Arrays.asList(FormatHelper.splitItemOptionString(optionUUIDs));
        this.serviceByUUID = serviceByUUID;
        this.setID = setID;
        this.priceTitle = priceTitle;
        this.priceUUID = priceUUID;
        this.dateCreation = dateCreation;
        this.taxType = taxType;
        this.taxAmount = taxAmount;
        this.posDetailUUID = posDetailUUID;
        this.taxCodeUUID = taxCodeUUID;
        this.completeDate = completeDate;
        this.physicalCheck = FormatHelper.convertFromStringBoolean(physicalCheck);
        this.serialControl = FormatHelper.convertFromStringBoolean(serialControl);
        this.itemCost = itemCost;
        this.isRecurringItemForThisPriceUUID = FormatHelper.convertFromStringBoolean(isRecurringItemForThisPriceUUID);
        this.priceUUIDTag = priceUUIDTag;
        // An empty string becomes 0 and "3" becomes 3; null throws NullPointerException from
        // isEmpty, and non-digits throw NumberFormatException.
        this.optionCount = Integer.parseInt(optionCount.isEmpty() ? "0" : optionCount);
        this.reorderLevel = reorderLevel;
        // These two flags are read with convertFromAPIBoolean, unlike the three flags above, which
        // use convertFromStringBoolean.
        this.customPrice = FormatHelper.convertFromAPIBoolean(customPrice);
        this.priceChangeable = FormatHelper.convertFromAPIBoolean(priceChangeable);
        this.minimumPrice = FormatHelper.formatDouble(minimumPrice);
        this.quantityLimit = FormatHelper.formatInt(quantityLimit);
        this.priceType = priceType;
        this.priceTypeAmount = FormatHelper.formatFloat(priceTypeAmount);
        this.parentItem = parentItem;
    }
    /**
     * Passes a null parent, so isSetItem stays false until setParentItem is called.
     */
    public ReceiptItem(String item, String itemUUID, String price, String quantity, String discount, String parentuuid, String unitUUID, String percentage, String remark, String options, String optionUUIDs, String serial, String serialUUID, String tax, String serviceBy, String serviceByUUID, String unit, String setID, String priceTitle, String priceUUID, String dateCreation, String taxType, String taxAmount, String posDetailUUID, String taxCodeUUID, String completeDate, String physicalCheck, String serialControl, String itemCost, String isRecurringItemForThisPriceUUID, String priceUUIDTag, String optionCount, String reorderLevel, String customPrice, String priceChangeable, String minimumPrice, String quantityLimit, String priceType, String priceTypeAmount) {
        this(item, itemUUID, price, quantity, discount, parentuuid, unitUUID, percentage, remark, options, optionUUIDs, serial, serialUUID, tax, serviceBy, serviceByUUID, unit, setID, priceTitle, priceUUID, dateCreation, taxType, taxAmount, posDetailUUID, taxCodeUUID, completeDate, physicalCheck, serialControl, itemCost, isRecurringItemForThisPriceUUID, priceUUIDTag, optionCount, reorderLevel, customPrice, priceChangeable, minimumPrice, quantityLimit, priceType, priceTypeAmount, null);
    }

    public String getIndex() {
        // Example: index 0 gives "", index 5 gives "5".
        return (index == 0) ? "" : Integer.toString(index);
    }
    public String getPriceTitle() {
        return priceTitle;
    }
    public String getPriceUUID() {
        return priceUUID;
    }
    public String getSetID() {
        return setID;
    }
    public String getServiceByUUID() {
        return serviceByUUID;
    }
    public void setServiceByUUID(String serviceByUUID) {
        this.serviceByUUID = serviceByUUID;
    }
    public List<String> getOptionUUIDs() {
        return optionUUIDs;
    }
    public String getOptionUUIDString() {
        return TextUtils.join("|~|", optionUUIDs);
    }
    public void setSerial(String serial) {
        this.serial = serial;
    }
    public String getRemark() {
        return remark;
    }
    public String getParentUUID() {
        return parentuuid;
    }
    public String getUnitUUID() {
        return unitUUID;
    }
    public String getItemUUID() {
        return itemUUID;
    }
    public String getItem() {
        return item;
    }
    public float getPrice() {
        return price;
    }
    public String getPriceDisplayString() {
        return FormatHelper.formatCurrencyDisplay(price);
    }
    public String getPriceServerString() {
        return FormatHelper.formatCurrencyServer(price);
    }
    public String getQuantity() {
        return Float.toString(quantity);
    }
    public Float getQuantityFloat() {
        return quantity;
    }
    public float getAmount() {
        if (percentage == 100) return 0F;
        else {
            // Discount is applied before tax. Example: price 10, percentage 20, quantity 3 gives
            // 10 * 80 / 100 * 3 = 24.
            float nRet = (price * (100F - percentage) / 100F * quantity);
            // An empty taxAmount means no tax; with taxAmount "5" the 24 above becomes 24 * 105 /
            // 100 = 25.2. A null or non-numeric taxAmount throws here.
            if (taxAmount.isEmpty()) return nRet;
            else return nRet * (Float.parseFloat(taxAmount) + 100F) / 100F;
        }
    }
    public boolean isModified() {
        return modified;
    }
    public float getDiscount() {
        return discount;
    }
    public String getDiscountString() {
        // Formats the percentage, not the discount field.
        return FormatHelper.formatCurrencyDisplay(percentage);
    }
    public float getPercentage() {
        return percentage;
    }
    public List<String> getOptions() {
        return options;
    }
    public String getOptionString() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < options.size(); i++) {
            // Keeps only the first piece of each option string after splitting; pieces are then
            // joined with ", ".
            names.append(FormatHelper.splitItemOptionString(options.get(i))[0]);
            if (i != options.size() - 1) names.append(", ");
        }
        return names.toString();
    }
    public String getSerial() {
        return serial;
    }
    public String getTax() {
        return tax;
    }
    public String getServiceBy() {
        return serviceBy;
    }
    public void setServiceBy(String serviceBy) {
        this.serviceBy = serviceBy;
    }
    public String getUnit() {
        return unit;
    }
    public String getDateCreation() {
        return dateCreation;
    }
    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }
    public String getTaxType() {
        return taxType;
    }
    public String getTaxAmount() {
        return taxAmount;
    }
    public String getPosDetailUUID() {
        return posDetailUUID;
    }
    public String getTaxCodeUUID() {
        return taxCodeUUID;
    }
    public String getCompleteDate() {
        return completeDate;
    }
    public boolean isPhysicalCheck() {
        return physicalCheck;
    }
    public boolean isSerialControl() {
        return serialControl;
    }
    public String getSerialUUID() {
        return serialUUID;
    }
    public void setSerialUUID(String serialUUID) {
        this.serialUUID = serialUUID;
    }
    public String getItemCost() {
        return itemCost;
    }
    public boolean isRecurringItemForThisPriceUUID() {
        return isRecurringItemForThisPriceUUID;
    }
    public String getPriceUUIDTag() {
        return priceUUIDTag;
    }
    public int getOptionCount() {
        return optionCount;
    }
    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }
    public String getReorderLevel() {
        return reorderLevel;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public void setPrice(float price) {
        this.price = price;
    }
    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
    public void incrementQuantity() {
        // Adds exactly one unit regardless of any fractional quantity already held.
        this.quantity += 1;
    }
    public void addQuantity(float quantity) {
        this.quantity += quantity;
    }
    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
    public void setOptionUUIDs(List<String> optionUUIDs) {
        this.optionUUIDs = optionUUIDs;
    }
    public boolean isSetHeader() {
        // setID "3" marks a set header; a null setID throws NullPointerException here and in
        // isSetItem.
        return setID.contentEquals("3");
    }
    public boolean isSetItem() {
        // Needs both setID "1" and a parent line, so a line built by the shorter constructor is
        // not a set item yet.
        return setID.contentEquals("1") && parentItem != null;
    }
    public int getOptionsLimit() {
        return options_limit;
    }
    public void setOptionsLimit(int options_limit) {
        this.options_limit = options_limit;
    }
    public float getOptionPrice() {
        return optionPrice;
    }
    public void setOptionPrice(float optionPrice) {
        this.optionPrice = optionPrice;
    }
    public boolean isPriceChangeable() {
        return priceChangeable;
    }
    public ReceiptItem getParentItem() {
        return parentItem;
    }
    public void setParentItem(ReceiptItem parentItem) {
        this.parentItem = parentItem;
    }

    public boolean isCustomPrice() {
        return customPrice;
    }

    public double getMinimumPrice() {
        return minimumPrice;
    }

    public int getQuantityLimit() {
        return quantityLimit;
    }

    public float getMaximumPercentage() {
        // Largest discount percent that keeps the price at or above minimumPrice. Example: price
        // 10, minimum 7 gives (10 - 7) / 10 * 100 = 30. A price of 0 yields NaN or Infinity rather
        // than an exception.
        return (float) ((price - minimumPrice) / price * 100D);
    }

    public String getPriceType() {
        return priceType;
    }

    public float getPriceTypeAmount() {
        return priceTypeAmount;
    }

    @Override
    public int compareTo(ReceiptItem item) {
        // Lines are ordered first by item UUID; each later step runs only while all earlier ones
        // tie.
        int nStatus = this.itemUUID.compareTo(item.getItemUUID());
        if (nStatus != 0) return nStatus;
        // Compares formatted strings, so the order follows text, not numeric value.
        nStatus = this.getPriceDisplayString().compareTo(item.getPriceDisplayString());
        if (nStatus != 0) return nStatus;
        nStatus = this.getDiscountString().compareTo(item.getDiscountString());
        if (nStatus != 0) return nStatus;
        // A null service or serial UUID on this line throws NullPointerException here.
        nStatus = this.getServiceByUUID().compareTo(item.getServiceByUUID());
        if (nStatus != 0) return nStatus;
        nStatus = this.getSerialUUID().compareTo(item.getSerialUUID());
        if (nStatus != 0) return nStatus;
        // Last tie-breaker; two lines equal on all six keys compare as 0.
        return this.getOptionUUIDString().compareTo(item.getOptionUUIDString());
    }
}
