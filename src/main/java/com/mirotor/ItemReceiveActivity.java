/*
 * Runs the receive flow for one item by swapping five fragments in the content area: the main
 * receive screen, a serial-number list, a serial editor, a conversion list and a conversion
 * editor. Each fragment reports through a listener interface implemented here. Forward moves
 * replace the content and push a back-stack entry, and returning pops that entry, in some cases
 * after first handing an updated parcelable to the screen being returned to. Fragment instances
 * are created once and reused, so data set on them before a transaction is what they show.
 */
package com.mirotor;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.parcelable.ConversionParcelable;
import com.mirotor.parcelable.ItemReceiveParcelable;

public class ItemReceiveActivity extends BaseActivity implements
        ItemReceiveFragment.ButtonClickListener,
        ItemReceiveSerialListFragment.OnButtonClickListener,
        ItemReceiveSerialFragment.OnButtonClickListener,
        ItemReceiveConversionListFragment.OnButtonClickListener,
        ItemReceiveConversionFragment.OnButtonClickListener {

    /**
     * Item UUID passed to ItemReceiveFragment.newInstance when the main fragment is first created.
     */
    public static final String INTENT_ITEM_UUID = "com.MiroTor.ItemReceiveActivity.INTENT_ITEM_UUID";

    private ItemReceiveFragment mItemReceiveFragment;
    private ItemReceiveSerialListFragment mItemReceiveSerialListFragment;
    private ItemReceiveSerialFragment mItemReceiveSerialFragment;
    private ItemReceiveConversionListFragment mItemReceiveConversionListFragment;
    private ItemReceiveConversionFragment mItemReceiveConversionFragment;

    /**
     * Each fragment is looked up by the tag used in its transactions and created only if absent,
     * so after recreation the fields point at the restored instances. Only the main fragment is
     * added, and only on a fresh start; on restore the fragment manager brings back the shown
     * fragment and the back stack itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_receive);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This literal must match the tag in the add below, just as each of the other four tags
        // must match the one in its replace call, or lookups after recreation return null and
        // fresh instances are made.
        String tag = "com.MiroTor.ItemReceiveActivity.ItemReceiveFragment.TAG";
        mItemReceiveFragment = (ItemReceiveFragment) fragmentManager.findFragmentByTag(tag);
        if (mItemReceiveFragment == null)
            mItemReceiveFragment = ItemReceiveFragment.newInstance(getIntent().getStringExtra(INTENT_ITEM_UUID));
        tag = "com.MiroTor.ItemReceiveSerialListFragment.TAG";
        mItemReceiveSerialListFragment = (ItemReceiveSerialListFragment) fragmentManager.findFragmentByTag(tag);
        if (mItemReceiveSerialListFragment == null)
            mItemReceiveSerialListFragment = new ItemReceiveSerialListFragment();
        tag = "com.MiroTor.ItemReceiveSerialFragment.TAG";
        mItemReceiveSerialFragment = (ItemReceiveSerialFragment) fragmentManager.findFragmentByTag(tag);
        if (mItemReceiveSerialFragment == null)
            mItemReceiveSerialFragment = new ItemReceiveSerialFragment();
        tag = "com.MiroTor.ItemReceiveConversionListFragment.TAG";
        mItemReceiveConversionListFragment = (ItemReceiveConversionListFragment) fragmentManager.findFragmentByTag(tag);
        if (mItemReceiveConversionListFragment == null)
            mItemReceiveConversionListFragment = new ItemReceiveConversionListFragment();
        tag = "com.MiroTor.ItemReceiveConversionFragment.TAG";
        mItemReceiveConversionFragment = (ItemReceiveConversionFragment) fragmentManager.findFragmentByTag(tag);
        if (mItemReceiveConversionFragment == null)
            mItemReceiveConversionFragment = new ItemReceiveConversionFragment();
        if (savedInstanceState == null)
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, mItemReceiveFragment,
                            "com.MiroTor.ItemReceiveActivity.ItemReceiveFragment.TAG")
                    .commit();
    }

    /**
     * Gives the list the current parcelable before showing it; Back or onShowItemReceiveClicked
     * returns to the main screen.
     */
    @Override
    public void onSerialNumberListClicked(ItemReceiveParcelable itemReceiveParcelable) {
        hideKeyboard();
        mItemReceiveSerialListFragment.setItemReceiveParcelable(itemReceiveParcelable);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mItemReceiveSerialListFragment,
                        "com.MiroTor.ItemReceiveSerialListFragment.TAG")
                .addToBackStack("")
                .commit();
    }

    @Override
    public void onEditConversionClicked() {
        hideKeyboard();
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        mItemReceiveConversionListFragment,
                        "com.MiroTor.ItemReceiveConversionListFragment.TAG")
                .addToBackStack("")
                .commit();
    }

    @Override
    public void onShowItemReceiveClicked(ItemReceiveParcelable itemReceiveParcelable) {
        // Hands the edited parcelable back to the main fragment, then pops the serial list to
        // reveal it.
        mItemReceiveFragment.setItemReceiveParcelable(itemReceiveParcelable);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Shows the same editor as onEditSerialClicked, but passes -1 where edit passes the tapped row
     * position.
     */
    @Override
    public void onAddSerialClicked(ItemReceiveParcelable itemReceiveParcelable) {
        mItemReceiveSerialFragment.setItemReceiveParcelable(itemReceiveParcelable);
        mItemReceiveSerialFragment.setPosition(-1);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        mItemReceiveSerialFragment,
                        "com.MiroTor.ItemReceiveSerialFragment.TAG")
                .addToBackStack("")
                .commit();
    }

    @Override
    public void onEditSerialClicked(ItemReceiveParcelable itemReceiveParcelable, int position) {
        mItemReceiveSerialFragment.setItemReceiveParcelable(itemReceiveParcelable);
        mItemReceiveSerialFragment.setPosition(position);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        mItemReceiveSerialFragment,
                        "com.MiroTor.ItemReceiveSerialFragment.TAG")
                .addToBackStack("")
                .commit();
    }

    /**
     * Passes the updated parcelable to the serial list first, then pops the editor to reveal the
     * list.
     */
    @Override
    public void onSerialAdd(ItemReceiveParcelable itemReceiveParcelable) {
        hideKeyboard();
        mItemReceiveSerialListFragment.setItemReceiveParcelable(itemReceiveParcelable);
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onAddConversion() {
        // A fresh ConversionParcelable starts a new entry, whereas onUpdateConversion reuses the
        // editor with an existing one.
        mItemReceiveConversionFragment.setConversionParcelable(new ConversionParcelable());
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        mItemReceiveConversionFragment,
                        "com.MiroTor.ItemReceiveConversionFragment.TAG")
                .addToBackStack("")
                .commit();
    }

    @Override
    public void onUpdateConversion(ConversionParcelable conversionParcelable) {
        mItemReceiveConversionFragment.setConversionParcelable(conversionParcelable);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        mItemReceiveConversionFragment,
                        "com.MiroTor.ItemReceiveConversionFragment.TAG")
                .addToBackStack("")
                .commit();
    }

    /**
     * Pops back to the conversion list without passing it any data.
     */
    @Override
    public void onConversionSubmit() {
        hideKeyboard();
        getSupportFragmentManager().popBackStack();
    }

}
