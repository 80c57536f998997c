package com.mirotor.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpinnerHelper {

    /**
     * Check an array for the string, then populate the spinner
     * @param name The string to check
     * @param list An array of strings (unique)
     * @param mSpinner An initialized spinner
     */
    public static void populateNameSpinner(Context context, String name, String[] list, Spinner mSpinner) {
        int position = 0;
        for(int i = 0;i < list.length;i++) {
            if(list[i].contentEquals(name)){
                position = i;
                break;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        mSpinner.setAdapter(adapter);
        mSpinner.setSelection(position);
    }

    /**
     * Default empty value
     * @param mSpinner initialized spinner
     */
    public static List<Pair<String,String>> populateUUIDSpinner(Context context, Spinner mSpinner){
        List<Pair<String,String>> pairs = new ArrayList<>();
        //new Pair<>(uuid, name)
        Pair<String,String> emptyPair = new Pair<>("","");

        pairs.add(emptyPair);
        List<String> empty = new ArrayList<>();
        empty.add("");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, empty);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        mSpinner.setAdapter(adapter);
        return pairs;
    }

    /**
     * Match a unique id in the list of values if found, else set the position to 0
     * @param context activity context
     * @param uuid unique id to find the corresponding name
     * @param inputList serialized list of uuid and name pairs
     * @param mSpinner initialized spinner
     */
    public static List<Pair<String,String>> populateUUIDSpinner(Context context, String uuid, String inputList, Spinner mSpinner){
        if(TextUtils.isEmpty(inputList))
            return populateUUIDSpinner(context, mSpinner);
        List<Pair<String,String>> pairs = FormatHelper.stringToPairList(inputList);
        //new Pair<>(uuid, name)
        Pair<String,String> emptyPair = new Pair<>("","");
        pairs.add(0, emptyPair);
        return populateUUIDSpinner(context, uuid, pairs, mSpinner);
    }

    /**
     * Match a unique id in the list of values if found, else set the position to 0
     * @param context activity context
     * @param uuid unique id to find the corresponding name
     * @param mPairList List of Pair<uuid, Name>
     * @param mSpinner initialized spinner
     * @return The same list of Pair<uuid, Name>
     */
    public static List<Pair<String,String>> populateUUIDSpinner(Context context, String uuid, List<Pair<String,String>> mPairList, Spinner mSpinner){
        if(mPairList.isEmpty())
            return mPairList;
        List<String> nameList = new ArrayList<>();
        int pos = 0;
        for (int index=0; index < mPairList.size(); index++) {
            Pair<String, String> localPair = mPairList.get(index);
            String id = localPair.first;
            String name = localPair.second;
            if(id.contentEquals(uuid))
                pos = index;
            nameList.add(name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, nameList);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        mSpinner.setAdapter(adapter);
        mSpinner.setSelection(pos);
        return mPairList;
    }

    /**
     * Match a unique id in the list of values if found, else set the position to 0
     * @param context activity context
     * @param uuid unique id to find the corresponding name
     * @param uuidList List<String>
     * @param mSpinner initialized spinner
     * @return The same list of Pair<uuid, Name>
     */
    public static List<Pair<String,String>> populateUUIDSpinner(Context context, String uuid, List<String> uuidList, List<String> nameList, Spinner mSpinner){

        nameList.add(0, ""); //Add empty space by default
        uuidList.add(0, ""); //Add empty uuid by default
        List<Pair<String,String>> mPairList = new ArrayList<>();
        for(int i=0;i<uuidList.size();i++){
            mPairList.add(new Pair<>(uuidList.get(i), nameList.get(i)));
        }

        return populateUUIDSpinner(context, uuid, mPairList, mSpinner);
    }

    /**
     * Get the position value from the input string array values
     * @param value String[] of values from resources
     * @param text Value to be searched
     * @return -1 if not found
     */
    public static int getArrayPosition(String[] value, String text){
        List<String> lst = Arrays.asList(value);
        return lst.indexOf(text);
    }

}
