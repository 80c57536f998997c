/*
 * Shows the available sets as a grid of buttons and hands the uuid of the tapped set to an
 * OnSetSelectListener. On every resume the adapter is emptied and refilled. In standalone mode the
 * list comes from the local SetStandalone store; otherwise a SET_LIST request is sent and the
 * reply arrives later in onMessageReceived, with a progress bar shown meanwhile. After a tap, the
 * disable overlay is made visible, and it stays up until enableView is called or a new list
 * arrives. Button height and column width come from saved preferences in dp and are converted to
 * pixels.
 */
package com.mirotor;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.SetStandalone;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.TCPHelper;

import java.util.ArrayList;
import java.util.List;

public class ReceiptSetCatalogFragment extends BaseFragment {

    public static final String TAG = "com.MiroTor.ReceiptSetCatalogFragment.TAG";

    /**
     * Called by the adapter's click lambda with no null check, so it must be set before the user
     * can tap a set.
     */
    private OnSetSelectListener onSetSelectListener;
    /**
     * mViewDisable is the overlay raised by a tap and hidden again by enableView or by a SET_LIST
     * reply.
     */
    private View mBaseView, mViewDisable;
    private ProgressBar mProgressBar;
    private SetAdapter mAdapter;
    /**
     * Only created when isStandalone is true, so every use of it sits behind the same flag.
     */
    private SetStandalone mSetStandalone;

    public interface OnSetSelectListener {
        void onSetSelected(String setUUID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instruct the framework not to destroy the Fragment (setArguments
        // will be handled automatically as part of the fragment life cycle)
        setRetainInstance(true);

        // The store is closed in onPause, and onResume opens it again before reading.
        if (isStandalone) {
            mSetStandalone = new SetStandalone(getContext());
            mSetStandalone.open();
        }

        // Defaults to 96 dp when the preference was never saved; the value is converted to pixels
        // for the current display before the adapter gets it.
        int height = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_height), 96);

        mAdapter = new SetAdapter(FormatHelper.getPixelsFromDp(height, getResources().getDisplayMetrics()));
        // The adapter passes the whole Set, but only its uuid leaves the fragment.
        mAdapter.setOnSetClickListener(set -> onSetSelectListener.onSetSelected(set.getUuid()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_receipt_set_catalog, container, false);
        RecyclerView recyclerView = mBaseView.findViewById(android.R.id.list);

        int width = mSharedPreferences.getInt(getString(R.string.saved_item_catalog_width), 96);

        // The column width preference also defaults to 96 dp and reaches the layout manager in
        // pixels.
        recyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), FormatHelper.getPixelsFromDp(width, getResources().getDisplayMetrics())));
        recyclerView.setAdapter(mAdapter);

        mProgressBar = mBaseView.findViewById(R.id.progress_receipt_set_catalog);
        mViewDisable = mBaseView.findViewById(R.id.view_disable);

        return mBaseView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isStandalone) {
            mSetStandalone.open();
        }

        // The instance is retained, so the adapter outlives the view; a freshly inflated view must
        // be handed over on each resume before a tap, because onClick shows the overlay found in
        // it.
        mAdapter.setBaseView(mBaseView);
        // Cleared before loading so that the old list is not shown while a network reply is still
        // pending.
        mAdapter.clearSets();

        if (isStandalone) {
            populateAdapter(mSetStandalone.getSetString());
        } else {
            // Hidden again only when the SET_LIST reply is handled in onMessageReceived.
            mProgressBar.setVisibility(View.VISIBLE);
            mTCPHelper.sendRequest(TCPHelper.Protocol.SET_LIST);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isStandalone) {
            mSetStandalone.close();
        }
    }

    /***
     * Enable the current view
     */
    public void enableView() {
        if (mViewDisable != null) {
            mViewDisable.setVisibility(View.GONE);
        }
    }

    /***
     * Sets the listener to be called when a set is selected
     *
     * @param onSetSelectListener The OnSetSelectListener
     */
    public void setOnSetSelectListener(final OnSetSelectListener onSetSelectListener) {
        this.onSetSelectListener = onSetSelectListener;
    }


    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        // Replies for any other protocol are ignored here.
        if (params.getProtocol() == TCPHelper.Protocol.SET_LIST) {
            // Populate the set catalog
            populateAdapter(params.getOutput());

            mProgressBar.setVisibility(View.GONE);
            mViewDisable.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the text into records and each record into fields. Field 0 becomes the Set name and
     * field 1 its uuid, so every record needs at least two fields. Clearing first makes each call
     * replace the list instead of appending to it.
     */
    private void populateAdapter(String sets) {
        // Clear the adapter
        mAdapter.clearSets();

        String[] outSets = FormatHelper.splitValueInputString(sets);
        List<Set> setList = new ArrayList<>();

        for (final String set : outSets) {
            String[] setDetails = FormatHelper.splitInputString(set);
            setList.add(new Set(setDetails[0], setDetails[1]));
        }

        mAdapter.addSets(setList);
    }

    /**
     * RecyclerView adapter for Sets
     * <p/>
     * The height of the set buttons follows the item button height the user has specified
     * in their preferences
     */
    private static class SetAdapter extends RecyclerView.Adapter<SetAdapter.SetViewHolder> implements View.OnClickListener {
        /**
         * Set by the fragment; when it is null, taps do nothing at all, not even raising the
         * overlay.
         */
        private OnSetClickListener onSetClickListener;
        private List<Set> sets;
        private View baseView;
        /**
         * Button height in pixels, applied to every view holder that is created.
         */
        final int height;
        /**
         * Looked up from the base view in setBaseView, which must run before the first tap.
         */
        private View disableView;

        public SetAdapter(int height) {
            this.height = height;
            this.sets = new ArrayList<>();
        }

        public void setBaseView(View baseView) {
            this.baseView = baseView;
            this.disableView = baseView.findViewById(R.id.view_disable);
        }

        public void setOnSetClickListener(OnSetClickListener listener) {
            onSetClickListener = listener;
        }

        /**
         * Finds the tapped row through its RecyclerView parent. A view with no layout position is
         * skipped, but the overlay is still raised whenever a listener exists.
         */
        @Override
        public void onClick(View view) {
            if (onSetClickListener != null) {
                // Get the position of the view that was clicked
                int position = ((RecyclerView)view.getParent()).getChildLayoutPosition(view);
                if (position != RecyclerView.NO_POSITION) {
                    // Call the interface method and let the listener handle it
                    onSetClickListener.onSetClicked(sets.get(position));
                }
                disableView.setVisibility(View.VISIBLE);
            }
        }

        public void addSets(List<Set> sets) {
            if (this.sets == null) {
                this.sets = new ArrayList<>();
            }
            this.sets.addAll(sets);
            notifyDataSetChanged();
        }

        public void clearSets() {
            sets.clear();
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public SetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_receipt_set_catalog_entry, parent, false);
            view.setOnClickListener(this);
            return new SetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SetViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // Reports zero instead of failing when the list is null.
            return sets == null ? 0 : sets.size();
        }

        /**
         * ViewHolder for this RecyclerView
         */
        public class SetViewHolder extends RecyclerView.ViewHolder {
            protected final Button buttonName;

            public SetViewHolder(View itemView) {
                super(itemView);
                buttonName = itemView.findViewById(R.id.receipt_set_add_name);

                // The height is applied once per created holder, not on every bind, so a new
                // height only takes effect on newly inflated rows.
                ViewGroup.LayoutParams layoutParams = buttonName.getLayoutParams();
                layoutParams.height = height;
                buttonName.setLayoutParams(layoutParams);
            }

            public void bindData(int position) {
                Set set = sets.get(position);
                buttonName.setText(set.getName());
                // mutate gives this row its own drawable, so the MULTIPLY tint does not spread to
                // other views that share the same background.
                itemView.getBackground().mutate().setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.button_set), PorterDuff.Mode.MULTIPLY);
            }
        }

        /**
         * Interface to be called when a Set is clicked
         */
        public interface OnSetClickListener {
            void onSetClicked(Set set);
        }
    }

    public static class Set {
        private String uuid, name;

        /**
         * The name comes first in the arguments, although the uuid is declared first as a field.
         */
        public Set(String name, String uuid) {
            this.name = name;
            this.uuid = uuid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
