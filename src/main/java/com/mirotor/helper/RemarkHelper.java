/*
 * Builds, without showing, a remark dialog whose text box starts with the current remark and whose
 * optional preset choices, parsed from one encoded string, append their text to the box when
 * tapped. The caller receives the final text through OnRemarkCompleteListener only when the
 * positive button is pressed.
 */
package com.mirotor.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.mirotor.R;

import java.util.ArrayList;
import java.util.List;

public class RemarkHelper {
    public interface OnRemarkCompleteListener {
        void onRemarkComplete(String remark);
    }

    public static AlertDialog.Builder getBuilder(Context context, String choices, String remark, OnRemarkCompleteListener onRemarkCompleteListener) {
        List<String> remarkChoices = new ArrayList<>();
        // Each value must split into at least three inputs; the third is the label shown, and
        // fewer pieces throw ArrayIndexOutOfBoundsException.
        String[] values = FormatHelper.splitValueInputString(choices);
        for (String value : values) {
            String[] inputs = (FormatHelper.splitInputString(value));
            remarkChoices.add(inputs[2]);
        }

        final EditText input = new EditText(context);
        input.setMaxLines(10);
        input.setText(remark);
        AlertDialog.Builder remarkDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.remark))
                .setView(input)
                .setPositiveButton(context.getString(android.R.string.yes), (dialog, which) -> {
                    onRemarkCompleteListener.onRemarkComplete(input.getText().toString());
                })
                .setNegativeButton(context.getString(android.R.string.no), null);

        // -1 leaves no choice checked; choices are offered only when at least one was parsed.
        if (!remarkChoices.isEmpty()) remarkDialog.setSingleChoiceItems(remarkChoices.toArray(new String[0]), -1, (dialog, which) -> {
            input.setText(input.getText().toString().concat(remarkChoices.get(which)));
            // Moves the cursor to the end so typing continues after the appended choice.
            input.setSelection(input.getText().length());
        });

        return remarkDialog;
    }
}
