/*
 * Keeps an ordered breadcrumb trail of CrumbItem objects and reports changes through
 * CrumbListener. Adding a crumb reports only the joined display string; deleting or clearing first
 * reports the UUIDs of the first and last crumbs, then the string.
 */
package com.mirotor.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CrumbHelper {

    private final CrumbListener crumbListener;
    private List<CrumbItem> crumbItems;

    public interface CrumbListener {
        void onGenerateCrumb(String firstCrumbUuid, String currentCrumbUuid);
        void onCrumbChanged(String crumbString);
    }

    public CrumbHelper(CrumbListener crumbListener) {
        this.crumbListener = crumbListener;
        this.crumbItems = new ArrayList<>();
    }

    public void setCrumbItems(List<CrumbItem> crumbItems) {
        // Stores the caller's list as given without notifying the listener, so later adds and
        // deletes change that same list.
        this.crumbItems = crumbItems;
    }

    public List<CrumbItem> getCrumbItems() {
        return crumbItems;
    }

    public boolean isEmpty() {
        return this.crumbItems.isEmpty();
    }

    public String getFirstCrumbUUID() {
        // An empty trail gives "" instead of failing on get(0).
        return this.crumbItems.size() > 0 ? this.crumbItems.get(0).getUuid() : "";
    }

    private String getCurrentCrumbUUID() {
        return this.crumbItems.size() > 0 ? this.crumbItems.get(this.crumbItems.size() - 1).getUuid() : "";
    }

    public int getCrumbSize() {
        return this.crumbItems.size();
    }

    public void addCrumb(CrumbItem crumb) {
        this.crumbItems.add(crumb);

        this.getCrumbString();
    }

    public void generateCrumb() {
        // With an empty trail both UUIDs are passed as "".
        this.crumbListener.onGenerateCrumb(getFirstCrumbUUID(), getCurrentCrumbUUID());
        this.getCrumbString();
    }

    public void deleteLastCrumb() {
        if (this.crumbItems.isEmpty()) {
            return;
        } else if (this.crumbItems.size() == 1) {
            this.crumbItems.clear();
        } else {
            this.crumbItems.remove(this.crumbItems.size() - 1);
        }

        this.generateCrumb();
    }

    public void clearCrumbs() {
        this.crumbItems.clear();
        this.generateCrumb();
    }

    /**
     * Returns nothing and instead pushes the joined names to onCrumbChanged, always starting with
     * "Home"; crumbs named A and B give "Home>A>B".
     */
    public void getCrumbString() {
        List<String> crumbItemStrings = new ArrayList<>();
        crumbItemStrings.add("Home");

        for (CrumbItem crumbItem : crumbItems) {
            crumbItemStrings.add(crumbItem.getName());
        }

        this.crumbListener.onCrumbChanged(TextUtils.join(">", crumbItemStrings));
    }
}
