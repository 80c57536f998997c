/*
 * Form section of type IMAGE that carries a title and an image string, which defaults to empty. It
 * parcels the base FormSection data first and then the image string, and the private Parcel
 * constructor reads them back in the same order.
 */
package com.mirotor.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class FormSectionImage extends FormSection
{
    protected String imageString;

    public FormSectionImage(String title, String imageString)
    {
        super(Type.IMAGE, title);
        this.imageString = imageString;
    }

    public FormSectionImage(String title)
    {
        this(title, "");
    }

    private FormSectionImage(Parcel in)
    {
        super(in);

        // Read after the base fields, matching the order in writeToParcel.
        imageString = in.readString();
    }

    public String getImageString()
    {
        return imageString;
    }

    public void setImageString(String imageString)
    {
        this.imageString = imageString;
    }

    public static final Parcelable.Creator<FormSectionImage> CREATOR = new Parcelable.Creator<FormSectionImage>()
    {
        @Override
        public FormSectionImage createFromParcel(Parcel in)
        {
            return new FormSectionImage(in);
        }

        @Override
        public FormSectionImage[] newArray(int size)
        {
            return new FormSectionImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(imageString);
    }
}
