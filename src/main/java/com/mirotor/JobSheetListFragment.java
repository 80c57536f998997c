/*
 * Shows a list of job sheets in a RecyclerView, narrowed by a JobSheetFilterParcelable, and lets a
 * long-pressed row open either its details or its image list. The inherited isStandalone flag
 * picks one of two sources: standalone mode runs its own SQL join against the local database,
 * while the other mode asks JobSheetDataSource for filtered rows and refreshes it with a TCP list
 * request. Every refresh goes through the adapter's filter with an empty constraint, which calls
 * the filter query provider chosen in onCreate. The filter object is kept across recreation in the
 * saved instance state and can be replaced from outside through a setter.
 */
package com.mirotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.database.DatabaseHelper;
import com.mirotor.database.JobSheetDataSource;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.RecyclerViewCursorAdapter;
import com.mirotor.helper.TCPHelper;
import com.mirotor.parcelable.JobSheetFilterParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JobSheetListFragment extends BaseFragment
{
    /**
     * Request code given to startActivityForResult for the image list; onActivityResult shows its
     * dialog only when this code comes back with RESULT_OK and non-null data.
     */
    public static final int REQUEST_UPLOAD_IMAGE = 100;

    /**
     * Bundle key under which onSaveInstanceState stores the filter and onCreate reads it back.
     */
    private static final String SAVED_FILTER = "com.MiroTor.JobSheetListFilter.SAVED_FILTER";
    public static final String TAG = "fragment";

    /**
     * Current search criteria, read afresh on every filter run, so a replacement takes effect on
     * the next call to the adapter's filter.
     */
    private JobSheetFilterParcelable jobSheetFilterParcelable;
    private JobSheetAdapter          mAdapter;
    private OnAddJobSheetListener    mAddJobSheetListener;
    /**
     * Created only when not standalone, so standalone paths must not touch it; opened in onResume
     * and closed in onPause.
     */
    private JobSheetDataSource       mJobSheetDataSource;
    private OnOptionClickListener    mOptionClickListener;
    /**
     * Created lazily by the first standalone filter run, reused after that, and closed in
     * onDestroy.
     */
    private DatabaseHelper           mDatabaseHelper;

    public ProgressBar  mProgressBar;
    public RecyclerView mRecyclerView;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setHasOptionsMenu( true );

        // Saved state overrides any filter set earlier through the setter, even when it holds no
        // filter; the null check below then supplies an empty default.
        if ( savedInstanceState != null )
            jobSheetFilterParcelable = savedInstanceState.getParcelable( SAVED_FILTER );

        if ( jobSheetFilterParcelable == null )
            jobSheetFilterParcelable = new JobSheetFilterParcelable();

        mAdapter = new JobSheetAdapter( isStandalone );
        mAdapter.setOnItemClickListener( ( view, cursor ) ->
        {
            // In networked mode, a long press while the data source's queries don't validate and
            // the fragment is visible shows a snackbar instead of the popup.
            if (!isStandalone && !mJobSheetDataSource.validateQueries() && isVisible() )
            {
                Snackbar.make( getView(), "Data still loading", Snackbar.LENGTH_SHORT ).show();
                return;
            }

            createPopupMenu( view, cursor );
        } );

        // Both providers ignore the constraint and build their query from jobSheetFilterParcelable
        // alone, which is why callers filter with an empty string.
        if ( isStandalone )
            mAdapter.setFilterQueryProvider( constraint -> getFilteredJobSheetsStandalone() );
        else
        {
            // Opened here so the provider can run; onPause closes it and onResume opens it again.
            mJobSheetDataSource = new JobSheetDataSource( getContext() );
            mJobSheetDataSource.open();
            mAdapter.setFilterQueryProvider( constraint -> mJobSheetDataSource.getFilteredJobSheets( jobSheetFilterParcelable ) );
        }
    }

    /**
     * Builds a WHERE clause from the filter's non-empty fields plus fixed company, offline and
     * branch conditions. For example, job number "12" and customer "C1" with everything else empty
     * gives "jo.jobno LIKE ? AND jo.customeruuid = ? AND jo.companyid = ? AND (...) AND (...)"
     * bound to "%12%", "C1", the company id and the branch value.
     */
    private Cursor getFilteredJobSheetsStandalone()
    {
        // One helper is kept and its database reused across filter runs. The cursor returned from
        // it is handed to the adapter.
        if ( mDatabaseHelper == null )
            mDatabaseHelper = new DatabaseHelper( getContext() );
        SQLiteDatabase db      = mDatabaseHelper.getWritableDatabase();
        // Missing preferences fall back to empty strings; the stored branch id goes through
        // BmoOnline.getBranchUUID with this database before it is bound as the branch argument.
        String         company = mSharedPreferences.getString( "companyid", "" );
        String         branch  = BmoOnline.getBranchUUID( db, mSharedPreferences.getString( "branchid", "" ) );

        // The two lists must stay in step: each "?" added to filters gets its value appended to
        // arguments in the same order, because the query binds arguments by position.
        List<String> filters   = new ArrayList<>();
        List<String> arguments = new ArrayList<>();

        // Job number and remark use contains matches, while customer must match exactly.
        if ( !TextUtils.isEmpty( jobSheetFilterParcelable.getJobNumber() ) )
        {
            filters.add( "jo.jobno LIKE ?" );
            arguments.add( "%" + jobSheetFilterParcelable.getJobNumber() + "%" );
        }
        if ( !TextUtils.isEmpty( jobSheetFilterParcelable.getCustomer() ) )
        {
            filters.add( "jo.customeruuid = ?" );
            arguments.add( jobSheetFilterParcelable.getCustomer() );
        }
        if ( !TextUtils.isEmpty( jobSheetFilterParcelable.getAmount() ) )
        {
            filters.add( "pp.amount LIKE ?" );
            // Amount is a prefix match, so "12" matches amounts such as 12.50 or 120.
            arguments.add( jobSheetFilterParcelable.getAmount() + "%" );
        }
        if ( !TextUtils.isEmpty( jobSheetFilterParcelable.getRemark() ) )
        {
            filters.add( "jo.remark LIKE ?" );
            arguments.add( "%" + jobSheetFilterParcelable.getRemark() + "%" );
        }
        if ( jobSheetFilterParcelable.getDateFrom() != null )
        {
            filters.add( "jo.jobdate >= ?" );
            // Both date bounds are inclusive and are formatted with FormatHelper.DATE_SERVER, so
            // they are compared with jobdate as text in that format.
            arguments.add( FormatHelper.DATE_SERVER.format( jobSheetFilterParcelable.getDateFrom() ) );
        }
        if ( jobSheetFilterParcelable.getDateTo() != null )
        {
            filters.add( "jo.jobdate <= ?" );
            arguments.add( FormatHelper.DATE_SERVER.format( jobSheetFilterParcelable.getDateTo() ) );
        }

        // These conditions are always added, so the WHERE clause is never empty and every query is
        // scoped to the stored company.
        filters.add( "jo.companyid = ?" );
        arguments.add( company );
        // Rows whose offline value is '3' are excluded; rows with a null offline value are kept.
        filters.add( "(jo.offline IS NULL OR jo.offline != '3')" );
        // Job sheets with no branch appear under every branch, while those with a branch show only
        // under the current one.
        filters.add( "(jo.branchuuid IS NULL OR jo.branchuuid = '' OR jo.branchuuid = ?)" );
        arguments.add( branch );

        // LEFT JOINs keep job sheets that have no customer or sale, and COALESCE turns the missing
        // columns into empty strings or 0.00. The aliases are the names bindData and the popup
        // look up (jobno, comname, amount, remark, jobdate, jobuuid); rows are sorted by job
        // number.
        return db.query( "jobsheet_opto jo " +
                                 "LEFT JOIN customer c ON c.customeruuid = jo.customeruuid " +
                                 "LEFT JOIN pos p ON p.posuuid = jo.refuuid " +
                                 "LEFT JOIN pos_payment pp ON pp.posuuid = p.posuuid",
                         new String[]{ "jo.jobno", "COALESCE(c.comname, '') AS comname", "COALESCE(p.transno, '') AS transno","jo.jobdate",
                                       "jo.jobuuid", "CAST(COALESCE((pp.amount), 0.00) AS DEC(12,2)) AS amount",
                                       "jo.remark", "COALESCE(c.ic, '') AS ic", "COALESCE(p.posuuid, '') AS posuuid" },
                         TextUtils.join( " AND ", filters ), arguments.toArray( new String[ ] { } ),
                         null, null, "jo.jobno" );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The views are kept in fields because onResume and onMessageReceived use them after the
        // layout exists.
        View view = inflater.inflate( R.layout.fragment_job_sheet_list, container, false );
        mProgressBar = view.findViewById( R.id.progress_job_sheet_list );
        mRecyclerView = view.findViewById( android.R.id.list );
        return view;
    }

    @Override
    public void onCreateOptionsMenu( @NonNull Menu menu, MenuInflater inflater )
    {
        super.onCreateOptionsMenu( menu, inflater );
        inflater.inflate( R.menu.table_search, menu );
        // Refresh is hidden in standalone mode because there is no server list to request;
        // onOptionsItemSelected ignores it there as well.
        if ( isStandalone )
            menu.findItem( R.id.action_refresh ).setVisible( false );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int itemId = item.getItemId();

        if ( itemId == R.id.action_refresh )
        {
            if ( !isStandalone )
                requestJobSheetList();
        }
        else if ( itemId == R.id.action_search )
        {
            // Hands the live filter object to the host activity, which was bound as the listener
            // in onAttach.
            mOptionClickListener.onSearchClicked( jobSheetFilterParcelable );
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        // The host activity must implement both listener interfaces; otherwise attaching fails
        // with a ClassCastException naming the missing one.
        try
        {
            mOptionClickListener = ( OnOptionClickListener ) context;
        }
        catch ( ClassCastException classCastException )
        {
            throw new ClassCastException( context.toString() + " must implement OnOptionClickListener" );
        }

        try
        {
            mAddJobSheetListener = ( OnAddJobSheetListener ) context;
        }
        catch ( ClassCastException classCastException )
        {
            throw new ClassCastException( context.toString() + " must implement OnAddJobSheetListener" );
        }
    }

    @Override
    public void onResume()
    {
        // Reopened before the list refreshes below, since the filter queries this source and
        // onPause closed it.
        if ( !isStandalone )
            mJobSheetDataSource.open();

        super.onResume();

        // The layout manager and adapter are set again on each resume, then an empty filter reruns
        // the query provider so the rows reflect the current filter.
        mRecyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
        mRecyclerView.setAdapter( mAdapter );
        mAdapter.getFilter().filter( "" );
        mAdapter.notifyDataSetChanged();

        // Auto refresh defaults to on when the preference has never been saved.
        if ( !isStandalone && mSharedPreferences.getBoolean( getString( R.string.pref_auto_refresh ), true ) )
            requestJobSheetList();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // The image list returns a result string, which is shown as the title of a plain OK
        // dialog.
        if ( ( requestCode == REQUEST_UPLOAD_IMAGE ) && ( resultCode == Activity.RESULT_OK ) && ( data != null ) )
            new AlertDialog.Builder( getContext() ).setTitle( data.getStringExtra( "com.mirotor.JobSheetImageListActivity.RESULT_STRING" ) )
                                                   .setPositiveButton( android.R.string.ok, null ).show();

        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Closed here to pair with the open in onResume.
        if ( !isStandalone )
            mJobSheetDataSource.close();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The helper exists only if a standalone filter query ran, so the null check covers
        // networked mode and an unused standalone list.
        if ( mDatabaseHelper != null )
            mDatabaseHelper.close();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putParcelable( SAVED_FILTER, jobSheetFilterParcelable );
    }

    /**
     * Does not refresh the list by itself; the new filter is used the next time the adapter
     * filters, for example in onResume.
     */
    public void setJobSheetFilterParcelable( JobSheetFilterParcelable jobSheetFilterParcelable )
    {
        this.jobSheetFilterParcelable = jobSheetFilterParcelable;
    }

    private void requestJobSheetList()
    {
        // The progress bar stays visible until onMessageReceived sees the reply for the same
        // protocol; the data source is cleared first.
        mProgressBar.setVisibility( View.VISIBLE );
        mJobSheetDataSource.clearObjects();
        // Seven empty request fields joined with the protocol separator
        List<String> data = new ArrayList<>();
        for ( int i = 0; i < 7; i++ )
            data.add( "" );
        String request = TextUtils.join( "(^v^)", data );
        // With seven empty fields the request is six separators in a row.
        mTCPHelper.sendDatabaseRequest( TCPHelper.Protocol.GET_JOB_SHEET_OPTOMETRIST_LIST, request, "" );
    }

    private void createPopupMenu( View view, Cursor cursor )
    {
        // Shown on long press; in standalone mode only the details entry is left, since the images
        // entry is hidden.
        PopupMenu popupMenu = new PopupMenu( getContext(), view );
        popupMenu.getMenuInflater().inflate( R.menu.popup_job_sheet, popupMenu.getMenu() );

        if ( isStandalone )
            popupMenu.getMenu().findItem( R.id.action_images ).setVisible( false );
        // The shared cursor may have moved by the time an entry is chosen.
        final int position = cursor.getPosition();

        popupMenu.setOnMenuItemClickListener( item ->
                                              {
                                                  // Restores the row captured when the menu opened
                                                  // before reading the uuid.
                                                  cursor.moveToPosition( position );
                                                  Intent intent;
                                                  int itemId = item.getItemId();

                                                  if ( itemId == R.id.action_details )
                                                  {
                                                      intent = new Intent( getContext(), JobSheetActivity.class );
                                                      // The uuid column is found by its FilterColumn
                                                      // ordinal in networked mode and by the "jobuuid"
                                                      // alias in standalone mode; the images branch below
                                                      // makes the same choice with the condition flipped.
                                                      intent.putExtra( "com.MiroTor.JobSheetActivity.INTENT_JOB_SHEET_UUID", cursor.getString( !isStandalone ?
                                                              JobSheetDataSource.FilterColumn.UUID.ordinal() :
                                                              cursor.getColumnIndex( "jobuuid" ) ) );
                                                      startActivity( intent );
                                                      requireActivity().overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
                                                  }
                                                  else if ( itemId == R.id.action_images )
                                                  {
                                                      intent = new Intent( getContext(), JobSheetImageListActivity.class );
                                                      intent.putExtra( "com.mirotor.JobSheetImageListActivity.INTENT_JOB_SHEET_UUID",
                                                                       cursor.getString( isStandalone ? cursor.getColumnIndex( "jobuuid" ) : JobSheetDataSource.FilterColumn.UUID.ordinal() ) );
                                                      // The result comes back to onActivityResult under
                                                      // REQUEST_UPLOAD_IMAGE.
                                                      startActivityForResult( intent, REQUEST_UPLOAD_IMAGE );
                                                      requireActivity().overridePendingTransition( R.anim.slide_in_bottom, R.anim.slide_out_top );
                                                  }

                                                  return true;
                                              } );
        popupMenu.show();
    }

    @Override
    public void onMessageReceived( TCPHelper.RequestParams requestParams )
    {
        super.onMessageReceived( requestParams );

        // Only the reply to the job sheet list request refreshes the rows and hides the progress
        // bar; other messages are left to the base class.
        if ( requestParams.getProtocol() == TCPHelper.Protocol.GET_JOB_SHEET_OPTOMETRIST_LIST )
        {
            mAdapter.getFilter().filter( "" );
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility( View.GONE );
        }
    }

    interface OnAddJobSheetListener
    {
        void onAdd();
    }

    interface OnOptionClickListener
    {
        void onSearchClicked( JobSheetFilterParcelable jobSheetFilterParcelable );
    }

    /**
     * Cursor-backed adapter that installs itself as long-press listener on each row, maps the
     * press back to a cursor row and picks column names by mode.
     */
    private static class JobSheetAdapter extends RecyclerViewCursorAdapter<JobSheetAdapter.JobSheetViewHolder> implements View.OnLongClickListener
    {
        private final boolean isStandalone;
        private OnItemClickListener onItemClickListener;

        JobSheetAdapter( boolean isStandalone )
        {
            this.isStandalone = isStandalone;
        }

        public void setOnItemClickListener( OnItemClickListener onItemClickListener )
        {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onBindViewHolder( JobSheetViewHolder holder, Cursor cursor )
        {
            holder.bindData( cursor );
        }

        @Override
        public JobSheetViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            View view = LayoutInflater.from( parent.getContext() )
                    .inflate( R.layout.activity_job_sheet_list_entry, parent, false );
            view.setOnLongClickListener( this );
            return new JobSheetViewHolder( view );
        }

        @Override
        public boolean onLongClick( View view )
        {
            if ( ( onItemClickListener != null ) )
            {
                // The row's position is taken from its parent RecyclerView; NO_POSITION means the
                // view has no adapter row, so nothing is reported.
                int position = ( ( RecyclerView ) view.getParent() ).getChildAdapterPosition( view );
                if ( position != RecyclerView.NO_POSITION )
                {
                    Cursor cursor = getCursor();
                    // The listener receives the shared cursor already moved to this row, which is
                    // why createPopupMenu records the position at once.
                    cursor.moveToPosition( position );
                    onItemClickListener.onItemClicked( view, cursor );
                }
            }

            // The long press is consumed even when no listener is set or no row is found.
            return true;
        }

        interface OnItemClickListener
        {
            void onItemClicked( View view, Cursor cursor );
        }

        class JobSheetViewHolder extends RecyclerView.ViewHolder
        {
            final TextView textIndex;
            final TextView textJobNumber;
            final TextView textCustomer;
            final TextView textAmount;
            final TextView textRemark;
            final TextView textDate;

            JobSheetViewHolder( View view )
            {
                super( view );
                textIndex = view.findViewById( R.id.index );
                textJobNumber = view.findViewById( R.id.job_sheet_job_number );
                textCustomer = view.findViewById( R.id.job_sheet_customer );
                textAmount = view.findViewById( R.id.job_sheet_amount );
                textRemark = view.findViewById( R.id.job_sheet_remark );
                textDate = view.findViewById( R.id.job_sheet_date );
            }

            public void bindData( Cursor cursor )
            {
                // Numbering is one-based, so cursor position 0 shows "1"; Locale.US keeps the
                // digits ASCII.
                textIndex.setText( String.format( Locale.US, "%d", cursor.getPosition() + 1 ) );

                // Standalone rows use the aliases from getFilteredJobSheetsStandalone, while
                // networked rows use the column names of the data source's cursor.
                if ( isStandalone )
                {
                    textJobNumber.setText( cursor.getString( cursor.getColumnIndex( "jobno" ) ) );
                    textCustomer.setText( cursor.getString( cursor.getColumnIndex( "comname" ) ) );
                    textAmount.setText( cursor.getString( cursor.getColumnIndex( "amount" ) ) );
                    textRemark.setText( cursor.getString( cursor.getColumnIndex( "remark" ) ) );
                    textDate.setText( cursor.getString( cursor.getColumnIndex( "jobdate" ) ) );
                }
                else
                {
                    textJobNumber.setText( cursor.getString( cursor.getColumnIndex( "job_number" ) ) );
                    textCustomer.setText( cursor.getString( cursor.getColumnIndex( "customer_name" ) ) );
                    textAmount.setText( cursor.getString( cursor.getColumnIndex( "amount" ) ) );
                    textRemark.setText( cursor.getString( cursor.getColumnIndex( "remark" ) ) );
                    textDate.setText( cursor.getString( cursor.getColumnIndex( "date" ) ) );
                }
            }
        }
    }
}
