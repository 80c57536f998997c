/*
 * Base for pager page fragments that each supply their own title.
 */
package com.mirotor.helper;

public abstract class PagerFragment extends BaseFragment {
    public abstract String getTitle();
}
