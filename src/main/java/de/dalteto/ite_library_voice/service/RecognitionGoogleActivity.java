package de.dalteto.ite_library_voice.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

/**
 * Opened by the service on a detection: starts the voice search of the search box in a new task
 * and closes.
 */
public class RecognitionGoogleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent search = new Intent(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE);
        search.setPackage("com.google.android.googlequicksearchbox");
        search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(search);

        finish();
    }
}
