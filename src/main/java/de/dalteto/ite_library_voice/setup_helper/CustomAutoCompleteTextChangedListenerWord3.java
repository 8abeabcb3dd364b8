/*
 * Keeps the third word's dropdown in step with typing by querying getItemsFromDb_Word3 on the
 * RecognitionSetup activity with the full current text and installing a new ArrayAdapter over the
 * result on mAutoComplete_Word3. All state it changes lives in that activity, which must be the
 * context passed in.
 */
package de.dalteto.ite_library_voice.setup_helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;

import de.dalteto.ite_library_voice.RecognitionSetup;

public class CustomAutoCompleteTextChangedListenerWord3 implements TextWatcher {

    public static final String TAG = "_ITE_CustomAutoComplete";
    Context context;
    private Boolean enable_dropdown = true;

    public CustomAutoCompleteTextChangedListenerWord3(Context context){
        this.context = context;
    }

    /**
     * False switches the lookups off; true, the default, switches them back on.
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

            // The cast fails with ClassCastException for any context other than RecognitionSetup.
            RecognitionSetup mainActivity = ((RecognitionSetup) context);
            mainActivity.item = mainActivity.getItemsFromDb_Word3(userInput.toString());

            // update the adapater
            mainActivity.mAdapter_Word3 = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_dropdown_item_1line, mainActivity.item);
            mainActivity.mAdapter_Word3.notifyDataSetChanged();
            mainActivity.mAutoComplete_Word3.setAdapter(mainActivity.mAdapter_Word3);
        }
    }
}
