/*
 * A form fragment for receiving stock of one inventory item. onCreate loads the item's facts from
 * the local SQLite database into an ItemReceiveParcelable, which holds all form state and is saved
 * and restored when the fragment is recreated. onCreateView builds the fields, and their
 * validators write edits back into that object. Quantity edits and unit conversions call
 * updateCostDisplay, which recomputes the cost through calculateCost and rewrites the total
 * receive cost. The submit button runs validate and then submitItemReceive, which records the
 * receipt, adds serials and an optional petty cash-out, and finishes the host activity.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.ClsInventory3x;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.InventoryItem;
import com.mirotor.database.PettyCash;
import com.mirotor.database.clsAdmin3x;
import com.mirotor.helper.BaseInputFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.ItemReceiveParcelable;
import com.mirotor.parcelable.ItemReceiveSerialParcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemReceiveFragment extends BaseInputFragment
{
	public static final String TAG = "com.MiroTor.ItemReceiveActivity.ItemReceiveFragment.TAG";
	private static final String ARG_ITEM_UUID = "com.MiroTor.ItemReceiveActivity.ItemReceiveFragment.ARG_ITEM_UUID";
	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate.
	 */
	private static final String SAVED_VALUES = "com.MiroTor.ItemReceiveFragment.SAVED_VALUES";
	private static final String SAVED_TOTAL_QUANTITY = "com.MiroTor.ItemReceiveFragment.SAVED_TOTAL_QUANTITY";

	/**
	 * Opened in onCreate and closed in onDestroy; every query and receive call in this fragment
	 * uses this one connection.
	 */
	private SQLiteDatabase mDatabase;
	private View mBaseView;
	private MenuItem mMenuSerialList;
	private FloatingActionButton mButtonSubmit;
	private EditText mEditReceiveQuantity, mEditTotalReceiveCost;
	private TextView mTextCost;
	
	private ItemReceiveParcelable itemReceiveParcelable;
	/**
	 * Set by convertQuantity just before it writes the converted value into the quantity field, so
	 * the next run of the quantity validator clears the flag and returns without parsing the text
	 * again.
	 */
	private boolean isUpdate;
	// Receive quantity the total receive cost was last computed for.
	private double mTotalQuantity;
	/**
	 * Each pair holds a unituuid and its display title. Both this list and mUnitTitles are built
	 * in the same loop, so a dialog option index points at the matching pair.
	 */
	private List<Pair<String, String>> mConversionValues;
	private String[] mUnitTitles;
	/**
	 * The host activity, cast in onAttach. It handles the serial list and conversion configuration
	 * screens.
	 */
	private ButtonClickListener mButtonClickListener;

	/**
	 * The item uuid travels in the arguments, and onCreate reads it only when no saved state has
	 * been restored.
	 */
	public static ItemReceiveFragment newInstance(String itemUUID)
	{
		Bundle arguments = new Bundle();
		arguments.putString(ARG_ITEM_UUID, itemUUID);

		ItemReceiveFragment fragment = new ItemReceiveFragment();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		
		mDatabase = new DatabaseHelper(getContext()).getWritableDatabase();

		// On recreation the restored parcelable already holds every field, so the database lookups
		// below are skipped.
		if (savedInstanceState != null)
		{
			itemReceiveParcelable = savedInstanceState.getParcelable(SAVED_VALUES);
			mTotalQuantity = savedInstanceState.getDouble(SAVED_TOTAL_QUANTITY);
		}

		if (itemReceiveParcelable == null)
		{
			itemReceiveParcelable = new ItemReceiveParcelable();
			// The cash-out switch starts from the shared admin setting
			// clsAdmin3x.varStockRcvCashOutPos.
			itemReceiveParcelable.setCashOutFromPOS(clsAdmin3x.varStockRcvCashOutPos);

			if (getArguments() == null)
			{
				// With no arguments there is no item uuid, and the method returns before the
				// conversion list is created. onResume fills that list anyway.
				return;
			}

			String itemUUID = getArguments().getString(ARG_ITEM_UUID);
			itemReceiveParcelable.setItemUUID(itemUUID);
			itemReceiveParcelable.setSerialControl(ClsInventory3x.getSerialControl(mDatabase, mSharedPreferences, itemUUID));
			itemReceiveParcelable.setOnHand(ClsInventory3x.getOnHand(mDatabase, mSharedPreferences, itemUUID));
			itemReceiveParcelable.setItemCode(ClsInventory3x.getItemCode(mDatabase, mSharedPreferences, itemUUID));
			itemReceiveParcelable.setCostType(ClsInventory3x.getItemCostType(mDatabase, mSharedPreferences, itemUUID));
			itemReceiveParcelable.setSellingPrice(ClsInventory3x.getSellingPrice(mDatabase, mSharedPreferences, itemUUID));

			// calculateCost must run before the next line, because the original cost is captured
			// from the first computed cost. Later average-cost recalculations use it as the unit
			// cost of the incoming stock.
			calculateCost();

			itemReceiveParcelable.setOriginalCost(itemReceiveParcelable.getCost());
			itemReceiveParcelable.setTotalReceiveCost(itemReceiveParcelable.getCost() * itemReceiveParcelable.getReceiveQuantity());
		}

		mConversionValues = new ArrayList<>();
	}

	/**
	 * Sets the parcelable's cost from its cost type string. A type other than the three cases
	 * leaves the cost unchanged. For "Percent Cost" the fix-cost column is read as a percentage of
	 * the selling price, so a selling price of 50 and a value of 20 give a cost of 10.
	 */
	private void calculateCost()
	{
		double averageCost;

		String itemUUID = itemReceiveParcelable.getItemUUID();
		switch (itemReceiveParcelable.getCostType())
		{
			case "Fix Cost":
				itemReceiveParcelable.setCost(ClsInventory3x
						.getItemFixCost(mDatabase, mSharedPreferences, itemUUID));
				break;
			case "Average Cost":

				averageCost = ClsInventory3x.getAverageCost(mDatabase, mSharedPreferences, itemUUID);

				double receiveQuantity = itemReceiveParcelable.getReceiveQuantity();
				// With nothing received, the held cost is zeroed.
				if (receiveQuantity == 0)
				{
					itemReceiveParcelable.setCost(0d);
				}

				double serverQuantity = ClsInventory3x.getOnHand(mDatabase, mSharedPreferences, itemUUID);
				double totalQuantity = serverQuantity + receiveQuantity;
				// Weighted average of stock on hand and the original cost times receive quantity,
				// over on hand plus receive quantity. Example: average 2, on hand 10, receive 0
				// adds 0, so (2*10 + 0) / 10 = 2. A total of 0 or less divides by 1 instead.
				double newAverageCost = (averageCost * serverQuantity + itemReceiveParcelable
						.getOriginalCost() * receiveQuantity) / (totalQuantity > 0.0 ? totalQuantity : 1);
				itemReceiveParcelable.setCost(newAverageCost);

				break;
			case "Percent Cost":
				double percentCost = ClsInventory3x
						.getItemFixCost(mDatabase, mSharedPreferences, itemUUID);
				double cost =
						itemReceiveParcelable.getSellingPrice() * percentCost / 100.0d;
				itemReceiveParcelable.setCost(cost);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Every field below reads its starting value from the parcelable, and its listener or
		// validator writes changes back. The parcelable is therefore the single source for submit
		// and for saved state.
		mBaseView = inflater.inflate(R.layout.fragment_base_form_single, container, false);
		LinearLayout linearLayout = mBaseView.findViewById(android.R.id.list);

		// Manual Receive Date
		createDateView(linearLayout, "Manual Receive Date",
				itemReceiveParcelable.getDateManualReceive(), date -> itemReceiveParcelable.setDateManualReceive(date));
		createSwitchView(linearLayout, "Enable", itemReceiveParcelable.isDateManualReceiveEnabled(),
				(buttonView, isChecked) -> itemReceiveParcelable.setDateManualReceiveEnabled(isChecked));

		// Item Code & On Hand
		createTextView(linearLayout, "Item Code", itemReceiveParcelable.getItemCode());
		createTextView(linearLayout, "On Hand", String.valueOf(itemReceiveParcelable.getOnHand()));

		if (BmoOnline.getPermission(getContext(), "201409191226")) {
			createTextView(linearLayout, "Cost Type", itemReceiveParcelable.getCostType());
		}

		if (BmoOnline.getPermission(getContext(), "201211161052")) {
			createTextView(linearLayout, "Ori Cost", FormatHelper
					.formatCurrencyDisplay(itemReceiveParcelable.getOriginalCost()));
		}

		// The same permission gates the cost label. mTextCost exists only when it is granted,
		// which is why updateCostDisplay checks it again before touching the label.
		boolean getPermissionInventoryCost = BmoOnline.getPermission(getContext(), "201211161052");
		// Receive Qty
		mEditReceiveQuantity = createEditTextView(linearLayout, "Receive Qty",
				String.valueOf(itemReceiveParcelable.getReceiveQuantity()),
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new TextValidator()
				{
					@Override
					public void validate(String text)
					{
						if (isUpdate)
						{
							isUpdate = false;
							return;
						}

						double decimal = FormatHelper.formatDouble(text);
						// Negative input is clamped, so typing -3 stores a quantity of 0, which
						// validate later refuses silently.
						decimal = decimal < 0 ? 0 : decimal;
						itemReceiveParcelable.setReceiveQuantity(decimal);

						// Each accepted quantity edit recomputes the cost and overwrites the total
						// receive cost field with original cost times quantity.
						updateCostDisplay();
					}
				});

		// Conversion button
		createButtonPairView(linearLayout, "",
				"Convert quantity", "Configure conversions",
				view -> showConversionDialog(), view -> mButtonClickListener.onEditConversionClicked());

		// Total Receive Cost
		mEditTotalReceiveCost =
				createEditTextView(linearLayout, "Total Receive Cost",
						FormatHelper
								.formatCurrencyDisplay(itemReceiveParcelable.getTotalReceiveCost()),
						InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
						new TextValidator()
						{
							@Override
							public void validate(String text)
							{
								// A typed total is stored as is, with no clamp. It holds until the
								// next quantity change or conversion recomputes it.
								itemReceiveParcelable
										.setTotalReceiveCost(FormatHelper.formatDouble(text));
							}
						});

		// Cost
		if (getPermissionInventoryCost) {
			// The label names the cost basis through getCostParameter, for example "Avg cost /
			// item".
			mTextCost = createTextView(linearLayout, getCostParameter(),
					FormatHelper.formatCurrencyDisplay(itemReceiveParcelable.getCost()));
		}
		// Selling Price
		createTextView(linearLayout, "Selling Price", FormatHelper
				.formatCurrencyDisplay(itemReceiveParcelable.getSellingPrice()));

		// Description
		EditText editDescription =
				createEditTextView(linearLayout, "Description", itemReceiveParcelable.getDescription(),
						new TextValidator()
						{
							@Override
							public void validate(String text)
							{
								itemReceiveParcelable.setDescription(text);
							}
						});
		// The multi-line input type replaces the one set when the field was created.
		editDescription.setLines(4);
		editDescription.setGravity(Gravity.TOP);
		editDescription.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		// Tax
		createEditTextView(linearLayout, "Tax(Record Only)",
				String.valueOf(itemReceiveParcelable.getTax()),
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				new TextValidator()
				{
					@Override
					public void validate(String text)
					{
						itemReceiveParcelable.setTax(FormatHelper.formatDouble(text));
					}
				});

		// Vendor
		createEditTextView(linearLayout, "Vendor", itemReceiveParcelable.getVendor(),
				new TextValidator()
				{
					@Override
					public void validate(String text)
					{
						itemReceiveParcelable.setVendor(text);
					}
				});

		String itemUUID = itemReceiveParcelable.getItemUUID();
		// Manufacturing Expiry
		if (ClsInventory3x.getManufacturingExpiryControl(mDatabase, mSharedPreferences, itemUUID)) {
			createDateView(linearLayout, "Mfg Expiry", itemReceiveParcelable.getDateManufacturingExpiry(),
					date -> itemReceiveParcelable.setDateManufacturingExpiry(date));
		}
		// Custom Expiry
		if (ClsInventory3x.getCustomExpiryControl(mDatabase, mSharedPreferences, itemUUID)) {
			createDateView(linearLayout, "Custom Expiry", itemReceiveParcelable.getDateCustomExpiry(),
					date -> itemReceiveParcelable.setDateCustomExpiry(date));
		}

		// Cash out from POS
		createSwitchView(linearLayout, "Cash out from POS", itemReceiveParcelable.isCashOutFromPOS(),
				(buttonView, isChecked) -> itemReceiveParcelable.setCashOutFromPOS(isChecked));

		// Submit button
		mButtonSubmit = mBaseView.findViewById(R.id.form_submit);
		// Submission always goes through validate, which decides whether to confirm, warn or
		// submit.
		mButtonSubmit.setOnClickListener(view -> validate());

		return mBaseView;
	}

	/**
	 * Recomputes the cost and resets the total to original cost times receive quantity. For
	 * example, original cost 4 and quantity 2.5 show a total of 10. Recording the quantity in
	 * mTotalQuantity lets onResume tell whether the quantity changed while the fragment was in the
	 * background.
	 */
	private void updateCostDisplay()
	{
		// Refresh the cost label and the total receive cost field
		boolean getPermissionInventoryCost = BmoOnline.getPermission(getContext(), "201211161052");

		calculateCost();

		if (getPermissionInventoryCost) {
			mTextCost.setText(FormatHelper.formatCurrencyDisplay(itemReceiveParcelable.getCost()));
		}

		mEditTotalReceiveCost.setText(FormatHelper.formatCurrencyDisplay(itemReceiveParcelable.getOriginalCost() * itemReceiveParcelable.getReceiveQuantity()));
		mTotalQuantity = itemReceiveParcelable.getReceiveQuantity();
	}

	private void showConversionDialog()
	{
		new AlertDialog.Builder(getContext())
				.setTitle("Select conversion")
				.setItems(mUnitTitles, (dialog, option) -> {
					// The option index selects from mConversionValues, whose order matches
					// mUnitTitles. The conversion runs before updateCostDisplay so that the cost
					// uses the new quantity.
					convertQuantity(mConversionValues.get(option).first);

					updateCostDisplay();
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	/**
	 * Multiplies the receive quantity by a factor taken from the unit_conversion row for this
	 * company and unit. If no row matches, both values stay 0 and the quantity becomes 0.
	 */
	private void convertQuantity(String unitUUID)
	{
		String id = mSharedPreferences.getString("companyid", "");

		double unitFrom = 0;
		double unitTo = 0;

		String[] projection = {"unit_from", "unit_to"};
		String selection = "companyid = ? AND unituuid = ?";
		String[] selectionArgs = {id, unitUUID};
		Cursor cursor = mDatabase.query("unit_conversion", projection, selection, selectionArgs,
				null, null, null);

		if (cursor.moveToFirst())
		{
			unitFrom = cursor.getDouble(cursor.getColumnIndex("unit_from"));
			unitTo = cursor.getDouble(cursor.getColumnIndex("unit_to"));
		}

		cursor.close();

		// Convert to smaller unit (1 unit large = X smaller)
		if (unitFrom > 1d)
		{
			unitTo = unitTo / unitFrom;
		}

		// Calculate
		double convertedValue = itemReceiveParcelable.getReceiveQuantity();
		convertedValue = convertedValue * unitTo;
		itemReceiveParcelable.setReceiveQuantity(convertedValue);
		// Must be set before setText so the quantity validator skips the text echoed back by this
		// update.
		isUpdate = true;
		mEditReceiveQuantity.setText(String.valueOf(convertedValue));
	}

	/**
	 * Builds the cost label text from the cost type and falls back to "Cost" for any other type.
	 */
	private String getCostParameter()
	{
		String costParam;

		switch (itemReceiveParcelable.getCostType())
		{
			case "Fix Cost":
				costParam = "Fix cost / item";
				break;
			case "Average Cost":
				costParam = "Avg cost / item";
				break;
			case "Percent Cost":
				costParam = "Cost (% selling) / item";
				break;
			default:
				costParam = "Cost";
		}

		return costParam;
	}

	/**
	 * The checks run in order: a zero quantity returns with no message, then the maximum-level
	 * warning, then the empty-cost and zero-cost checks. Choosing yes on the maximum-level dialog
	 * calls submitItemReceive directly, so the cost checks below are not reached on that path.
	 */
	private void validate()
	{
		double receiveQuantity = itemReceiveParcelable.getReceiveQuantity();

		// Make sure quantity receive is not 0
		if (itemReceiveParcelable.getReceiveQuantity() == 0)
		{
			return;
		}

		String itemUUID = itemReceiveParcelable.getItemUUID();
		if (ClsInventory3x.checkItemMaxLevel(mDatabase, mSharedPreferences, itemUUID, receiveQuantity))
		{
			new AlertDialog.Builder(getContext())
					.setTitle("Reached Maximum Order Level")
					.setMessage("Stock receive is over stock maximum level. Do you want to continue receiving the item?")
					.setNegativeButton(android.R.string.no, null)
					.setPositiveButton(android.R.string.yes, (dialog, which) -> submitItemReceive())
					.show();
			return;
		}

		// This check reads the field's text, while the zero check below reads the total stored in
		// the parcelable.
		if (TextUtils.isEmpty(mEditTotalReceiveCost.getText()))
		{
			Snackbar cost_is_empty_snack = Snackbar.make(mBaseView, "Cost is empty", Snackbar.LENGTH_SHORT);
			cost_is_empty_snack.show();
		} else
		{
			if (itemReceiveParcelable.getTotalReceiveCost() == 0)
			{
				new AlertDialog.Builder(getContext())
						.setTitle("Are you sure the cost is 0?")
						.setNegativeButton(android.R.string.no, null)
						.setPositiveButton(android.R.string.yes, (dialog, which) -> submitItemReceive())
						.show();
			} else
			{
				submitItemReceive();
			}
		}
	}

	private void submitItemReceive()
	{
		// Check serial number, if item being receive is serial control
		if (itemReceiveParcelable.isSerialControl())
		{
			// Check if as many serials are added as receive quantity
			int numberOfSerials = itemReceiveParcelable.getSerials().size();
			// Compares a double quantity with an integer count. A quantity of 3.0 with three
			// serials passes, while a fractional quantity such as 2.5 can never match.
			if (itemReceiveParcelable.getReceiveQuantity() != numberOfSerials)
			{
				String description = "Receive Quantity does not match number of serials added.";
				Snackbar.make(mBaseView, description, Snackbar.LENGTH_LONG).show();
				return;
			}

			Date manualReceiveDate = null;
			// The receiving location comes from shared preferences and falls back to an empty
			// string when none is stored.
			String locationUUID = mSharedPreferences.getString("locuuid", "");
			if (itemReceiveParcelable.isDateManualReceiveEnabled()) {
				manualReceiveDate = itemReceiveParcelable.getDateManualReceive();
			}

			// Insert item receive
			boolean isReceivedSuccess = InventoryItem.receiveItem(getContext(),
					itemReceiveParcelable.getItemUUID(),
					locationUUID,
					itemReceiveParcelable.getReceiveQuantity(),
					itemReceiveParcelable.getTotalReceiveCost(),
					itemReceiveParcelable.getDescription(),
					itemReceiveParcelable.getDateManufacturingExpiry(),
					itemReceiveParcelable.getDateCustomExpiry(),
					"",
					"",
					"",
					"",
					manualReceiveDate,
					itemReceiveParcelable.getTax(),
					"RECV");
			if (!isReceivedSuccess)
			{
				Snackbar.make(mBaseView, "Receive Failed", Snackbar.LENGTH_SHORT).show();
				return;
			}
			// Each serial is recorded separately after the item receipt succeeds, with the serial
			// fields taken from its own parcelable.
			for (ItemReceiveSerialParcelable serial : itemReceiveParcelable.getSerials())
			{
				ClsInventory3x.receiveItemSerial(getContext(),
						itemReceiveParcelable.getItemUUID(),
						"",
						serial.getSerial(),
						serial.getRemark(),
						serial.getImei(),
						serial.getManufacturingDate(),
						serial.getExpiry(),
						"",
						null,
						null,
						"",
						itemReceiveParcelable.getDateManualReceive());
			}
			// In this serial path the serials, cash-out and finish run only after receiveItem
			// succeeds.
			if (itemReceiveParcelable.isCashOutFromPOS())
			{
				// This path uses the context-based petty cash overload, passing the total receive
				// cost as the amount.
				PettyCash.insertPettyCashOutGLedger(getContext(),
						itemReceiveParcelable.getTotalReceiveCost(),
						"Inventory Stock Receive - " + itemReceiveParcelable.getItemCode(),
						"",
						manualReceiveDate,
						"Inventory Stock Receive",
						"");
			}
			Snackbar.make(mBaseView, "Item Received", Snackbar.LENGTH_SHORT).show();

			// Slide animation
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			getActivity().finish();
		} else
		{
			// Date Logic
			Date manualReceiveDate = null;
			if (itemReceiveParcelable.isDateManualReceiveEnabled())
			{
				manualReceiveDate = itemReceiveParcelable.getDateManualReceive();
			}

			String locationUUID = mSharedPreferences.getString("locuuid", "");
			// Insert item receive
			boolean isReceivedSuccess = InventoryItem.receiveItem(getContext(),
					itemReceiveParcelable.getItemUUID(),
					locationUUID,
					itemReceiveParcelable.getReceiveQuantity(),
					itemReceiveParcelable.getTotalReceiveCost(),
					itemReceiveParcelable.getDescription(),
					itemReceiveParcelable.getDateManufacturingExpiry(),
					itemReceiveParcelable.getDateCustomExpiry(),
					"",
					"",
					"",
					"",
					manualReceiveDate,
					itemReceiveParcelable.getTax(),
					"RECV");

			// In this path a failed receipt keeps the form open, so the user can retry with the
			// same values.
			if (isReceivedSuccess)
			{
				if (itemReceiveParcelable.isCashOutFromPOS())
				{
					String companyId = mSharedPreferences.getString("companyid", "");
					String adminId = mSharedPreferences.getString(getString(R.string.saved_admin_id), "");

					// The ledger entry uses the company's default petty cash-out account and the
					// saved admin id. The total receive cost is passed as a string in the running
					// balance position.
					String accountId = PettyCash.getDefaultPettyCashOutAccuuid(getContext(), companyId);
					String description = String.format("Inventory Stock Receive - %s", itemReceiveParcelable.getItemCode());
					String runningBalance = String.valueOf(itemReceiveParcelable.getTotalReceiveCost());
					PettyCash.insertPettyCashOutGLedger(mDatabase,
							companyId,
							runningBalance,
							accountId,
							adminId,
							description,
							manualReceiveDate,
							"Inventory Stock Receive");
				}

				Snackbar.make(mBaseView, "Item Received", Snackbar.LENGTH_SHORT).show();

				// Slide animation
				getActivity().overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				getActivity().finish();
			} else
			{
				Snackbar.make(mBaseView, "Receive Failed", Snackbar.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		//This method get Conversions from db
		mConversionValues = getConversionValues();
		// Recomputes the cost each time the fragment resumes; the entered total is kept unless the
		// quantity changed meanwhile (serials added or removed).
		double totalReceiveCost = itemReceiveParcelable.getTotalReceiveCost();
		// Example: a typed total of 120 at quantity 10 is restored after updateCostDisplay
		// overwrites it, as long as the quantity is still 10. If the serial screen changed the
		// quantity to 12, the recomputed total stays.
		boolean isQuantityChanged = itemReceiveParcelable.getReceiveQuantity() != mTotalQuantity;
		updateCostDisplay();
		if (!isQuantityChanged)
		{
			mEditTotalReceiveCost.setText(FormatHelper.formatCurrencyDisplay(totalReceiveCost));
			itemReceiveParcelable.setTotalReceiveCost(totalReceiveCost);
		}
	}
	
	/**
	 * Loads this company's conversions and excludes rows whose offline value is '3'. As a side
	 * effect it replaces mUnitTitles, so the dialog and the returned list stay in the same order.
	 */
	private List<Pair<String, String>> getConversionValues()
	{
		String shopID = mSharedPreferences.getString("companyid", "");

		String[] projection = new String[]{"unituuid", "unit_title", "unit_from", "unit_from_label", "unit_to", "unit_to_label"};
		String selection = "companyid = ? AND (offline <> '3' OR offline IS NULL)";
		String[] selectionArgs = new String[]{shopID};

		List<String> unitTitles = new ArrayList<>();
		List<Pair<String, String>> listConversions = new ArrayList<>();

		Cursor cursor = mDatabase.query("unit_conversion", projection, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext())
		{
			// Format - title (unit_from unit_from_label = unit_to unit_to_label)
			//example: selected - Box (350 ESL = 1 Box)

			String selectedUnitTitle = String.format("%s (%s %s = %s %s)",
					cursor.getString(cursor.getColumnIndex("unit_title")),
					cursor.getString(cursor.getColumnIndex("unit_from")),
					cursor.getString(cursor.getColumnIndex("unit_from_label")),
					cursor.getString(cursor.getColumnIndex("unit_to")),
					cursor.getString(cursor.getColumnIndex("unit_to_label")));

			listConversions.add(new Pair<>(cursor.getString(cursor.getColumnIndex("unituuid")), selectedUnitTitle));
			unitTitles.add(selectedUnitTitle);
		}
		cursor.close();

		// A company with no rows yields an empty array, so the dialog shows no options.
		mUnitTitles = unitTitles.toArray(new String[0]);

		return listConversions;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.menu_item_receive, menu);

		// The serial list action is shown only for serial-controlled items.
		mMenuSerialList = menu.findItem(R.id.action_show_serial_numbers);
		if (!itemReceiveParcelable.isSerialControl())
		{
			mMenuSerialList.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		int menuItemId = menuItem.getItemId();

		if (menuItemId == R.id.action_show_serial_numbers)
		{
			// Hands the current parcelable to the host. The super result is still returned for
			// every menu item.
			mButtonClickListener.onSerialNumberListClicked(itemReceiveParcelable);
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			// The host must implement ButtonClickListener. Otherwise attaching fails with a
			// message that names the context.
			mButtonClickListener = (ButtonClickListener) context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString() + " must implement ButtonClickListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable(SAVED_VALUES, itemReceiveParcelable);
		// Saving mTotalQuantity as well keeps onResume's change check correct after recreation.
		outState.putDouble(SAVED_TOTAL_QUANTITY, mTotalQuantity);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closes the connection opened in onCreate, so no query may run after this point.
		mDatabase.close();
	}

	/**
	 * Replaces the form state object. A value set before onCreate, with no saved state, makes
	 * onCreate skip the database load. Saved state, when present, overwrites it. Views that
	 * already exist are not refreshed.
	 */
	public void setItemReceiveParcelable(ItemReceiveParcelable itemReceiveParcelable)
	{
		this.itemReceiveParcelable = itemReceiveParcelable;
	}

	/**
	 * Implemented by the host activity, which receives the serial list request with the current
	 * parcelable and the request to configure conversions.
	 */
	interface ButtonClickListener
	{
		void onSerialNumberListClicked(ItemReceiveParcelable itemReceiveParcelable);

		void onEditConversionClicked();
	}
}
