/*
 * Base for a form section's detail fragment: it reads the section's index from its arguments and
 * requires the host activity to implement OnButtonBackListener, through which a subclass hands
 * back the edited section with that index.
 */
package com.mirotor.helper;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseFormDetailFragment extends BaseFragment {

  public interface OnButtonBackListener {
    void onButtonBack(FormSection formSection, int formSectionIndex);
  }

  protected static final String ARG_FORM_SECTION = "com.MiroTor.Helper.BaseFormDetailFragment.ARG_FORM_SECTION";
  protected static final String ARG_FORM_SECTION_INDEX = "com.MiroTor.Helper.BaseFormDetailFragment.ARG_FORM_SECTION_INDEX";

  protected static final String SAVED_FORM_SECTION = "com.MiroTor.Helper.BaseFormDetailFragment.SAVED_FORM_SECTION";

  protected int mFormSectionIndex;

  protected OnButtonBackListener mButtonBackListener;

  /**
   * Package-private, so only classes in this package can extend it.
   */
  BaseFormDetailFragment() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mFormSectionIndex = getArguments().getInt(ARG_FORM_SECTION_INDEX);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnButtonBackListener) {
      mButtonBackListener = (OnButtonBackListener) context;
    } else {
      // A host without the listener fails at attach time instead of at the first back press.
      throw new RuntimeException(context.toString() + " must implement OnButtonBackListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Dropped on detach so the fragment keeps no reference to an activity it has left.
    mButtonBackListener = null;
  }

}
