/*
 * Loads an item's images from the server, shows them in a grid, and uploads the ones the user
 * changed. The mTCPHelper from BaseFragment sends the requests. onResume issues GET_IMAGE once per
 * fragment instance, and onMessageReceived sends its output to populateItemImages, which fills the
 * adapter. A long press records the adapter's selectedPosition and notifies the host. The host
 * later calls updateImage, which replaces that slot's image and marks it modified. saveItemImages
 * sends only modified slots as SET_ITEM_PHOTO, and the reply is forwarded to the host through
 * onItemImageSaved.
 */
package com.mirotor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotor.helper.BaseFragment;
import com.mirotor.helper.CustomGridLayoutManager;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ImageHelper;
import com.mirotor.helper.TCPHelper;
import com.mirotor.helper.TextValidator;
import com.mirotor.parcelable.ImageUpload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemListImageFragment extends BaseFragment {

  public static final String TAG = "com.mirotor.ItemListImageFragment.TAG";

  private static final String ARG_ITEM_UUID = "com.mirotor.ItemListImageFragment.ARG_ITEM_UUID";

  /**
   * Number of slots populateItemImages creates, each starting with the placeholder image.
   */
  private static final int IMAGE_COUNT = 1;

  private ItemImageAdapter mAdapter;
  private RecyclerView mRecyclerView;
  private ItemListImageFragmentListener mListener;
  private String mItemUUID;
  private ProgressBar mProgressBar;
  private FloatingActionButton mButtonSave;
  private boolean isNew;

  interface ItemListImageFragmentListener {
    void onItemImageSelected(ImageUpload imageUpload);
    void onItemImageSaved(String result);
  }

  public ItemListImageFragment() {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // A host that does not implement the listener fails here with a ClassCastException naming
      // the host.
      mListener = (ItemListImageFragmentListener) context;
    }
    catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ItemListImageFragmentListener");
    }
  }

  public static ItemListImageFragment newInstance(String itemUUID) {
    final Bundle args = new Bundle();
    args.putString(ARG_ITEM_UUID, itemUUID);

    final ItemListImageFragment fragment = new ItemListImageFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The retained instance keeps mAdapter and isNew through configuration changes, so loaded
    // images survive rotation and GET_IMAGE is not resent.
    setRetainInstance(true);
    if (getArguments() != null) {
      mItemUUID = getArguments().getString(ARG_ITEM_UUID);
    }
    mAdapter = new ItemImageAdapter();
    // mListener is read when the long press happens, not when the lambda is created, so it uses
    // whichever host is attached at that time.
    mAdapter.setOnItemImageSelectedListener(imageUpload -> mListener.onItemImageSelected(imageUpload));
    // True for each new fragment instance; it gates the one-time GET_IMAGE request in onResume.
    isNew = true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_item_image_list, container, false);
    mRecyclerView = view.findViewById(android.R.id.list);
    mRecyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), 200));

    mProgressBar = view.findViewById(R.id.item_image_list_progress);

    mButtonSave = view.findViewById(R.id.item_image_list_save);
    mButtonSave.setOnClickListener(v -> {
      saveItemImages();
    });
    return view;
  }

  private void saveItemImages() {
    // The adapter list stays null until GET_IMAGE output arrives, so a save before that sees an
    // empty list and shows the dialog.
    List<ImageUpload> imageUploads = mAdapter.getImageUploads() != null ? mAdapter.getImageUploads() : new ArrayList<>();
    List<ImageUpload> imageUploadList = new ArrayList<>();
    for(int count = 0; count < imageUploads.size(); count++) {
      ImageUpload imageUpload = imageUploads.get(count);
      // isModified is set by updateImage, so only slots the user replaced are uploaded, even if a
      // file name was edited elsewhere.
      if(imageUpload.isModified()) {
        imageUploadList.add(imageUpload);
      }
    }
    if (imageUploadList.size() != 0) {

      List<String> itemImageList = new ArrayList<>();
      for (ImageUpload imageUpload : imageUploadList) {

        // Falls back to a name built from the 1-based position, for example position 1 gives
        // "item_image_1".
        final String fileName = !TextUtils.isEmpty(imageUpload.getFileName()) ?
            imageUpload.getFileName() :
            String.format("item_image_%s", imageUpload.getPosition());

        // Each entry is fileName~~position~~imageString, for example "front~~1~~" followed by the
        // encoded image.
        itemImageList.add(
            String.format("%s%s%s%s%s",
                fileName,
                "~~",
                imageUpload.getPosition(),
                "~~",
                imageUpload.getImageString())
        );
      }

      String itemImagesString =
          TextUtils.join("(^v^)", itemImageList);

      // With two entries the request reads uuid(^h^)a~~1~~x(^v^)b~~2~~y.
      String requestString =
          String.format("%s%s%s", mItemUUID, "(^h^)", itemImagesString);

      mTCPHelper.sendRequest(TCPHelper.Protocol.SET_ITEM_PHOTO, requestString);

      mProgressBar.setVisibility(View.VISIBLE);
    }
    else {
      // Shown when no slot has been modified, telling the user to long-press an image first.
      new AlertDialog.Builder(getContext())
          .setTitle(getString(R.string.please_long_press_an_image_to_make_changes))
          .setPositiveButton(android.R.string.ok, null)
          .show();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The adapter outlives the view because the instance is retained, so it is attached to each
    // newly created RecyclerView here.
    mRecyclerView.setAdapter(mAdapter);

    if (isNew) {
      // Request body is the item UUID and "ITEM" joined by "(^v^)".
      mTCPHelper.sendRequest(
          TCPHelper.Protocol.GET_IMAGE,
          String.format("%s%s%s",
              mItemUUID,
              "(^v^)",
              "ITEM"
          )
      );
      mProgressBar.setVisibility(View.VISIBLE);
      isNew = false;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so the detached host is not referenced; callbacks arriving after this would find it
    // null.
    mListener = null;
  }

  public void updateImage(String imageString) {
    mAdapter.updateImage(imageString);
  }

  @Override
  public void onMessageReceived(TCPHelper.RequestParams requestParams) {

    switch (requestParams.getProtocol()) {
      case GET_IMAGE:
        populateItemImages(requestParams.getOutput());
        mProgressBar.setVisibility(View.GONE);
        break;

      case SET_ITEM_PHOTO:
        mListener.onItemImageSaved(requestParams.getOutput());
        break;
    }

    // The base class still receives every message after this fragment's own handling.
    super.onMessageReceived(requestParams);
  }

  private void populateItemImages(String output) {
    // Splits the server output into one entry per image; each entry is split further into fields
    // below.
    final String[] imageOuputs = FormatHelper.splitValueInputString(output);
    ImageUpload[] imageUploadList = new ImageUpload[IMAGE_COUNT];

    // Every slot first gets the placeholder drawable, an empty file name and a 1-based position,
    // so slots missing from the output still render.
    for (int count = 0; count < IMAGE_COUNT; count++) {
      imageUploadList[count] = new ImageUpload(
          ImageHelper.bitmapToString(
              BitmapFactory.decodeResource(requireContext().getResources(),
                  R.drawable.no_image_available)
          ),
          "",
          count + 1
      );
    }

    for (String s : imageOuputs) {
      final String[] fields = FormatHelper.splitInputString(s);
      int imagePosition = 0;
      String fileName = "";

      ImageUpload imageUpload = new ImageUpload(fields[3], fileName, imagePosition + 1);

      imageUploadList[imagePosition] = imageUpload;
    }

    // Wrapped in an ArrayList to match the adapter's setter type; notifyDataSetChanged redraws
    // every row.
    mAdapter.setImageUploads(new ArrayList<>(Arrays.asList(imageUploadList)));
    mAdapter.notifyDataSetChanged();
  }

  public static class ItemImageAdapter extends RecyclerView.Adapter<ItemImageAdapter.ItemImageViewHolder>
      implements View.OnLongClickListener {
    private ArrayList<ImageUpload> imageUploads;
    private OnItemImageSelectedListener onItemImageSelectedListener;
    /**
     * Set by onLongClick; it stays 0 until a row is long-pressed.
     */
    private int selectedPosition;

    public void setImageUploads(ArrayList<ImageUpload> imageUploads) {
      this.imageUploads = imageUploads;
    }

    public ArrayList<ImageUpload> getImageUploads() {
      return imageUploads;
    }

    public void setOnItemImageSelectedListener(OnItemImageSelectedListener onItemImageSelectedListener) {
      this.onItemImageSelectedListener = onItemImageSelectedListener;
    }

    /**
     * Requires imageUploads to be loaded; it replaces the image at the last long-pressed position
     * and flags it for saveItemImages.
     */
    void updateImage(String imageString) {
      final ImageUpload imageUpload = imageUploads.get(selectedPosition);
      imageUpload.setImageString(imageString);
      imageUpload.setModified(true);
      imageUploads.set(selectedPosition, imageUpload);
      notifyItemChanged(selectedPosition);
    }

    @Override
    public ItemImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_image_upload_entry,parent,
          false);

      // The adapter itself handles long presses for every row and resolves which row was pressed
      // in onLongClick.
      view.setOnLongClickListener(this);

      return new ItemImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemImageViewHolder holder, int position) {
      holder.bindData(imageUploads.get(position));
    }

    @Override
    public int getItemCount() {
      return imageUploads == null ? 0 : imageUploads.size();
    }

    @Override
    public boolean onLongClick(View view) {
      if (onItemImageSelectedListener != null) {
        // Assumes the row view is a direct child of the RecyclerView, which is how rows created
        // here are attached.
        RecyclerView recyclerView = (RecyclerView) view.getParent();
        int position = recyclerView.getChildLayoutPosition(view);
        // NO_POSITION occurs for a view that is not laid out, such as one being removed, so such
        // presses are ignored.
        if (position != RecyclerView.NO_POSITION) {
          selectedPosition = position;
          onItemImageSelectedListener.onItemImageSelected(imageUploads.get(position));
        }
      }
      // The long press is always consumed, even when no listener is set.
      return true;
    }

    static class ItemImageViewHolder extends RecyclerView.ViewHolder {
      final ImageView imageItem;
      final EditText editFilename;
      private TextValidator filenameValidator;

      public ItemImageViewHolder(View itemView) {
        super(itemView);
        imageItem = itemView.findViewById(R.id.image_upload_entry_image);
        editFilename = itemView.findViewById(R.id.image_upload_entry_filename);
      }

      /**
       * Recycled holders keep their previous watcher, so it is removed before setText. Otherwise
       * the new text would be written into the previously bound ImageUpload. The new watcher is
       * added after setText, so only user edits change the current upload's file name.
       */
      public void bindData(ImageUpload imageUpload) {
        imageItem.setImageBitmap(imageUpload.getImage());
        if (filenameValidator != null) {
          editFilename.removeTextChangedListener(filenameValidator);
        }
        editFilename.setText(imageUpload.getFileName());
        filenameValidator = new TextValidator() {
          @Override
          public void validate(String text) {
            imageUpload.setFileName(text);
          }
        };
        editFilename.addTextChangedListener(filenameValidator);
      }
    }

    interface OnItemImageSelectedListener {
      void onItemImageSelected(ImageUpload imageUpload);
    }
  }
}
