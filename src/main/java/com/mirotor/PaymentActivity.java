/*
 * Shows the payment screen and returns its outcome to the caller. The PaymentFragment is declared
 * in the layout and receives the payment string from the intent right after setContentView.
 * onMakePayment returns balance, tendered amount and payment type with RESULT_OK, while onDone
 * finishes without setting a result, so the caller sees a cancel.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;

public class PaymentActivity extends BaseActivity implements PaymentFragment.OnMakePaymentListener
{
    public static final String
            INTENT_RESULT_BALANCE = "com.MiroTor.PaymentActivity.INTENT_RESULT_BALANCE",
            INTENT_RESULT_TENDERED = "com.MiroTor.PaymentActivity.INTENT_RESULT_TENDERED",
            INTENT_RESULT_TYPE = "com.MiroTor.PaymentActivity.INTENT_RESULT_TYPE",
            INTENT_PAYMENT_STRING = "com.MiroTor.PaymentActivity.INTENT_PAYMENT_STRING";

    private String mPaymentString;

    private PaymentFragment mPaymentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        mPaymentString = getIntent().getStringExtra(INTENT_PAYMENT_STRING);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mPaymentFragment = (PaymentFragment) fragmentManager.findFragmentById(R.id.fragment);
        // The fragment already exists after setContentView, because it is declared in the layout,
        // so the input string can be set here.
        mPaymentFragment.setInputString(mPaymentString);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * The fragment calls this on payment; all three values go back as extras under the
     * INTENT_RESULT keys.
     */
    @Override
    public void onMakePayment(float balance, float tendered, String paymentType)
    {
        Intent data = new Intent();
        data.putExtra(INTENT_RESULT_BALANCE, balance);
        data.putExtra(INTENT_RESULT_TENDERED, tendered);
        data.putExtra(INTENT_RESULT_TYPE, paymentType);
        setResult(RESULT_OK, data);
        finish();

        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Closing this way sets no result, so the caller gets RESULT_CANCELED.
     */
    @Override
    public void onDone()
    {
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
}
