package com.mirotor;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.ClsReportPrinter;
import com.mirotor.database.clsReportPrinter3x;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.DayTimeFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.PrinterHelper;
import com.mirotor.helper.SpinnerHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.MiroTorApplication;

import java.util.Calendar;
import java.util.Date;

/**
 * An class that allows the user to search for reports and print them accordingly
 */
public class ReportSearchActivity extends BaseActivity {

    /**
     * The list of report names that will be filled in the spinner as selectable reports
     */
    private Spinner mReportSpinner;

    /**
     * The fragment container that contains the from date
     */
    private DayTimeFragment mFragmentDateFrom;

    /**
     * The fragment container that contains the to date
     */
    private DayTimeFragment mFragmentDateTo;

    /**
     * Progress bar to show when requesting reports
     */
    private ProgressBar mProgressBar;

    /**
     * Where the display of the reports will be loaded on
     */
    private WebView mReportView;

    /**
     * The {@link DataFragment} which persists data on each instance
     */
    private DataFragment mDataFragment;

    private String mDataString;

    private View rootView;

    /**
     * PrinterHelper object used to print reports
     */
    PrinterHelper mPrinterHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_search);

        mPrinterHelper = new PrinterHelper(((MiroTorApplication)getApplicationContext()).mBluetoothService);

        rootView = findViewById(R.id.container);
        mProgressBar = findViewById(R.id.progress_report_search);

        mReportView = findViewById(R.id.report_view);
        mReportView.setOnLongClickListener(v -> {
            WebView viewNew = new WebView(v.getContext());
            viewNew.loadDataWithBaseURL(null, mDataString, "text/html", "utf-8", null);
            new AlertDialog.Builder(v.getContext())
                    .setView(viewNew)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return false;
        });

        mReportSpinner = findViewById(R.id.reportNameSpinner);

        populateReportSpinner(mReportSpinner);

        // Get or create DataFragment that will be persisted across device orientation changes
        FragmentManager fragmentManager = getSupportFragmentManager();
        mDataFragment = (DataFragment) fragmentManager.findFragmentByTag(DataFragment.TAG);

        if (mDataFragment == null) {
            mDataFragment = new DataFragment();
            fragmentManager.beginTransaction().add(mDataFragment, DataFragment.TAG).commit();
        }
        // A data fragment recreated by the system after the process was killed has no dates yet.
        if (mDataFragment.getSearchDateFrom() == null) {
            Calendar dateFrom = Calendar.getInstance();
            dateFrom.set(Calendar.HOUR_OF_DAY, 0);
            dateFrom.set(Calendar.MINUTE, 0);
            dateFrom.set(Calendar.SECOND, 0);
            mDataFragment.setSearchDateFrom(dateFrom.getTime());

            dateFrom.add(Calendar.DAY_OF_MONTH, 1);
            dateFrom.add(Calendar.SECOND, -1);
            mDataFragment.setSearchDateTo(dateFrom.getTime());
        }

        // Set up the from date fragment
        mFragmentDateFrom = (DayTimeFragment) fragmentManager.findFragmentById(R.id.fragment_report_search_date_from);
        mFragmentDateFrom.setTitle("Date From");
        mFragmentDateFrom.setCalendarDate(mDataFragment.getSearchDateFrom());

        // Set up the to date fragment
        mFragmentDateTo = (DayTimeFragment) fragmentManager.findFragmentById(R.id.fragment_report_search_date_to);
        mFragmentDateTo.setTitle("Date To");
        mFragmentDateTo.setCalendarDate(mDataFragment.getSearchDateTo());

        mDataString = "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                generateReport(ReportAction.SEARCH);
                break;
            case R.id.action_print:
                generateReport(ReportAction.PRINT);
                break;
            case android.R.id.home:
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Populates the report name spinner with the each of the reports available
     * @param mReportSpinner the spinner to populate with the report names
     */
    public void populateReportSpinner(Spinner mReportSpinner) {
        SpinnerHelper.populateNameSpinner(this, "", getResources().getStringArray(R.array.report_name), mReportSpinner);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private boolean validateDates(Date dateFrom, Date dateTo){
        if (dateFrom.after(dateTo)){
            Snackbar.make(rootView, "Date From is later than Date To", Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private enum ReportAction {
        SEARCH,
        PRINT
    }

    /**
     * Generate the report search string and send out the TCP request
     */
    private void generateReport(ReportAction reportAction) {
        String reportName = mReportSpinner.getSelectedItem().toString();

        if (reportName.equals("Z-Report")){
            boolean isPermitted = false;
            if (isStandalone){
                if (!BmoOnline.getPermission(this, "201504071326")){
                    isPermitted = true;
                }
            } else {
                isPermitted = mSharedPreferences.getBoolean(getString(R.string.saved_enable_z_report), false);
            }

            if (!isPermitted){
                new AlertDialog.Builder(ReportSearchActivity.this)
                        .setTitle("Permission Denied")
                        .setMessage("You do not have permission to generate this report.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return;
            }
        }

        Date dateFrom = mFragmentDateFrom.getCalendar().getTime();
        Date dateTo = mFragmentDateTo.getCalendar().getTime();

        if (!validateDates(dateFrom, dateTo)){
            return;
        }

        if (isStandalone) {
            clsReportPrinter3x clsReports = new clsReportPrinter3x(this);

            switch (reportAction){
                case SEARCH:
                    mDataString = clsReports.generateHTML(getReportString(clsReports));
                    mReportView.loadDataWithBaseURL(null, clsReports.generateHTML(getReportString(clsReports)), "text/html", "utf-8", null);
                    break;
                case PRINT:
                    printReport(getReportString(clsReports));
                    break;
            }
        } else {
            mProgressBar.setVisibility(View.VISIBLE);

            String[] reportParameters = new String[3];
            reportParameters[0] = reportName;
            reportParameters[1] = FormatHelper.DATE_SERVER.format(mFragmentDateFrom.getCalendar().getTime());
            reportParameters[2] = FormatHelper.DATE_SERVER.format(mFragmentDateTo.getCalendar().getTime());

            String reportRequest = TextUtils.join("(^v^)", reportParameters);
            mTCPHelper.sendRequest(TCPHelper.Protocol.GET_REPORT, reportRequest);
        }
    }

    private String getReportString(clsReportPrinter3x clsReports){
        String reportName = mReportSpinner.getSelectedItem().toString();
        String reportString = "";

        switch (reportName) {
            case "Z-Report":
                reportString = clsReports.prepareZReportString(mFragmentDateFrom.getCalendar().getTime(), mFragmentDateTo.getCalendar().getTime(), "");
                break;
            case "Item Sales (80mm)":
                reportString = clsReports.prepareItemSales80ReportString(mFragmentDateFrom.getCalendar().getTime(), mFragmentDateTo.getCalendar().getTime(), "", "", " itemcode ", "");
                break;
        }
        return reportString;
    }

    private void printReport(String reportString) {
        if (isStandalone){
            ClsReportPrinter.printReport(this, reportString);

            boolean printBluetooth = mSharedPreferences.getBoolean(getString(R.string.pref_print_receipt_bluetooth), true);
            if (printBluetooth){
                String receipt = "Layout 2~~" + reportString
                        .replace(" & vbCrLf & ", "~~")
                        .replace("\\r\\n", "~~");

                int printerPaperSize = mSharedPreferences.getInt(getString(R.string.saved_printer_size), 0);
                mPrinterHelper.printReceipt(receipt, printerPaperSize);
            }
        }

        if (mSharedPreferences.getBoolean(getString(R.string.pref_show_print_request_status), true)) {
            new AlertDialog.Builder(ReportSearchActivity.this)
                    .setMessage("Print request sent.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Retained fragment that contains the data required in order to send the TCP request.
     */
    public static class DataFragment extends Fragment {

        /**
         * Tag for DataFragment to be used by the FragmentManager
         */
        public static final String TAG = "data";

        /**
         * The date from that will be sent out as part of the search parameters
         */
        private Date searchDateFrom;
        /**
         * The date to that will be sent out as part of the search parameters
         */
        private Date searchDateTo;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public Date getSearchDateFrom() {
            return searchDateFrom;
        }

        public void setSearchDateFrom(Date searchDateFrom) {
            this.searchDateFrom = searchDateFrom;
        }

        public Date getSearchDateTo() {
            return searchDateTo;
        }

        public void setSearchDateTo(Date searchDateTo) {
            this.searchDateTo = searchDateTo;
        }
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams requestParams) {
        if (requestParams.getProtocol() == TCPHelper.Protocol.GET_REPORT){
            mDataString = requestParams.getOutput();
            mReportView.loadDataWithBaseURL(null, requestParams.getOutput(), "text/html", "utf-8", null);
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
