/*
 * An AutoCompleteTextView held to one line with keyboard suggestions off, whose filtering always
 * runs on an empty string so the adapter set on it decides what the dropdown shows.
 */
package de.dalteto.ite_library_voice.setup_helper;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class CustomAutoCompleteView extends AutoCompleteTextView {

    public CustomAutoCompleteView(Context context) {
        super(context);
        // Each constructor applies the same four settings after super, so the view behaves alike
        // whether built in code or inflated from XML.
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setSingleLine(true);
        setMaxLines(1);
        setLines(1);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setSingleLine(true);
        setMaxLines(1);
        setLines(1);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setSingleLine(true);
        setMaxLines(1);
        setLines(1);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = "";
        // The typed text is dropped; an empty prefix makes an ArrayAdapter's filter return all of
        // its items, which the text watchers have already chosen.
        super.performFiltering(filterText, keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
    }
}
