/*
 * Rebuilds the second word's suggestion list whenever its text changes: the current input is
 * looked up through the RecognitionSetup activity's getItemsFromDb_Word2, and the result replaces
 * mAdapter_Word2 on mAutoComplete_Word2. It keeps no list of its own and relies on the context
 * being that activity.
 */
package de.dalteto.ite_library_voice.setup_helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;

import de.dalteto.ite_library_voice.RecognitionSetup;

public class CustomAutoCompleteTextChangedListenerWord2 implements TextWatcher {

    public static final String TAG = "_ITE_CustomAutoComplete";
    Context context;
    private Boolean enable_dropdown = true;

    public CustomAutoCompleteTextChangedListenerWord2(Context context){
        this.context = context;
    }

    /**
     * While false, onTextChanged returns without logging or querying.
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
            Log.d(TAG, "User input: " + userInput);

            // A Context that is not a RecognitionSetup makes this cast throw ClassCastException.
            RecognitionSetup mainActivity = ((RecognitionSetup) context);
            mainActivity.item = mainActivity.getItemsFromDb_Word2(userInput.toString());

            // update the adapater
            mainActivity.mAdapter_Word2 = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_dropdown_item_1line, mainActivity.item);
            mainActivity.mAdapter_Word2.notifyDataSetChanged();
            mainActivity.mAutoComplete_Word2.setAdapter(mainActivity.mAdapter_Word2);
        }
    }
}
