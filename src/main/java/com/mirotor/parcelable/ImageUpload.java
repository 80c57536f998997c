/*
 * Holds one image as an encoded string, together with its file name, a list position and a
 * modified flag, and can be passed through a Parcel. getImage decodes the string into a bitmap
 * through ImageHelper on each call. The position is fixed at construction, while the other fields
 * can change.
 */
package com.mirotor.parcelable;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mirotor.helper.ImageHelper;

public class ImageUpload implements Parcelable {

    public static final Parcelable.Creator<ImageUpload> CREATOR = new Parcelable.Creator<ImageUpload>() {
        public ImageUpload createFromParcel(Parcel in) {
            return new ImageUpload(in);
        }
        public ImageUpload[] newArray(int size) {
            return new ImageUpload[size];
        }
    };
    /**
     * Final: set once by either constructor and never changed.
     */
    private final int position;

    private String imageString;
    private String fileName;
    private boolean modified;

    public ImageUpload(String imageString, String fileName, int position) {
        this.imageString = imageString;
        this.fileName = fileName;
        this.position = position;
        // New instances start unmodified; setModified changes the flag.
        this.modified = false;
    }

    private ImageUpload(Parcel in) {
        imageString = in.readString();
        fileName = in.readString();
        position = in.readInt();
        // The flag travels as 1 for true and 0 for false.
        modified = in.readInt() == 1;
    }

    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    /**
     * Decodes again on every call with no caching; an empty or null string returns null without
     * calling ImageHelper.
     */
    public Bitmap getImage() {
        if(TextUtils.isEmpty(imageString)) {
            return null;
        }
        return ImageHelper.stringToBitmap(imageString, 100, 100);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getPosition() {
        return position;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(imageString);
        out.writeString(fileName);
        out.writeInt(position);
        out.writeInt(modified ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
