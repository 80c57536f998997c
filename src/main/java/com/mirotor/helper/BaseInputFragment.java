package com.mirotor.helper;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.mirotor.R;

import java.util.Date;

/**
 * Displays a basic input layouts for form activities.
 */
public abstract class BaseInputFragment extends BaseFragment {
    /**
     * Create an input view for EditText.
     * @param parent Parent layout to add view.
     * @param parameterString String of input parameter.
     * @param valueString String of input value.
     * @param watcher Text changed listener.
     * @return EditText added to layout.
     */
    protected EditText createEditTextView(@NonNull LinearLayout parent, @NonNull String parameterString, @NonNull String valueString, @NonNull TextValidator watcher) {
        // Inflated with a null root, so the layout params in the XML root are dropped and
        // parent.addView applies the parent's defaults.
        View fieldView = View.inflate(parent.getContext(), R.layout.fragment_base_form_detail_edit, null);
        TextView textParameter = fieldView.findViewById(R.id.form_detail_text_parameter);
        textParameter.setText(parameterString);

        EditText textValue = fieldView.findViewById(R.id.form_detail_text_value);
        textValue.setText(valueString);
        // The watcher is attached after setText, so the initial value does not trigger it.
        textValue.addTextChangedListener(watcher);
        // Every field inflates the same XML id; a fresh id keeps several fields on one screen from
        // clashing, including in saved view state.
        textValue.setId(View.generateViewId());

        parent.addView(fieldView);

        return textValue;
    }

    /**
     * Create an input view for EditText.
     * @param parent Parent layout to add view.
     * @param parameterString String of input parameter.
     * @param valueString String of input value.
     * @param inputType Type of form input.
     * @param watcher Text changed listener.
     * @return EditText added to layout.
     */
    protected EditText createEditTextView(@NonNull LinearLayout parent, @NonNull String parameterString, @NonNull String valueString, int inputType, @NonNull TextValidator watcher) {
        EditText textValue = createEditTextView(parent, parameterString, valueString, watcher);
        // Applied after the text is set, to the EditText built by the overload above.
        textValue.setInputType(inputType);

        return textValue;
    }

    /**
     * Create an input view for TextView.
     * @param parent Parent layout to add view.
     * @param parameterString String of input parameter.
     * @param valueString String of input value.
     * @return TextView added to layout.
     */
    protected TextView createTextView(@NonNull LinearLayout parent, @NonNull String parameterString, @NonNull String valueString) {
        View fieldView = View.inflate(parent.getContext(), R.layout.fragment_base_form_detail_text, null);
        TextView textParameter = fieldView.findViewById(R.id.form_detail_text_parameter);
        textParameter.setText(parameterString);

        TextView textValue = fieldView.findViewById(R.id.form_detail_text_value);
        textValue.setText(valueString);
        // Fresh id for the same reason as in createEditTextView.
        textValue.setId(View.generateViewId());

        parent.addView(fieldView);

        return textValue;
    }

    /**
     * Create an input view for DayTimeFragment.
     * @param parent Parent layout to add view.
     * @param parameterString String of input parameter.
     * @param date Date of the field.
     * @param listener Time changed listener.
     */
    protected void createDateView(@NonNull LinearLayout parent, @NonNull String parameterString, Date date, DateBaseFragment.OnTimeChangeListener listener) {
        Context context = parent.getContext();
        View fieldView = View.inflate(context, R.layout.fragment_base_form_detail_date, null);
        // The container gets a unique id so that each date field's fragment transaction targets
        // its own slot.
        int id = View.generateViewId();
        View dateView = fieldView.findViewById(R.id.fragment_day_time);
        dateView.setId(id);

        // Picks the compact layout on narrow displays, e.g. width 720 gives FORM_SHORT and width
        // 1280 gives FORM.
        DayTimeFragment fragmentDateTime = DayTimeFragment.newInstance(parameterString, DisplaySizeHelper.getDisplayWidth(context) < 800 ? DayTimeFragment.Type.FORM_SHORT : DayTimeFragment.Type.FORM);
        // A null date leaves the fragment's own default date.
        if (date != null) {
            fragmentDateTime.setCalendarDate(date);
        }
        fragmentDateTime.setOnTimeChangeListener(listener);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // commit() is asynchronous, so adding fieldView below still puts the container in the
        // hierarchy before the id is looked up. parent must be inside the view hierarchy that the
        // parent fragment manager searches.
        transaction.add(id, fragmentDateTime).commit();

        parent.addView(fieldView);
    }

    /**
     * Create an input view for DayFragment.
     * @param parent Parent layout to add view.
     * @param parameterString String of input parameter.
     * @param date Date of the field.
     * @param listener Time changed listener.
     */
    protected void createDayView(@NonNull LinearLayout parent, @NonNull String parameterString, Date date, DateBaseFragment.OnTimeChangeListener listener) {
        View fieldView = View.inflate(parent.getContext(), R.layout.fragment_base_form_detail_date, null);
        int id = View.generateViewId();
        View dateView = fieldView.findViewById(R.id.fragment_day_time);
        dateView.setId(id);

        // Always FORM, whatever the display width.
        DayFragment fragmentDateTime = DayFragment.newInstance(parameterString, DayFragment.Type.FORM);
        if (date != null) {
            fragmentDateTime.setCalendarDate(date);
        }
        fragmentDateTime.setOnTimeChangeListener(listener);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.add(id, fragmentDateTime).commit();

        parent.addView(fieldView);
    }

    /**
     * Create an input view for Switch widget.
     * @param parent Parent layout to add view.
     * @param parameterString String of label.
     * @param checked If the switch is checked.
     * @param onCheckedChangeListener Checked listener.
     * @return The view.
     */
    protected Switch createSwitchView(@NonNull LinearLayout parent, @NonNull String parameterString, boolean checked, @NonNull CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        View fieldView = View.inflate(parent.getContext(), R.layout.fragment_base_form_detail_switch, null);
        TextView textParameter = fieldView.findViewById(R.id.form_detail_switch_parameter);
        textParameter.setText(parameterString);

        Switch switchValue = fieldView.findViewById(R.id.form_detail_switch_value);
        switchValue.setId(View.generateViewId());
        // The state is set before the listener is attached, so the initial value does not fire it.
        switchValue.setChecked(checked);
        switchValue.setOnCheckedChangeListener(onCheckedChangeListener);

        // Tapping anywhere on the row toggles the switch, and toggle() also fires the checked
        // listener.
        fieldView.findViewById(R.id.form_detail_switch_layout).setOnClickListener(v -> switchValue.toggle());

        parent.addView(fieldView);

        return switchValue;
    }

    /**
     * Create an input view for Spinner widget.
     * @param parent Parent layout to add view.
     * @param parameterString String of label.
     * @param valueString String of value.
     * @param onItemSelectedListener Item selected listener.
     * @return The view.
     */
    protected Spinner createSpinnerView(@NonNull LinearLayout parent, @NonNull String parameterString, @NonNull String valueString, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        View fieldView = View.inflate(parent.getContext(), R.layout.fragment_base_form_detail_spinner, null);
        TextView textParameter = fieldView.findViewById(R.id.form_detail_spinner_parameter);
        textParameter.setText(parameterString);

        // No adapter or selection is set here; the caller supplies them through the returned
        // Spinner.
        Spinner spinnerValue = fieldView.findViewById(R.id.form_detail_spinner_value);

        spinnerValue.setOnItemSelectedListener(onItemSelectedListener);

        parent.addView(fieldView);

        return spinnerValue;
    }

    /**
     * Create an input view for button widget.
     * @param parent Parent layout to add view.
     * @param parameterString String of label.
     * @param buttonString String of button value.
     * @param onClickListener Click listener.
     * @return The view.
     */
    protected Button createButtonView(@NonNull LinearLayout parent, @NonNull String parameterString, @NonNull String buttonString, @Nullable View.OnClickListener onClickListener) {
        View fieldView = View.inflate(parent.getContext(), R.layout.fragment_base_form_detail_button, null);
        TextView textParameter = fieldView.findViewById(R.id.form_detail_button_parameter);
        textParameter.setText(parameterString);

        Button buttonValue = fieldView.findViewById(R.id.form_detail_button_value);
        buttonValue.setText(buttonString);
        // null is accepted.
        buttonValue.setOnClickListener(onClickListener);

        parent.addView(fieldView);

        return buttonValue;
    }

    /**
     * Create an input view with two buttons.
     * @param parent Parent layout to add view.
     * @param parameterString String of label.
     * @param button1String String of first button.
     * @param button2String String of second button.
     * @param onClickListener1 Click listener of first button.
     * @param onClickListener2 Click listener of second button.
     * @return Pair object of buttons.
     */
    protected Pair<Button, Button> createButtonPairView(@NonNull LinearLayout parent, @NonNull String parameterString, @NonNull String button1String, @NonNull String button2String, @Nullable View.OnClickListener onClickListener1, @Nullable View.OnClickListener onClickListener2) {
        View fieldView = View.inflate(parent.getContext(), R.layout.fragment_base_form_detail_button_pair, null);
        TextView textParameter = fieldView.findViewById(R.id.form_detail_button_parameter);
        textParameter.setText(parameterString);

        Button button1Value = fieldView.findViewById(R.id.form_detail_button_1_value);
        button1Value.setText(button1String);
        Button button2Value = fieldView.findViewById(R.id.form_detail_button_2_value);
        button2Value.setText(button2String);

        button1Value.setOnClickListener(onClickListener1);
        button2Value.setOnClickListener(onClickListener2);

        parent.addView(fieldView);

        // first is button1 and second is button2.
        return new Pair<>(button1Value, button2Value);
    }
}
