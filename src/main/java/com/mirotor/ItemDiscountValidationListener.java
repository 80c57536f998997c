/*
 * Links admin validation to a ReceiptActivity item discount. A failed validation shows its message
 * as a snackbar, and a successful one applies the percentage given at construction.
 */
package com.mirotor;

import com.mirotor.helper.AlertDialogHelper;

class ItemDiscountValidationListener implements AlertDialogHelper.OnAdminValidatedListener {
    final ReceiptActivity activity;
    final float percentageFloat;

    ItemDiscountValidationListener(ReceiptActivity activity, float percentageFloat) {
        this.activity = activity;
        this.percentageFloat = percentageFloat;
    }

    @Override
    public void onValidationFail(String message) {
        this.activity.makeSnackBar(message);
    }

    @Override
    public void onAdminValidated() {
        this.activity.setItemDiscountPercentage(this.percentageFloat);
    }
}
