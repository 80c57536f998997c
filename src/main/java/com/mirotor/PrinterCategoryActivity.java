/*
 * Lets the user choose which catalog categories go to each of five printers, and stores each
 * choice in shared preferences. The fragment fills the adapter's static category list in one of
 * two ways: from the local category_display table in standalone mode, or from a GET_CATEGORY reply
 * over TCP. setPrinter then loads the chosen printer's stored JSON array of category ids and marks
 * the matching rows. The selection lives in a SparseBooleanArray keyed by row position. Taps
 * toggle it, and the save button turns it back into ids under that printer's key. The printer
 * index and unsaved toggles survive recreation through the instance state bundle.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.SparseBooleanArrayParcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity only sets its content view; the category and printer logic is in the nested
 * fragment.
 */
public class PrinterCategoryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_category);
    }

    public static class PrinterCategoryFragment extends BaseFragment {
        /**
         * Bundle keys for the printer ordinal and the unsaved row selection, written in
         * onSaveInstanceState and read back in onCreate.
         */
        public static final String SAVED_PRINTER = "com.MiroTor.PrinterCategoryActivity.SAVED_PRINTER";
        public static final String SAVED_SELECTED_CATEGORIES = "com.MiroTor.PrinterCategoryActivity.SAVED_SELECTED_CATEGORIES";

        private RecyclerView mRecyclerView;
        private CategoryAdapter mAdapter;
        private FloatingActionButton mButtonSave;
        /**
         * Printer whose assignment is shown. It is assigned only in setPrinter, so the title,
         * preference key and selection change together.
         */
        private Printer mPrinter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);

            // Row height comes from the item catalog prefs (default 96 dp, converted to pixels),
            // and the font size defaults to 20. Creating the adapter also resets the shared static
            // category list to empty, so categories must be set after this.
            int size = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_height), 96);
            mAdapter = new CategoryAdapter(FormatHelper.getPixelsFromDp(size, getResources().getDisplayMetrics()),
                    mSharedPreferences.getInt(getString(R.string.saved_item_catalog_font_size), 20));

            mAdapter.setOnItemClickListener((index) -> {

            });

            // Standalone mode reads categories straight from the local database. Otherwise the
            // list stays empty until onMessageReceived gets the reply.
            if (isStandalone) {
                CategoryAdapter.setCategories(getCategories());
            } else {
                mTCPHelper.sendRequest(TCPHelper.Protocol.GET_CATEGORY);
            }

            if (savedInstanceState != null) {
                setPrinter(savedInstanceState.getInt(SAVED_PRINTER));
                // Restored after setPrinter, which clears and reapplies the stored selection, so
                // the toggles from before recreation take its place.
                mAdapter.setSelectedCategoryBooleanArray((SparseBooleanArray) savedInstanceState.getParcelable(SAVED_SELECTED_CATEGORIES));
            } else {
                // With no saved state the first printer is shown. In client mode its stored
                // selection is applied again when GET_CATEGORY is answered.
                setPrinter(0);
            }
        }

        /**
         * i is a Printer ordinal from 0 to 4, and any other value throws at the values() lookup.
         * It also indexes printer_list for the title and saved_printer_category_list for the
         * preference key, so both arrays follow enum order.
         */
        private void setPrinter(int i) {
            mPrinter = Printer.values()[i];
            getActivity().setTitle(String.format("%s - %s",
                    getString(R.string.title_activity_printer_category),
                    getResources().getStringArray(R.array.printer_list)[mPrinter.ordinal()]));

            String saved = mSharedPreferences.getString(getResources().getStringArray(R.array.saved_printer_category_list)[i], "");
            List<String> categories = new ArrayList<>();
            // With nothing stored, the empty default is not valid JSON, so the exception is caught
            // and the list stays empty, leaving every row deselected. A stored value such as
            // ["a1","b2"] yields the ids a1 and b2.
            try {
                JSONArray jsonArray = new JSONArray(saved);
                for (int j = 0; j < jsonArray.length(); j++) {
                    categories.add(jsonArray.getString(j));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Matching is by category id against the adapter's current static list, so it only
            // finds rows once that list has been filled.
            mAdapter.setSelectedCategories(categories);
        }

        /**
         * Returns (category_uuid, category_desc) pairs for the stored companyid, sorted by
         * description. Rows whose offline is '3' are skipped. The IS NULL branch is needed because
         * a NULL offline makes the != test NULL rather than true, which would drop those rows.
         */
        public List<Pair<String, String>> getCategories() {
            DatabaseHelper helper = new DatabaseHelper(getContext());
            SQLiteDatabase db = helper.getWritableDatabase();
            String companyid = mSharedPreferences.getString("companyid", "");

            Cursor c = db.query(
                    "category_display",
                    new String[]{"category_uuid", "category_desc"},
                    "companyid = ? AND (offline != '3' OR offline IS NULL)",
                    new String[]{companyid},
                    null,
                    null,
                    "category_desc");

            List<Pair<String, String>> categories = new ArrayList<>();

            while (c.moveToNext()) {
                categories.add(new Pair<>(c.getString(c.getColumnIndex("category_uuid")), c.getString(c.getColumnIndex("category_desc"))));
            }

            c.close();
            helper.close();

            return categories;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_printer_category, container, false);

            mRecyclerView = view.findViewById(android.R.id.list);
            mRecyclerView.setAdapter(mAdapter);

            // Column width comes from the item catalog width pref (default 96 dp) and is passed in
            // pixels to the grid layout manager.
            int size = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_width), 96);

            mRecyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(),
                    FormatHelper.getPixelsFromDp(size, getResources().getDisplayMetrics())));

            // Without change animations, notifyItemChanged after a tap rebinds the row in place
            // instead of cross-fading it.
            RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            mButtonSave = view.findViewById(R.id.printer_category_save);
            // Writes the selected ids as a JSON array, such as ["a1","b2"], under the current
            // printer's key. This replaces that printer's previous list and leaves other printers'
            // keys untouched; apply() saves asynchronously.
            mButtonSave.setOnClickListener((v) -> {
                SharedPreferences.Editor editor = mSharedPreferences.edit();

                JSONArray array = new JSONArray();

                for (String cat : mAdapter.getSelectedCategories()) {
                    array.put(cat);
                }

                editor.putString(getResources().getStringArray(R.array.saved_printer_category_list)[mPrinter.ordinal()], array.toString());
                editor.apply();

                Snackbar.make(getView(), "Printer categories saved", Snackbar.LENGTH_SHORT).show();
            });

            return view;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.printer_category, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Picking entry which from printer_list switches to that printer through setPrinter,
            // which reloads its stored selection and drops unsaved toggles.
            if (item.getItemId() == R.id.action_select) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Select Printer")
                        .setItems(getResources().getStringArray(R.array.printer_list), (dialog, which) -> setPrinter(which))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }

            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            // The selection is saved as row positions, so on restore it refers to whatever
            // categories sit at those positions.
            outState.putInt(SAVED_PRINTER, mPrinter.ordinal());
            outState.putParcelable(SAVED_SELECTED_CATEGORIES, new SparseBooleanArrayParcelable(mAdapter.getSelectedCategoryBooleanArray()));
        }

        @Override
        public void onMessageReceived(TCPHelper.RequestParams params) {
            if (params.getProtocol() == TCPHelper.Protocol.GET_CATEGORY) {
                // parse the category input; keep only the last part of the full category name
                String[] tmp = FormatHelper.splitValueInputString(params.getOutput());
                List<Pair<String, String>> categories = new ArrayList<>();

                for (String s : tmp) {
                    String[] category = FormatHelper.splitInputString(s);
                    // category[0] is the id and category[1] the full name. For example,
                    // "Food>Drinks>Soda" keeps "Soda", and a name without '>' is kept whole.
                    String[] fullCategoryName = category[1].split(">");
                    categories.add(new Pair<>(category[0], fullCategoryName[fullCategoryName.length - 1]));
                }

                CategoryAdapter.setCategories(categories);
                // The stored selection can only be matched now that the list is here; this also
                // rebinds every row. Unsaved toggles restored after recreation are replaced by it.
                setPrinter(mPrinter.ordinal());
            }

            super.onMessageReceived(params);
        }

        /**
         * Grid adapter showing one button and switch per category, with selection recorded by
         * position. The category list is static, so every adapter instance shares it.
         * setCategories replaces the reference rather than copying the list, and the adapter
         * itself is the click listener for every row.
         */
        public static class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> implements View.OnClickListener {
            private static List<Pair<String, String>> categories;
            private final int height;
            private final int textSize;

            /**
             * Keys are row positions into categories, and only selected rows are present, because
             * setSelection deletes entries instead of storing false.
             */
            private SparseBooleanArray selectedCategoryBooleanArray;
            private OnItemClickListener onItemClickListener;

            public CategoryAdapter(int height, int textSize) {
                categories = new ArrayList<>();
                selectedCategoryBooleanArray = new SparseBooleanArray();
                this.height = height;
                this.textSize = textSize;
            }

            public static void setCategories(List<Pair<String, String>> categories) {
                CategoryAdapter.categories = categories;
            }

            /**
             * Clears the selection, then marks each row whose id is in the given list. Each
             * matched id is removed from that list, which changes in place, so two rows sharing an
             * id are both selected only if the id was stored twice. notifyDataSetChanged rebinds
             * all switches.
             */
            void setSelectedCategories(List<String> categories) {
                selectedCategoryBooleanArray.clear();

                for (int i = 0; i < CategoryAdapter.categories.size(); i++) {
                    Pair<String, String> entry = CategoryAdapter.categories.get(i);
                    if (categories.contains(entry.first)) {
                        setSelection(i);
                        categories.remove(entry.first);
                    }
                }

                notifyDataSetChanged();
            }

            /**
             * Replaces the array outright without rebinding. onCreate calls it before
             * onCreateView, so no refresh is needed there.
             */
            public void setSelectedCategoryBooleanArray(SparseBooleanArray selectedCategoryBooleanArray) {
                this.selectedCategoryBooleanArray = selectedCategoryBooleanArray;
            }

            public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
                this.onItemClickListener = onItemClickListener;
            }

            /**
             * Turns selected positions back into ids in ascending position order, since
             * SparseBooleanArray keeps its keys sorted. Only selected positions are present as
             * keys, so the values need no check.
             */
            List<String> getSelectedCategories() {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < selectedCategoryBooleanArray.size(); i++) {
                    list.add(categories.get(selectedCategoryBooleanArray.keyAt(i)).first);
                }
                return list;
            }

            public SparseBooleanArray getSelectedCategoryBooleanArray() {
                return selectedCategoryBooleanArray;
            }

            @Override
            public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_printer_category_entry, parent, false);
                view.setOnClickListener(this);
                return new CategoryViewHolder(view);
            }

            @Override
            public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, int position) {
                holder.bindData(position);
            }

            @Override
            public int getItemCount() {
                return categories.size();
            }

            @Override
            public void onClick(View v) {
                // The position comes from the tapped row's place in the RecyclerView; NO_POSITION
                // means the row is not laid out, and the tap is ignored. The listener is called
                // without a null check, so one must be set before any tap, as onCreate does.
                int index = ((RecyclerView) v.getParent()).getChildLayoutPosition(v);
                if (index != RecyclerView.NO_POSITION) {
                    setSelection(index);
                    notifyItemChanged(index);
                    onItemClickListener.onItemClicked(index);
                }
            }

            /**
             * Toggles row index: a selected row is removed and an unselected one added. Callers
             * must rebind the row afterwards to update its switch.
             */
            public void setSelection(int index) {
                if (selectedCategoryBooleanArray.get(index, false)) {
                    selectedCategoryBooleanArray.delete(index);
                } else {
                    selectedCategoryBooleanArray.put(index, true);
                }
            }

            interface OnItemClickListener {
                void onItemClicked(int index);
            }

            class CategoryViewHolder extends  RecyclerView.ViewHolder {
                final Button buttonName;
                final SwitchCompat switchSelected;

                CategoryViewHolder(View itemView) {
                    super(itemView);
                    buttonName = itemView.findViewById(R.id.printer_category_name);
                    // Applies the configured height to the row's button once, when the holder is
                    // created.
                    ViewGroup.LayoutParams params = buttonName.getLayoutParams();
                    params.height = height;
                    buttonName.setLayoutParams(params);

                    switchSelected = itemView.findViewById(R.id.printer_category_switch);
                }

                public void bindData(int index) {
                    Pair<String, String> category = categories.get(index);
                    buttonName.setText(category.second);
                    buttonName.setTextSize(textSize);

                    // Larger text gets fewer lines: below 13 gives 6, 13 to 14 gives 5, 15 to 16
                    // gives 4, 17 to 25 keeps 3, and above 25 gives 2. The default size of 20
                    // therefore shows 3 lines.
                    int maxLines = 3;

                    if (textSize < 13)
                        maxLines = 6;
                    else if (textSize < 15)
                        maxLines = 5;
                    else if (textSize < 17)
                        maxLines = 4;
                    else if (textSize > 25)
                        maxLines = 2;

                    buttonName.setMaxLines(maxLines);
                    // The switch reflects the selection state, and only a rebind updates it after
                    // a toggle.
                    switchSelected.setChecked(selectedCategoryBooleanArray.get(index, false));
                }
            }
        }

        /**
         * Ordinals index printer_list and saved_printer_category_list, and they are the value the
         * instance state stores.
         */
        enum Printer {
            PRINTER_1,
            PRINTER_2,
            PRINTER_3,
            PRINTER_4,
            PRINTER_5,
        }
    }
}
