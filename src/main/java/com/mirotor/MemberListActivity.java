/*
 * Lets the user tick members in a grid and returns the UUIDs of the ticked ones, joined with
 * commas, as the activity result. Members come from the local admin database when isStandalone is
 * set, and otherwise from a list saved in shared preferences. A member starts ticked when its UUID
 * appears in the string passed with INTENT_MEMBER_UUIDS. onPause stores the adapter's list in a
 * retained DataFragment and onResume gives it back to the adapter, so both the list and the ticks
 * survive a configuration change. MemberListFragment owns the adapter, and each tap flips the
 * selected flag on that Member object.
 */
package com.mirotor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.AdminStandalone;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;

import java.util.ArrayList;
import java.util.List;

public class MemberListActivity extends BaseActivity
{
    /**
     * Input extra with the UUIDs to pre-select, and result extra with the comma-joined UUIDs that
     * were picked.
     */
    public static final String
            INTENT_MEMBER_UUIDS = "com.MiroTor.MemberActivity.INTENT_MEMBER_UUIDS",
            INTENT_RESULT_MEMBER_UUID = "com.MiroTor.MemberListActivity.INTENT_RESULT_MEMBER_UUID";

    private DataFragment mDataFragment;

    private MemberListFragment mMemberListFragment;

    /**
     * Stays empty when the intent carries no INTENT_MEMBER_UUIDS extra.
     */
    private String mMemberUUIDs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // find the existing fragment on activity restarts
        mMemberListFragment = (MemberListFragment) fragmentManager.findFragmentByTag(MemberListFragment.TAG);

        if (mMemberListFragment == null)
        {
            mMemberListFragment = new MemberListFragment();
            fragmentManager.beginTransaction().add(R.id.container, mMemberListFragment, MemberListFragment.TAG).commit();
        }

        // find the retained data on activity restarts
        mDataFragment = (DataFragment) fragmentManager.findFragmentByTag(DataFragment.TAG);

        // create the data container the first time or if it is null
        if (mDataFragment == null)
        {
            mDataFragment = new DataFragment();
            fragmentManager.beginTransaction().add(mDataFragment, DataFragment.TAG).commit();
        }

        // The retained list starts empty, so onResume never hands the adapter a null list, also
        // when the system recreates the data fragment after the process was killed.
        if (mDataFragment.getMembers() == null)
        {
            mDataFragment.setMembers(new ArrayList<>());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.member, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_cancel)
        {
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // This runs before any loading, so a list kept from before a configuration change is shown
        // and the loading branches below see a non-empty adapter and skip.
        mMemberListFragment.mAdapter.setMembers(mDataFragment.getMembers());

        if (getIntent().hasExtra(INTENT_MEMBER_UUIDS))
        {
            mMemberUUIDs = getIntent().getStringExtra(INTENT_MEMBER_UUIDS);
        }

        // As for the prefs below, the list is built only when the adapter is empty.
        if (isStandalone && mMemberListFragment.mAdapter.getMembers().isEmpty())
        {
            AdminStandalone adminStandalone = new AdminStandalone(this);
            adminStandalone.open();

            Cursor cursor = adminStandalone.getAdminCursor();

            List<Member> members = new ArrayList<>();
            while (cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndex("username"));
                String uuid = cursor.getString(cursor.getColumnIndex("adminuuid"));
                // This is a substring test on the whole intent string, for example "a1,b2" marks
                // both a1 and b2.
                boolean selected = mMemberUUIDs.contains(uuid);
                members.add(new Member(name, uuid, selected));
            }
            cursor.close();
            adminStandalone.close();

            mMemberListFragment.mAdapter.setMembers(members);
        }
        else if (!isStandalone)
        {
            // If the saved string is empty, the adapter keeps whatever list it already has.
            String members = mSharedPreferences.getString(getString(R.string.saved_admin_list), "");
            if (mMemberListFragment.mAdapter.getMembers().isEmpty() && !TextUtils.isEmpty(members))
            {
                populateMember(members);
            }
        }
    }

    @Override
    protected void onPause()
    {
        // The adapter's list object itself is kept, with its current selected flags, for the next
        // onResume.
        mDataFragment.setMembers(mMemberListFragment.mAdapter.getMembers());
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Gathers the ticked members in list order; with none ticked the result extra is an empty
     * string.
     */
    public void updateMembers(View view)
    {
        List <String> memberUUIDList = new ArrayList<>();

        List <Member> memberList = mMemberListFragment.mAdapter.getMembers();

        for (Member member :
                memberList) {
            if (member.isSelected()) {
                memberUUIDList.add(member.getUUID());
            }
        }

        Intent data = new Intent();
        // For example, ticked members u1 and u3 give "u1,u3".
        data.putExtra(INTENT_RESULT_MEMBER_UUID, TextUtils.join(",", memberUUIDList));
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * FormatHelper splits the saved string into entries and each entry into fields; field 0 is the
     * UUID and field 1 the name, so an entry with fewer than two fields throws.
     */
    private void populateMember(String membersString)
    {
        String[] membersStringArray = FormatHelper.splitInputString(membersString);
        List<Member> people = new ArrayList<>();

        for (String member :
                membersStringArray) {
            String[] line = FormatHelper.splitCommaString(member);

            boolean selected = mMemberUUIDs.contains(line[0]);

            String uuid = line[0];
            String name = line[1];

            people.add(new Member(name, uuid, selected));
        }

        mMemberListFragment.mAdapter.setMembers(people);
    }

    /**
     * Owns the adapter and builds it in onCreate, before its view exists, so the activity can give
     * it members regardless of when the RecyclerView is created.
     */
    public static class MemberListFragment extends BaseFragment
    {
        public static final String TAG = "fragment";

        public RecyclerView mRecyclerView;
        public ProgressBar mProgressBar;

        private MemberAdapter mAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // The row height is stored in dp, default 96, and turned into pixels for the current
            // screen density.
            int height = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_height), 96);

            mAdapter = new MemberAdapter(FormatHelper.getPixelsFromDp(height, getResources().getDisplayMetrics()));
            // The checkbox follows Member.selected, so flipping it here is what changes the tick
            // and the result.
            mAdapter.setOnItemClickListener(position -> {
                Member member = mAdapter.members.get(position);
                member.toggleSelected();
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View root = inflater.inflate(R.layout.fragment_member, container, false);

            mRecyclerView = root.findViewById(android.R.id.list);

            int width = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_width), 96);
            // The layout manager is given the preferred item width in pixels, default 96 dp.
            mRecyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), FormatHelper.getPixelsFromDp(width, getResources().getDisplayMetrics())));

            mRecyclerView.setAdapter(mAdapter);

            return root;
        }
    }

    /**
     * Has no view and is retained across configuration changes, so its list reference outlives the
     * activity instance.
     */
    public static class DataFragment extends Fragment
    {
        public static final String TAG = "data";

        private List<Member> members;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Keeps the same fragment instance through activity recreation instead of building a
            // new one.
            setRetainInstance(true);
        }

        public List<Member> getMembers() {
            return members;
        }

        public void setMembers(List<Member> members) {
            this.members = members;
        }
    }

    private static class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> implements View.OnClickListener
    {
        /**
         * Tracks tapped positions apart from Member.selected; the views and the result use only
         * the Member flags.
         */
        private final SparseBooleanArray selectedMembers = new SparseBooleanArray();

        private final int height;

        private List<Member> members = new ArrayList<>();

        private OnItemClickListener onItemClickListener;

        interface OnItemClickListener {
            void onItemClicked(int position);
        }

        class MemberViewHolder extends RecyclerView.ViewHolder
        {
            final Button buttonMember;
            final CheckBox checkBox;

            MemberViewHolder(View view)
            {
                super(view);
                buttonMember = view.findViewById(R.id.member_button);

                ViewGroup.LayoutParams params = buttonMember.getLayoutParams();
                // Every row gets the height from the preference, taken from the adapter when the
                // holder is created.
                params.height = height;
                buttonMember.setLayoutParams(params);

                checkBox = view.findViewById(R.id.member_checkbox);
            }

            public void bindData(int position)
            {
                Member item = members.get(position);
                buttonMember.setText(item.getName());
                checkBox.setChecked(item.isSelected());
            }
        }

        MemberAdapter(int height)
        {
            this.height = height;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            onItemClickListener = listener;
        }

        /**
         * Flips the position in selectedMembers and asks for that row to be redrawn.
         */
        public void selectMember(int position) {
            if (selectedMembers.get(position, false)) {
                selectedMembers.delete(position);
            }
            else {
                selectedMembers.put(position, true);
            }

            // The rebind happens on a later layout pass, after onClick has also called the
            // listener that flips the Member, so the checkbox shows the new state.
            notifyItemChanged(position);
        }

        @Override
        public void onClick(View view)
        {
            if (onItemClickListener == null) return;

            // The clicked row view is a direct child of the RecyclerView; NO_POSITION, for example
            // during a layout change, skips the click.
            int position = ((RecyclerView) view.getParent()).getChildLayoutPosition(view);

            if (position != RecyclerView.NO_POSITION) {
                selectMember(position);
                onItemClickListener.onItemClicked(position);
            }
        }

        /**
         * The given list is used as is, not copied, so later changes to it show up here after the
         * next refresh.
         */
        public void setMembers(List<Member> members)
        {
            this.members = members;
            notifyDataSetChanged();
        }

        public List<Member> getMembers() {
            return members;
        }

        List<String> getSelectedMembers()
        {
            List <String> memberUUIDList = new ArrayList<>();

            List <Member> memberList = members;

            for (Member member :
                    memberList) {
                if (member.isSelected()) {
                    memberUUIDList.add(member.getUUID());
                }
            }

            return memberUUIDList;
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.activity_member_entry_new, parent, false);
            view.setOnClickListener(this);

            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position)
        {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no list is set, so a null list shows an empty grid instead of
            // throwing.
            return members != null ? members.size() : 0;
        }
    }

    /**
     * A row's data: the name shown, the UUID returned, and a tick flag that can change.
     */
    private static class Member
    {
        private final String name;
        private final String uuid;
        private boolean selected;

        private Member(String name, String uuid, boolean selected)
        {
            this.name = name;
            this.uuid = uuid;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public String getUUID() {
            return uuid;
        }

        public boolean isSelected() {
            return selected;
        }

        void toggleSelected() {
            selected = !selected;
        }
    }
}
