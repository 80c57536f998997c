/*
 * Shows a scrollable list of form sections as cards and reports a tapped card to the hosting
 * context. newInstance packs the section list and a start index into the fragment arguments.
 * onCreate unpacks them into a FormSectionAdapter, and onCreateView picks a grid on tablets or a
 * single column otherwise, then scrolls to the stored index. The adapter builds an image card or a
 * field-list card for each section; field-list cards inflate one row per field on every bind and
 * remove those rows when recycled. onAttach requires the host to implement
 * OnSectionSelectedListener, and onDetach drops that reference.
 */
package com.mirotor.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic form layout for master containing a list of section and fields.
 */
public class BaseFormMasterFragment extends BaseFragment {
    /**
     * Argument keys: newInstance writes both, onCreate reads the sections and onCreateView reads
     * the index.
     */
    private static final String ARG_FORM_SECTIONS = "com.MiroTor.Helper.BaseFormMasterFragment.ARG_FORM_SECTIONS";
    private static final String ARG_CURRENT_INDEX = "com.MiroTor.Helper.BaseFormMasterFragment.ARG_CURRENT_INDEX";

    public static final String TAG = "com.MiroTor.Helper.BaseFormMasterFragment.TAG";

    /** Translated list of field objects. */
    protected List<FormSection> mFormSections;

    /** Reference to form master adapter. */
    protected FormSectionAdapter mAdapter;

    /** Listener when a section is selected. */
    private OnSectionSelectedListener mListener;

    /** Reference to form master's recycler view. */
    RecyclerView mRecyclerView;

    /**
     * Reusable instance getter.
     * @param formSections The list of fields.
     * @param currentIndex The index to scroll to when instantiating.
     * @return New instance of this class.
     */
    public static BaseFormMasterFragment newInstance(java.util.ArrayList<FormSection> formSections, int currentIndex) {
        // Fragment arguments are kept by the framework when the fragment is recreated, so the
        // sections and index survive that.
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(ARG_FORM_SECTIONS, formSections);
        arguments.putInt(ARG_CURRENT_INDEX, currentIndex);

        BaseFormMasterFragment fragment = new BaseFormMasterFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Reusable instance getter.
     * @param formSections The list of fields.
     * @return New instance of this class.
     */
    public static BaseFormMasterFragment newInstance(java.util.ArrayList<FormSection> formSections) {
        // Index 0 opens the list at its first section.
        return newInstance(formSections, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the bundle set by newInstance; a fragment created without it has no arguments
        // to read here.
        Bundle args = getArguments();
        mFormSections = args.getParcelableArrayList(ARG_FORM_SECTIONS);

        mAdapter = new FormSectionAdapter();
        // The lambda reads mListener when a card is tapped rather than when it is created, so it
        // uses whichever host is attached at that moment.
        mAdapter.setOnItemClickListener((section, i) ->
                mListener.onSectionSelected(section, i));

        // The adapter now holds the same list object as mFormSections, so updateFormSection writes
        // into this field's list too, until setFormSections gives the adapter another list.
        mAdapter.setFormSections(mFormSections);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_form_master, container, false);

        mRecyclerView = view.findViewById(android.R.id.list);
        // The is_tablet resource flag chooses a staggered grid for tablets and a plain vertical
        // list for other devices.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mRecyclerView.setLayoutManager(new CustomStaggeredGridLayoutManager(mRecyclerView.getContext(),
                    300, LinearLayoutManager.VERTICAL));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        }
        mRecyclerView.setAdapter(mAdapter);
        // Runs before any layout pass, so the layout manager applies the position once items are
        // laid out.
        mRecyclerView.scrollToPosition(getArguments().getInt(ARG_CURRENT_INDEX));

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time with the host's name in the message, instead of failing later on
        // the first tap.
        if (context instanceof OnSectionSelectedListener) {
            mListener = (OnSectionSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement " + OnSectionSelectedListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding on to a host it is no longer
        // attached to.
        mListener = null;
    }

    /**
     * Set the form sections to display.
     * @param formSections New form sections.
     */
    public void setFormSections(List<FormSection> formSections) {
        // Only the adapter's list is replaced; mFormSections keeps pointing at the list from the
        // arguments.
        mAdapter.setFormSections(formSections);
    }

    /**
     * Update a form section at a certain index and refresh UI.
     * @param formSection New form section.
     * @param index Index in list of form sections.
     */
    public void updateFormSection(FormSection formSection, int index) {
        // The index must lie within the adapter's current list, because the adapter replaces the
        // entry there with List.set.
        mAdapter.updateFormSection(formSection, index);
    }

    /**
     * One adapter instance is the click listener for every card root, and onClick works out which
     * card was tapped.
     */
    protected static class FormSectionAdapter extends RecyclerView.Adapter<FormSectionAdapter.FormViewHolder>
            implements View.OnClickListener {

        /**
         * View types returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private static final int VIEW_TYPE_SECTION = 0;
        private static final int VIEW_TYPE_IMAGE = 1;

        /** List of form sections. */
        private List<FormSection> formSections;

        /** Listener when a section is selected. */
        private OnItemClickListener onItemClickListener;

        /**
         * Set the form sections to display.
         * @param formSections New form sections.
         */
        public void setFormSections(List<FormSection> formSections) {
            this.formSections = formSections;
            // Rebinds every visible card, since any section may have changed.
            notifyDataSetChanged();
        }

        /**
         * Update a form section at a certain index and refresh UI.
         * @param formSection New form section.
         * @param index Index in list of form sections.
         */
        public void updateFormSection(FormSection formSection, int index) {
            formSections.set(index, formSection);
            // Only this position is rebound, so the other cards keep their views.
            notifyItemChanged(index);
        }

        /**
         * Set a section selected listener.
         * @param onItemClickListener Listener interface.
         */
        public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Compares exact classes, so only FormSectionImage itself gets the image type; every
            // other section gets the section type and is cast to FormSectionList when bound.
            if (formSections.get(position).getClass() == FormSectionImage.class) {
                return VIEW_TYPE_IMAGE;
            }
            return VIEW_TYPE_SECTION;
        }

        @NonNull
        @Override
        public FormViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both view types inflate the same card layout; the holders differ in what they add to
            // its card layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_base_form_card, parent, false);
            // The listener goes on the card root, whose parent is the RecyclerView that onClick
            // casts to.
            view.setOnClickListener(this);
            switch (viewType) {
                case VIEW_TYPE_IMAGE:
                    return new ImageViewHolder(view);
                case VIEW_TYPE_SECTION:
                default:
                    return new FormSectionViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull FormViewHolder holder, int position) {
            // Holders are inner classes, so bindData reads the section straight from this
            // adapter's list.
            holder.bindData(position);
        }

        @Override
        public void onViewRecycled(@NonNull FormViewHolder holder) {
            super.onViewRecycled(holder);

            // Lets field-list holders take out the rows they added on bind; without it a reused
            // card would keep the old rows and add new ones below them.
            holder.recycle();
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list instead of failing.
            return formSections == null ? 0 : formSections.size();
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                // Asks the RecyclerView for the card's layout position at tap time; NO_POSITION is
                // skipped so that no section lookup is made for it.
                int position = ((RecyclerView) view.getParent()).getChildLayoutPosition(view);
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(formSections.get(position), position);
                }
            }
        }

        /**
         * Base holder that finds the card layout and title shared by both card types.
         */
        abstract static class FormViewHolder extends RecyclerView.ViewHolder {
            /** Main layout for this card. */
            protected final LinearLayout layoutCard;

            /** Title of this card. */
            protected final TextView textTitle;

            protected FormViewHolder(View view) {
                super(view);

                layoutCard = view.findViewById(R.id.form_card_layout);
                textTitle = view.findViewById(R.id.form_card_title);
            }

            protected abstract void bindData(int pos);

            /**
             * Empty default because image cards build their views once and only toggle them on
             * bind.
             */
            protected void recycle() {

            }
        }

        /**
         * Adds a no-image text and an ImageView to the card once in the constructor, then bindData
         * shows one and hides the other.
         */
        class ImageViewHolder extends FormViewHolder {
            /** No image indicator. */
            final TextView imageNone;

            /** Image of this field. */
            final ImageView image;

            ImageViewHolder(View view) {
                super(view);

                imageNone = new TextView(layoutCard.getContext());
                imageNone.setText(R.string.no_image);
                image = new ImageView(layoutCard.getContext());

                layoutCard.addView(imageNone);
                layoutCard.addView(image);
            }

            @Override
            public void bindData(int pos) {
                FormSectionImage formSectionImage = (FormSectionImage) formSections.get(pos);
                textTitle.setText(formSectionImage.getTitle());
                // TextUtils.isEmpty treats null and "" alike, so both show the no-image text.
                if (!TextUtils.isEmpty(formSectionImage.getImageString())) {
                    imageNone.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    // The bitmap is decoded from the stored string on every bind.
                    image.setImageBitmap(ImageHelper.stringToBitmap(formSectionImage.getImageString(), 100, 100));
                } else {
                    imageNone.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Rows are created fresh on each bind and kept in views, so recycle removes exactly those
         * and leaves the title in place.
         */
        class FormSectionViewHolder extends FormViewHolder {
            /** List of views added to this layout. */
            final List<View> views;

            public FormSectionViewHolder(View view) {
                super(view);
                views = new ArrayList<>();
            }

            @Override
            public void bindData(int pos) {
                // The cast matches getItemViewType, which sends every section that is not a
                // FormSectionImage to this holder.
                FormSectionList formSectionList = (FormSectionList) formSections.get(pos);

                textTitle.setText(formSectionList.getTitle());

                // Add field views to layout card
                for (FormField formField : formSectionList.getFormFields()) {
                    // Inflating with attachToRoot false applies the card's layout params without
                    // adding the row; it is added explicitly once it is filled.
                    View fieldView = LayoutInflater.from(layoutCard.getContext()).
                            inflate(R.layout.fragment_base_form_master_entry, layoutCard, false);

                    TextView textParameter = fieldView.findViewById(R.id.form_section_parameter);
                    // Each "~~" becomes a space, so a parameter "Unit~~Price" is shown as "Unit
                    // Price".
                    textParameter.setText(formField.getParameter().replace("~~", " "));

                    TextView textValue = fieldView.findViewById(R.id.form_section_value);
                    ImageView imageView = fieldView.findViewById(R.id.form_section_image);

                    // IMAGE shows a decoded bitmap, LABEL shows the parameter alone, and every
                    // other type shows the field's display value as text.
                    switch (formField.getType()) {
                        case IMAGE:
                            textValue.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(ImageHelper.stringToBitmap(formField.getValue(), 100, 100));
                            break;
                        case LABEL:
                            textValue.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            break;
                        default:
                            textValue.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                            TextView fieldValue = fieldView.findViewById(R.id.form_section_value);
                            fieldValue.setText(formField.getDisplayValue());
                            break;
                    }

                    layoutCard.addView(fieldView);
                    // Tracked so that recycle can remove this row later.
                    views.add(fieldView);
                }
            }

            @Override
            public void recycle() {
                // Only the tracked rows are removed; clearing the list afterwards lets the next
                // bind start from an empty set.
                for (View v : views) {
                    layoutCard.removeView(v);
                }
                views.clear();
            }
        }

        /**
         * Callback internal to the adapter; the fragment forwards it to its
         * OnSectionSelectedListener.
         */
        interface OnItemClickListener {
            void onItemClick(FormSection formSection, int pos);
        }
    }

    /**
     * Section selected listener from master sections.
     */
    public interface OnSectionSelectedListener {
        /**
         * Called on section select.
         * @param formSection Selected form section.
         * @param pos Position of section in list adapter.
         */
        void onSectionSelected(FormSection formSection, int pos);
    }
}
