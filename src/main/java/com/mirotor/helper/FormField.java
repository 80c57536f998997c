/*
 * Holds one field of a form: its display type, a parameter name, the current value as a string,
 * and indexValue, the field's slot in a values array. As a Parcelable it writes the type ordinal,
 * parameter, value and indexValue in that order, and the Parcel constructor reads them back in the
 * same order. Subclasses append their own data after these fields.
 */
package com.mirotor.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class FormField implements Parcelable
{
    public enum Type {EDIT_TEXT, EDIT_NUMBER, EDIT_TEXT_LONG, EDIT_TEXT_DOUBLE, EDIT_TEXT_DISABLED, SWITCH, SPINNER, DATE, DATE_DAY, IMAGE, BUTTON, LABEL}

    /**
     * Not final, because FormSectionList switches a field to EDIT_TEXT_DISABLED through it.
     */
    protected Type type;
    protected final String parameter;
    protected String value;
    protected final int indexValue;

    public FormField(Type type, String parameter, String value, int indexValue)
    {
        this.type = type;
        this.parameter = parameter;
        this.value = value;
        this.indexValue = indexValue;
    }

    public FormField(Type type, String parameter, int indexValue)
    {
        this(type, parameter, "", indexValue);
    }

    FormField(Parcel in)
    {
        // The ordinal read here only matches if the enum order is the same as when the parcel was
        // written.
        type = FormField.Type.values()[in.readInt()];
        parameter = in.readString();
        value = in.readString();
        indexValue = in.readInt();
    }

    public Type getType()
    {
        return type;
    }

    public String getParameter()
    {
        return parameter;
    }

    public String getValue()
    {
        return value;
    }

    public String getDisplayValue()
    {
        // SWITCH values are normalised by converting the string to a boolean and back, and BUTTON
        // values hold a UUID string and show the matching name. All other types show the raw
        // value.
        switch (type)
        {
            case SWITCH:
                return FormatHelper.convertToStringBoolean(FormatHelper.convertFromStringBoolean(value));
            case BUTTON:
                return MemberHelper.convertUUIDStringToNameString(value);
        }
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public int getIndexValue()
    {
        return indexValue;
    }

    public static final Creator<FormField> CREATOR = new Creator<FormField>()
    {
        @Override
        public FormField createFromParcel(Parcel in)
        {
            return new FormField(in);
        }

        @Override
        public FormField[] newArray(int size)
        {
            return new FormField[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type.ordinal());
        dest.writeString(parameter);
        dest.writeString(value);
        dest.writeInt(indexValue);
    }
}
