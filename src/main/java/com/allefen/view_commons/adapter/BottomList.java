package com.allefen.view_commons.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rey.material.app.BottomSheetDialog;

import java.util.ArrayList;

/**
 * Fills a bottom sheet with a list of texts and reports the one tapped.
 */
public class BottomList {

    public interface OnItemPickedListener {
        void onItemPicked(String item, int position);
    }

    /** Shows the items in the dialog, the selected position checked (-1 for none). */
    public void showBottomListview(BottomSheetDialog dialog, Context context, ArrayList<String> items, OnItemPickedListener listener, int selectedPos) {
        ListView listView = new ListView(context);
        // Single choice, so the checked row shows in the single-choice item layout.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
        // A negative position leaves every row unchecked.
        if (selectedPos >= 0) listView.setItemChecked(selectedPos, true);
        // Picking an item does not dismiss the dialog.
        listView.setOnItemClickListener((parent, view, position, id) -> listener.onItemPicked(items.get(position), position));
        // Each call gives the dialog a new ListView as its content.
        dialog.contentView(listView);
        dialog.show();
    }
}
