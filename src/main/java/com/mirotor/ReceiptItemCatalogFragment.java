/*
 * Shows a tappable grid of catalog buttons for categories, subcategories and items, which the user
 * walks down through a breadcrumb trail kept by CrumbHelper. In standalone mode each level is read
 * at once from ItemStandalone; otherwise TCP requests go out and the replies arrive in
 * onMessageReceived. Both paths build CrumbMenuItem lists, through populateAdapter, and pass them
 * to the ItemAdapter. CrumbHelper calls back into onGenerateCrumb to load the level for the
 * current crumb, and into onCrumbChanged to pass the trail on to the owner. A static
 * CountDownLatch keeps the grid disabled until both the subcategory reply and the item reply for a
 * category have come in.
 */
package com.mirotor;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.ItemImageDataSource;
import com.mirotor.database.ItemStandalone;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CrumbHelper;
import com.mirotor.helper.CrumbItem;
import com.mirotor.helper.CrumbMenuItem;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ImageHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.VersionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ReceiptItemCatalogFragment extends BaseFragment implements CrumbHelper.CrumbListener {
	public static final String TAG = "com.MiroTor.ReceiptItemCatalogFragment.TAG";

	/**
	 * Indexes into the fields of one record after splitting. The color column depends on the
	 * record type, and the serial flag and option limit are read only for item records.
	 */
	private static final int COLUMN_COLOR_CATEGORY = 2;
	private static final int COLUMN_COLOR_SUBCATEGORY = 3;
	private static final int COLUMN_COLOR_ITEM = 11;
	private static final int COLUMN_SERIAL_ITEM = 12;
	private static final int COLUMN_OPTIONS_LIMIT = 13;

	// true if the button images should be shown, false if not, based on the saved_show_button_image shared preference
	private static boolean sShowButtonImage;

	/**
	 * Compared with AUGUST2017 when item records are parsed, so setVersion must be called before
	 * the first item reply arrives.
	 */
	VersionHelper.Version version;

	private EditText mEditSearch;
	private ProgressBar mProgressBar;
	private Spinner mSpinnerSearchType;
	/**
	 * Overlay that swallows taps. It is shown after a tap in networked mode and hidden by
	 * enableView, by the top-level reply, or when the latch task finishes.
	 */
	private View mViewDisable;

	private ItemStandalone mItemStandalone;
	private ItemImageDataSource mItemImageDataSource;

	private ItemAdapter mAdapter;

	private OnItemSearchListener mOnItemSearchListener;
	private OnItemSelectedListener mOnItemSelectedListener;
	private OnCrumbChangeListener mOnCrumbChangeListener;

	private final CrumbHelper mCrumbHelper = new CrumbHelper(this);
	
	/**
	 * Static so the static CountDownTask can read it. CATEGORY_SUB and CATEGORY_ITEM replies count
	 * it down.
	 */
	private static CountDownLatch mCountDownLatch;
	
	/**
	 * Set by the owner before the view exists and put back into the search box in onCreateView.
	 */
	private String searchString;

	private View mBaseView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter, the crumbs and the open data source survive configuration changes; only the
		// views are rebuilt in onCreateView.
		setRetainInstance(true);

		// Exactly one of the two sources is created, and the other stays null, so every later use
		// checks isStandalone first.
		if (isStandalone) {
			mItemStandalone = new ItemStandalone(getContext());
			mItemStandalone.open();
		}
		else {
			mItemImageDataSource = new ItemImageDataSource(getContext());
			mItemImageDataSource.open();
		}

		int itemHeight = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_height), 96);
		int textSize = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_font_size), 20);

		// Item height is stored in dp and turned into pixels here. The text size is passed on as
		// stored, 20 by default.
		mAdapter = new ItemAdapter(FormatHelper.getPixelsFromDp(itemHeight, getResources().getDisplayMetrics()), textSize);
		mAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(CrumbMenuItem item) {
				// Categories and subcategories open the next level down. An item is reported to
				// the owner with its uuid and option limit.
				switch (item.getItemType()) {
					case CATEGORY:
					case SUBCATEGORY:
						selectCategory(item);
						break;
					case ITEM:
						mOnItemSelectedListener.onItemSelected(item.getUuid(), item.getOptionLimit());
						break;
				}
				// In networked mode further taps are blocked until a reply arrives or the owner
				// calls enableView.
				if (!isStandalone) mViewDisable.setVisibility(View.VISIBLE);
				mCrumbHelper.getCrumbString();
			}

			@Override
			public void onItemLongClick(CrumbMenuItem item) {
				Snackbar.make(mBaseView, item.getName(), Snackbar.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Pushes the tapped entry onto the trail, empties the grid and loads that category's children.
	 */
	private void selectCategory(CrumbMenuItem item) {
		mCrumbHelper.addCrumb(item);
		mAdapter.clearItems();
		requestItem(item.getUuid());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_receipt_item_catalog, container, false);

		// The same preference, true by default, also decides below whether the search box can take
		// focus.
		mBaseView.findViewById(R.id.receipt_item_catalog_search_layout).setVisibility(mSharedPreferences.getBoolean(getString(R.string.pref_receipt_show_catalog_search), true) ? View.VISIBLE : View.GONE);

		mEditSearch = mBaseView.findViewById(R.id.receipt_item_catalog_search_string);
		mEditSearch.setText(searchString);

		mEditSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change is reported to the owner. afterTextChanged then runs the search for
				// the chosen type.
				mOnItemSearchListener.onItemSearch(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchItems(s);
			}
		});
		// strip line breaks from input that is not appended at the end
		InputFilter filter = (src, start, end, dst, dstart, dend) -> {
			// Returning null keeps the inserted text as typed, so only text inserted before the
			// end has its line breaks removed.
			if (dstart == dst.length()) return null;
			else return src.toString().replace("\n", "");
		};
		mEditSearch.setFilters(new InputFilter[] {filter});
		mEditSearch.setFocusableInTouchMode(mSharedPreferences.getBoolean(getString(R.string.pref_receipt_show_catalog_search), true));

		mSpinnerSearchType = mBaseView.findViewById(R.id.receipt_item_catalog_search_type);
		// Restores the last chosen search type. Choosing a new one saves it and empties the box,
		// which fires the text watcher with empty text.
		mSpinnerSearchType.setSelection(mSharedPreferences.getInt(getString(R.string.saved_receipt_item_search), 0));
		mSpinnerSearchType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				mEditSearch.setText("");
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt(getString(R.string.saved_receipt_item_search), pos);
				editor.apply();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mViewDisable = mBaseView.findViewById(R.id.view_disable);
		// consume clicks so the views underneath stay disabled
		mViewDisable.setOnClickListener(v -> {
		});

		RecyclerView recyclerView = mBaseView.findViewById(android.R.id.list);
		int itemWidth = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_width), 96);
		// Column width comes from the saved width, 96 dp by default, turned into pixels.
		recyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), FormatHelper.getPixelsFromDp(itemWidth, getResources().getDisplayMetrics())));
		recyclerView.setAdapter(mAdapter);

		mProgressBar = mBaseView.findViewById(R.id.progress_receipt_item_catalog);

		FloatingActionButton buttonHome = mBaseView.findViewById(R.id.button_receipt_item_catalog_home);
		buttonHome.setOnClickListener(v -> {
			// The grid is emptied only when a level below the top, or search results, is showing.
			if (!mCrumbHelper.isEmpty() || mAdapter.isSearch()) mAdapter.clearItems();
			mCrumbHelper.clearCrumbs();
		});

		FloatingActionButton buttonBack = mBaseView.findViewById(R.id.button_receipt_item_catalog_back);
		buttonBack.setOnClickListener(v -> {
			// With no crumbs there is nothing to go back to, so the grid is left as it is.
			if (!mCrumbHelper.isEmpty()) mAdapter.clearItems();
			mCrumbHelper.deleteLastCrumb();
		});

		return mBaseView;
	}

	/**
	 * Matches the spinner position against ItemSearchType ordinals, so the spinner entries must be
	 * in enum order.
	 */
	private void searchItems(Editable s) {
		String searchString = s.toString();
		int index = mSpinnerSearchType.getSelectedItemPosition();
		if (index == ItemSearchType.PRODUCT_CODE.ordinal()) {
			searchProductCode(searchString);
		} else if (index == ItemSearchType.MANUFACTURING_CODE.ordinal()) {
			searchManufacturingCode(searchString);
			if (!searchString.isEmpty()) mEditSearch.setText("");
		}
	}

	/**
	 * Does something only in standalone mode. Empty text gives an empty list, which clears the
	 * crumbs; matches are shown as search results.
	 */
	private void searchProductCode(String searchString) {
		if (isStandalone) {
			List<CrumbMenuItem> items = new ArrayList<>();
			if (!TextUtils.isEmpty(searchString)) items = mItemStandalone.getItemsFromProductCode(searchString);
			mAdapter.clearItems();
			if (items.isEmpty()) mCrumbHelper.clearCrumbs();
			else populateAdapter(items);
		}
	}

	private void searchManufacturingCode(String searchString) {
		// Returning on empty text ends the loop that starts when the box is cleared below, because
		// clearing fires the watcher again with "".
		if (searchString.length() == 0) return;
		mEditSearch.setText("");
		
		if (isStandalone) {
			CrumbMenuItem item = mItemStandalone.getItemFromManufacturingCode(searchString);
			// A null result means no item has this code, and the user sees a short message.
			if (item == null) Snackbar.make(mBaseView, "Invalid Manufacturing Code", Snackbar.LENGTH_SHORT).show();
			else mOnItemSelectedListener.onItemSelected(item.getUuid(), item.getOptionLimit());
		}
		else mTCPHelper.sendRequest(TCPHelper.Protocol.ITEM_INFO_MFG_CODE, searchString);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the source closed in onPause, empties the grid and asks the crumb helper to
		// rebuild the current level.
		if (isStandalone) mItemStandalone.open();
		else mItemImageDataSource.open();
		mAdapter.clearItems();
		mAdapter.setTextSize(mSharedPreferences.getInt(getString(R.string.saved_item_catalog_font_size), 20));
		mCrumbHelper.generateCrumb();

		// Static flag read by populateAdapter to decide whether button images are loaded.
		sShowButtonImage = mSharedPreferences.getBoolean(getString(R.string.saved_show_button_image), true);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isStandalone) mItemStandalone.close();
		else mItemImageDataSource.close();
	}

	/**
	 * The view may not have been created yet, hence the null check.
	 */
	public void enableView() {
		if (mViewDisable != null) mViewDisable.setVisibility(View.GONE);
	}

	public CrumbHelper getCrumbHelper() {
		return mCrumbHelper;
	}

	/**
	 * Loads the top level. Standalone fills the grid at once; networked shows the progress bar and
	 * waits for the CATEGORY_INITIAL reply.
	 */
	private void requestCategory() {
		if (isStandalone) {
			mAdapter.clearItems();
			populateAdapter(mItemStandalone.getCategoryString(), CrumbItem.ItemType.CATEGORY);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_INITIAL);
		}
	}

	/**
	 * Loads one category's subcategories and then its items into the same grid. In networked mode
	 * the two replies can arrive in either order.
	 */
	private void requestItem(String categoryId) {
		if (isStandalone) {
			mAdapter.clearItems();
			populateAdapter(mItemStandalone.getSubcategoryString(categoryId), CrumbItem.ItemType.SUBCATEGORY);
			populateAdapter(mItemStandalone.getItemString(categoryId), CrumbItem.ItemType.ITEM);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_SUB, categoryId);
			mTCPHelper.sendRequest(TCPHelper.Protocol.CATEGORY_ITEM, categoryId);
			// wait for both the subcategory and the item responses. The previous latch is released
			// so its task finishes, and its outstanding replies are added to the new count.
			int pending = 0;
			if (mCountDownLatch != null) {
				// For example, if the old latch still counts 1, the new one counts 3. A late reply
				// counts down whichever latch is current, so the earlier outstanding reply must be
				// counted again here.
				pending = (int) mCountDownLatch.getCount();
				while (mCountDownLatch.getCount() > 0) mCountDownLatch.countDown();
			}
			final CountDownLatch latch = new CountDownLatch(2 + pending);
			mCountDownLatch = latch;
			// Taps are ignored until both replies have been counted.
			mAdapter.setEnabled(false);

			new CountDownTask(() -> {
				// A task whose latch was drained by a newer request returns here and leaves the
				// newer state alone.
				if (latch != mCountDownLatch) return;
				// Sorting waits for both replies, so subcategories and items end up in one ordered
				// list.
				mAdapter.sortItems();
				mAdapter.setEnabled(true);
				mProgressBar.setVisibility(View.GONE);
				mViewDisable.setVisibility(View.GONE);
			}).execute();
		}
	}

	public void setOnCrumbChangeListener(OnCrumbChangeListener onCrumbChangeListener) {
		this.mOnCrumbChangeListener = onCrumbChangeListener;
	}

	public void setVersion(VersionHelper.Version version) {
		this.version = version;
	}

	public void setOnItemSearchListener(OnItemSearchListener onItemSearchListener) {
		this.mOnItemSearchListener = onItemSearchListener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.mOnItemSelectedListener = onItemSelectedListener;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	@Override
	public void onMessageReceived(TCPHelper.RequestParams parameters) {
		switch (parameters.getProtocol()) {
			case CATEGORY_INITIAL:
				// The top level replaces the grid and releases the overlay directly, without a
				// latch.
				mAdapter.clearItems();
				populateAdapter(parameters.getOutput(), CrumbItem.ItemType.CATEGORY);
				mProgressBar.setVisibility(View.GONE);
				mViewDisable.setVisibility(View.GONE);
				break;
			case CATEGORY_SUB:
				populateAdapter(parameters.getOutput(), CrumbItem.ItemType.SUBCATEGORY);
				// Counts down the current latch, even when the reply belongs to an earlier
				// request; requestItem carries those counts over.
				mCountDownLatch.countDown();
				break;
			case CATEGORY_ITEM:
				populateAdapter(parameters.getOutput(), CrumbItem.ItemType.ITEM);
				mCountDownLatch.countDown();
				break;
			case ITEM_INFO_MFG_CODE:
				String out3 = parameters.getOutput();
				// The reply output is used as the item uuid, and the option limit is set to 0.
				if (!TextUtils.isEmpty(out3)) mOnItemSelectedListener.onItemSelected(out3, 0);
				break;
		}
	}

	/**
	 * Splits the input into records and each record into fields. Records need non-empty first and
	 * second fields; any other record is dropped. The results are appended to the grid.
	 */
	private void populateAdapter(String input, CrumbItem.ItemType output) {
		String[] items = FormatHelper.splitValueInputString(input);
		List<CrumbMenuItem> itemList = new ArrayList<>();

		for (String item : items) {
			String[] info = FormatHelper.splitInputString(item);
			// skip serial items
			if ((info.length >= 13) && output == CrumbItem.ItemType.ITEM && info[COLUMN_SERIAL_ITEM].contentEquals("1")) continue;
			if (info.length > 1 && !TextUtils.isEmpty(info[0]) && !TextUtils.isEmpty(info[1])) {
				int optionLimit = 0;

				int color;
				switch (output) {
					case CATEGORY:
						// An empty color gives 0, which bindData reads as "use the default color
						// for this type".
						color = info[COLUMN_COLOR_CATEGORY].isEmpty() ? 0 : Integer.parseInt(info[COLUMN_COLOR_CATEGORY]);
						break;
					case SUBCATEGORY:
						color = info[COLUMN_COLOR_SUBCATEGORY].isEmpty() ? 0 : Integer.parseInt(info[COLUMN_COLOR_SUBCATEGORY]);
						break;
					case ITEM:
						color = info[COLUMN_COLOR_ITEM].isEmpty() ? 0 : Integer.parseInt(info[COLUMN_COLOR_ITEM]);
						// The option limit is read only for versions from AUGUST2017 on. An empty
						// field gives 0.
						if (version.compareTo(VersionHelper.Version.AUGUST2017) >= 0) optionLimit = Integer.parseInt(TextUtils.isEmpty(info[COLUMN_OPTIONS_LIMIT]) ? "0" : info[COLUMN_OPTIONS_LIMIT]);
						break;
					default:
						color = 0;
						break;
				}

				Bitmap image = null;
				if (!isStandalone) {
					// Images are loaded only in networked mode, with the image source open and the
					// preference on. They are looked up by the second field and decoded with 128,
					// 128.
					if (mItemImageDataSource.isOpen() && sShowButtonImage) {
						if (mItemImageDataSource.getObject(info[1]) != null) {
							image = ImageHelper.stringToBitmap(mItemImageDataSource.getObject(info[1]).getValue(), 128, 128);
						}
					}
				}

				itemList.add(new CrumbMenuItem(info[0], info[1], output, color, optionLimit, image != null ? new BitmapDrawable(requireContext().getResources(), image) : null));
			}
		}
		mAdapter.addItems(itemList);
	}

	/**
	 * Marks the adapter as showing search results, which the home button checks.
	 */
	private void populateAdapter(List<CrumbMenuItem> items) {
		mAdapter.setSearch(true);
		mAdapter.addItems(items);
	}

	@Override
	public void onGenerateCrumb(String name, String uuid) {
		// An empty uuid stands for the top level, and any other uuid for a category.
		if (TextUtils.isEmpty(uuid)) requestCategory();
		else requestItem(uuid);
	}

	@Override
	public void onCrumbChanged(String crumbString) {
		mOnCrumbChangeListener.onCrumbChanged(crumbString);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(String uuid, int optionLimit);
	}
	
	public interface OnItemSearchListener {
		void onItemSearch(String searchString);
	}
	
    interface OnCrumbChangeListener {
		void onCrumbChanged(String newCrumbString);
	}

	/**
	 * One adapter instance acts as the click listener for every item view and finds the tapped
	 * entry from the view's position in its RecyclerView parent.
	 */
	private static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> implements View.OnClickListener, View.OnLongClickListener {
		private List<CrumbMenuItem> items = new ArrayList<>();
		private OnItemClickListener onItemClickListener;
		private final int height;
		private int textSize;

		ItemAdapter(int height, int textSize) {
			this.height = height;
			this.textSize = textSize;
		}

		public void setOnItemClickListener(ItemAdapter.OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		public boolean isSearch() {
			return search;
		}

		public void setSearch(boolean search) {
			this.search = search;
		}

		private boolean search = false;
		/**
		 * Turned off while the latch is pending so taps do nothing.
		 */
		private boolean enabled = true;

		interface OnItemClickListener {
			void onItemClick(CrumbMenuItem item);
			void onItemLongClick(CrumbMenuItem item);
		}

		public void setEnabled(boolean bool) {
			enabled = bool;
		}

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null && enabled) {
				// Item views are added straight to the RecyclerView, so the parent cast holds.
				RecyclerView recyclerView = (RecyclerView) v.getParent();
				int position = recyclerView.getChildLayoutPosition(v);
				if (position != RecyclerView.NO_POSITION) {
					onItemClickListener.onItemClick(items.get(position));
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (onItemClickListener != null && enabled) {
				RecyclerView recyclerView = (RecyclerView) v.getParent();
				int position = recyclerView.getChildLayoutPosition(v);
				if (position != RecyclerView.NO_POSITION) {
					onItemClickListener.onItemLongClick(items.get(position));
					return true;
				}
			}
			return false;
		}

		void addItems(List<CrumbMenuItem> inputItems) {
			if (items == null) items = new ArrayList<>();
			items.addAll(inputItems);
			notifyDataSetChanged();
		}

		public List<CrumbMenuItem> getItems() {
			return items;
		}

		void sortItems() {
			// Uses CrumbMenuItem's natural ordering.
			Collections.sort(items);
			notifyDataSetChanged();
		}

		void clearItems() {
			items.clear();
			notifyDataSetChanged();
		}

		public void setTextSize(int textSize) {
			this.textSize = textSize;
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View itemView = inflater.inflate(R.layout.fragment_xpressmenu_item_catalog_entry, parent, false);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			return new ItemViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			holder.bindData(position);
		}

		@Override
		public int getItemViewType(int position) {
			// The view type is the item type's ordinal; onCreateViewHolder ignores it and uses one
			// layout for all types.
			return items.get(position).getItemType().ordinal();
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}


		class ItemViewHolder extends RecyclerView.ViewHolder {
			final Button buttonMenuItem;
			final TextView textMenuItem;
			final ImageView imageMenuItem;

			ItemViewHolder(View itemView) {
				super(itemView);

				buttonMenuItem = itemView.findViewById(R.id.xpressmenu_item_catalog_button);
				ViewGroup.LayoutParams buttonParams = buttonMenuItem.getLayoutParams();
				// Every button gets the fixed pixel height given to the adapter.
				buttonParams.height = height;
				buttonMenuItem.setLayoutParams(buttonParams);

				textMenuItem = itemView.findViewById(R.id.xpressmenu_item_catalog_text);

				imageMenuItem = itemView.findViewById(R.id.xpressmenu_item_catalog_image);
			}

			public void bindData(int position) {
				CrumbMenuItem itemMenuItem = items.get(position);

				if (itemMenuItem.getColor() != 0) {
					int color = itemMenuItem.getColor();
					// mutate keeps the color filter from spreading to other buttons that share the
					// same background drawable state.
					buttonMenuItem.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
					// dark text on light backgrounds
					if (Color.red(color) > 150 || Color.green(color) > 150 || Color.blue(color) > 150) {
						textMenuItem.setTextColor(Color.BLACK);
					} else {
						textMenuItem.setTextColor(Color.WHITE);
					}
				} else {
					int color = Color.TRANSPARENT;
					switch (itemMenuItem.getItemType()) {
						case CATEGORY:
							color = ContextCompat.getColor(itemView.getContext(), R.color.button_category);
							break;
						case SUBCATEGORY:
							color = ContextCompat.getColor(itemView.getContext(), R.color.button_subcategory);
							break;
						case ITEM:
							color = ContextCompat.getColor(itemView.getContext(), R.color.button_item);
							break;
					}
					buttonMenuItem.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
					textMenuItem.setTextColor(Color.WHITE);
				}

				textMenuItem.setText(itemMenuItem.getName());
				textMenuItem.setTextSize(textSize);
				FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) textMenuItem.getLayoutParams();
				// Posted so the line count is known once the text has been laid out.
				textMenuItem.post(() -> {
					int linesText = textMenuItem.getLineCount();

					ViewGroup.LayoutParams imageParams = imageMenuItem.getLayoutParams();
					// Whatever height the text lines and their margins do not use goes to the image.
					// For example, height 200, text size 20 px, 2 lines and topMargin 4 give 200 - 40
					// - 8 - 4 = 148, all in pixels.
					imageParams.height = height - (int) (textMenuItem.getTextSize() * linesText) - (textParams.topMargin * linesText) - (textParams.topMargin);
					imageMenuItem.setLayoutParams(imageParams);
				});
				imageMenuItem.setImageDrawable(itemMenuItem.getDrawable());

				// With an image, the text sits at the bottom below it; without one, it is
				// centered.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				if (itemMenuItem.getDrawable() != null) {
					layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				}
				else layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				textMenuItem.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Waits on the static latch in the background, then runs the listener on the main thread in
	 * onPostExecute. It reads mCountDownLatch when doInBackground starts, so it waits on whichever
	 * latch is current at that moment.
	 */
	private static class CountDownTask extends AsyncTask<Void, Void, Void> {
		private final OnCountdownCompleteListener mListener;

		CountDownTask(OnCountdownCompleteListener listener) {
			mListener = listener;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				mCountDownLatch.await();
			} catch (InterruptedException e) {
				// If the wait is interrupted, the task still returns, so the listener runs anyway.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			mListener.onCountdownComplete();
		}

		interface OnCountdownCompleteListener {
			void onCountdownComplete();
		}
	}

	enum ItemColumn {
		NAME,
		UUID,
		COLOR
	}
	
	/**
	 * The order must match the spinner entries, because searchItems compares the spinner position
	 * with these ordinals.
	 */
	enum ItemSearchType {
		PRODUCT_CODE,
		MANUFACTURING_CODE
	}
}
