/*
 * Hosts a task list fragment and a search fragment in the activity's content view. The list
 * fragment is created once with an optional UUID from the intent and found again by tag after
 * recreation. The search fragment replaces the list on the back stack and is dismissed by popping
 * it; a submitted filter goes to the list, which restarts at page 0. addTask opens TaskActivity in
 * new mode.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.TableFragment;
import com.mirotor.parcelable.TaskListFilterParcelable;

public class TaskListActivity extends BaseActivity implements TableFragment.OnOptionClickListener, TaskSearchFragment.OnSearchListener {
    /**
     * Bundle key that carries mUUID across recreation.
     */
    private static final String KEY = "com.MiroTor.TaskListActivity.KEY";

    public static final String INTENT_UUID = "com.MiroTor.TaskListActivity.INTENT_UUID";

    private TaskSearchFragment mTaskSearchFragment;
    private TaskListFragment mTaskListFragment;

    private String mUUID;
    /**
     * True only after a fresh launch; onResume clears it in connected, online mode when auto
     * refresh is on, which defaults to true.
     */
    private boolean mIsNew = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        // On a fresh launch the UUID is taken from the intent only when it is non-empty, otherwise
        // it stays null.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(INTENT_UUID) && !TextUtils.isEmpty(getIntent().getStringExtra(INTENT_UUID))) {
                mUUID = getIntent().getStringExtra(INTENT_UUID);
            }

            mIsNew = true;

        } else {
            mUUID = savedInstanceState.getString(KEY);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment manager restores the list fragment after recreation, so looking it up by
        // tag avoids adding a second copy.
        mTaskListFragment = (TaskListFragment) (fragmentManager.findFragmentByTag("fragment"));
        if (mTaskListFragment == null) {
            mTaskListFragment = TaskListFragment.newInstance(mUUID);
            fragmentManager.beginTransaction().add(android.R.id.content, mTaskListFragment, "fragment").commit();
        }

        mTaskSearchFragment = (TaskSearchFragment) fragmentManager.findFragmentByTag("com.MiroTor.TaskSearchFragment.TAG");
        // Created but not added here; it is only shown when onSearchClicked replaces the content
        // with it.
        if (mTaskSearchFragment == null) {
            mTaskSearchFragment = new TaskSearchFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent().hasExtra(INTENT_UUID) && !TextUtils.isEmpty(getIntent().getStringExtra(INTENT_UUID))) {
            mUUID = getIntent().getStringExtra(INTENT_UUID);
        }

        if (!isStandalone && !mIsOffline) {
            if (!mSharedPreferences.getBoolean(getString(R.string.pref_auto_refresh), true)) {
                return;
            }

            if (mIsNew) {
                mIsNew = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Both save overloads store mUUID so it survives whichever one the system calls.
        outState.putString(KEY, mUUID);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY, mUUID);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void addTask(View view) {
        Intent intent = new Intent(getBaseContext(), TaskActivity.class);
        intent.putExtra(TaskActivity.INTENT_NEW, true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onSearchClicked(Parcelable filter) {
        // The current filter is handed over before showing, so the search form opens with the
        // existing criteria.
        mTaskSearchFragment.setTaskListFilterParcelable((TaskListFilterParcelable) filter);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mTaskSearchFragment, "com.MiroTor.TaskSearchFragment.TAG")
                .addToBackStack(null).commit();
    }

    @Override
    public void onSearch(TaskListFilterParcelable filter) {
        hideKeyboard();
        // Popping the back stack brings the list back before its filter is replaced and paging
        // restarts at the first page.
        getSupportFragmentManager().popBackStack();

        mTaskListFragment.setTaskListFilterParcelable(filter);
        mTaskListFragment.setPage(0);
    }

    @Override
    public void onCancel() {
        hideKeyboard();
        getSupportFragmentManager().popBackStack();
    }
}
