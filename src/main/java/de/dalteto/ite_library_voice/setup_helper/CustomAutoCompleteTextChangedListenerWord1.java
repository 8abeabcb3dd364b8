/*
 * Refreshes the first word's autocomplete dropdown on each keystroke: the typed text goes to the
 * hosting RecognitionSetup activity's getItemsFromDb_Word1 lookup, and the returned items are
 * wrapped in a new ArrayAdapter set on mAutoComplete_Word1. The listener writes straight into that
 * activity's fields, so the context it is given must be a RecognitionSetup.
 */
package de.dalteto.ite_library_voice.setup_helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;

import de.dalteto.ite_library_voice.RecognitionSetup;

public class CustomAutoCompleteTextChangedListenerWord1 implements TextWatcher {

    public static final String TAG = "_ITE_CustomAutoComplete";
    Context context;
    private Boolean enable_dropdown = true;

    public CustomAutoCompleteTextChangedListenerWord1(Context context){
        this.context = context;
    }

    /**
     * Passing false makes onTextChanged ignore every edit until true is passed again.
     */
    public void enableDropdown (Boolean onoff){
        enable_dropdown = onoff;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        if (enable_dropdown){
            Log.d(TAG, "User input: " + userInput + " / " + userInput.length());

            // The cast throws ClassCastException if the listener was built with any other Context.
            RecognitionSetup mainActivity = ((RecognitionSetup) context);
            mainActivity.item = mainActivity.getItemsFromDb_Word1(userInput.toString());

            // update the adapater
            mainActivity.mAdapter_Word1 = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_dropdown_item_1line, mainActivity.item);
            mainActivity.mAdapter_Word1.notifyDataSetChanged();
            mainActivity.mAutoComplete_Word1.setAdapter(mainActivity.mAdapter_Word1);
        }
    }
}
