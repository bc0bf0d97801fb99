/*
 * An AutoCompleteTextView that, when a suggestion is chosen, fills the field with the item's
 * description entry instead of its toString.
 */
package com.global.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

public class ui_CustomAutoCompleteTextView extends AutoCompleteTextView {

    public ui_CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        /** Each item in the autocompetetextview suggestion list is a hashmap object */
        HashMap<String, String> hm = (HashMap<String, String>) selectedItem;
        // Items that are not HashMaps fail the cast; a map with no description key gives null.
        return hm.get("description");
    }
}
