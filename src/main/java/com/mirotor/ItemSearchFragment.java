/*
 * Builds an item search form whose fields write straight into an ItemListFilterParcelable.
 * Choosing OK hands that filter to the host, and choosing Cancel calls onCancel. Category choices
 * come from the local data source in standalone mode, or from a GET_CATEGORY request over TCP
 * whose reply arrives in onMessageReceived. Status choices come from a resource array with a blank
 * entry put first. Both spinners map a picked position back to a stored value through
 * mCategoryValues and mStatusValues, which are filled when the spinners are populated.
 */
package com.mirotor;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.mirotor.database.CustomerStandalone;
import com.mirotor.database.ItemDataSourceBMO;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.SearchFragment;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.ItemListFilterParcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ItemSearchFragment extends SearchFragment {

    public static final String TAG = "com.MiroTor.ItemSearchFragment.TAG";

    /**
     * Kept from the inflated form rows so onResume and onMessageReceived can fill the spinners
     * after the view exists.
     */
    private Spinner mSpinnerCategory, mSpinnerStatus;

    /**
     * The values behind each spinner position. For a category, the first value of the pair is
     * stored in the filter; for a status, the string itself is stored.
     */
    private List<Pair<String, String>> mCategoryValues;
    private List<String> mStatusValues;

    private ItemListFilterParcelable itemListFilterParcelable;
    private OnSearchListener mListener;

    /**
     * Used only in standalone mode. They are opened in onCreate and onResume and closed in
     * onPause.
     */
    private CustomerStandalone mCustomerStandalone;
    private ItemDataSourceBMO mItemDataSourceBMO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState == null) {
            // On a fresh start, a filter passed in through setItemListFilterParcelable is kept;
            // otherwise an empty one is used.
            if (itemListFilterParcelable == null) {
                itemListFilterParcelable = new ItemListFilterParcelable();
            }
        } else {
            // This is the same key onSaveInstanceState writes, so the restored filter carries the
            // values entered before recreation.
            itemListFilterParcelable = savedInstanceState.getParcelable("com.MiroTor.Helper.SearchFragment.SAVED_FILTER");
        }

        if (isStandalone) {
            mCustomerStandalone = new CustomerStandalone(getContext());
            mItemDataSourceBMO = new ItemDataSourceBMO(getContext());
            mCustomerStandalone.open();
            mItemDataSourceBMO.open();
        } else {
            // Outside standalone mode, the category list arrives later through onMessageReceived.
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_CATEGORY);
        }

        // Both lists stay empty until the spinners are populated.
        mCategoryValues = new ArrayList<>();
        mStatusValues = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_search, container, false);

        LinearLayout searchLayout = v.findViewById(R.id.list_search_layout);
        Context context = searchLayout.getContext();

        // Each text field's callback stores its text in the filter, so the filter matches what the
        // form shows.
        searchLayout.addView(createEditTextView(context, "Item", itemListFilterParcelable.getItem(), new TextValidator() {
            @Override
            public void validate(String text) {
                itemListFilterParcelable.setItem(text);
            }
        }));

        searchLayout.addView(createEditTextView(context, "Description", itemListFilterParcelable.getDescription(), new TextValidator() {
            @Override
            public void validate(String text) {
                itemListFilterParcelable.setDescription(text);
            }
        }));

        searchLayout.addView(createSpinnerViewCategory(context, itemListFilterParcelable.getCategory(), new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner position indexes mCategoryValues, and the filter stores the first
                // value of the chosen pair.
                itemListFilterParcelable.setCategory(mCategoryValues.get(position).first);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }));

        // Price and Balance open a numeric keyboard that allows a sign and a decimal point, but
        // the filter keeps the value as text.
        searchLayout.addView(createEditTextView(context, "Price", itemListFilterParcelable.getPrice(),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL, new TextValidator() {
            @Override
            public void validate(String text) {
                itemListFilterParcelable.setPrice(text);
            }
        }));

        searchLayout.addView(createEditTextView(context, "Balance", itemListFilterParcelable.getBalance(),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL, new TextValidator() {
            @Override
            public void validate(String text) {
                itemListFilterParcelable.setBalance(text);
            }
        }));

        searchLayout.addView(createEditTextView(context, "Manufacturing Code", itemListFilterParcelable.getManufacturingCode(), new TextValidator() {
            @Override
            public void validate(String text) {
                itemListFilterParcelable.setManufacturingCode(text);
            }
        }));

        searchLayout.addView(createEditTextView(context, "Set", itemListFilterParcelable.getSet(), new TextValidator() {
            @Override
            public void validate(String text) {
                itemListFilterParcelable.setSet(text);
            }
        }));

        searchLayout.addView(createSpinnerViewStatus(context, itemListFilterParcelable.getStatus(), new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the blank status inserted in onResume, and choosing it stores an
                // empty status.
                itemListFilterParcelable.setStatus(mStatusValues.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }));

        searchLayout.addView(createEditTextView(context, "Location", itemListFilterParcelable.getLocation(), new TextValidator() {
            @Override
            public void validate(String text) {
                itemListFilterParcelable.setLocation(text);
            }
        }));

        return v;
    }

    private View createSpinnerViewCategory(Context context, String value, AdapterView.OnItemSelectedListener listener) {
        // createSpinnerView builds the labelled row. The inner spinner is found by its shared id
        // and kept so it can be populated later.
        View layout = createSpinnerView(context, "Category", value, listener);
        mSpinnerCategory = layout.findViewById(R.id.form_detail_spinner_value);
        return layout;
    }

    private View createSpinnerViewStatus(Context context, String value, AdapterView.OnItemSelectedListener listener) {
        View layout = createSpinnerView(context, "Status", value, listener);
        mSpinnerStatus = layout.findViewById(R.id.form_detail_spinner_value);
        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_table_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cancel) {
            // Both actions are passed to the host; OK hands over the filter object this form
            // edited.
            mListener.onCancel();
        } else if (id == R.id.action_ok) {
            mListener.onSearch(itemListFilterParcelable);
        }

        // super's result is returned for every item, including those handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnSearchListener, or attaching fails with a
            // ClassCastException that names the context.
            mListener = (OnSearchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSearchListener");
        }
    }

    @Override
    public void onResume() {
        // Reopens the data sources that onPause closed, before the category read below uses them.
        if (isStandalone) {
            mCustomerStandalone.open();
            mItemDataSourceBMO.open();
        }
        super.onResume();
        // Categories are read for the company id kept in shared preferences, with "" used when
        // none is stored. Outside standalone mode, a new GET_CATEGORY request is sent on every
        // resume.
        if (isStandalone) {
            // populate category from db
            mCategoryValues = SpinnerHelper.populateUUIDSpinner(getContext(), itemListFilterParcelable.getCategory(), mItemDataSourceBMO.getCategories(mSharedPreferences.getString("companyid", "")), mSpinnerCategory);
        } else {
            // populate category
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_CATEGORY);
        }
        // populate status, use predefined list
        String[] statusValues = ArrayUtils.insert(0, getResources().getStringArray(R.array.status_values), "");
        // ArrayUtils.insert returns a new array with "" at index 0, so for a resource array {X, Y}
        // the spinner shows blank, X, Y, and position 0 maps to "".
        mStatusValues.addAll(Arrays.asList(statusValues));
        // Fills the status spinner from the same array whose values were added to mStatusValues.
        SpinnerHelper.populateNameSpinner(getContext(), itemListFilterParcelable.getStatus(), statusValues, mSpinnerStatus);
    }

    @Override
    public void onPause() {
        // Closing here pairs with the reopen at the start of onResume.
        if (isStandalone) {
            mCustomerStandalone.close();
            mItemDataSourceBMO.close();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putParcelable("com.MiroTor.Helper.SearchFragment.SAVED_FILTER", itemListFilterParcelable);
    }

    /**
     * Takes effect only when called before onCreate on a fresh start. After recreation, the saved
     * filter replaces it.
     */
    public void setItemListFilterParcelable(ItemListFilterParcelable itemListFilterParcelable) {
        this.itemListFilterParcelable = itemListFilterParcelable;
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams input) {
        super.onMessageReceived(input);

        // Other protocols are left to super.onMessageReceived.
        if (input.getProtocol() == TCPHelper.Protocol.GET_CATEGORY) {
            List<Pair<String, String>> params = new ArrayList<>();
            // A blank pair goes first, so position 0 of the category spinner stores an empty
            // category. The reply's pairs follow in their order.
            params.add(new Pair<>("", ""));
            // FormatHelper splits the reply text into pairs using its value and input patterns.
            params.addAll(FormatHelper.stringToPairList(input.getOutput(), FormatHelper.PATTERN_VALUE, FormatHelper.PATTERN_INPUT));
            mCategoryValues = SpinnerHelper.populateUUIDSpinner(getContext(), itemListFilterParcelable.getCategory(), params, mSpinnerCategory);
        }
    }

    // reserved method to clear the fields
    private void clearFields() {
        // do nothing for now
    }

    /**
     * Implemented by the host activity, which onAttach enforces.
     */
    interface OnSearchListener {
        void onSearch(ItemListFilterParcelable itemListFilterParcelable);

        void onCancel();
    }
}
