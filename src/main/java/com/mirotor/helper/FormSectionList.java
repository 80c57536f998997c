/*
 * Form section of type LIST holding a fixed list of FormField objects, plus a SparseIntArray from
 * each field's indexValue to its position in that list. setValues and fillValues move values
 * between the fields and a caller's String array, and each field uses its indexValue as its slot
 * in that array. The methods taking an indexValue find the field through the sparse array.
 */
package com.mirotor.helper;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.util.SparseIntArray;

import java.util.Arrays;
import java.util.List;

public class FormSectionList extends FormSection
{
    private final List<FormField> formFields;
    private SparseIntArray indexIntArray;

    public FormSectionList(String title, FormField... formFieldArray)
    {
        super(Type.LIST, title);
        // Arrays.asList gives a fixed-size list backed by the array, so fields can be changed but
        // not added or removed.
        formFields = Arrays.asList(formFieldArray);
        indexIntArray = new SparseIntArray();
        for (int i = 0; i < formFields.size(); i++)
            indexIntArray.put(formFields.get(i).getIndexValue(), i);
    }

    private FormSectionList(Parcel in)
    {
        super(in);
        // readParcelableArray returns a Parcelable[], so the elements are copied into a FormField[]
        Parcelable[] parcelables = in.readParcelableArray(FormField.class.getClassLoader());
        formFields = Arrays.asList(Arrays.copyOf(parcelables, parcelables.length, FormField[].class));
        indexIntArray = new SparseIntArray();
        for (int i = 0; i < formFields.size(); i++)
            indexIntArray.put(formFields.get(i).getIndexValue(), i);
    }

    public String getTitle()
    {
        return title;
    }

    public List<FormField> getFormFields()
    {
        return formFields;
    }

    public void setValues(String[] values)
    {
        for (FormField s : formFields)
        {
            // values needs an entry at every field's indexValue, otherwise
            // ArrayIndexOutOfBoundsException is thrown.
            s.setValue(values[s.getIndexValue()]);
        }
    }

    public String[] fillValues(String[] values)
    {
        for (FormField s : formFields)
        {
           // Writes into the caller's array and returns that same array; slots that no field owns
           // keep their old content.
           values[s.getIndexValue()] = s.getValue();
        }
        return values;
    }

    public void setValue(String value, int position)
    {
        // position is the place in the list, not the indexValue.
        formFields.get(position).setValue(value);
    }

    public void setValueIndex(String value, int indexValue)
    {
        // SparseIntArray.get returns 0 for a key it lacks, so an indexValue that no field has
        // reaches the first field.
        formFields.get(indexIntArray.get(indexValue)).setValue(value);
    }

    /**
     * The field at that indexValue must be a FormFieldSpinner, or the cast throws
     * ClassCastException.
     */
    public void setValuePairs(int indexValue, List<Pair<String, String>> valuePairs)
    {
        ((FormFieldSpinner)formFields.get(indexIntArray.get(indexValue))).setValuePairs(valuePairs);
    }

    public void setValuePairs(int indexValue, String[] valuePairs)
    {
        ((FormFieldSpinner)formFields.get(indexIntArray.get(indexValue))).setValuePairs(valuePairs);
    }

    public String getValueIndex(int indexValue)
    {
        return formFields.get(indexIntArray.get(indexValue)).getValue();
    }

    public void disableEditText(int indexValue)
    {
        formFields.get(indexIntArray.get(indexValue)).type = FormField.Type.EDIT_TEXT_DISABLED;
    }

    public static final Parcelable.Creator<FormSectionList> CREATOR = new Parcelable.Creator<FormSectionList>()
    {
        @Override
        public FormSectionList createFromParcel(Parcel in)
        {
            return new FormSectionList(in);
        }

        @Override
        public FormSectionList[] newArray(int size)
        {
            return new FormSectionList[size];
        }
    };

    public SparseIntArray getIndexIntArray()
    {
        return indexIntArray;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        // writeParcelableArray records each element's class, so a FormFieldSpinner is read back
        // through its own CREATOR, together with its pairs.
        dest.writeParcelableArray(formFields.toArray(new FormField[formFields.size()]), 0);
    }
}
