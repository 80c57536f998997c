package com.mirotor.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A titled section of a form. The base parcels the type and then the title; subclasses write
 * their own fields after calling super.writeToParcel and read them after super(in).
 */
public abstract class FormSection implements Parcelable
{
    public enum Type {LIST, IMAGE}

    protected final Type type;
    protected String title;

    public FormSection(Type type, String title)
    {
        this.type = type;
        this.title = title;
    }

    protected FormSection(Parcel in)
    {
        type = Type.values()[in.readInt()];
        title = in.readString();
    }

    public Type getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type.ordinal());
        dest.writeString(title);
    }
}
