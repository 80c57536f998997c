/*
 * Gives search screens helper methods that each inflate one labelled form row (text field, date
 * picker, switch, spinner or button) and wire the caller's listener to it. The returned row views
 * are meant to be added to the screen by the caller. The date row also adds a child fragment
 * through the parent fragment manager, so its row must be in the view hierarchy before that
 * transaction runs.
 */
package com.mirotor.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.mirotor.R;

import java.util.Date;

public abstract class SearchFragment extends BaseFragment {
    /**
     * Key under which subclasses can store their current filter.
     */
    protected static final String SAVED_FILTER = "com.MiroTor.Helper.SearchFragment.SAVED_FILTER";

    @SuppressLint("InflateParams")
    protected View createEditTextView(Context context, String name, String value, int inputType, TextValidator textValidator) {
        View fragment = View.inflate(context, R.layout.fragment_base_form_detail_edit, null);
        TextView fragment_text_parameter = fragment.findViewById(R.id.form_detail_text_parameter);
        fragment_text_parameter.setText(name);

        EditText fragment_text_value = fragment.findViewById(R.id.form_detail_text_value);
        // The text is set before the validator is attached, so the starting value does not trigger
        // it.
        fragment_text_value.setText(value);
        fragment_text_value.addTextChangedListener(textValidator);
        fragment_text_value.setInputType(inputType);
        // A fresh ID keeps several inflated rows from sharing one ID, which would mix up their
        // saved state; it also means R.id.form_detail_text_value no longer finds this field.
        fragment_text_value.setId(View.generateViewId());
        return fragment;
    }
    /**
     * Defaults to plain text input.
     */
    protected View createEditTextView(Context context, String name, String value, TextValidator textValidator) {
        return createEditTextView(context, name, value, InputType.TYPE_CLASS_TEXT, textValidator);
    }
    @SuppressLint("InflateParams")
    protected View createDateView(Context context, String name, Date value, DateBaseFragment.OnTimeChangeListener onTimeChangeListener) {
        View fragment = View.inflate(context, R.layout.fragment_base_form_detail_date, null);
        int viewID = View.generateViewId();
        View fragment_date = fragment.findViewById(R.id.fragment_day_time);
        // The container gets a unique ID so the fragment transaction below places the picker in
        // this row and not in another row inflated from the same layout.
        fragment_date.setId(viewID);

        DayTimeFragment dayTimeFragment;
         final int width = DisplaySizeHelper.getDisplayWidth(context);
         // Screens narrower than 800 pixels get the compact picker layout.
         if (width < 800) dayTimeFragment = DayTimeFragment.newInstance(name, DayTimeFragment.Type.FORM_SHORT);
         else dayTimeFragment = DayTimeFragment.newInstance(name, DayTimeFragment.Type.FORM);

        // A null date leaves the picker at its own default.
        if (value != null) dayTimeFragment.setCalendarDate(value);
        dayTimeFragment.setOnTimeChangeListener(onTimeChangeListener);
        // commit runs later, and it fails if no view with viewID is attached by then, so the
        // returned row must be added to the layout promptly.
        getParentFragmentManager().beginTransaction().add(viewID, dayTimeFragment).commit();
        return fragment;
    }
    @SuppressLint("InflateParams")
    protected View createSwitchView(Context context, String name, boolean value, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        View fragment = View.inflate(context, R.layout.fragment_base_form_detail_switch, null);
        TextView fragment_switch_parameter = fragment.findViewById(R.id.form_detail_switch_parameter);
        fragment_switch_parameter.setText(name);

        Switch fragment_switch_value = fragment.findViewById(R.id.form_detail_switch_value);
        // Checked before the listener is attached, so the initial value does not fire it.
        fragment_switch_value.setChecked(value);
        fragment_switch_value.setOnCheckedChangeListener(onCheckedChangeListener);

        View fragment_switch_layout = fragment.findViewById(R.id.form_detail_switch_layout);
        // Tapping anywhere on the row toggles the switch, which then calls the listener.
        fragment_switch_layout.setOnClickListener(v -> fragment_switch_value.toggle());
        return fragment;
    }
    @SuppressLint("InflateParams")
    protected View createSpinnerView(Context context, String title, String value, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        View fragment = View.inflate(context, R.layout.fragment_base_form_detail_spinner, null);
        TextView fragment_spinner_parameter = fragment.findViewById(R.id.form_detail_spinner_parameter);
        // Only the title and the selection listener are applied; the spinner gets no items here.
        fragment_spinner_parameter.setText(title);

        Spinner fragment_spinner_value = fragment.findViewById(R.id.form_detail_spinner_value);
        fragment_spinner_value.setOnItemSelectedListener(onItemSelectedListener);
        return fragment;
    }
    @SuppressLint("InflateParams")
    protected View createButtonView(Context context, String title, String value, View.OnClickListener onClickListener) {
        View fragment = View.inflate(context, R.layout.fragment_base_form_detail_button, null);
        TextView fragment_button_parameter = fragment.findViewById(R.id.form_detail_button_parameter);
        fragment_button_parameter.setText(title);

        Button fragment_button_value = fragment.findViewById(R.id.form_detail_button_value);
        // The button shows the current value, while the separate label shows the title.
        fragment_button_value.setText(value);
        fragment_button_value.setOnClickListener(onClickListener);
        return fragment;
    }



}
