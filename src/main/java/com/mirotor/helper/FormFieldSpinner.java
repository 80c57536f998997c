/*
 * Spinner form field whose choices are (key, label) pairs, with uuidNameMap mapping each key to
 * its label so getDisplayValue can show the label for the stored key. setValuePairs and the Parcel
 * constructor fill the map. Parceling appends the keys list and then the labels list after the
 * base FormField data.
 */
package com.mirotor.helper;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormFieldSpinner extends FormField implements Parcelable
{
    protected List<Pair<String, String>> valuePairs;
    /**
     * Keys from earlier setValuePairs calls stay in the map, and a repeated key keeps the latest
     * label.
     */
    protected HashMap<String, String> uuidNameMap;

    FormFieldSpinner(String parameter, String value, int indexValue, List<Pair<String, String>> valuePairs)
    {
        super(Type.SPINNER, parameter, value, indexValue);
        this.valuePairs = valuePairs;
        uuidNameMap = new HashMap<>();
    }

    FormFieldSpinner(String parameter, int indexValue, List<Pair<String, String>> valuePairs)
    {
        this(parameter, "", indexValue, valuePairs);
    }

    public FormFieldSpinner(String parameter, int indexValue)
    {
        this(parameter, indexValue, new ArrayList<Pair<String, String>>());
    }

    /**
     * Each string becomes both key and label. These pairs are not put into uuidNameMap, so
     * getDisplayValue falls back to the base value until setValuePairs is called or the field is
     * parceled.
     */
    public FormFieldSpinner(String parameter, int indexValue, String[] valuePairArray)
    {
        this(parameter, indexValue);
        for (String s : valuePairArray)
        {
            valuePairs.add(new Pair<>(s, s));
        }
    }

    FormFieldSpinner(Parcel pIn)
    {
        super(pIn);
        List<String> keys = pIn.createStringArrayList();
        List<String> values = pIn.createStringArrayList();
        valuePairs = new ArrayList<>();
        uuidNameMap = new HashMap<>();
        // keys and values have the same length, because writeToParcel fills both from one pass
        // over valuePairs; with a duplicate key, the map keeps the later label.
        for (int i = 0; i < keys.size(); i++)
        {
            valuePairs.add(new Pair<>(keys.get(i), values.get(i)));
            uuidNameMap.put(keys.get(i), values.get(i));
        }
    }

    public List<Pair<String, String>> getValuePairs()
    {
        return valuePairs;
    }

    @Override
    public String getValue()
    {
        return super.getValue();
    }

    @Override
    public String getDisplayValue()
    {
        // Example: with the pair ("a1", "Anna") and value "a1" this shows "Anna"; a value with no
        // entry goes through FormField.getDisplayValue, which returns it unchanged for SPINNER.
        if(uuidNameMap.containsKey(value))
            return uuidNameMap.get(value);
        return super.getDisplayValue();
    }

    public void setValuePairs(List<Pair<String, String>> valuePairs)
    {
        // Keeps a reference to the caller's list itself.
        this.valuePairs = valuePairs;
        for (Pair<String, String> pair : valuePairs)
        {
            uuidNameMap.put(pair.first, pair.second);
        }
    }

    public void setValuePairs(String[] valuePairArray)
    {
        valuePairs = new ArrayList<>();
        for (String s : valuePairArray)
        {
            valuePairs.add(new Pair<>(s, s));
            // Puts every pair added so far again on each outer step, which leaves the map the same
            // as a single pass would.
            for (Pair<String, String> pair : valuePairs)
            {
                uuidNameMap.put(pair.first, pair.second);
            }
        }
    }

    public static final Creator<FormFieldSpinner> CREATOR = new Creator<FormFieldSpinner>()
    {
        @Override
        public FormFieldSpinner createFromParcel(Parcel in)
        {
            return new FormFieldSpinner(in);
        }

        @Override
        public FormFieldSpinner[] newArray(int size)
        {
            return new FormFieldSpinner[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (Pair<String, String> valuePair : valuePairs)
        {
            keys.add(valuePair.first);
            values.add(valuePair.second);
        }
        dest.writeStringList(keys);
        dest.writeStringList(values);
    }
}
