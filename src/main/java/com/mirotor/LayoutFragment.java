/*
 * Draws a floor map of markers and reports which table the user taps. newInstance packs the title,
 * markers and mode into the arguments, onCreate reads them back with the scale preference,
 * onCreateView inflates the map container, and onResume places an image and a text label for each
 * marker on it. A tap on a table image goes through showMarkerDetails, which moves the single
 * selection held in mMarkerSelected and calls the host activity through OnTableSelectedListener.
 * The payload it sends depends on the mode and on whether the table has a receipt. Views are found
 * again by the string tags the Marker builds.
 */
package com.mirotor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mirotor.helper.MarkerHelper;
import com.mirotor.helper.PagerFragment;
import com.mirotor.parcelable.LayoutParcelable;

import java.util.ArrayList;
import java.util.List;

public class LayoutFragment extends PagerFragment
{
    /**
     * Argument keys that newInstance writes and onCreate reads back, so both sides must use the
     * same constants.
     */
    private static final String
            ARG_TITLE = "com.MiroTor.LayoutFragment.ARG_TITLE",
            ARG_MARKERS = "com.MiroTor.LayoutFragment.ARG_MARKERS",
            ARG_MODE = "com.MiroTor.LayoutFragment.ARG_MODE";

    private OnTableSelectedListener mListener;

    private LayoutActivity.Mode mMode;

    /**
     * Multiplier for marker coordinates, taken from a percentage preference (100 gives 1.0).
     */
    private float mScale;

    /**
     * The one marker drawn as selected; showMarkerDetails clears it before selecting another, so
     * at most one table is highlighted.
     */
    private Marker mMarkerSelected;

    private String mTitle;
    private View mViewRoot;
    private RelativeLayout mTableMap;

    /**
     * The markers are used directly, not copied, so selection changes made here are visible to
     * anyone else holding them.
     */
    private List<Marker> mMarkers;

    /**
     * The marker list must not be null, because onResume iterates over it without a check; the
     * mode travels as a Serializable.
     */
    public static LayoutFragment newInstance(String title, ArrayList<Marker> markers, LayoutActivity.Mode mode)
    {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putParcelableArrayList(ARG_MARKERS, markers);
        args.putSerializable(ARG_MODE, mode);

        LayoutFragment fragment = new LayoutFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mViewRoot = inflater.inflate(R.layout.fragment_layout, container, false);
        mTableMap = mViewRoot.findViewById(R.id.table_map);

        return mViewRoot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the arguments and scale are ready before any view
        // is built.
        mTitle = getArguments().getString(ARG_TITLE);
        mMarkers = getArguments().getParcelableArrayList(ARG_MARKERS);
        mMode = (LayoutActivity.Mode) getArguments().getSerializable(ARG_MODE);

        // A stored value of 150 gives 150/100 = 1.5; the float cast comes before the division, so
        // 75 gives 0.75 rather than the 0 that integer division would give.
        mScale = (float) PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(getString(R.string.pref_key_layout_scale), 100)/100;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The host activity must implement the listener; any other host fails right away with
            // a clearer message instead of failing on the first tap.
            mListener = (OnTableSelectedListener) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnTableSelectedListener");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // onResume runs again after every pause, and addMarkerToLayout skips a view whose tag
        // already exists, so returning to the screen adds no duplicate images or labels.
        for (Marker marker :
                mMarkers) {
            addMarkerToLayout(marker);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the reference means a tap that arrives after detach cannot reach a host that
        // has gone.
        mListener = null;
    }

    @Override
    public String getTitle()
    {
        return null;
    }

    /**
     * Adds the marker's image and its label as two separate children of the map, each only if no
     * view with its tag exists yet.
     */
    private void addMarkerToLayout(final Marker marker)
    {
        if (mTableMap.findViewWithTag(marker.getImageTag()) == null)
        {
            // Margins are the scaled coordinates rounded, for example (200, 80) at scale 1.5 gives
            // a left margin of 300 and a top margin of 120.
            RelativeLayout.LayoutParams params = generateLayoutParams(Math.round(marker.getCoordinates().first * mScale), Math.round(marker.getCoordinates().second * mScale));

            ImageView imageView = new ImageView(getActivity());

            if (marker.isFlip()) {
                // A negative horizontal scale mirrors the image around its centre, for markers
                // that face the other way.
                imageView.setScaleX(-1f);
            }

            imageView.setOnClickListener(view -> showMarkerDetails(marker));

            imageView.setTag(marker.getImageTag());
            mTableMap.addView(imageView, params);

            // This must come after addView, because updateImageView finds the view by its tag in
            // the map.
            updateImageView(marker);
        }

        if (mTableMap.findViewWithTag(marker.getTextTag()) == null)
        {
            // The label sits 20 pixels left of and above the image, for example (280, 100) for the
            // image at (300, 120).
            RelativeLayout.LayoutParams params = generateLayoutParams(Math.round(marker.getCoordinates().first * mScale - 20), Math.round(marker.getCoordinates().second * mScale - 20));

            TextView textView = new TextView(getActivity());

            textView.setTextColor(Color.WHITE);
            textView.setBackground(ContextCompat.getDrawable(textView.getContext(), R.drawable.translucent));
            textView.setPadding(4, 4, 4, 4);

            textView.setTag(marker.getTextTag());
            mTableMap.addView(textView, params);

            // The label text, including the duration, is set once here; later resumes do not
            // rebuild it, so the duration shows the time when the view was added.
            updateTextView(marker);
        }
    }

    /**
     * Pins the child to the parent's top-left corner, so the two margins act as absolute x and y
     * positions inside the RelativeLayout.
     */
    private RelativeLayout.LayoutParams generateLayoutParams(int leftMargin, int topMargin)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        return params;
    }

    /**
     * Only table markers respond to taps, and other images return at once; the mode decides both
     * whether an occupied table may be picked and what is sent to the listener.
     */
    private void showMarkerDetails(Marker marker)
    {
        if (marker.getImage() != MarkerHelper.MarkerImage.TABLE) {
            return;
        }

        // A non-empty receipt name means the table is occupied, and in SELECT_TABLE mode that
        // blocks the pick: the snackbar shows and the current selection stays as it was.
        if (mMode == LayoutActivity.Mode.SELECT_TABLE && !TextUtils.isEmpty(marker.getReceiptName()))
        {
            Snackbar.make(mViewRoot, String.format("Table %s is occupied.", marker.getName()), Snackbar.LENGTH_LONG).show();
        }
        else
        {
            // The old marker is unselected and redrawn first, so its image goes back to the
            // unselected drawable before the new one is highlighted.
            if (mMarkerSelected != null)
            {
                mMarkerSelected.setSelected(false);
                updateImageView(mMarkerSelected);
            }

            marker.setSelected(true);
            updateImageView(marker);

            mMarkerSelected = marker;

            switch (mMode)
            {
                case SEARCH_TABLE:
                case SELECT_TABLE:
                    // Search and select modes both report only the table's name and number.
                    mListener.onTableSelected(new LayoutParcelable(marker.getName(), marker.getNumber()));
                    break;
                case SHOW_RECEIPT:
                    // With isStandalone set, the host gets the whole Marker; otherwise it gets a
                    // string for an occupied table or a parcelable for a free one.
                    if (isStandalone)
                    {
                        mListener.onTableSelected(marker);
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(marker.getReceiptName()))
                        {
                            // Four fields are joined with the separator, for example receipt "R1"
                            // and table "T5" give "R1(^v^)(^v^)(^v^)T5", with the two middle
                            // fields empty.
                            String result = TextUtils.join("(^v^)", new String[]{marker.getReceiptName(), "", "", marker.getName()});
                            mListener.onTableSelected(result);
                        }
                        else
                        {
                            mListener.onTableSelected(new LayoutParcelable(marker.getName(), marker.getNumber()));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Chooses the drawable from the marker's status and selected flag, so this must be called
     * again after either of them changes.
     */
    private void updateImageView(Marker marker)
    {
        ImageView imageView = (ImageView) mTableMap.findViewWithTag(marker.getImageTag());
        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), marker.getDrawableId()));
    }

    /**
     * A table label holds the name, then the receipt name and the elapsed time, each on its own
     * line and each only when non-empty; labels of other marker kinds are cleared and set to GONE
     * so they take no space.
     */
    private void updateTextView(Marker marker)
    {
        TextView textView = (TextView) mTableMap.findViewWithTag(marker.getTextTag());
        if (marker.getImage() == MarkerHelper.MarkerImage.TABLE)
        {
            textView.setVisibility(View.VISIBLE);

            String text = marker.getName();

            if (!TextUtils.isEmpty(marker.getReceiptName()))
            {
                text = text.concat(String.format("%n%s", marker.getReceiptName()));
            }

            if (!TextUtils.isEmpty(marker.getDuration()))
            {
                text = text.concat(String.format("%n%s", marker.getDuration()));
            }

            textView.setText(text);
        }
        else
        {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The host chooses which callback to handle by argument type: the joined receipt string, the
     * Marker itself, or a parcelable with name and number.
     */
    interface OnTableSelectedListener
    {
        void onTableSelected(String result);

        void onTableSelected(Marker mMarker);

        void onTableSelected(LayoutParcelable layoutParcelable);
    }
}
