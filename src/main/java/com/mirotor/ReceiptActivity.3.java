package com.mirotor;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.InventoryItem;
import com.mirotor.database.ItemStandalone;
import com.mirotor.database.ItemTag;
import com.mirotor.database.ReceiptPayment;
import com.mirotor.database.clsReceipt3x;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.ReceiptHeaderParcelable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen for building and sending a receipt. Orders are either saved locally when isStandalone is
 * set, or sent over TCP as "~~" and "(^h^)" delimited strings.
 */
public class ReceiptActivity extends BaseActivity
        implements ReceiptItemCatalogFragment.OnItemSelectedListener, ReceiptSetCatalogFragment.OnSetSelectListener,
        CrumbHelper.CrumbListener, ReceiptItemCatalogFragment.OnItemSearchListener, ReceiptItemCatalogFragment.OnCrumbChangeListener {

    private ReceiptHeaderParcelable mReceiptHeaderParcelable;
    private ReceiptFragment mReceiptFragment;
    private List<ReceiptItem> mList;
    private Dialog mOverlayDialog;
    private boolean mIsLoadingReceipt;
    private ItemAdapter mAdapter;
    private ItemStandalone mItemStandalone;
    public String getReceiptDetailviaPosUUID(String posuuid){
        String p_strLineDetail;
        // An empty posuuid returns "" before any preference or database access. A null posuuid
        // throws here.
        if (posuuid.equals("")) {
            return "";
        }

        String companyid = mSharedPreferences.getString("companyid", "");
        String locuuid = mSharedPreferences.getString("locuuid", "");
        String bname = mSharedPreferences.getString("branchid", "");
        String buuid = BmoOnline.getBranchUUID(this, bname);


        InventoryItem BMDL_MD = new InventoryItem();
        ItemTag[] BSDL_MD = BMDL_MD.getItemTagPOSUUID(this, posuuid, companyid, locuuid, buuid);
        DatabaseHelper mOpenHelper = new DatabaseHelper(this);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        String GET_RECEIPTDETAIL_SQL = "Select dtl.posuuid, dtl.companyid, dtl.itemid, dtl.itemuuid, dtl.remark, dtl.itemid2, dtl.itemid_drink, dtl.setid, " +
                    "dtl.elementlist, dtl.transno, dtl.price, dtl.itemqty, dtl.discount, dtl.service_charge_enable, dtl.service_charge_by, " +
                    "dtl.service_charge, dtl.locid, dtl.locuuid, dtl.balanceuuid, dtl.serial_id, dtl.datecreation, dtl.insertby, dtl.propheaderid, " +
                    "dtl.propdetailid, dtl.serialno, dtl.itemcost, dtl.parent_itemuuid, dtl.posdetailuuid, dtl.unituuid," +
                    " i.itemcode, dtlext.priceuuid, unit.unitname, coalesce(dtlext.tax_type, '') as tax_type, coalesce(dtlext.tax_amount, 0) as tax_amount, coalesce(i.tax_enabled, '') as tax_enabled," +
                " dtl.itemcode as dtlitemcode, dtlext.tax_code, coalesce(dtl.distri_srvc_charge, 0) as distri_srvc_charge, i.must_change_price, i.options_limit" +
                    " From posdetail dtl " +
                    "Inner Join inventoryitem i On dtl.itemuuid = i.itemuuid " +
                " Left Join pos_detail_ext dtlext On dtl.posdetailuuid = dtlext.posdtluuid" +
                " Left Join unit On dtl.unituuid = unit.unituuid" +
                " where dtl.posuuid=?" +
                " order by dtl.itemid_drink";

        Cursor mLineDetailCursor = db.rawQuery(
                GET_RECEIPTDETAIL_SQL, new String[]{posuuid});

        // When there are no detail rows, the result is "", the same as for an empty posuuid. In
        // both branches the cursor and database are closed before returning.
        if (mLineDetailCursor.getCount() > 0) {
            List<String> p_scsl = new ArrayList<>();

            while (mLineDetailCursor.moveToNext()) {
                String itemuuid = mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemuuid"));
                String itemposuuid = mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("posdetailuuid"));

                String input_option_list = "Select item_group.itemgroupuuid as options_uuid, item_group.groupname as options" +
                        " From doc_option Inner Join item_group On doc_option.itemgroupuuid = item_group.itemgroupuuid" +
                        " where doc_option.companyid=? and doc_option.docuuid=?;";

                Cursor cursor = db.rawQuery(input_option_list, new String[]{companyid, String.valueOf(itemposuuid)});
                List<String> optionGroupUuid = new ArrayList<>();
                List<String> optionGroupName = new ArrayList<>();
                while (cursor.moveToNext()) {
                    optionGroupUuid.add(cursor.getString(cursor.getColumnIndex("options_uuid")));
                    optionGroupName.add(cursor.getString(cursor.getColumnIndex("options")));
                }
                // Option group UUIDs are joined with "|~|" and names with ",", and both are placed
                // inside a single "~~" field. A name containing a comma therefore splits into
                // extra names on the reading side.
                String options_uuid = TextUtils.join("|~|",optionGroupUuid);
                String options_list = TextUtils.join(",",optionGroupName);
                cursor.close();


                String service_by = "Select a.adminuuid,a.username from doc_service_by dob" +
                        " left join admin a on a.adminuuid = dob.adminuuid" +
                        " where posdtluuid = ? and (dob.offline is null or dob.offline <> 3)";
                cursor = db.rawQuery(service_by, new String[]{String.valueOf(itemposuuid)});
                List<String> serviceByAdminNameList = new ArrayList<>();
                List<String> serviceByAdminUUIDList = new ArrayList<>();
                while(cursor.moveToNext()){
                    serviceByAdminNameList.add(cursor.getString(cursor.getColumnIndex("username")));
                    serviceByAdminUUIDList.add(cursor.getString(cursor.getColumnIndex("adminuuid")));
                }
                String serviceByAdminName = TextUtils.join(",", serviceByAdminNameList);
                String serviceByAdminUUID = TextUtils.join(",",serviceByAdminUUIDList);
                cursor.close();

                String get_barcode_icc = "SELECT b.serial," +
                        " b.serialuuid, coalesce(c.voucher,0) as voucher," +
                        " rtrim(b.dtluuid) as dtluuid, i.itemuuid" +
                        " FROM inventory_barcode b" +
                        " INNER JOIN inventoryitem i ON b.itemuuid = i.itemuuid" +
                        " INNER JOIN itemcategory c ON i.categoryuuid = c.categoryuuid" +
                        " where b.itemuuid=? and b.dtluuid=? ";

                cursor = db.rawQuery(get_barcode_icc, new String[]{String.valueOf(itemuuid), String.valueOf(itemposuuid)});
                List<String> barcodedc = new ArrayList<>();
                List<String> barcodeuuid = new ArrayList<>();
                while(cursor.moveToNext()){
                    barcodedc.add(cursor.getString(cursor.getColumnIndex("serial")));
                    barcodeuuid.add(cursor.getString(cursor.getColumnIndex("serialuuid")));
                }
                cursor.close();

                String barCodeFree = TextUtils.join(",", barcodedc);
                String serialproperuuid = TextUtils.join(",",barcodeuuid);






                p_strLineDetail = mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("posdetailuuid"));
                // Every line is a positional record: fields are joined with "~~" in this exact
                // order, and the reader splits on "~~" and picks fields by index. Inserting,
                // removing or reordering a field shifts every field after it. A null column is
                // concatenated as the text "null", not as an empty field.
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor

                        .getColumnIndex("unituuid"));
                p_strLineDetail = p_strLineDetail + "~~"

                        + mLineDetailCursor.getString(mLineDetailCursor

                        .getColumnIndex("dtlitemcode"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("posuuid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("companyid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + itemuuid;
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("remark"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemid2"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemid_drink"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("setid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("elementlist"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("transno"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("price"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemqty"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("discount"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("service_charge_enable"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("service_charge_by"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("distri_srvc_charge"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("locid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("locuuid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("balanceuuid"));
                // This position carries the joined serial UUIDs from inventory_barcode, not a
                // column of the detail row.
                p_strLineDetail = p_strLineDetail + "~~"
                        + serialproperuuid;
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("datecreation"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("insertby"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("propheaderid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("propdetailid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + barCodeFree;
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("itemcost"));

                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("priceuuid"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("unitname"));

                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("parent_itemuuid"));

                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("tax_type"));

                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("tax_amount"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + options_list;
                p_strLineDetail = p_strLineDetail + "~~"
                        + options_uuid;
                // If no tag matches the item, the fields below come from a freshly constructed
                // ItemTag, so the record carries that object's default values rather than failing.
                ItemTag headercheck = new ItemTag();
                for (ItemTag tag : BSDL_MD) {
                    if (tag.itemuuid.contentEquals(itemuuid)) {
                        headercheck = tag;
                        break;
                    }
                }

                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("tax_code"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + headercheck.physicalcheck;
                p_strLineDetail = p_strLineDetail + "~~"
                        + headercheck.serial_ctrl;
                p_strLineDetail = p_strLineDetail + "~~"
                        + headercheck.isRecurrItem_for_this_priceuuid;
                p_strLineDetail = p_strLineDetail + "~~"
                        + headercheck.isGroupOption;
                p_strLineDetail = p_strLineDetail + "~~"
                        + headercheck.reorderlevel;
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("must_change_price"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + serviceByAdminName;
                p_strLineDetail = p_strLineDetail + "~~"
                        + serviceByAdminUUID;
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("tax_enabled"));
                p_strLineDetail = p_strLineDetail + "~~"
                        + mLineDetailCursor.getString(mLineDetailCursor
                        .getColumnIndex("options_limit"));
                p_scsl.add(p_strLineDetail);
            }
            // Lines are joined with "(^v^)", so no field value may contain that sequence or "~~"
            // without breaking the split on the other side. A single line yields no separator at
            // all.
            String GET_RECEIPTDETAILLIST = TextUtils.join("(^v^)", p_scsl);
            mLineDetailCursor.close();
            db.close();
            return GET_RECEIPTDETAILLIST;
        }else {
            mLineDetailCursor.close();
            db.close();
            return "";
        }
    }

    public void sendOrder(View view) {
        if (mList.isEmpty()) {
            return;
        }

        String header = getHeaderString(false);
        if (!header.isEmpty()) {
            // The message is the header and the detail string separated by "(^h^)". The standalone
            // path below splits on that same marker, so it must not appear inside either part.
            final String message = String.format("%s%s%s", header, "(^h^)", getPOSDetailString());

            // The work runs 500 ms later. The overlay and the disabled buttons below are applied
            // at once, which blocks a second tap during the delay. Each finishing path inside must
            // hide the overlay and re-enable the buttons again.
            new Handler().postDelayed(() -> {
                // An empty receipt UUID means this receipt was never saved, so a new order is
                // made. Otherwise the existing receipt is updated.
                if (TextUtils.isEmpty(mReceiptHeaderParcelable.getReceiptUUID())) {
                    if (isStandalone) {
                        BmoOnline bo = new BmoOnline();

                        // The -1 limit keeps trailing empty parts, so rh[1] exists even when the
                        // detail part is empty.
                        String[] rh = message.split("\\(\\^h\\^\\)", -1);
                        if (rh.length <= 0) {
                            return;
                        }

                        // The order number is the stored prefix followed directly by the stored
                        // number, with no separator. For example, prefix "R" and number "105" give
                        // "R105".
                        String orderNo = mSharedPreferences.getString("receiptprefix", "") + mSharedPreferences.getString("receiptno", "");

                        String[] rd_list = bo.splitToItemArr(rh[1]);
                        String[] rh_split = rh[0].split("~~");
                        String adminid = rh_split[0];
                        // Empty table and pax fields in the header become "0" because they are
                        // passed to Integer.valueOf, which rejects an empty string. Index 3 gets
                        // no such default and must already be numeric.
                        String paxString = rh_split[1].length() == 0 ? "0" : rh_split[1];
                        String tablenoId = rh_split[2].length() == 0 ? "0" : rh_split[2];
                        String pax = rh_split[3];
                        String loc_id = rh_split[4];
                        String remark = rh_split[5];
                        String order_flag = rh_split[6];
                        String svcEnabledString = rh_split[11];
                        List<String> itemUuidList = new ArrayList<>();
                        for (String detail : rd_list) {
                            itemUuidList.add(detail.split("~~")[0]);
                        }
                        String companyId = mSharedPreferences.getString("companyid","");
                        String locuuid = mSharedPreferences.getString("locuuid","");
                        ItemTag[] itemTagList = InventoryItem.getItemTagAll(
                                mItemStandalone.getDatabase(),
                                companyId,
                                locuuid,
                                itemUuidList
                        );

                        // itemTagFiltered is index-aligned with rd_list. Entry i holds the tag for
                        // detail line i, or stays null when no tag has that item UUID. Duplicated
                        // items get the same tag in each slot.
                        ItemTag[] itemTagFiltered = new ItemTag[rd_list.length];
                        int i = 0;
                        for (String detail : rd_list) {
                            String itemUuid= detail.split("~~")[0];
                            for (ItemTag tag : itemTagList) {
                                if (tag.itemuuid.equals(itemUuid)) {
                                    itemTagFiltered[i] = tag;
                                    break;
                                }
                            }
                            i++;
                        }
                        ReceiptPayment payment = new ReceiptPayment();
                        payment.payment_type = "1";
                        payment.payment_type_name = "Cash";
                        final clsReceipt3x receipt = new clsReceipt3x();
                        payment.payment_type = "1";
                        payment.payment_type_name = "Cash";
                        String service = "0";
                        // Service charge is computed only when header field 11 is exactly "1".
                        // Otherwise "0" is saved.
                        if(svcEnabledString.contentEquals("1")){
                            boolean enable_svc_charge = BmoOnline.getConfString(getBaseContext(),companyId,"enable_srvc_charge").contentEquals("true");
                            String overAllCharge = BmoOnline.getConfString(getBaseContext(),companyId,"overall_srvc_charge");
                            String type = "Amount";
                            // Any "%" in the configured overall charge switches the calculation
                            // type to Percentage. Otherwise the value is treated as an amount.
                            if(overAllCharge.contains("%")){
                                type = "Percentage";
                            }
                            service = bo.srvc_string(mSharedPreferences.getBoolean("overallsrvc_enable",false),
                                    BmoOnline.getConfString(getBaseContext(),companyId,"overall_srvc_charge"),
                                    enable_svc_charge,false,overAllCharge,type);
                        }
                        String receiptUUID = receipt.saveReceipt(
                                getBaseContext(),
                                orderNo,
                                rd_list,
                                itemTagFiltered,
                                0D,
                                "",
                                "",
                                "",
                                adminid,
                                payment,
                                0D,
                                Integer.valueOf(tablenoId),
                                Integer.valueOf(paxString),
                                "",
                                null,
                                null,
                                null,
                                service,
                                Integer.valueOf(pax),
                                order_flag,
                                false,
                                null,
                                null,
                                null,
                                "",
                                "",
                                0D,
                                0D,
                                0D,
                                "",
                                false,
                                "", 0D, 0D, 0D);

                        // The parcelable now carries the new UUID. The next sendOrder therefore
                        // takes the update branch instead of creating a second receipt.
                        mReceiptHeaderParcelable.setReceiptNumber(orderNo);
                        mReceiptHeaderParcelable.setReceiptUUID(receiptUUID);
                        String returnMessage = "makeNewOrder(^|^)" +
                                receiptUUID+ "~~" +
                                receipt.findReceiptNo(getBaseContext(), receiptUUID)+ "~~"
                                ;
                        showOrderResult(returnMessage);
                        printItemList();
                        // The reload preference defaults to true when unset.
                        if (!TextUtils.isEmpty(mReceiptHeaderParcelable.getReceiptUUID()) &&
                                mSharedPreferences.getBoolean(getString(R.string.reload_receipt), true)) {
                            mList.clear();
                            mAdapter.swap(mList);

                            // Set before the reload is started, so code that handles the incoming
                            // detail can tell it apart from items the user adds.
                            mIsLoadingReceipt = true;

                            // In standalone mode the activity is restarted with the updated header
                            // in its intent, so the saved receipt is loaded fresh. Otherwise the
                            // detail is requested from the server.
                            if (isStandalone) {
                                finish();
                                getIntent().putExtra(
                                        "posmarket.ReceiptActivity.INTENT_HEADER",
                                        mReceiptHeaderParcelable);
                                startActivity(getIntent());
                            } else {
                                mTCPHelper.sendRequest(TCPHelper.Protocol.RECEIPT_DETAIL, mReceiptHeaderParcelable.getReceiptUUID());
                            }

                            mReceiptFragment.mButtonOrderAll.setEnabled(true);

                            // Add Payment Button.
                            if (mSharedPreferences.getBoolean(getString(R.string.saved_enable_payment), true)) {
                                mReceiptFragment.mButtonPayment.setVisibility(View.VISIBLE);
                                mReceiptFragment.mButtonPayment.setEnabled(true);
                            }

                            mReceiptFragment.mButtonPrintReceipt.setVisibility(View.VISIBLE);
                            mReceiptFragment.mButtonPrintReceipt.setEnabled(true);
                        } else {
                            // Without a reload, the screen is cleared for a new order and Order
                            // All is hidden.
                            clearReceipt();
                            mReceiptFragment.mButtonOrderAll.setVisibility(View.GONE);
                        }

                        mOverlayDialog.hide();
                        mReceiptFragment.mButtonOrder.setEnabled(true);
                        mReceiptFragment.mProgressOrder.setVisibility(View.GONE);
                        mReceiptFragment.mProgressOrderAll.setVisibility(View.GONE);
                    } else {
                        mTCPHelper.sendRequest(TCPHelper.Protocol.ORDER_MAKE, message);
                    }
                } else {

                    if (isStandalone) {
                        // This runs before the detail string is built, so lines without a creation
                        // date get the current time. Dates already set are left unchanged.
                        updateItemDates();
                        final BmoOnline bo = new BmoOnline();

                        String[] pd_list = bo.splitToItemArr(getPOSDetailString());
                        List<String> itemUuidList = new ArrayList<>();
                        for (String detail : pd_list) {
                            itemUuidList.add(FormatHelper.splitInputString(detail)[0]);
                        }
                        TextUtils.join("~~", itemUuidList);
                        String companyId = mSharedPreferences.getString("companyid","");
                        String locuuid = mSharedPreferences.getString("locuuid","");
                        ItemTag[] itemTagList = InventoryItem.getItemTagAll(
                                mItemStandalone.getDatabase(),
                                companyId,
                                locuuid,
                                itemUuidList
                        );

                        ItemTag[] itemTagFiltered = new ItemTag[pd_list.length];
                        // Aligned by index with pd_list, as in the new-order path. Unmatched lines
                        // leave a null entry.
                        for (int i = 0; i < pd_list.length; i++) {
                            String itemUuid = FormatHelper.splitInputString(pd_list[i])[0];
                            for (ItemTag tag : itemTagList) {
                                if (tag.itemuuid.contentEquals(itemUuid)) {
                                    itemTagFiltered[i] = tag;
                                    break;
                                }
                            }
                        }
                        ReceiptPayment payment = new ReceiptPayment();
                        payment.payment_type = "1";
                        payment.payment_type_name = "Cash";

                        String service;
                        // The service charge follows the header's flag for this receipt, not a
                        // header field as in the new-order path.
                        if (mReceiptHeaderParcelable.isServiceChargeEnabled()) {
                            service = getServiceString(bo, companyId);
                        } else {
                            service = "0";
                        }

                        // The stored admin id must be an integer string. When it is unset, "0" is
                        // used.
                        final Integer adminid = Integer.valueOf(mSharedPreferences.getString(getString(R.string.saved_admin_id), "0"));
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(2000, Calendar.FEBRUARY, 1, 0, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.getTime();

                        clsReceipt3x receipt = new clsReceipt3x();
                        receipt.updateReceipt(
                                getBaseContext(),
                                mReceiptHeaderParcelable.getReceiptNumber(),
                                mReceiptHeaderParcelable.getReceiptUUID(),
                                pd_list,
                                itemTagFiltered,
                                0D,
                                "",
                                "",
                                "0",
                                mReceiptHeaderParcelable.getCustomerUUID(),
                                payment,
                                0D,
                                adminid,
                                mReceiptHeaderParcelable.getTableNumberInteger(),
                                "",
                                null,
                                null,
                                null,
                                service,
                                mReceiptHeaderParcelable.getPax(),
                                mReceiptHeaderParcelable.getStatus(),
                                true,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                "",
                                "",
                                0D,
                                0D,
                                0D,
                                null,
                                false,
                                "",
                                0D,
                                0D,
                                0D);
                        printItemList();
                        mOverlayDialog.hide();
                        mReceiptFragment.mButtonOrder.setEnabled(true);
                        mReceiptFragment.mButtonOrderAll.setEnabled(true);
                        mReceiptFragment.mProgressOrder.setVisibility(View.GONE);
                        mReceiptFragment.mProgressOrderAll.setVisibility(View.GONE);
                        Snackbar.make(
                                findViewById(android.R.id.content),
                                "Receipt has been updated",
                                Snackbar.LENGTH_SHORT).
                                show();
                    } else {
                        mTCPHelper.sendRequest(TCPHelper.Protocol.ORDER_UPDATE, message);
                    }
                }
            }, 500);

            mOverlayDialog.show();
            mReceiptFragment.mButtonOrder.setEnabled(false);
            mReceiptFragment.mButtonOrderAll.setEnabled(false);
            mReceiptFragment.mProgressOrder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stamps the current server-format date on items whose creation date is empty. Items that
     * already have a date keep it, so re-sending a receipt does not move existing lines' dates.
     */
    private void updateItemDates() {
        String dateString = FormatHelper.DATE_SERVER.format(new Date());
        for (int i = 0; i < mAdapter.getItems().size(); i++) {
            ReceiptItem item = mAdapter.getItems().get(i);
            if (TextUtils.isEmpty(item.getDateCreation())) {
                item.setDateCreation(dateString);
            }
            mAdapter.getItems().set(i, item);
        }
    }

    /**
     * Returns the service charge string passed to the receipt save. The type is Percentage when
     * the configured overall charge contains "%" and Amount otherwise.
     */
    private String getServiceString(BmoOnline bo, String companyId) {
        String service;
        boolean enable_svc_charge = BmoOnline.getConfString(
                this,
                companyId,
                "enable_srvc_charge").contentEquals("true");
        String overAllCharge = BmoOnline.getConfString(
                this,
                companyId,
                "overall_srvc_charge");
        String type = "Amount";
        if(overAllCharge.contains("%")){

            type = "Percentage";
        }
        service = bo.srvc_string(
                mSharedPreferences.getBoolean("overallsrvc_enable",false),
                BmoOnline.getConfString(
                        this,
                        companyId,
                        "overall_srvc_charge"),
                enable_svc_charge,
                false,
                overAllCharge,
                type);
        return service;
    }

    /**
     * Unlike sendOrder, this always sends ORDER_UPDATE over TCP at once, with no delay and no
     * standalone branch. It builds the header with true rather than false and sends even when that
     * header is empty.
     */
    public void orderAll(View view) {
        // With no items nothing is sent and the buttons are left as they are.
        if (mList.isEmpty()) {
            return;
        }

        final String message = String.format("%s%s%s", getHeaderString(true), "(^h^)", getPOSDetailString());
        mTCPHelper.sendRequest(TCPHelper.Protocol.ORDER_UPDATE, message);
        mOverlayDialog.show();
        mReceiptFragment.mButtonOrder.setEnabled(false);
        mReceiptFragment.mButtonOrderAll.setEnabled(false);
        mReceiptFragment.mProgressOrderAll.setVisibility(View.VISIBLE);
    }
}
