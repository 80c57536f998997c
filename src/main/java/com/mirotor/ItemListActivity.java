/*
 * Hosts a list of items and swaps in a search screen that edits the list's filter. Both fragments
 * are looked up by tag first, so after the activity is recreated the instances already held by the
 * fragment manager are reused rather than duplicated. When the list fragment reports an option
 * click, onSearchClicked hands the current filter to the search fragment and shows it on the back
 * stack. onCancel and onSearch pop that entry to bring the list back, and onSearch also applies
 * the new filter and restarts paging.
 */
package com.mirotor;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.TableFragment;
import com.mirotor.parcelable.ItemListFilterParcelable;

public class ItemListActivity
    extends BaseActivity
    implements TableFragment.OnOptionClickListener, ItemSearchFragment.OnSearchListener {

  private ItemListFragment mItemListFragment;
  private ItemSearchFragment mItemSearchFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_item_list);

    final FragmentManager fragmentManager = getSupportFragmentManager();

    mItemListFragment = (ItemListFragment) fragmentManager.findFragmentByTag("com.MiroTor.ItemListFragment.TAG");
    if (mItemListFragment == null) {
      mItemListFragment = new ItemListFragment();
    }

    mItemSearchFragment = (ItemSearchFragment) fragmentManager.findFragmentByTag("com.MiroTor.ItemSearchFragment.TAG");
    if (mItemSearchFragment == null) {
      mItemSearchFragment = new ItemSearchFragment();
    }

    // The fragment manager restores attached fragments itself after recreation, so the list
    // fragment is added only on a first launch; adding it again would stack a second copy in the
    // content view.
    if (savedInstanceState == null) {
      fragmentManager.beginTransaction()
          .add(android.R.id.content, mItemListFragment, "com.MiroTor.ItemListFragment.TAG")
          .commit();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Runs after super so the slide animation replaces the default transition for the back
    // navigation just started.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  @Override
  public void onSearchClicked(Parcelable parcelable) {
    // The parcelable must be an ItemListFilterParcelable, or the cast throws ClassCastException.
    mItemSearchFragment.setItemListFilterParcelable((ItemListFilterParcelable) parcelable);

    // The back-stack entry is what the popBackStack calls in onCancel and onSearch undo to return
    // to the list.
    getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, mItemSearchFragment, "com.MiroTor.ItemSearchFragment.TAG")
        .addToBackStack(null)
        .commit();
  }

  @Override
  public void onCancel() {
    hideKeyboard();
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void onSearch(ItemListFilterParcelable itemListFilterParcelable) {
    hideKeyboard();
    // The search screen is popped before the list fragment gets the filter, and resetPage follows
    // setItemListFilterParcelable so the reload starts from the first page with the new filter.
    getSupportFragmentManager().popBackStack();

    mItemListFragment.setItemListFilterParcelable(itemListFilterParcelable);
    mItemListFragment.resetPage();
  }
}
