/*
 * Lets the user edit a floor plan made of markers. A canvas fragment places, selects, drags,
 * nudges, renames and deletes marker views, and a toolbox fragment holds the buttons and a palette
 * of new markers. The activity finds both fragments in its layout and joins them through two
 * listener interfaces. Toolbox actions call into the canvas, and selection changes on the canvas
 * show or hide the toolbox's rename, delete and direction controls. The canvas keeps three pieces
 * of state in step: a map from image tag to marker, a set of occupied coordinates, and a list of
 * deleted markers. Saving hands the current markers, plus the deleted ones for an existing floor,
 * to Layout and then finishes.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.ClipData;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotor.database.Layout;
import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.MarkerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LayoutEditActivity extends BaseActivity {

    /**
     * Intent extra naming the floor to edit. When it is missing, the editor starts empty and asks
     * for a floor name on save.
     */
    public static final String INTENT_POS_FLOOR = "com.MiroTor.LayoutEditActivity.INTENT_POS_FLOOR";

    private CanvasFragment mCanvasFragment;
    private ToolboxFragment mToolboxFragment;

    /**
     * Floor being edited. The empty string marks a new floor, and both onCreate and the save
     * action test for it.
     */
    private String mPosFloor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_edit);

        if (getIntent().hasExtra(INTENT_POS_FLOOR)) {
            mPosFloor = getIntent().getStringExtra(INTENT_POS_FLOOR);
        } else {
            mPosFloor = "";
        }

        mCanvasFragment = (CanvasFragment) getSupportFragmentManager().findFragmentById(R.id.layout_edit_canvas);
        // These callbacks read mToolboxFragment only when a marker is clicked, deleted or
        // deselected, which happens after onCreate has assigned it below.
        mCanvasFragment.setOnMarkerSelectedListener(new CanvasFragment.OnMarkerSelectedListener() {
            @Override
            public void onMarkerSelected() {
                mToolboxFragment.mButtonRename.setVisibility(View.VISIBLE);
                mToolboxFragment.mButtonDelete.setVisibility(View.VISIBLE);
                mToolboxFragment.mDirectionalPad.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMarkerDeselected() {
                mToolboxFragment.mButtonRename.setVisibility(View.INVISIBLE);
                mToolboxFragment.mButtonDelete.setVisibility(View.INVISIBLE);
                mToolboxFragment.mDirectionalPad.setVisibility(View.INVISIBLE);
            }
        });
        // Existing markers are loaded only for a named floor; a new floor starts with an empty
        // canvas.
        if (!mPosFloor.isEmpty()) {
            mCanvasFragment.populateMarkers(mPosFloor);
        }

        mToolboxFragment = (ToolboxFragment) getSupportFragmentManager().findFragmentById(R.id.layout_edit_toolbox);
        mToolboxFragment.setOnToolboxButtonSelectedListener(new ToolboxFragment.OnToolboxButtonSelectedListener() {
            @Override
            public void addElement(MarkerHelper.MarkerImage markerImage, boolean flip) {
                mCanvasFragment.addNewMarker(markerImage, flip);
            }

            @Override
            public void renameElement(String name) {
                mCanvasFragment.renameSelectedMarker(name);
            }

            @Override
            public void deleteElement() {
                mCanvasFragment.deleteSelectedMarker();
            }

            @Override
            public void deleteAll() {
                mCanvasFragment.deleteAll();
            }

            @Override
            public void translateElement(int row, int col) {
                mCanvasFragment.translateMarker(row, col);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_layout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // A new floor has no name yet, so the user is asked for one and the markers are
                // passed to Layout.updateLayout under it. Only the existing-floor branch also
                // passes the deleted markers to Layout.scrapLayout.
                if (TextUtils.isEmpty(mPosFloor)) {
                    final EditText editText = new EditText(LayoutEditActivity.this);
                    editText.setHint("Floor Name");
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);

                    new AlertDialog.Builder(LayoutEditActivity.this)
                            .setTitle("Enter new floor name")
                            .setView(editText)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                // The entered name is kept in mPosFloor as well as passed to
                                // Layout, before the activity finishes.
                                mPosFloor = editText.getText().toString();
                                Layout.updateLayout(getBaseContext(), mCanvasFragment.getMarkers(), editText.getText().toString());
                                finish();
                            })
                            .show();
                } else {
                    Layout.updateLayout(LayoutEditActivity.this, mCanvasFragment.getMarkers(), mPosFloor);
                    Layout.scrapLayout(LayoutEditActivity.this, mCanvasFragment.mDeletedMarkers);
                    finish();
                }
                break;
            case R.id.action_cancel:
                finish();
                break;
        }
        // Both handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows markers as image views with text labels on a scrollable RelativeLayout and keeps the
     * selected marker for the toolbox actions.
     */
    public static class CanvasFragment extends Fragment {

        /**
         * Coordinates occupied by markers, in unscaled units. addNewMarker checks it so that a new
         * marker does not stack on an existing one, and every move removes the old pair before
         * adding the new one.
         */
        private Set<Pair<Integer, Integer>> mCoordinateSet;
        /**
         * Markers on the canvas, keyed by image tag. The same tag is the ImageView's tag and the
         * drag ClipData text, so views and drag events lead back to their marker.
         */
        private Map<String, Marker> mMarkerMap;
        /**
         * Marker that rename, delete and translate act on; null when nothing is selected.
         */
        private Marker mMarkerSelected;
        /**
         * Markers removed in this session. The activity passes them to Layout.scrapLayout when an
         * existing floor is saved.
         */
        private final List<Marker> mDeletedMarkers = new ArrayList<>();

        private HorizontalScrollView mHorizontalScrollView;
        private ScrollView mScrollView;
        private RelativeLayout mCanvas;

        /**
         * Factor that converts stored coordinates to canvas pixels.
         */
        private float mScale;

        private OnMarkerSelectedListener onMarkerSelectedListener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The scale preference is stored as a percentage with a default of 100; for example,
            // 150 gives mScale 1.5.
            mScale = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(getString(R.string.pref_key_layout_scale), 100) / 100f;

            mCoordinateSet = new HashSet<>();
            mMarkerMap = new HashMap<>();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.fragment_layout_edit_canvas, container, false);

            mScrollView = layout.findViewById(R.id.layout_edit_canvas_scroll);
            mHorizontalScrollView = layout.findViewById(R.id.layout_edit_canvas_scroll_horizontal);

            mCanvas = layout.findViewById(R.id.layout_edit_canvas_layout);
            // Tapping empty canvas clears the selection and hides the toolbox's marker controls.
            mCanvas.setOnClickListener(v -> {
                if (mMarkerSelected != null) {
                    mMarkerSelected.setSelected(false);
                    updateImageView(mMarkerSelected);
                    mMarkerSelected = null;
                    onMarkerSelectedListener.onMarkerDeselected();
                }
            });
            // The listener sits on the canvas itself, so drop coordinates arrive relative to the
            // canvas.
            mCanvas.setOnDragListener(new OnMarkerDragListener());

            return layout;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        private void addNewMarker(MarkerHelper.MarkerImage markerImage, boolean flip) {
            // The point is the centre of the visible part of the canvas, converted from scroll
            // pixels to unscaled coordinates.
            int scrollMidX = Math.round((mHorizontalScrollView.getScrollX() + mHorizontalScrollView.getWidth() / 2) / mScale);
            // For example, with mScale 1.5, a horizontal scroll of 300 and a width of 600, X is
            // (300 + 300) / 1.5 = 400; width / 2 is integer division done before scaling.
            int scrollMidY = Math.round((mScrollView.getScrollY() + mScrollView.getHeight() / 2) / mScale);
            // Step diagonally away from the visible centre while that position is already taken
            int offset = 0;
            // If (400, 400) and (410, 410) are taken, offset ends at 20. The search stops at
            // offset 200, and that point is used even if it is also occupied.
            while (mCoordinateSet.contains(new Pair<>(scrollMidX + offset, scrollMidY + offset)) && offset < 200) {
                offset += 10;
            }

            // A new marker gets empty strings for its three text arguments, status AVAILABLE, and
            // the flip of the palette entry.
            Marker marker = new Marker("", "", flip, new Pair<>(scrollMidX + offset, scrollMidY + offset), MarkerHelper.MarkerStatus.AVAILABLE, markerImage, "");
            addMarkerToLayout(marker);
        }

        public void populateMarkers(String floor) {
            // Each loaded marker goes through addMarkerToLayout, so loaded and new markers share
            // the same state and views.
            List<Marker> markers = Layout.getMarkers(getContext(), floor);
            for (Marker marker : markers) {
                addMarkerToLayout(marker);
            }
        }

        private void addMarkerToLayout(Marker marker) {
            // The marker is registered in the occupied set and the map before its views are built.
            // A marker whose image tag is already in the map replaces the earlier entry.
            mCoordinateSet.add(marker.getCoordinates());
            mMarkerMap.put(marker.getImageTag(), marker);

            // The tag checks stop a second call for the same marker from adding duplicate views.
            if (mCanvas.findViewWithTag(marker.getImageTag()) == null) {
                RelativeLayout.LayoutParams params = generateLayoutParams(marker.getCoordinates().first, marker.getCoordinates().second, marker.getDrawableId());

                ImageView imageView = new ImageView(getActivity());
                if (marker.isFlip()) {
                    // A negative X scale mirrors the image; the palette previews flipped entries
                    // the same way.
                    imageView.setScaleX(-1);
                }
                // Selecting a marker first unselects and redraws the previous one, so at most one
                // marker shows as selected.
                imageView.setOnClickListener(v -> {
                    if (mMarkerSelected != null) {
                        mMarkerSelected.setSelected(false);
                        updateImageView(mMarkerSelected);
                    }

                    mMarkerSelected = marker;
                    marker.setSelected(true);
                    updateImageView(mMarkerSelected);
                    onMarkerSelectedListener.onMarkerSelected();
                });
                imageView.setTag(marker.getImageTag());
                imageView.setOnLongClickListener(new OnMarkerLongClickListener(marker));
                // The image is added before its label, so the label is drawn above it within the
                // RelativeLayout.
                mCanvas.addView(imageView, params);

                updateImageView(marker);
            }

            if (mCanvas.findViewWithTag(marker.getTextTag()) == null) {
                // The label is placed 20 pixels further up and left than the image, which is
                // centred on the scaled point.
                RelativeLayout.LayoutParams params = generateLayoutParams(marker.getCoordinates().first, marker.getCoordinates().second, marker.getDrawableId(), 20);

                TextView textView = new TextView(getActivity());
                textView.setTextColor(Color.WHITE);
                textView.setBackground(ContextCompat.getDrawable(textView.getContext(), R.drawable.translucent));
                textView.setPadding(4, 4, 4, 4);
                textView.setTag(marker.getTextTag());
                mCanvas.addView(textView, params);

                updateTextView(marker);
            }
        }

        /**
         * Does nothing when no marker is selected. The new name appears only on TABLE markers,
         * because updateTextView hides every other label.
         */
        private void renameSelectedMarker(String selection) {
            if (mMarkerSelected == null) {
                return;
            }

            mMarkerSelected.setName(selection);

            updateTextView(mMarkerSelected);
        }

        private void deleteSelectedMarker() {
            if (mMarkerSelected == null) {
                return;
            }

            // The marker loses both views, its occupied coordinate and its map entry, and is kept
            // in mDeletedMarkers so that a later save can pass it to Layout.scrapLayout.
            mCanvas.removeView(mCanvas.findViewWithTag(mMarkerSelected.getImageTag()));
            mCanvas.removeView(mCanvas.findViewWithTag(mMarkerSelected.getTextTag()));
            mCoordinateSet.remove(mMarkerSelected.getCoordinates());
            mMarkerMap.remove(mMarkerSelected.getImageTag());
            mDeletedMarkers.add(mMarkerSelected);
            mMarkerSelected = null;

            onMarkerSelectedListener.onMarkerDeselected();
        }

        private void deleteAll() {
            // Nothing changes until the user confirms. On yes, every marker's views are removed
            // and all map values join mDeletedMarkers before the map is cleared, so the clear must
            // stay after addAll.
            new AlertDialog.Builder(getContext())
                    .setTitle("Are you sure?")
                    .setMessage("All table positions will be lost. Continue?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        for (Marker marker : mMarkerMap.values()) {
                            mCanvas.removeView(mCanvas.findViewWithTag(marker.getImageTag()));
                            mCanvas.removeView(mCanvas.findViewWithTag(marker.getTextTag()));
                        }

                        mCoordinateSet.clear();
                        mDeletedMarkers.addAll(mMarkerMap.values());
                        mMarkerMap.clear();
                        mMarkerSelected = null;
                        onMarkerSelectedListener.onMarkerDeselected();
                    })
                    .show();
        }

        /**
         * Builds a new list from the map's values, so callers can change the list without touching
         * the map.
         */
        public List<Marker> getMarkers() {
            List<Marker> list = new ArrayList<>();
            list.addAll(mMarkerMap.values());
            return list;
        }

        /**
         * Reapplies layout parameters to both views from the marker's current coordinates. Both
         * views must already be on the canvas.
         */
        private void updateCoordinates(Marker marker) {
            ImageView imageView = mCanvas.findViewWithTag(marker.getImageTag());
            imageView.setLayoutParams(generateLayoutParams(marker.getCoordinates().first, marker.getCoordinates().second, marker.getDrawableId()));

            TextView textView = mCanvas.findViewWithTag(marker.getTextTag());
            textView.setLayoutParams(generateLayoutParams(marker.getCoordinates().first, marker.getCoordinates().second, marker.getDrawableId(), 20));

            mMarkerMap.put(marker.getImageTag(), marker);
        }

        /**
         * Centres a view of the drawable's bitmap size on the scaled point, then moves it up and
         * left by extraOffset. For example, x = 100, mScale 1.5 and a 64-pixel-wide bitmap give
         * leftMargin 150 - 0 - 32 = 118, or 98 for a label with extraOffset 20. The drawable must
         * be a BitmapDrawable, or the cast throws.
         */
        private RelativeLayout.LayoutParams generateLayoutParams(int x, int y, int drawableId, int extraOffset) {
            BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), drawableId);

            int width = drawable.getBitmap().getWidth();
            int height = drawable.getBitmap().getHeight();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Margins are measured from the canvas's top-left corner.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.leftMargin = Math.round(x * mScale) - extraOffset - width / 2;
            params.topMargin = Math.round(y * mScale) - extraOffset - height / 2;

            return params;
        }

        private RelativeLayout.LayoutParams generateLayoutParams(int x, int y, int drawableId) {
            return generateLayoutParams(x, y, drawableId, 0);
        }

        /**
         * Reloads the image from getDrawableId(). Callers run this after changing the marker's
         * selected flag.
         */
        private void updateImageView(Marker mMarkerSelected) {
            ImageView fab = mCanvas.findViewWithTag(mMarkerSelected.getImageTag());
            fab.setImageDrawable(ContextCompat.getDrawable(
                    fab.getContext(), mMarkerSelected.getDrawableId()));
        }

        /**
         * Only TABLE markers show a label: the name, then the receipt name and the duration, each
         * on its own line when not empty. Other markers get an empty label that is GONE.
         */
        private void updateTextView(Marker mMarkerSelected) {
            TextView textView = mCanvas.findViewWithTag(mMarkerSelected.getTextTag());

            if (mMarkerSelected.getImage() != MarkerHelper.MarkerImage.TABLE) {
                textView.setText("");
                textView.setVisibility(View.GONE);
                return;
            }

            textView.setVisibility(View.VISIBLE);

            String markerText = mMarkerSelected.getName();
            if (!TextUtils.isEmpty(mMarkerSelected.getReceiptName())) {
                // %n inserts the platform line separator.
                markerText = markerText.concat(String.format("%n%s", mMarkerSelected.getReceiptName()));
            }
            if (!TextUtils.isEmpty(mMarkerSelected.getDuration())) {
                markerText = markerText.concat(String.format("%n%s", mMarkerSelected.getDuration()));
            }

            textView.setText(markerText);
        }

        /**
         * The coordinate leaves the occupied set before Marker.translate changes it and is added
         * back afterwards, so the set holds the new position and not the old one. row and col come
         * from the direction pad as -1, 0 or 1.
         */
        private void translateMarker(int row, int col) {
            if (mMarkerSelected != null) {
                mCoordinateSet.remove(mMarkerSelected.getCoordinates());
                mMarkerSelected.translate(row, col);
                mCoordinateSet.add(mMarkerSelected.getCoordinates());

                updateCoordinates(mMarkerSelected);
            }
        }

        public void setOnMarkerSelectedListener(OnMarkerSelectedListener onMarkerSelectedListener) {
            this.onMarkerSelectedListener = onMarkerSelectedListener;
        }

        interface OnMarkerSelectedListener {
            void onMarkerSelected();
            void onMarkerDeselected();
        }

        /**
         * Handles drag events on the canvas for drags started by OnMarkerLongClickListener.
         */
        class OnMarkerDragListener implements View.OnDragListener {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    // A drop on the canvas moves the marker of the dragged view and shows that
                    // view again.
                    case DragEvent.ACTION_DROP:
                        View draggedImageView = (View) event.getLocalState();
                        draggedImageView.setVisibility(View.VISIBLE);

                        // The ClipData text is the image tag set on the long click, and it finds
                        // the marker in mMarkerMap.
                        String draggedImageViewTag = (String) event.getClipData().getItemAt(0).coerceToText(getContext());
                        Marker draggedMarker = mMarkerMap.get(draggedImageViewTag);

                        // The old pair leaves the occupied set before the coordinates change. For
                        // example, a drop at x 301 with mScale 1.5 stores (int) 200.67 = 200,
                        // which truncates where addNewMarker rounds.
                        mCoordinateSet.remove(draggedMarker.getCoordinates());
                        // Drop coordinates are relative to the canvas view and are divided by
                        // mScale before they are stored.
                        draggedMarker.setCoordinates(new Pair<Integer, Integer>((int) (event.getX() / mScale), (int) (event.getY() / mScale)));
                        mCoordinateSet.add(draggedMarker.getCoordinates());
                        updateCoordinates(draggedMarker);
                        break;
                    // Restores the image hidden by the long click. This branch uses the view's own
                    // tag rather than the ClipData.
                    case DragEvent.ACTION_DRAG_ENDED:
                        View draggedImageViewEnded = (View) event.getLocalState();
                        draggedImageViewEnded.setVisibility(View.VISIBLE);

                        String draggedImageViewTagEnded = (String) draggedImageViewEnded.getTag();
                        Marker draggedMarkerEnded = mMarkerMap.get(draggedImageViewTagEnded);

                        View draggedTextViewEnded = mCanvas.findViewWithTag(draggedMarkerEnded.getTextTag());
                        // Only TABLE labels are shown again. Other labels stay hidden, matching
                        // updateTextView, which keeps them empty.
                        if (draggedMarkerEnded.getImage() == MarkerHelper.MarkerImage.TABLE) {
                            draggedTextViewEnded.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Returning true for every action, including ACTION_DRAG_STARTED, keeps the canvas
                // receiving the later events of the drag.
                return true;
            }
        }

        /**
         * Starts a drag for the marker whose image view was long-pressed.
         */
        private final class OnMarkerLongClickListener implements View.OnLongClickListener {

            private final Marker marker;

            public OnMarkerLongClickListener(Marker marker) {
                this.marker = marker;
            }

            @Override
            public boolean onLongClick(View view) {
                // The drag carries the image tag as plain text and the view itself as local state.
                // The image and its label are both hidden while the shadow moves, and
                // OnMarkerDragListener shows them again.
                ClipData data = ClipData.newPlainText("", (CharSequence) view.getTag());
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

                view.startDrag(data, shadowBuilder, view, 0);
                view.setVisibility(View.INVISIBLE);
                View textViewTable = mCanvas.findViewWithTag(marker.getTextTag());
                textViewTable.setVisibility(View.INVISIBLE);
                return false;
            }
        }
    }

    /**
     * Holds the palette of new markers and the buttons that act on the canvas, and forwards every
     * action through one listener.
     */
    public static class ToolboxFragment extends Fragment {

        private AddAdapter mAdapter;

        /**
         * Set by the activity. Every button and palette entry calls it, so it must be set before
         * the user taps anything.
         */
        private OnToolboxButtonSelectedListener onToolboxButtonSelectedListener;

        private RecyclerView mRecyclerAdd;
        private Button mButtonRename;
        private Button mButtonDelete;
        private Button mButtonDeleteAll;
        /**
         * Direction pad container, which the activity shows or hides together with rename and
         * delete as the selection changes.
         */
        private View mDirectionalPad;
        private ImageButton mButtonStepUpLeft;
        private ImageButton mButtonStepUp;
        private ImageButton mButtonStepUpRight;
        private ImageButton mButtonStepLeft;
        private ImageButton mButtonStepRight;
        private ImageButton mButtonStepDownLeft;
        private ImageButton mButtonStepDown;
        private ImageButton mButtonStepDownRight;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The lambda reads the listener field when a palette entry is tapped, not when the
            // adapter is built.
            mAdapter = new AddAdapter((markerImage, flip) ->
                    onToolboxButtonSelectedListener.addElement(markerImage, flip));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.fragment_layout_edit_toolbox, container, false);

            mRecyclerAdd = layout.findViewById(R.id.layout_edit_add_list);
            // Palette entries are laid out four to a row.
            mRecyclerAdd.setLayoutManager(new GridLayoutManager(getContext(), 4));
            mRecyclerAdd.setAdapter(mAdapter);

            mButtonRename = layout.findViewById(R.id.layout_edit_toolbox_rename);
            // The entered text goes to the listener only on OK, and it is passed on as typed, even
            // when empty.
            mButtonRename.setOnClickListener(v -> {
                final EditText editText = new EditText(getContext());
                editText.setHint("Name");
                editText.setInputType(InputType.TYPE_CLASS_TEXT);

                new AlertDialog.Builder(getContext())
                        .setTitle("Rename")
                        .setView(editText)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> onToolboxButtonSelectedListener.renameElement(editText.getText().toString()))
                        .show();
            });

            mButtonDelete = layout.findViewById(R.id.layout_edit_toolbox_delete);
            mButtonDelete.setOnClickListener(v -> onToolboxButtonSelectedListener.deleteElement());

            mButtonDeleteAll = layout.findViewById(R.id.layout_edit_toobox_delete_all);
            mButtonDeleteAll.setOnClickListener(v -> onToolboxButtonSelectedListener.deleteAll());

            mDirectionalPad = layout.findViewById(R.id.layout_edit_toolbox_d_pad);
            mButtonStepUpLeft = layout.findViewById(R.id.layout_edit_toolbox_step_up_left);
            // The step pairs follow the buttons' names: row -1 for the up buttons, 1 for the down
            // ones, and col -1 for left, 1 for right.
            mButtonStepUpLeft.setOnClickListener(v -> onToolboxButtonSelectedListener.translateElement(-1, -1));
            mButtonStepUp = layout.findViewById(R.id.layout_edit_toolbox_step_up);
            mButtonStepUp.setOnClickListener(v -> onToolboxButtonSelectedListener.translateElement(-1, 0));
            mButtonStepUpRight = layout.findViewById(R.id.layout_edit_toolbox_step_up_right);
            mButtonStepUpRight.setOnClickListener(v -> onToolboxButtonSelectedListener.translateElement(-1, 1));
            mButtonStepLeft = layout.findViewById(R.id.layout_edit_toolbox_step_left);
            mButtonStepLeft.setOnClickListener(v -> onToolboxButtonSelectedListener.translateElement(0, -1));
            mButtonStepRight = layout.findViewById(R.id.layout_edit_toolbox_step_right);
            mButtonStepRight.setOnClickListener(v -> onToolboxButtonSelectedListener.translateElement(0, 1));
            mButtonStepDownLeft = layout.findViewById(R.id.layout_edit_toolbox_step_down_left);
            mButtonStepDownLeft.setOnClickListener(v -> onToolboxButtonSelectedListener.translateElement(1, -1));
            mButtonStepDown = layout.findViewById(R.id.layout_edit_toolbox_step_down);
            mButtonStepDown.setOnClickListener(v -> onToolboxButtonSelectedListener.translateElement(1, 0));
            mButtonStepDownRight = layout.findViewById(R.id.layout_edit_toolbox_step_down_right);
            mButtonStepDownRight.setOnClickListener(v -> onToolboxButtonSelectedListener.translateElement(1, 1));

            return layout;
        }

        public void setOnToolboxButtonSelectedListener(OnToolboxButtonSelectedListener onToolboxButtonSelectedListener) {
            this.onToolboxButtonSelectedListener = onToolboxButtonSelectedListener;
        }

        interface OnToolboxButtonSelectedListener {
            void addElement(MarkerHelper.MarkerImage markerImage, boolean flip);
            void renameElement(String name);
            void deleteElement();
            void deleteAll();
            void translateElement(int row, int col);
        }

        /**
         * Fixed palette of five entries: a table, and a counter and a door each in plain and
         * flipped form.
         */
        private static class AddAdapter extends RecyclerView.Adapter<AddAdapter.AddViewHolder> {

            final OnAddSelectedListener onAddSelectedListener;

            private final List<AddMarker> addMarkers;

            public AddAdapter(OnAddSelectedListener onAddSelectedListener) {
                addMarkers = new ArrayList<>();

                addMarkers.add(new AddMarker(MarkerHelper.MarkerImage.TABLE));
                addMarkers.add(new AddMarker(MarkerHelper.MarkerImage.COUNTER));
                addMarkers.add(new AddMarker(MarkerHelper.MarkerImage.COUNTER, true));
                addMarkers.add(new AddMarker(MarkerHelper.MarkerImage.DOOR));
                addMarkers.add(new AddMarker(MarkerHelper.MarkerImage.DOOR, true));

                this.onAddSelectedListener = onAddSelectedListener;
            }

            @NonNull
            @Override
            public AddViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_layout_edit_toolbox_add_entry, parent, false);
                return new AddViewHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull AddViewHolder holder, int position) {
                holder.bindData(position);
            }

            @Override
            public int getItemCount() {
                return addMarkers.size();
            }

            interface OnAddSelectedListener {
                void addMarker(MarkerHelper.MarkerImage markerImage, boolean flip);
            }

            class AddViewHolder extends RecyclerView.ViewHolder {

                private final ImageView imageView;

                private MarkerHelper.MarkerImage markerImage;
                private boolean flip;

                public AddViewHolder(View v) {
                    super(v);

                    // The click listener is set once per holder and reads markerImage and flip at
                    // click time, so a reused holder reports whichever entry bindData gave it
                    // last.
                    v.setOnClickListener(view -> onAddSelectedListener.addMarker(markerImage, flip));

                    imageView = v.findViewById(R.id.layout_edit_toolbox_add_image);
                }

                public void bindData(int i) {
                    AddMarker addMarker = addMarkers.get(i);

                    imageView.setImageDrawable(ContextCompat.getDrawable(
                            imageView.getContext(), addMarker.getMarkerImage().drawableEmpty));
                    // Flipped entries preview mirrored with the same scaleX of -1 the canvas uses.
                    // The reset to 1 matters because holders are reused.
                    imageView.setScaleX(addMarker.isFlip() ? -1 : 1);

                    markerImage = addMarker.getMarkerImage();
                    flip = addMarker.isFlip();
                }
            }
        }

        /**
         * Unchanging palette entry; the one-argument constructor means not flipped.
         */
        private static class AddMarker {

            private final MarkerHelper.MarkerImage markerImage;
            private final boolean flip;

            public AddMarker(MarkerHelper.MarkerImage markerImage) {
                this(markerImage, false);
            }

            public AddMarker(MarkerHelper.MarkerImage markerImage, boolean flip) {
                this.markerImage = markerImage;
                this.flip = flip;
            }

            public MarkerHelper.MarkerImage getMarkerImage() {
                return markerImage;
            }

            public boolean isFlip() {
                return flip;
            }
        }
    }
}
