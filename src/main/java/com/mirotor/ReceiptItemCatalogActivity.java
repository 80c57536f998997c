/*
 * Reuses the catalog fragment found under its tag and adds one to the content view only when none
 * exists. On every onCreate, even when the fragment already exists, this activity is wired in as
 * its crumb, search and selection listener. A crumb change becomes the title, searches are
 * ignored, and a selection finishes with RESULT_OK.
 */
package com.mirotor;

import android.content.Intent;
import android.os.Bundle;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.FormatHelper;

/**
 * Hosts the item catalog on screens whose receipt layout has no catalog container, and returns
 * the chosen item as "uuid~~optionLimit".
 */
public class ReceiptItemCatalogActivity extends BaseActivity implements ReceiptItemCatalogFragment.OnCrumbChangeListener,
        ReceiptItemCatalogFragment.OnItemSearchListener, ReceiptItemCatalogFragment.OnItemSelectedListener {

    public static final String INTENT_RESULT = "com.MiroTor.ReceiptItemCatalogActivity.INTENT_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up by tag so that a fragment restored after recreation is reused rather than
        // added a second time.
        ReceiptItemCatalogFragment fragment = (ReceiptItemCatalogFragment) getSupportFragmentManager()
                .findFragmentByTag("com.MiroTor.ReceiptItemCatalogFragment.TAG");
        if (fragment == null) {
            fragment = new ReceiptItemCatalogFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, "com.MiroTor.ReceiptItemCatalogFragment.TAG")
                    .commit();
        }
        // Set on both paths, so a reused fragment also reports to this instance.
        fragment.setOnCrumbChangeListener(this);
        fragment.setOnItemSearchListener(this);
        fragment.setOnItemSelectedListener(this);
        fragment.setVersion(mVersion);
    }

    @Override
    public void onCrumbChanged(String newCrumbString) {
        setTitle(newCrumbString);
    }

    @Override
    public void onItemSearch(String searchString) {
    }

    @Override
    public void onItemSelected(String uuid, int optionLimit) {
        Intent result = new Intent();
        // For uuid abc with option limit 2, the result is abc~~2.
        result.putExtra(INTENT_RESULT, uuid + FormatHelper.DELIMITER_INPUT + optionLimit);
        setResult(RESULT_OK, result);
        finish();
        // Slides out the same way as back does.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
}
