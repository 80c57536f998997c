/*
 * Builds an editable form screen from a FormSectionList. onCreateView walks the section's fields
 * and inflates one row per field type, and each row's listener writes edits back into the shared
 * section list by field index. DATE and DATE_DAY fields host child date fragments, which are kept
 * in mDayTimeFragments in field order, so onSaveInstanceState can copy their dates into DATE
 * fields before parceling the section. The back button hands the edited section and its index to
 * mButtonBackListener. Spinner choices and member picks are passed on to the hosting context when
 * it implements the matching listener interface.
 */
package com.mirotor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.MemberListActivity;
import com.mirotor.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows are rebuilt from mFormSectionList each time the view is created. Row listeners look fields
 * up by index at event time, so every edit lands on the objects held in the section list, and that
 * list is what gets saved and returned.
 */
public class BaseFormListDetailFragment extends BaseFormDetailFragment {

    public static final String TAG = "com.MiroTor.Helper.BaseFormListDetailFragment.TAG";

    /**
     * Request code for the member picker started by a BUTTON row; onActivityResult only reacts to
     * this code.
     */
    private static final int REQUEST_MEMBERS = 100;

    /**
     * Shared state for the whole fragment: every row listener mutates it, onSaveInstanceState
     * parcels it, and the back button hands it out.
     */
    private FormSectionList mFormSectionList;
    private LinearLayout mLayoutBase;
    private FloatingActionButton mButtonBack;
    /**
     * Holds one entry per DATE or DATE_DAY field, in the order those fields appear.
     * onSaveInstanceState depends on that order to pair fragments with fields.
     */
    private List<DateBaseFragment> mDayTimeFragments;

    /**
     * The section goes in under the ARG key that onCreate reads back when there is no saved state;
     * the index is stored beside it under a key with the same prefix.
     */
    public static BaseFormListDetailFragment newInstance(FormSectionList formSection, int index) {
        BaseFormListDetailFragment fragment = new BaseFormListDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.MiroTor.Helper.BaseFormDetailFragment.ARG_FORM_SECTION", formSection);
        args.putInt("com.MiroTor.Helper.BaseFormDetailFragment.ARG_FORM_SECTION_INDEX", index);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Saved state wins over the arguments, so edits made before a configuration change are
            // restored instead of the original section.
            if (savedInstanceState != null) {
                mFormSectionList = savedInstanceState.getParcelable("com.MiroTor.Helper.BaseFormDetailFragment.SAVED_FORM_SECTION");
            } else {
                mFormSectionList = getArguments().getParcelable("com.MiroTor.Helper.BaseFormDetailFragment.ARG_FORM_SECTION");
            }
        }
        // Filled only by createDateView and createDateDayView as onCreateView builds rows.
        mDayTimeFragments = new ArrayList();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned root itself.
        View rootView = inflater.inflate(R.layout.fragment_base_form_detail, container, false);
        mLayoutBase = rootView.findViewById(R.id.form_detail_layout);
        // Date fragments left from an earlier view, and a picker opened from one, are replaced by
        // the ones built below.
        FragmentTransaction removeDates = getChildFragmentManager().beginTransaction();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof DateBaseFragment || child.getTargetFragment() instanceof DateBaseFragment) {
                removeDates.remove(child);
            }
        }
        // commitNow runs the removal immediately, so it is done before the new date fragments
        // below are queued with commit().
        removeDates.commitNow();
        // Emptied so that list positions match only the fragments created in this pass, which
        // onSaveInstanceState relies on.
        mDayTimeFragments.clear();
        // The loop index is the field's position in the section list; creators that write values
        // capture it for their listeners.
        for (int i = 0; i < mFormSectionList.getFormFields().size(); i++) {
            FormField field = mFormSectionList.getFormFields().get(i);

            // Create the views based on the form type.
            switch (field.getType()) {

                case EDIT_TEXT:
                case EDIT_TEXT_LONG:
                case EDIT_NUMBER:
                case EDIT_TEXT_DISABLED:
                    mLayoutBase.addView(createEditTextView(field, i));
                    break;

                case EDIT_TEXT_DOUBLE:
                    // A double row consumes this field and the next one. With i = 3, the view is
                    // built with index 3 for fields 3 and 4, the post-increment moves i to 4, and
                    // the loop's own increment resumes at 5.
                    FormField field2 = mFormSectionList.getFormFields().get(i + 1);
                    mLayoutBase.addView(createEditTextDoubleView(field, field2, i++));
                    break;

                case SWITCH:
                    mLayoutBase.addView(createSwitchView(field, i));
                    break;

                case SPINNER:
                    mLayoutBase.addView(createSpinnerView(field, i));
                    break;

                case DATE:
                    mLayoutBase.addView(createDateView(field, i));
                    break;

                case DATE_DAY:
                    mLayoutBase.addView(createDateDayView(field, i));
                    break;

                case BUTTON:
                    // BUTTON, IMAGE and LABEL rows get no index because they never write into the
                    // section list.
                    mLayoutBase.addView(createButtonView(field));
                    break;

                case IMAGE:
                    mLayoutBase.addView(createImageView(field));
                    break;

                case LABEL:
                    mLayoutBase.addView(createLabelView(field));
                    break;

                default:
                    // Fallback row shows the parameter and value, but no text listener is
                    // attached, so edits here are not stored.
                    View formDetailView = View.inflate(mLayoutBase.getContext(),
                            R.layout.fragment_base_form_detail_edit, null);
                    TextView formParameter = formDetailView.findViewById(R.id.form_detail_text_parameter);
                    formParameter.setText(field.getParameter());
                    EditText formValue = formDetailView.findViewById(R.id.form_detail_text_value);
                    formValue.setText(field.getDisplayValue());
                    mLayoutBase.addView(formDetailView);
                    break;

            }
        }

        mButtonBack = rootView.findViewById(R.id.form_detail_back);
        // The keyboard is hidden from the clicked view's window before the section is reported
        // back.
        mButtonBack.setOnClickListener((v) -> {
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            mButtonBackListener.onButtonBack(mFormSectionList, mFormSectionIndex);
        });

        return rootView;
    }

    /**
     * Creates an EditText view from a form field.
     * @param formField The form field to set.
     */
    private View createEditTextView(FormField formField, int indexFormField) {
        View formDetailView = View.inflate(mLayoutBase.getContext(),
                R.layout.fragment_base_form_detail_edit, null);
        TextView formParameter = formDetailView.findViewById(R.id.form_detail_text_parameter);
        formParameter.setText(formField.getParameter());
        EditText formValue = formDetailView.findViewById(R.id.form_detail_text_value);
        // The text is set before the watcher is attached, so filling in the initial value does not
        // write back into the field.
        formValue.setText(formField.getDisplayValue());
        // These are separate ifs, not else-ifs; a field has only one type, so at most one branch
        // applies. Plain EDIT_TEXT keeps the layout's defaults.
        if (formField.getType() == FormField.Type.EDIT_TEXT_LONG) {
            formValue.setLines(4);
            formValue.setGravity(Gravity.TOP);
            formValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } if (formField.getType() == FormField.Type.EDIT_NUMBER) {
            formValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        } if (formField.getType() == FormField.Type.EDIT_TEXT_DISABLED) {
            formValue.setEnabled(false);
        }
        formValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The whole current text is written on each change. Nothing is appended, so the
                // field always equals what the box shows.
                FormField editField = mFormSectionList.getFormFields().get(indexFormField);
                editField.setValue(formValue.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
        return formDetailView;
    }

    /**
     * Creates a view with two EditTexts from two consecutive form fields.
     * @param formField The first form field to set.
     * @param formField2 The second form field to set.
     * @param indexFormField The index of the first form field in the list of form fields.
     */
    private View createEditTextDoubleView(FormField formField, FormField formField2, int indexFormField) {
        View formDetailView = View.inflate(mLayoutBase.getContext(),
                R.layout.fragment_base_form_detail_edit_double, null);
        // The parameter is split into parts: part 0 labels the row and part 1 is the first box's
        // hint. For the second field only part 1 is used, as its hint.
        String [] firstField = FormatHelper.splitInputString(formField.getParameter());
        TextView formParameter = formDetailView.findViewById(R.id.form_detail_text_parameter);
        formParameter.setText(firstField[0]);
        EditText formValue = formDetailView.findViewById(R.id.form_detail_text_value);
        formValue.setHint(firstField[1]);
        formValue.setText(formField.getDisplayValue());
        formValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Writes to the first of the two fields; the second box's watcher below writes to
                // indexFormField + 1.
                FormField field = mFormSectionList.getFormFields().get(indexFormField);
                field.setValue(formValue.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });

        // Configure the second one
        String [] secondField = FormatHelper.splitInputString(formField2.getParameter());
        EditText formValue2 = formDetailView.findViewById(R.id.form_detail_text_value_2);
        formValue2.setHint(secondField[1]);
        formValue2.setText(formField2.getDisplayValue());
        formValue2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                FormField editField2 = mFormSectionList.getFormFields().get(indexFormField + 1);
                editField2.setValue(formValue2.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
        return formDetailView;
    }

    /**
     * Creates a Switch view from a form field.
     * @param formField The form field to set.
     * @param fieldIndex The index of the form field in the list of form fields.
     */
    private View createSwitchView(FormField formField, int fieldIndex) {
        View formDetailView = View.inflate(mLayoutBase.getContext(), R.layout.fragment_base_form_detail_switch, null);
        TextView formParameter = formDetailView.findViewById(R.id.form_detail_switch_parameter);
        formParameter.setText(formField.getParameter());
        View layout = formDetailView.findViewById(R.id.form_detail_switch_layout);
        Switch formSwitch = formDetailView.findViewById(R.id.form_detail_switch_value);
        // The stored string is turned into the switch state. Changes go back through
        // mFormSectionList.setValue in API boolean form, not as raw text.
        formSwitch.setChecked(FormatHelper.convertFromStringBoolean(formField.getDisplayValue()));
        formSwitch.setOnCheckedChangeListener((v, b) -> {
            mFormSectionList.setValue(FormatHelper.convertToAPIBoolean(b), fieldIndex);
        });
        // Tapping anywhere on the row toggles the switch, and that fires the checked listener, so
        // the value is stored either way.
        layout.setOnClickListener(v -> {
            formSwitch.toggle();
        });
        return formDetailView;
    }

    /**
     * Creates a Spinner view from a form field.
     * @param formField The form field to set.
     * @param indexFormField The index of the form field in the list of form fields.
     */
    private View createSpinnerView(FormField formField, int indexFormField) {
        View formDetailView = View.inflate(mLayoutBase.getContext(), R.layout.fragment_base_form_detail_spinner, null);
        // The field index is stored as the row's tag so updateSpinnerView can find this row again
        // with findViewWithTag.
        formDetailView.setTag(indexFormField);
        FormFieldSpinner formFieldSpinner = (FormFieldSpinner) formField;
        TextView formParameter = formDetailView.findViewById(R.id.form_detail_spinner_parameter);
        formParameter.setText(formField.getParameter());
        Spinner formSpinner = formDetailView.findViewById(R.id.form_detail_spinner_value);
        SpinnerHelper.populateUUIDSpinner(formSpinner.getContext(), formFieldSpinner.getValue(), formFieldSpinner.valuePairs, formSpinner);
        formSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes valuePairs, and the pair's first element is what is stored
                // as the field value, not the label shown.
                mFormSectionList.setValue(formFieldSpinner.valuePairs.get(position).first, indexFormField);
                if (mSpinnerSelectedListener != null) {
                    mSpinnerSelectedListener.onSpinnerSelected(formFieldSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return formDetailView;
    }

    /**
     * Creates a Date view from a form field.
     * @param formField The form field to set.
     * @param fieldIndex The index of the form field in the list of form fields.
     */
    private View createDateView(FormField formField, int fieldIndex) {
        View formDetailView = View.inflate(mLayoutBase.getContext(), R.layout.fragment_base_form_detail_date, null);
        // Every date row inflates the same layout, so its container id is replaced with a
        // generated unique id. That keeps each child fragment in its own row rather than in the
        // first matching container.
        int start = View.generateViewId();
        View fragmentContainer = formDetailView.findViewById(R.id.fragment_day_time);
        fragmentContainer.setId(start);
        DayTimeFragment fragmentDate = DayTimeFragment.newInstance(formField.getParameter(), DayTimeFragment.Type.FORM);
        // Each date change is written back in DATE_SERVER format to the field at fieldIndex.
        fragmentDate.setOnTimeChangeListener((calendar) -> {
            FormField dateField = mFormSectionList.getFormFields().get(fieldIndex);
            dateField.setValue(FormatHelper.DATE_SERVER.format(calendar));
        });
        // When the stored value does not parse, this returns null and the fragment keeps its own
        // default date.
        Date serverDate = FormatHelper.parseDateServer(formField.getDisplayValue());
        if (serverDate != null) {
            fragmentDate.setCalendarDate(serverDate);
        }
        // The add is committed asynchronously; the fragment is tracked in the list straight away
        // so its position lines up with field order.
        getChildFragmentManager().beginTransaction()
                .add(start, fragmentDate)
                .commit();
        mDayTimeFragments.add(fragmentDate);
        return formDetailView;
    }

    /**
     * Creates a day-only Date view from a form field.
     * @param formField The form field to set.
     * @param fieldIndex The index of the form field in the list of form fields.
     */
    private View createDateDayView(FormField formField, int fieldIndex) {
        View formDetailView = View.inflate(mLayoutBase.getContext(), R.layout.fragment_base_form_detail_date, null);
        int start = View.generateViewId();
        View fragmentContainer = formDetailView.findViewById(R.id.fragment_day_time);
        fragmentContainer.setId(start);
        DayFragment fragmentDate = DayFragment.newInstance(formField.getParameter(), DayFragment.Type.FORM);
        fragmentDate.setOnTimeChangeListener((calendar) -> {
            FormField dateField = mFormSectionList.getFormFields().get(fieldIndex);
            dateField.setValue(FormatHelper.DATE_DOB.format(calendar));
        });
        Date date;
        try {
            // Parses the raw value, not the display value, with DATE_DOB. On a parse failure the
            // picker starts at the current date.
            date = FormatHelper.DATE_DOB.parse(formField.getValue());
        } catch (ParseException e) {
            date = new Date();
            e.printStackTrace();
        }
        if (date != null) {
            fragmentDate.setCalendarDate(date);
        }
        getChildFragmentManager().beginTransaction()
                .add(start, fragmentDate)
                .commit();
        // DATE_DAY fragments are tracked too, so list positions stay aligned with all date fields.
        mDayTimeFragments.add(fragmentDate);
        return formDetailView;
    }

    /**
     * Creates a ImageView from a form field.
     * @param formField The form field to set.
     */
    private View createImageView(FormField formField) {
        View formDetailView = View.inflate(mLayoutBase.getContext(), R.layout.fragment_base_form_detail_image, null);
        TextView formParameter = formDetailView.findViewById(R.id.form_detail_image_parameter);
        formParameter.setText(formField.getParameter());
        ImageView formImage = formDetailView.findViewById(R.id.form_detail_image_value);
        // An empty or null value hides the image. Otherwise the string is decoded by ImageHelper
        // into a 200 by 200 bitmap.
        if (TextUtils.isEmpty(formField.getValue())) {
            formImage.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = ImageHelper.stringToBitmap(formField.getValue(), 200, 200);
            formImage.setImageBitmap(bitmap);
        }
        return formDetailView;
    }

    /**
     * Creates a Button view from a form field.
     * @param formField The form field to set.
     */
    private View createButtonView(FormField formField) {
        View formDetailView = View.inflate(mLayoutBase.getContext(), R.layout.fragment_base_form_detail_button, null);
        TextView formParameter = formDetailView.findViewById(R.id.form_detail_button_parameter);
        formParameter.setText(formField.getParameter());
        Button formButton = formDetailView.findViewById(R.id.form_detail_button_value);
        formButton.setText(formField.getDisplayValue());
        formButton.setOnClickListener(view -> {
            // Opens the member list with the field's current value as an extra. The pick comes
            // back through onActivityResult under REQUEST_MEMBERS.
            Intent intent = new Intent(getContext(), MemberListActivity.class);
            intent.putExtra("com.MiroTor.MemberActivity.INTENT_MEMBER_UUIDS", formField.getValue());
            startActivityForResult(intent, REQUEST_MEMBERS);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        });
        return formDetailView;
    }

    /**
     * Creates a Label view from a form field.
     * @param formField The form field to set.
     */
    private View createLabelView(FormField formField) {
        // Labels are built in code instead of inflated; they show only the parameter, centred, and
        // carry no value.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(mLayoutBase.getContext());
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(formField.getParameter());
        return textView;
    }

    /**
     * The position is mapped to a field index through getIndexIntArray. The spinner row tagged
     * with that index is then refilled with the field's current value and value pairs.
     */
    public void updateSpinnerView(int position) {
        if (mFormSectionList == null) {
            return;
        }
        int indexFormField = mFormSectionList.getIndexIntArray().get(position);
        FormFieldSpinner formFieldSpinner = (FormFieldSpinner) mFormSectionList.getFormFields().get(indexFormField);
        View view = mLayoutBase.findViewWithTag(indexFormField);
        Spinner formSpinner = view.findViewById(R.id.form_detail_spinner_value);
        SpinnerHelper.populateUUIDSpinner(formSpinner.getContext(), formFieldSpinner.getValue(), formFieldSpinner.getValuePairs(), formSpinner);
    }

    // The listener to use when a Spinner value is set.
    public interface OnSpinnerSelectedListener {
        void onSpinnerSelected(FormFieldSpinner formFieldSpinner);
    }

    private OnSpinnerSelectedListener mSpinnerSelectedListener;

    // The listener to use when a Members UUID is set.
    public interface OnMembersSelectedListener {
        void onMembersSelected(String memberUUID);
    }

    private OnMembersSelectedListener mMembersSelectedListener;

    /**
     * Each listener is set only when the host context implements its interface; otherwise it stays
     * null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnSpinnerSelectedListener) {
            mSpinnerSelectedListener = (OnSpinnerSelectedListener) context;
        }
        if (context instanceof OnMembersSelectedListener) {
            mMembersSelectedListener = (OnMembersSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached context.
        mSpinnerSelectedListener = null;
        mMembersSelectedListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful member pick is handled; the chosen UUID is passed straight to the
        // host.
        if (requestCode == REQUEST_MEMBERS && resultCode == Activity.RESULT_OK) {
            String memberUUID = data.getStringExtra("com.MiroTor.MemberListActivity.INTENT_RESULT_MEMBER_UUID");
            mMembersSelectedListener.onMembersSelected(memberUUID);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // index walks mDayTimeFragments in step with the date fields. With fields DATE_DAY,
        // EDIT_TEXT, DATE, the list is DayFragment then DayTimeFragment: DATE_DAY moves index to
        // 1, and DATE then reads entry 1.
        int index = 0;
        for (FormField formField: mFormSectionList.getFormFields()) {
            if (formField.getType() == FormField.Type.DATE) {
                DateBaseFragment fragmentDate = mDayTimeFragments.get(index++);
                // Copies each DATE fragment's current calendar time into its field in DATE_SERVER
                // format. The parcel then holds the date the picker shows, even if its change
                // listener never fired.
                formField.setValue(FormatHelper.DATE_SERVER.format(fragmentDate.getCalendar().getTime()));
            } else if (formField.getType() == FormField.Type.DATE_DAY) {
                // Day-only fields also own an entry in the fragment list
                index++;
            }
        }
        // Written under the key onCreate reads first, so a recreated fragment restores this edited
        // section.
        outState.putParcelable("com.MiroTor.Helper.BaseFormDetailFragment.SAVED_FORM_SECTION", mFormSectionList);
    }

    @Override
    public void onDestroyView() {
        // All form rows are removed with the view. onCreateView builds them again
        // from mFormSectionList.
        mLayoutBase.removeAllViews();
        super.onDestroyView();
    }

}
