/*
 * Shows the saved three-word phrase, joined with single spaces, inside the final-title string, and
 * closes when OK is pressed.
 */
package de.dalteto.ite_library_voice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.dalteto.ite_library_voice.database.RecognitionDBSettings;

/**
 * Shown after the speech test heard the whole phrase: the keyword is set.
 */
public class RecognitionSetupFinal extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recognition_setup_final);

        // Initialized before the reads. The fallbacks match RecognitionSetup's, so without stored
        // words the phrase is "strawberry cheese cake".
        RecognitionDBSettings.getInstance().Initialize(this);
        String phrase = RecognitionDBSettings.getInstance().getString("VOICE_WORD_1A", "strawberry") + " "
                + RecognitionDBSettings.getInstance().getString("VOICE_WORD_2A", "cheese") + " "
                + RecognitionDBSettings.getInstance().getString("VOICE_WORD_3A", "cake");

        TextView mPhrase = (TextView) findViewById(R.id.phrase);
        // The phrase fills the format argument of voice_setup_final_title.
        mPhrase.setText(getResources().getString(R.string.voice_setup_final_title, phrase));

        Button bOk = (Button) findViewById(R.id.ok);
        bOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
