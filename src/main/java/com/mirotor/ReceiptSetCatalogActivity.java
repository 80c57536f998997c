/*
 * Adds the set catalog fragment under its tag only when none is found, and registers this activity
 * as its selection listener on every onCreate. On a selection it finishes with RESULT_OK and the
 * set's UUID under INTENT_RESULT.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;

import com.mirotor.helper.BaseActivity;

/**
 * Hosts the set catalog on screens whose receipt layout has no catalog container, and returns the
 * chosen set's UUID.
 */
public class ReceiptSetCatalogActivity extends BaseActivity implements ReceiptSetCatalogFragment.OnSetSelectListener {

    public static final String INTENT_RESULT = "com.MiroTor.ReceiptSetCatalogActivity.INTENT_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up by tag so that recreation reuses the restored fragment; the listener is set
        // either way.
        ReceiptSetCatalogFragment fragment = (ReceiptSetCatalogFragment) getSupportFragmentManager()
                .findFragmentByTag("com.MiroTor.ReceiptSetCatalogFragment.TAG");
        if (fragment == null) {
            fragment = new ReceiptSetCatalogFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, "com.MiroTor.ReceiptSetCatalogFragment.TAG")
                    .commit();
        }
        fragment.setOnSetSelectListener(this);
    }

    @Override
    public void onSetSelected(String setUUID) {
        Intent result = new Intent();
        result.putExtra(INTENT_RESULT, setUUID);
        setResult(RESULT_OK, result);
        finish();
        // Back and selection both slide out toward the bottom.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
}
