/*
 * Shows today's petty cash entries in pages of 50 rows, with a running total and menu actions to
 * record cash in or out. The activity hosts a fragment that holds the list and header views, and
 * wires a cursor adapter whose filter query re-reads the current page from the database. Paging
 * changes the adapter's page counter and re-runs the filter. Each new cursor reaches the activity
 * through a listener, which updates the Next icon and the total. The database is opened on create
 * and again on resume, and closed on pause.
 */
package com.mirotor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.PettyCashStandalone;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.RecyclerViewCursorAdapter;

import java.util.Calendar;
import java.util.Date;

public class PettyCashListActivity extends BaseActivity {

	private static final String SAVED_TABLE_SEARCH = "com.MiroTor.PettyCashListActivity.SAVED_TABLE_SEARCH";

	private MenuItem mMenuNext, mMenuPrevious;

	private PettyCashListFragment mPettyCashListFragment;
	private PettyCashAdapter mAdapter;

	private PettyCashStandalone mPettyCashStandalone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_petty_cash_list);

		FragmentManager fm = getSupportFragmentManager();
		// Looking the fragment up by tag reuses the one the fragment manager restored after
		// recreation, so a second copy is not added to the container.
		mPettyCashListFragment = (PettyCashListFragment) fm.findFragmentByTag(PettyCashListFragment.TAG);
		if (mPettyCashListFragment == null) {
			mPettyCashListFragment = new PettyCashListFragment();
			fm.beginTransaction().add(R.id.container, mPettyCashListFragment, PettyCashListFragment.TAG).commit();
		}

		mPettyCashStandalone = new PettyCashStandalone(this);
		mPettyCashStandalone.open();

		mAdapter = new PettyCashAdapter();
		// A page with fewer than 50 rows is taken as the last one, so Next is greyed out. The
		// total is recomputed from whatever rows the new cursor holds.
		mAdapter.setOnCursorChangeListener(cursor -> {
            if (cursor.getCount() < 50) {
                toggleMenuNext(false);
            }
            setTotalAmount();
        });
		// Each filter pass queries from local midnight today up to midnight tomorrow, for the
		// adapter's current page. If run at 14:30, fromDate is 00:00 today and toDate is 00:00 the
		// next day. The constraint string is not passed to the query.
		mAdapter.setFilterQueryProvider(constraint -> {
            Calendar calendarBegin = Calendar.getInstance();
            calendarBegin.set(Calendar.HOUR_OF_DAY, 0);
            calendarBegin.set(Calendar.MINUTE, 0);
            calendarBegin.set(Calendar.SECOND, 0);
            calendarBegin.set(Calendar.MILLISECOND, 0);
            Date fromDate = calendarBegin.getTime();

            calendarBegin.add(Calendar.DAY_OF_MONTH, 1);
            Date toDate = calendarBegin.getTime();

            return mPettyCashStandalone.selectPettyCash("", fromDate, toDate, "", mAdapter.getPage());
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_petty_cash_list, menu);

		mMenuPrevious = menu.findItem(R.id.action_page_previous);
		// The adapter already exists when the menu is built, so a menu recreated while on page 0
		// starts with Previous disabled.
		if (mAdapter.getPage() == 0) {
			toggleMenuPrevious(false);
		}

		mMenuNext = menu.findItem(R.id.action_page_next);

		return true;
	}

	private void toggleMenuPrevious(boolean enabled) {
		mMenuPrevious.setEnabled(enabled);

		if (enabled) {
			mMenuPrevious.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_chevron_left));

		} else {
			// mutate() gives this icon its own state, so lowering its alpha does not change other
			// drawables loaded from the same resource. An alpha of 128 out of 255 shows it at
			// about half opacity.
			Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_chevron_left).mutate();
			icon.setAlpha(128);
			mMenuPrevious.setIcon(icon);
		}
	}

	private void toggleMenuNext(boolean enabled) {
		// mMenuNext stays null until onCreateOptionsMenu runs, and the cursor listener can call
		// this before that happens.
		if (mMenuNext == null) {
			return;
		}

		mMenuNext.setEnabled(enabled);

		if (enabled) {
			mMenuNext.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_chevron_right));

		} else {
			Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_chevron_right).mutate();
			icon.setAlpha(128);
			mMenuNext.setIcon(icon);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The two cash actions differ only in the OperationType extra handed to
			// PettyCashOperationActivity.
			case R.id.action_petty_cash_in: {
				Intent intent = new Intent(this, PettyCashOperationActivity.class);
				intent.putExtra("com.MiroTor.PettyCashOperationActivity.INTENT_OPERATION_TYPE",
						PettyCashOperationActivity.OperationType.CASH_IN);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				break;
			}
			case R.id.action_petty_cash_out: {
				Intent intent = new Intent(this, PettyCashOperationActivity.class);
				intent.putExtra("com.MiroTor.PettyCashOperationActivity.INTENT_OPERATION_TYPE",
						PettyCashOperationActivity.OperationType.CASH_OUT);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				break;
			}
			case R.id.action_page_previous: {
				// setPagePrevious does nothing on page 0. Previous is greyed once page 0 is
				// reached. Next is re-enabled, since the page just left follows this one.
				mAdapter.setPagePrevious();

				if (mAdapter.getPage() < 1) {
					toggleMenuPrevious(false);
				}

				toggleMenuNext(true);
				break;
			}
			case R.id.action_page_next: {
				// setPageNext re-runs the filter for the new page. The cursor listener disables
				// Next again if the new page turns out to hold fewer than 50 rows.
				mAdapter.setPageNext();

				if (mAdapter.getPage() > 0) {
					toggleMenuPrevious(true);
				}

				if (mAdapter.getCursor().getCount() < 50) {
					toggleMenuNext(false);
				}
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The current page is requeried every time the menu is prepared, as on every resume.
		mAdapter.getFilter().filter("");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The database is reopened here because onPause closes it. It must be open before the
		// filter below queries it.
		mPettyCashStandalone.open();

		// This uses the fragment's views directly, which depends on the fragment having created
		// its view by the time the activity resumes.
		mPettyCashListFragment.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mPettyCashListFragment.mRecyclerView.setAdapter(mAdapter);
		mAdapter.getFilter().filter("");
	}

	@Override
	public void onPause() {
		super.onPause();
		mPettyCashStandalone.close();
	}

	@Override
	protected void onDestroy() {
		// The adapter's last cursor is closed here because nothing else in this activity closes
		// it.
		Cursor cursor = mAdapter.getCursor();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This animation pairs with the slide-in used when opening this screen's operation
		// activity.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private void setTotalAmount() {
		// The total covers only the rows of the cursor currently held, which is the current page.
		mPettyCashListFragment.mTextTotal.setText(FormatHelper.formatCurrencyDisplay(mAdapter.getTotal()));
	}

	/**
	 * Has one constant for each column header button in the fragment, in the same order.
	 */
	private enum ParameterType {
		DATE,
		DESCRIPTION,
		REFERENCE_NUMBER,
		CONTACT,
		DEBIT,
		CREDIT,
		BALANCE,
		PIC,
		TYPE
	}

	/**
	 * Only inflates and holds view references. The activity reads its public fields directly to
	 * attach the adapter and set the total.
	 */
	public static class PettyCashListFragment extends Fragment {

		public final static String TAG = "fragment";

		public RecyclerView mRecyclerView;
		public TextView mTextTotal;

		public ProgressBar mProgressBar;

		public Button mButtonDate, mButtonDescription, mButtonReferenceNumber, mButtonContact, mButtonDebit,
				mButtonCredit, mButtonBalance, mButtonPIC, mButtonType;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_petty_cash_list, container, false);

			mProgressBar = v.findViewById(R.id.petty_cash_list_progress);

			mButtonDate = v.findViewById(R.id.petty_cash_list_date);
			mButtonDescription = v.findViewById(R.id.petty_cash_list_description);
			mButtonReferenceNumber = v.findViewById(R.id.petty_cash_list_reference_number);
			mButtonContact = v.findViewById(R.id.petty_cash_list_contact);
			mButtonDebit = v.findViewById(R.id.petty_cash_list_debit);
			mButtonCredit = v.findViewById(R.id.petty_cash_list_credit);
			mButtonBalance = v.findViewById(R.id.petty_cash_list_balance);
			mButtonPIC = v.findViewById(R.id.petty_cash_list_pic);
			mButtonType = v.findViewById(R.id.petty_cash_list_type);

			mRecyclerView = v.findViewById(android.R.id.list);

			mTextTotal = v.findViewById(R.id.petty_cash_total_amount);

			return v;
		}
	}

	/**
	 * Keeps the zero-based page number used by the filter query and by the row numbers. Every page
	 * change re-runs the filter, which delivers a new cursor through changeCursor.
	 */
	public static class PettyCashAdapter extends RecyclerViewCursorAdapter<PettyCashAdapter.PettyCashViewHolder> {

		private int page = 0;

		private OnCursorChangeListener onCursorChangeListener;

		@Override
		public PettyCashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View v = layoutInflater.inflate(R.layout.fragment_petty_cash_list_entry, parent, false);
			return new PettyCashViewHolder(v);
		}

		@Override
		public void onBindViewHolder(PettyCashViewHolder holder, Cursor cursor) {
			holder.bindData(cursor);
		}

		public int getPage() {
			return page;
		}

		public void setPagePrevious() {
			// The page never goes below 0, and no query runs when it is already 0.
			if (page > 0) {
				page--;
				getFilter().filter("");
			}
		}

		public void setPageNext() {
			page++;
			getFilter().filter("");
		}

		public void setOnCursorChangeListener(OnCursorChangeListener onCursorChangeListener) {
			this.onCursorChangeListener = onCursorChangeListener;
		}

		public float getTotal() {
			Cursor cursor = getCursor();
			// move(-1) and moveToNext together walk forward from one row before the current
			// position. With a cursor at its start, every row of the page is summed. For example,
			// rows with cr 100, dr 0 and cr 0, dr 30 give a total of 70.
			cursor.move(-1);
			float total = 0;
			while (cursor.moveToNext()) {
				total = total + cursor.getFloat(cursor.getColumnIndex("cr")) - cursor.getFloat(cursor.getColumnIndex("dr"));
			}

			return total;
		}

		@Override
		public void changeCursor(Cursor newCursor) {
			// The listener gets the cursor only after the superclass has swapped it in, so
			// getTotal() inside the callback reads the new rows.
			super.changeCursor(newCursor);
			if (onCursorChangeListener != null) {
				onCursorChangeListener.onCursorChanged(newCursor);
			}
		}

		interface OnCursorChangeListener {
			void onCursorChanged(Cursor cursor);
		}

		class PettyCashViewHolder extends RecyclerView.ViewHolder {

			final TextView textIndex;
			final TextView textDate;
			final TextView textDescription;
			final TextView textReferenceNumber;
			final TextView textContact;
			final TextView textDebit;
			final TextView textCredit;
			final TextView textBalance;
			final TextView textPIC;
			final TextView textType;

			PettyCashViewHolder(View itemView) {
				super(itemView);

				textIndex = itemView.findViewById(R.id.index);
				textDate = itemView.findViewById(R.id.petty_cash_date);
				textDescription = itemView.findViewById(R.id.petty_cash_description);
				textReferenceNumber = itemView.findViewById(R.id.petty_cash_reference_number);
				textContact = itemView.findViewById(R.id.petty_cash_contact);
				textDebit = itemView.findViewById(R.id.petty_cash_debit);
				textCredit = itemView.findViewById(R.id.petty_cash_credit);
				textBalance = itemView.findViewById(R.id.petty_cash_balance);
				textPIC = itemView.findViewById(R.id.petty_cash_pic);
				textType = itemView.findViewById(R.id.petty_cash_type);
			}

			public void bindData(Cursor cursor) {
				// Numbers the rows across pages. Position 0 on page 2 shows 0 + 1 + 2 × 50 = 101.
				textIndex.setText(String.valueOf(cursor.getPosition() + 1 + page * 50));
				textDate.setText(cursor.getString(cursor.getColumnIndex("refdate")));
				textDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
				textReferenceNumber.setText(cursor.getString(cursor.getColumnIndex("refno")));
				textContact.setText(cursor.getString(cursor.getColumnIndex("comname")));
				// Debit and credit go through the currency formatter, while balance is shown as
				// the raw string from the cursor.
				textDebit.setText(FormatHelper.formatCurrencyDisplay(cursor.getString(cursor.getColumnIndex("dr"))));
				textCredit.setText(FormatHelper.formatCurrencyDisplay(cursor.getString(cursor.getColumnIndex("cr"))));
				textBalance.setText(cursor.getString(cursor.getColumnIndex("balance")));
				textPIC.setText(cursor.getString(cursor.getColumnIndex("username")));
				textType.setText(cursor.getString(cursor.getColumnIndex("custom_type")));
			}
		}
	}
}
