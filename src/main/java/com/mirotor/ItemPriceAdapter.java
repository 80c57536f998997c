package com.mirotor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mirotor.helper.ReceiptItem;

import java.util.List;

/**
 * Rows of the "Select Price" dialog: the price title above the price of each choice, in list
 * order, so the clicked position indexes the same list.
 */
public class ItemPriceAdapter extends ArrayAdapter<ReceiptItem> {

    public ItemPriceAdapter(@NonNull Context context, @NonNull List<ReceiptItem> objects) {
        super(context, android.R.layout.simple_list_item_2, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        ReceiptItem receiptItem = getItem(position);

        TextView textTitle = convertView.findViewById(android.R.id.text1);
        TextView textPrice = convertView.findViewById(android.R.id.text2);
        textTitle.setText(receiptItem.getPriceTitle());
        textPrice.setText(receiptItem.getPriceDisplayString());

        return convertView;
    }
}
