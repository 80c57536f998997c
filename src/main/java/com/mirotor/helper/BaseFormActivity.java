/*
 * Base for master-detail form screens that share one container, R.id.fragment, where either the
 * section list or one section's detail fragment is shown. Subclasses supply the sections and
 * implement filling and updating the form, and addFragmentMaster attaches the list. Choosing a
 * section replaces the list with an image or list detail fragment. Its back button, or the system
 * back key, writes the edited section into mFormSections at its index and rebuilds the list there.
 * The open section and the section list are saved across recreation, and onResume reopens a saved
 * open section.
 */
package com.mirotor.helper;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.mirotor.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFormActivity extends BaseActivity implements
    BaseFormMasterFragment.OnSectionSelectedListener, BaseFormDetailFragment.OnButtonBackListener {

  private static final String SAVED_FORM_SECTION = "com.MiroTor.Helper.BaseFormActivity.SAVED_FORM_SECTION";
  private static final String SAVED_FORM_SECTIONS = "com.MiroTor.Helper.BaseFormActivity.SAVED_FORM_SECTIONS";

  /**
   * The section whose detail is open, or null while the list is shown.
   */
  protected FormSection mFormSection;
  /**
   * Sections in display order; the index of a section here is the one detail fragments carry and
   * onButtonBack writes back to.
   */
  protected List<FormSection> mFormSections;
  protected String[] mFormValues;
  protected ProgressBar mProgressBar;

  protected BaseFormDetailFragment mFragmentDetail;
  protected BaseFormMasterFragment mFragmentMaster;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base_form);
    // After recreation the saved sections replace initializeFormSections, so edits made before a
    // rotation are kept.
    if (savedInstanceState != null) {
      mFormSection = savedInstanceState.getParcelable(SAVED_FORM_SECTION);
      mFormSections = savedInstanceState.getParcelableArrayList(SAVED_FORM_SECTIONS);
    } else {
      mFormSections = initializeFormSections();
    }
  }

  protected abstract List<FormSection> initializeFormSections();

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_base_form, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_update) {
      updateForm();
    }
    // The update item is not consumed, so the superclass still receives it.
    return super.onOptionsItemSelected(item);
  }

  protected abstract void updateForm();

  protected abstract void fillForm();

  @Override
  protected void onResume() {
    super.onResume();
    mProgressBar = findViewById(R.id.form_progress);
    // Reopens the detail for the section that was open before the activity was paused or
    // recreated, replacing whatever fragment the container holds.
    if (mFormSection != null && mFormSections != null) {
      onSectionSelected(mFormSection, mFormSections.indexOf(mFormSection));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(SAVED_FORM_SECTION, mFormSection);
    // Copied into an ArrayList because putParcelableArrayList accepts only that type.
    outState.putParcelableArrayList(SAVED_FORM_SECTIONS, new ArrayList<>(mFormSections));
  }

  @Override
  public void onBackPressed() {
    // With the list attached, back leaves the activity; while a detail is shown, back returns to
    // the list the same way the detail's back button does.
    if (mFragmentMaster.isAdded()) {
      super.onBackPressed();
      this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    } else {
      onButtonBack(mFormSection, mFormSections.indexOf(mFormSection));
    }
  }

  @Override
  public void onSectionSelected(FormSection formSection, int sectionIndex) {
    mFormSection = formSection;
    // Only IMAGE and LIST have a detail fragment; any other type records the selection but leaves
    // the container unchanged.
    switch (formSection.getType()) {
      case IMAGE:
        mFragmentDetail = BaseFormImageDetailFragment.newInstance((FormSectionImage) formSection, sectionIndex);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment, mFragmentDetail, BaseFormImageDetailFragment.TAG)
            .commitAllowingStateLoss();
        break;
      case LIST:
        mFragmentDetail = BaseFormListDetailFragment.newInstance((FormSectionList) formSection, sectionIndex);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment, mFragmentDetail, "com.MiroTor.Helper.BaseFormListDetailFragment.TAG")
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            .commitAllowingStateLoss();
        break;
    }
  }

  /**
   * Keeps the master fragment that the system restored after a rotation, or else adds a new one
   * over the sections.
   */
  protected void addFragmentMaster() {
    mFragmentMaster = (BaseFormMasterFragment) getSupportFragmentManager()
        .findFragmentByTag("com.MiroTor.Helper.BaseFormMasterFragment.TAG");
    if (mFragmentMaster == null) {
      mFragmentMaster = BaseFormMasterFragment.newInstance(new ArrayList<>(mFormSections));
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.fragment, mFragmentMaster, "com.MiroTor.Helper.BaseFormMasterFragment.TAG")
          .commit();
    }
  }

  @Override
  public void onButtonBack(FormSection formSection, int formSectionIndex) {
    // Stores the edited section from the detail fragment in place of the old entry, so the rebuilt
    // list shows the change.
    mFormSections.set(formSectionIndex, formSection);
    // The new list receives a copy of the sections and the index of the section just left.
    mFragmentMaster = BaseFormMasterFragment.newInstance( new ArrayList<>(mFormSections),
        formSectionIndex);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment, mFragmentMaster, "com.MiroTor.Helper.BaseFormMasterFragment.TAG")
        .commit();
    // Cleared after the list is back so that onResume does not reopen a detail.
    mFormSection = null;
  }

}
