/*
 * Downloads item images from the server page by page and stores each one in the local image table.
 * The constructor opens the data source and sends the first request. Each GET_IMAGES reply is
 * split into records, and each record's item id and image are saved. A full page asks for the next
 * page, and any shorter page ends the loop and notifies the listener. close() releases the data
 * source and belongs after loading is done.
 */
package com.mirotor.helper;

import android.content.Context;

import com.mirotor.database.ItemImageDataSource;

/**
 * A helper for downloading item images and storing them in the cache. Please call close() when
 * you are done using it to close database connections.
 */
public class ItemImageHelper implements TCPHelper.OnTCPCompleteListener {

    /**
     * With three per page, a last page of exactly three records leads to one more request, whose
     * shorter reply ends the loop.
     */
    private static final int PAGE_SIZE = 3;

    private final TCPHelper mTCPHelper;
    private final ItemImageDataSource mItemImageDataSource;
    private final OnImagesLoadedListener mListener;

    private int page = 0;

    public interface OnImagesLoadedListener {
        void onImagesLoaded();
    }

    /**
     * The context must implement OnImagesLoadedListener, or the cast throws ClassCastException.
     */
    public ItemImageHelper(Context context) {
        this(context, (OnImagesLoadedListener) context);
    }

    private ItemImageHelper(Context context, OnImagesLoadedListener callback) {
        mTCPHelper = new TCPHelper(context, this);
        mItemImageDataSource = new ItemImageDataSource(context);
        mItemImageDataSource.open();

        mListener = callback;

        getNextImages();
    }

    private void getNextImages() {
        // The page number is sent before it is incremented, so the first request asks for page 0
        // with size 3.
        mTCPHelper.sendRequest(TCPHelper.Protocol.GET_IMAGES, page + "(^v^)" + PAGE_SIZE);
        page++;
    }

    public void close() {
        mItemImageDataSource.close();
    }

    @Override
    public void onMessageReceived(TCPHelper.RequestParams params) {
        if (params.getProtocol() == TCPHelper.Protocol.GET_IMAGES) {
            String[] inputArray = FormatHelper.splitValueInputString(params.getOutput());

            for (String payload : inputArray) {
                String[] outputArray = FormatHelper.splitInputString(payload);
                // Field 1 of each record is the item id and field 3 is the image string; other
                // fields are ignored.
                String itemUUID = outputArray[1];
                String image = outputArray[3];
                mItemImageDataSource.createObject(itemUUID, image);
            }

            if (inputArray.length == PAGE_SIZE) getNextImages();
            else mListener.onImagesLoaded();
        }
    }
}
