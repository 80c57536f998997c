/*
 * Keeps the list of receipt lines for one order and exchanges requests and replies with the server
 * through TCPHelper. Each request goes out through mTCPHelper, and every reply comes back into
 * onMessageReceived, which branches on the protocol. Replies are parsed into ReceiptItem rows and
 * added to mReceiptItems, and the listener (the Context itself) is asked to show option pickers,
 * order results, receipt details or payment status. Option replies find their item by a list
 * position carried as the request tag, so the list must not shift while such replies are pending.
 * mCount counts down the set entries that still need options, and quantity goes into item detail
 * requests.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mirotor.helper.ArrayHelper;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ReceiptItem;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;
import com.mirotor.parcelable.ItemOptionParcelable;
import com.mirotor.parcelable.LayoutParcelable;
import com.mirotor.parcelable.ReceiptHeaderParcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Passed to its own TCPHelper as the completion listener, so every reply to a request made here
 * arrives in onMessageReceived.
 */
class XpressReceiptModel implements TCPHelper.OnTCPCompleteListener {

	/**
	 * Returns the live list rather than a copy, so a caller that edits it also moves the positions
	 * that pending option replies rely on.
	 */
	public ArrayList<ReceiptItem> getmReceiptItems() {
		return mReceiptItems;
	}

	/**
	 * Its receipt UUID is used by checkPaymentStatus and by the receipt detail request that
	 * follows an order reply.
	 */
	private ReceiptHeaderParcelable receiptHeaderParcelable;

	public void setmReceiptItems(ArrayList<ReceiptItem> mReceiptItems) {
		this.mReceiptItems = mReceiptItems;
	}

	/**
	 * Order matters: positions in this list are sent as Integer tags on ITEM_OPTIONS requests, and
	 * deleteItem and rearrange rely on set items directly following their set header.
	 */
	private ArrayList<ReceiptItem> mReceiptItems;
	private int mOrderCount;
	private int mOptionLimit;
	private boolean mPriceSelect;

	private final Context mContext;
	private final XpressReceiptModelListener mListener;
	private final TCPHelper mTCPHelper;
	private final VersionHelper.Version mVersion;
	// Number of set entries still waiting for their options
	int mCount = 0;
	private String mOrderItemUUID;

	/**
	 * Added to non-legacy item detail requests only when above one, and set back to zero each time
	 * getItemList finishes parsing a reply.
	 */
	private int quantity;

	XpressReceiptModel(final Context _context, ReceiptHeaderParcelable receiptHeaderParcelable) {
		mContext = _context;
		// The context must implement XpressReceiptModelListener, or this cast throws
		// ClassCastException when the model is built.
		mListener = (XpressReceiptModelListener) _context;
		mTCPHelper = new TCPHelper(_context, this);
		// Read once. It decides the request formats and whether an option limit column is parsed
		// from replies.
		mVersion = new VersionHelper(_context).getVersion();
		mReceiptItems = new ArrayList<>();
		this.receiptHeaderParcelable = receiptHeaderParcelable;
		quantity = 0;
	}

	public void insertItem (ReceiptItem item) {
		// Always appends, so callers take mReceiptItems.size() - 1 straight afterwards as the new
		// item's position.
		mReceiptItems.add (item);
	}

	public void setTableInfo (LayoutParcelable layout) {
		receiptHeaderParcelable.setTableName (layout.getTableName());
		receiptHeaderParcelable.setTableNumber (layout.getTableNumber());
	}

	public ReceiptHeaderParcelable getReceiptHeaderParcelable() {
		return receiptHeaderParcelable;
	}

	public void setReceiptHeaderParcelable(ReceiptHeaderParcelable receiptHeaderParcelable) {
		this.receiptHeaderParcelable = receiptHeaderParcelable;
	}

	public void getSetItems(String input) {
		// The reply comes back as SET_DETAIL and is parsed by getSetDetail.
		mTCPHelper.sendRequest(TCPHelper.Protocol.SET_DETAIL, input);
	}

	void getItemDetails(String uuid, String priceUUID, ItemOptionParcelable itemOptionParcelable) {
		String inputString;
		if (mVersion == VersionHelper.Version.LEGACY) {
			// For uuid "abc" this sends "abc~~", with no price or receipt context.
			inputString = String.format("%s%s%s", uuid, "~~", "");
		} else {
			// For uuid "abc", price "p1" and quantity 0 or 1, this gives "abc~~~~p1~~(^h^)"
			// followed by every current line from getPOSDetailString. With quantity 3 the text
			// before "(^h^)" ends in "~~3".
			inputString = String.format("%s%s%s%s%s%s%s%s%s",
										uuid, "~~",
										"", "~~",
										priceUUID, "~~",
										(quantity > 1) ? quantity : "","(^h^)",getPOSDetailString());
		}
		// The parcel rides along as the tag and comes back to getItemList, where it supplies the
		// chosen options.
		mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO, inputString, itemOptionParcelable);
	}

	public void getItemDetails(String uuid, ItemOptionParcelable itemOptionParcelable) {
		// An empty price UUID leaves the price unchosen, so the reply may list several prices and
		// lead to the price dialog.
		getItemDetails(uuid, "", itemOptionParcelable);
	}

	public void getItemDetails(String uuid) {
		// The null parcel means getItemList will apply no options to the item from this reply.
		getItemDetails(uuid, null);
	}


	/**
	 * Serialises each line as one row of fields joined by "~~", and joins the rows with "(^v^)".
	 * Field order is fixed by the array below, and the server reads fields by position.
	 */
	public String getPOSDetailString() {
		List<String> stringBuilder = new ArrayList<>();
		for (ReceiptItem item : mReceiptItems) {
			// Stays empty if encoding throws, and an empty array then adds an empty row.
			String[] details = new String[0];
			try {
				// URLEncoder escapes '~', '^' and parentheses, so an item name cannot break the
				// separators. An empty tax code UUID is sent as the literal "taxcodeuuid".
				details = new String[]{item.getItemUUID(),
						item.getPriceDisplayString(), item.getQuantity(), URLEncoder.encode(item.getItem(), "UTF-8"),
						item.getDiscountString(), item.getParentUUID(), item.getUnitUUID(), "", "", "", "", "",
						item.getRemark(),
						item.getOptionString(), item.getOptionUUIDString(), item.getSerial(), item.getSerialUUID(),
						item.getTax(), item.getServiceBy(), item.getServiceByUUID(), item.getSetID(),
						item.getPriceUUID(), item.getUnit(), item.getDateCreation(), item.getTaxType(),
						item.getTaxAmount(), (item.getTaxCodeUUID().isEmpty()) ? "taxcodeuuid" : item.getTaxCodeUUID(), item.getCompleteDate(),
						String.valueOf(FormatHelper.convertToDatabaseBoolean(item.isPhysicalCheck())),
						String.valueOf(FormatHelper.convertToDatabaseBoolean(item.isSerialControl())), item.getItemCost(),
						FormatHelper.convertToStringBoolean(item.isRecurringItemForThisPriceUUID()),
						item.getPriceUUIDTag(), String.valueOf(item.getOptionCount()), item.getReorderLevel(), "0", "0",
						"", item.getPosDetailUUID(), FormatHelper.convertToAPIBoolean(item.isCustomPrice()),
						item.getTax(),
						String.valueOf(item.getOptionsLimit())
				};
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			stringBuilder.add(TextUtils.join("~~", details));
		}
		// Two lines give "row1(^v^)row2". An empty list gives "".
		return TextUtils.join("(^v^)", stringBuilder);
	}

	public void requestItemOptions(final String itemUUID, final ItemOptionParcelable itemOptionParcelable) {
		if (mVersion == VersionHelper.Version.LEGACY) {
			// Legacy servers have no separate option call. The parcel is dropped and the reply
			// comes back as ITEM_INFO with a null tag.
			getItemDetails(itemUUID);
		} else {
			// Tagged with the parcel, so onMessageReceived either shows the options or falls back
			// to getItemDetails.
			mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, itemUUID, itemOptionParcelable);
		}
	}

	public void requestItemOptions(final String itemUUID, int position, int optionLimit) {
		ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(itemUUID);
		// A limit of zero leaves the parcel's own default untouched.
		if (optionLimit != 0) {
			itemOptionParcelable.setOptionsLimit(optionLimit);
		}
		// The public setItemOptions later uses this position to find the line the chosen options
		// belong to.
		itemOptionParcelable.setItemPosition(position);
		requestItemOptions(itemUUID, itemOptionParcelable);
	}


	/**
	 * Legacy-only handling of an ITEM_INFO reply: adds one priced item, then asks for its options
	 * by list position.
	 */
	private void getItemInfo(final String output) {
		if (TextUtils.isEmpty(output)) {
			return;
		}

		final String[] values = FormatHelper.splitValueInputString(output);

		// Several rows mean several prices for the item, so the user must pick one before anything
		// is inserted.
		if (values.length > 1) {
			final List<ReceiptItem> items = new ArrayList<>();
			for (String value : values) {
				ReceiptItem rItem = createReceiptItem(value);
				rItem.setModified(true);
				items.add(rItem);
			}
			new AlertDialog.Builder(mContext).setTitle("Select Price").setAdapter(new ItemPriceAdapter(mContext, items),
					(dialog, which) -> {
						// Re-parses the picked row instead of reusing the adapter's object, so the
						// inserted item is a new instance.
						ReceiptItem i = createReceiptItem(values[which]);
						insertItem(i);
						// The Integer tag routes the reply to the position branch of
						// onMessageReceived.
						mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, i.getItemUUID(),
								mReceiptItems.size() - 1);
					}).setNegativeButton(android.R.string.cancel, (dialog, which) -> cancelItem())
					.create()
					.show();
		} else {
			// A single row is inserted without asking the user.
			ReceiptItem item = createReceiptItem(values[0]);
			insertItem(item);
			mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS, item.getItemUUID(), mReceiptItems.size() - 1);
		}
	}

	/**
	 * Builds a standalone line from one row laid out by ItemColumn.
	 */
	private ReceiptItem createReceiptItem(String detail) {
		String[] details = FormatHelper.splitInputString(detail);
		final String DISCOUNT_PERCENT = details[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()];
		// DISCOUNT_PERCENT fills two argument slots, and the remark is the row's remark followed
		// by its price title. The set id is "0", where getSetDetail passes "3" for a header and
		// "1" for its set items.
		ReceiptItem item = new ReceiptItem(
				details[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],
				details[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()], details[ReceiptItem.ItemColumn.PRICE.ordinal()],
				details[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],
				DISCOUNT_PERCENT,
				"",
				details[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()],
				DISCOUNT_PERCENT,
				details[ReceiptItem.ItemColumn.REMARK.ordinal()] + details[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
				"",
				"",
				"",
				"",
				details[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],
				"",
				"",
				details[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
				"0",
				details[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
				details[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()], "",
				details[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
				details[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()],
				"", ArrayHelper.toString(details, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
				"1900-01-01 00:00:00",
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.COST.ordinal()),
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
				details[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()),
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()),
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()),
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.QUANTITY_LIMIT.ordinal()),
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.PRICE_TYPE.ordinal()),
				ArrayHelper.toString(details, ReceiptItem.ItemColumn.PRICE_TYPE_AMOUNT.ordinal())
		);
		// Integer.parseInt throws NumberFormatException if that column is not a whole number.
		if (mVersion == VersionHelper.Version.AUGUST2017) {
			// The option limit follows the item image column
			item.setOptionsLimit(Integer.parseInt(details[ReceiptItem.ItemColumn.ITEM_IMAGE.ordinal() + 1]));
		}
		return item;
	}

	/**
	 * Handles a non-legacy ITEM_INFO reply. The first section holds the requested item's price
	 * rows, and the second holds rows in the ReceiptItemColumn layout that replace the current
	 * list.
	 */
	public void getItemList(final String output, final ItemOptionParcelable itemOptionParcelable) {

		String[] sections = FormatHelper.splitHeaderInputString(output);
		String[] priceItemsArray = FormatHelper.splitValueInputString(sections[0]);

		// Picking a price calls getItemDetails with its price UUID and the same parcel, so the
		// next reply has a single row and runs the rest of this method.
		if (priceItemsArray.length > 1) {
			final List<ReceiptItem> items = new ArrayList<>();
			for (String priceItem : priceItemsArray) {
				ReceiptItem rItem = createReceiptItem(priceItem);
				rItem.setModified(true);
				items.add(rItem);
			}
			new AlertDialog.Builder(mContext).setTitle("Select Price").setAdapter(new ItemPriceAdapter(mContext, items),
					(dialog, which) -> {
						final ReceiptItem item = items.get(which);
						getItemDetails(item.getItemUUID(), item.getPriceUUID(), itemOptionParcelable);
					}).setNegativeButton(android.R.string.cancel, (dialog, which) -> cancelItem()).create()
					.show();
			// Returns before the list is touched, so nothing changes until a single-price reply
			// arrives.
			mPriceSelect = true;
			return;
		}

		// The whole list is rebuilt from the reply's second section, so lines held only locally
		// are lost here.
		mReceiptItems.clear();

		String setItemArray[] = FormatHelper.splitValueInputString(sections[1]);
		if (setItemArray != null) {
			// Holds the most recent row for which isSetHeader() was true. It is null until one is
			// seen.
			ReceiptItem setHeader = null;
			for (String setItem : setItemArray) {

				String[] details = FormatHelper.splitInputString(setItem);

				// Rows whose SET_ID field is exactly "1" are linked to setHeader, and all others
				// get a null parent.
				ReceiptItem item = new ReceiptItem(
						details[ReceiptItem.ReceiptItemColumn.DETAIL_ITEM_CODE.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.ITEM_UUID.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.PRICE.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.ITEM_QUANTITY.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.PARENT_ITEM_UUID.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.UNIT_UUID.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.DISCOUNT.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.REMARK.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.OPTION_NAMES.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.OPTION_UUIDS.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.SERIAL_NUMBER.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.SERIAL_ID.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
						details[24],
						details[25],
						details[ReceiptItem.ReceiptItemColumn.UNIT_NAME.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()],
						"",
						details[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.DATE_CREATION.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.TAX_TYPE.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.TAX_AMOUNT.ordinal()],
						details[ReceiptItem.ReceiptItemColumn.POS_DETAIL_UUID.ordinal()],
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.TAX_CODE.ordinal()),
						"1900-01-01 00:00:00",
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.PHYSICAL_CHECK.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.SERIAL_CONTROL.ordinal()),
						details[ReceiptItem.ReceiptItemColumn.ITEM_COST.ordinal()],
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
						details[ReceiptItem.ReceiptItemColumn.PRICE_UUID.ordinal()],
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.GROUP_OPTION.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.REORDER_LEVEL.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.CUSTOM_PRICE.ordinal()),
						"1",
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.MINIMUM_PRICE.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal()),
						(details[ReceiptItem.ReceiptItemColumn.SET_ID.ordinal()].contentEquals("1")) ? setHeader : null
				);
				// In this layout the option limit sits in the column after TAX_ENABLED, and
				// parseInt throws on a non-number.
				if (mVersion == VersionHelper.Version.AUGUST2017) {
					item.setOptionsLimit(Integer.parseInt
							(details[ReceiptItem.ReceiptItemColumn.TAX_ENABLED.ordinal() + 1]));
				}
				// Items sharing an option with the request take its option price
				if (itemOptionParcelable != null) {
				// For example, if the line has options [u1, u2] and the parcel has [u2], the line
				// takes the parcel's price once. With no shared UUID the option price stays as
				// parsed.
				for (final String detailUUID : item.getOptionUUIDs()) {
					for (final String detailUUID2 : itemOptionParcelable.getOptionUUIDs()) {
						if (detailUUID.equals(detailUUID2)) {
							item.setOptionPrice(itemOptionParcelable.getPrice());
						}
					}
				}
				}
				// Checked after the row is built, so a header is parent only to rows that come
				// after it.
				if (item.isSetHeader()) {
					setHeader = item;
				}
				insertItem(item);
			}
		}

		// Parsed only to read the custom price flag below.
		final String[] mainDetails = FormatHelper.splitInputString(sections[0]);
		// The early return above guarantees sections[0] holds at most one row here.
		final ReceiptItem item = createReceiptItem(sections[0]);
		if (itemOptionParcelable != null) {
			// The item is given the parcel's option names, UUIDs, serials and price before it is
			// added.
			setItemOptions(item, itemOptionParcelable);
		}
		// An item flagged as custom price is not appended, and the listener is not told about it.
		if (!FormatHelper.convertFromAPIBoolean(ArrayHelper.toString(mainDetails, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()))) {
			insertItem(item);

			// onItemAdded fires only when mOrderCount is 1.
			if (mOrderCount == 1) {
				mListener.onItemAdded(item);

			}
		}
		quantity = 0;

	}


	/**
	 * Copies the parcel's choices onto one line and moves its price by the change in option price.
	 */
	private void setItemOptions(final ReceiptItem item, final ItemOptionParcelable itemOptionParcelable) {
		item.setOptions(itemOptionParcelable.getNames());
		item.setOptionUUIDs(itemOptionParcelable.getUuids());
		item.setServiceBy(itemOptionParcelable.getServiceBy());
		item.setServiceByUUID(itemOptionParcelable.getServiceByUUID());
		item.setSerialUUID(itemOptionParcelable.getSerialUUIDs());
		item.setSerial(itemOptionParcelable.getSerials());
		item.setOptionsLimit(itemOptionParcelable.getOptionLimit());
		// From APRIL2017 onward a serial-controlled line counts one unit per serial, so serials
		// "A1,A2,A3" set quantity 3, if splitCommaString returns three entries.
		if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0 && item.isSerialControl()) {
			item.setQuantity(FormatHelper.splitCommaString(item.getSerial()).length);
		}
		// Example: the line's option price is 2.0 and the parcel's is 5.0, so the difference is
		// 3.0. A plain line priced 10.0 becomes 13.0.
		if (item.getOptionPrice() != itemOptionParcelable.getPrice()) {
			float optionDifference = itemOptionParcelable.getPrice() - item.getOptionPrice();
			// A set item's own price is untouched. Its option price goes from 2.0 to 5.0 and its
			// parent header goes from, say, 20.0 to 23.0, so getParentItem() must not be null
			// here.
			if (item.isSetItem()) {
				item.setOptionPrice(item.getOptionPrice() + optionDifference);
				// A set item's option price is carried by its set header
				float newPrice = item.getParentItem().getPrice() + optionDifference;
				item.getParentItem().setPrice(newPrice);
			} else if (item.isSetHeader()) {

				// A header carries both: its option price and its price each rise by the
				// difference.
				item.setOptionPrice(item.getOptionPrice() + optionDifference);
				item.setPrice(item.getPrice() + optionDifference);
			} else {
				item.setPrice(item.getPrice() + optionDifference);
			}

		}
		item.setOptions(itemOptionParcelable.getNames());
		item.setOptionUUIDs(itemOptionParcelable.getUuids());
		item.setServiceBy(itemOptionParcelable.getServiceBy());
		item.setServiceByUUID(itemOptionParcelable.getServiceByUUID());
		item.setSerialUUID(itemOptionParcelable.getSerialUUIDs());
		item.setSerial(itemOptionParcelable.getSerials());
		item.setOptionsLimit(itemOptionParcelable.getOptionLimit());
		if (mVersion.compareTo(VersionHelper.Version.APRIL2017) >= 0 && item.isSerialControl()) {
			item.setQuantity(FormatHelper.splitCommaString(item.getSerial()).length);
		}
		// Storing the parcel price means a second call with the same parcel finds no difference
		// and leaves the price as it is.
		item.setOptionPrice(itemOptionParcelable.getPrice());
	}


	/**
	 * Parses a SET_DETAIL reply into one set header followed by its set items, and asks for
	 * options for each one by position.
	 */
	private void getSetDetail(final String output) {
		mCount = 0;

		String[] sections = FormatHelper.splitHeaderInputString(output);
		String[] mainDetails = FormatHelper.splitInputString(sections[0]);
		mCount++;
		String setItemArray[] = FormatHelper.splitValueInputString(sections[1], 0);
		// One header plus three set rows gives mCount 4. It drops by one each time a set entry
		// gets its options or gets an empty option reply.
		mCount += setItemArray.length;
		// Nothing is added unless the header row and at least one set row are present, but mCount
		// is still set.
		if (mainDetails.length > 0 && setItemArray.length > 0) {
			// Set id "3" and the set item rows' "1" are the values given to a set header and to
			// its items.
			ReceiptItem mainItem = new ReceiptItem(
					mainDetails[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()],
					mainDetails[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],
					mainDetails[ReceiptItem.ItemColumn.PRICE.ordinal()],
					mainDetails[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],
					mainDetails[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()], "",
					mainDetails[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()], "",
					mainDetails[ReceiptItem.ItemColumn.REMARK.ordinal()] +
							mainDetails[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
					"",
					"",
					"",
					"",
					mainDetails[ReceiptItem.ItemColumn.TAX_ENABLED.ordinal()],
					"",
					"",
					mainDetails[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
					"3",
					mainDetails[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
					mainDetails[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
					"", mainDetails[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
					mainDetails[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()],
					"", ArrayHelper.toString(mainDetails, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
					"1900-01-01 00:00:00",
					ArrayHelper.toString(mainDetails, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
					ArrayHelper.toString(mainDetails, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
					mainDetails[ReceiptItem.ItemColumn.COST.ordinal()],
					ArrayHelper.toString(mainDetails, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
					mainDetails[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
					ArrayHelper.toString(mainDetails, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),
					ArrayHelper.toString(mainDetails, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
					ArrayHelper.toString(mainDetails, ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()),
					ArrayHelper.toString(mainDetails, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()),
					ArrayHelper.toString(mainDetails, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()),
					ArrayHelper.toString(mainDetails, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal()),
					ArrayHelper.toString(mainDetails, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal()),
					ArrayHelper.toString(mainDetails, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal()));

			insertItem(mainItem);
			// The position is read right after the insert, so it points at mainItem as long as the
			// list is not changed before the reply arrives.
			mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS,
					mainDetails[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()], mReceiptItems.size() - 1);

			for (String setItem : setItemArray) {
				String[] details = FormatHelper.splitInputString(setItem);
				// Set rows are priced "0", take set id "1" and get mainItem as parent, so option
				// price changes on them move the header's price.
				ReceiptItem item = new ReceiptItem(
						details[ReceiptItem.ItemColumn.ITEM_NAME.ordinal()], details[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()],
						"0",
						details[ReceiptItem.ItemColumn.ITEM_QUANTITY.ordinal()],
						details[ReceiptItem.ItemColumn.DISCOUNT_PERCENT.ordinal()], "",
						details[ReceiptItem.ItemColumn.UNIT_UUID.ordinal()], "",

						details[ReceiptItem.ItemColumn.REMARK.ordinal()] + details[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
						"",
						"",
						"",
						"", "", "", "",
						details[ReceiptItem.ItemColumn.UNIT_NAME.ordinal()],
						"1",
						details[ReceiptItem.ItemColumn.PRICE_TITLE.ordinal()],
						details[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
						"", details[ReceiptItem.ItemColumn.TAX_TYPE.ordinal()],
						details[ReceiptItem.ItemColumn.TAX_AMOUNT.ordinal()],
						"", ArrayHelper.toString(details, ReceiptItem.ItemColumn.TAX_CODE_UUID.ordinal()),
						"1900-01-01 00:00:00",
						ArrayHelper.toString(details, ReceiptItem.ItemColumn.PHYSICAL_CHECK.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ItemColumn.SERIAL_CONTROL.ordinal()),
						details[ReceiptItem.ItemColumn.COST.ordinal()],
						ArrayHelper.toString(details, ReceiptItem.ItemColumn.IS_RECURRING_ITEM_FOR_THIS_PRICE_UUID.ordinal()),
						details[ReceiptItem.ItemColumn.PRICE_UUID.ordinal()],
						ArrayHelper.toString(details, ReceiptItem.ItemColumn.IS_GROUP_OPTION.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ItemColumn.REORDER_LEVEL.ordinal()),
						details[ReceiptItem.ItemColumn.CUSTOM_PRICE.ordinal()],
						ArrayHelper.toString(details, ReceiptItem.ItemColumn.PRICE_CHANGEABLE.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ItemColumn.MINIMUM_PRICE.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.QUANTITY_LIMIT.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.PRICE_TYPE.ordinal()),
						ArrayHelper.toString(details, ReceiptItem.ReceiptItemColumn.PRICE_TYPE_AMOUNT.ordinal()),
						mainItem);
				insertItem(item);
				mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_OPTIONS,
						details[ReceiptItem.ItemColumn.ITEM_UUID.ordinal()], mReceiptItems.size() - 1);
			}
		}

	}

	public void setItemOptions(final ItemOptionParcelable itemOptionParcelable) {
		// Throws IndexOutOfBoundsException if the stored position no longer fits the list.
		final ReceiptItem item = mReceiptItems.get(itemOptionParcelable.getItemPosition());
		if (item.isSetHeader() || item.isSetItem()) {
			// Only set entries count towards mCount, and standalone lines leave it alone.
			--mCount;
		}
		setItemOptions(item, itemOptionParcelable);
	}

	public void cancelItem() {
		// Called when a price dialog is cancelled, and it also clears the counters it shares with
		// getItemList.
		mOrderCount = 0;
		mPriceSelect = false;
	}

	public void deleteItem(final int position) {
		// Negative positions are ignored, and a position at or past the list size throws from get.
		if (position < 0) {
			return;
		}
		// A set item cannot be removed on its own, only together with its header.
		if (mReceiptItems.get(position).isSetItem()) {
			return;
		}
		// For [A, H, s1, s2, B], deleting 1 removes H. s1 and s2 then slide into index 1 one after
		// the other and are removed, and the loop stops at B.
		mReceiptItems.remove(position);

		// Removing a set header also removes the set items that follow it
		while (mReceiptItems.size() > position && mReceiptItems.get(position).isSetItem()) {
			mReceiptItems.remove(position);
		}
	}

	public void sendOrder(final String orderInfo) {
		// The reply shows the order result and then triggers a receipt detail request.
		mTCPHelper.sendRequest(TCPHelper.Protocol.ORDER_MAKE, orderInfo);
	}

	public void updateOrder(final String orderInfo) {
		mTCPHelper.sendRequest(TCPHelper.Protocol.ORDER_UPDATE, orderInfo);
	}

	public void checkPaymentStatus() {

		// With no receipt UUID there is nothing to check on the server, so the receipt is reported
		// unpaid at once.
		if (TextUtils.isEmpty(receiptHeaderParcelable.getReceiptUUID())) {
			mListener.paymentStatus(false, receiptHeaderParcelable.getReceiptUUID());
		} else {
			mTCPHelper.sendRequest(TCPHelper.Protocol.CHECK_PAYMENT, receiptHeaderParcelable.getReceiptUUID());
		}
	}

	@Override
	public void onMessageReceived(final TCPHelper.RequestParams request) {
		// Branches once on the reply's protocol, and each protocol has exactly one handler.
		if (request.getProtocol() == TCPHelper.Protocol.ITEM_INFO) {
			String output = request.getOutput();
			if (!output.isEmpty()) {
				final String[] sections = FormatHelper.splitHeaderInputString(output);
				// Replies that are empty or have an empty first section are dropped without
				// telling the listener.
				if (!sections[0].isEmpty()) {
					if (mVersion == VersionHelper.Version.LEGACY) {
						getItemInfo(request.getOutput());
					} else {
						// The tag is null when the request came from getItemDetails(uuid), so no
						// options are applied.
						getItemList(request.getOutput(), (ItemOptionParcelable) request.getTag());
					}

				}
			}
		} else if (request.getProtocol() == TCPHelper.Protocol.ITEM_OPTIONS) {
			// Requests tagged with an option parcel are handled first. Requests tagged with an
			// Integer position, as sent by getItemInfo and getSetDetail, are handled after them.
			if (request.getTag() instanceof ItemOptionParcelable) {

				final String[] values = FormatHelper.splitProtocolInputString(request.getInputString());
				// The item UUID is read back from the second field of the request text, not from
				// the reply.
				final String itemUUID = values[1];
				String optionArray = request.getOutput();
				final ItemOptionParcelable itemOptionParcelable = (ItemOptionParcelable) request.getTag();
				if (!TextUtils.isEmpty(optionArray)) {
					mListener.showItemOptions(itemOptionParcelable, optionArray);
				} else {
					// No options for this item: fetch its details directly
					getItemDetails(itemUUID, itemOptionParcelable);
				}
			} else if (request.getTag() instanceof Integer) {
				final int position = (Integer) request.getTag();
				// The position came from an insert earlier, so it must still point at the same
				// line.
				final ReceiptItem item = mReceiptItems.get(position);
				String optionArray = request.getOutput();
				if (!TextUtils.isEmpty(optionArray)) {
					final ItemOptionParcelable itemOptionParcelable = new ItemOptionParcelable(item.getItemUUID());
					// A zero limit on the line leaves the parcel's default limit in place.
					if (item.getOptionsLimit() != 0) {
						itemOptionParcelable.setOptionsLimit(item.getOptionsLimit());
					}
					itemOptionParcelable.setItemPosition(position);
					mListener.showItemOptions(itemOptionParcelable, optionArray);
				} else if (item.isSetHeader() || item.isSetItem()) {
					// A set entry with no options counts as done. Standalone lines with no options
					// need nothing more.
					--mCount;
				}
			}
		} else if (request.getProtocol() == TCPHelper.Protocol.SET_DETAIL) {
			// Builds the set and sends one option request per entry.
			getSetDetail(request.getOutput());
		} else if (request.getProtocol() == TCPHelper.Protocol.ORDER_MAKE ||
				request.getProtocol() == TCPHelper.Protocol.ORDER_UPDATE) {

			mListener.showOrderResult(request.getOutput());

			final String inputString = getReceiptHeaderParcelable().getReceiptUUID();
			// The receipt detail reply goes to the listener's getReceiptDetail.
			mTCPHelper.sendRequest(TCPHelper.Protocol.RECEIPT_DETAIL, inputString);
		} else if (request.getProtocol() == TCPHelper.Protocol.RECEIPT_DETAIL) {
			mListener.getReceiptDetail(request.getOutput());
		} else if (request.getProtocol() == TCPHelper.Protocol.CHECK_PAYMENT) {
			Log.e("e", request.getOutput());
			// parseBoolean gives true only for "true" in any letter case, and any other reply,
			// including null, means unpaid.
			Boolean result = Boolean.parseBoolean(request.getOutput());
			mListener.paymentStatus(result, receiptHeaderParcelable.getReceiptUUID());
		}
	}

	/**
	 * Adopts a list built elsewhere, relinking every set item to its header before storing it.
	 */
	public void rearrange(ArrayList<ReceiptItem> input) {

		if (input == null) {
			return;
		}
		// Link each run of set items to the set header before them
		for (int i = 0; i < input.size(); i++) {
			if (input.get(i).isSetHeader()) {
				ReceiptItem set = input.get(i);
				// i moves forward with j, so a run of set items is not scanned again. For [H, s1,
				// s2, X], s1 and s2 get parent H and the outer loop goes on at X.
				for (int j = i + 1; j < input.size() && input.get(j).isSetItem(); j++, i++) {
					input.get(j).setParentItem(set);
				}
			}
		}
		// The list is stored by reference, so the caller's list and the model's are the same
		// object from here on.
		this.mReceiptItems = input;
	}

	/**
	 * Implemented by the Context passed to the constructor. Every call here comes from a reply
	 * handled in onMessageReceived, except the early unpaid result in checkPaymentStatus.
	 */
	interface XpressReceiptModelListener {
		void onItemAdded(ReceiptItem item);

		void showItemOptions(ItemOptionParcelable itemOptionParcelable, String output);

		void showOrderResult(String message);

		void getReceiptDetail(String message);

		void paymentStatus(Boolean isPaid, String receiptUUID);
	}
}
