/*
 * Wraps a PocketSphinx recognizer that listens for one key phrase. start stores the phrase and
 * builds the recognizer in an AsyncTask from model files under the app's external files folder;
 * once it is built, the keyword search starts and the inner SpeechListener reports hypotheses and
 * errors to the OnStatusListener. Each detection or timeout restarts the same keyword search, so
 * listening goes on until stop releases the recognizer. setOnStatusListener must be called before
 * start, because setup reports to the listener at once.
 */
package de.dalteto.ite_library_voice.voice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;

import java.io.File;
import java.io.IOException;

import static edu.cmu.pocketsphinx.SpeechRecognizerSetup.defaultSetup;

public class RecognitionSphinx {
    /**
     * Named searches allow to quickly reconfigure the decoder
     */
    private final static String KWS_SEARCH = "wakeup";
    /**
     * Compared to partial hypotheses by exact, case-sensitive equality, and registered as the
     * keyphrase search during setup, so it must be set before the recognizer is built.
     */
    private String KEYPHRASE = "lieber karl"; // Die KEYPHRASE
    private final static String TAG = "_ITE_VOICETEST";

    private SpeechRecognizer recognizer;
    private Context mContext;

    private OnStatusListener onStatusListener;

    public void setOnStatusListener(OnStatusListener listener){
        onStatusListener = listener;
    }

    public RecognitionSphinx(Context con){
        mContext = con;
    }

    /**
     * language picks the acoustic model in setupRecognizer; only the values 0 through 4 assign a
     * recognizer.
     */
    public void start(String key_phrase, int language){
        KEYPHRASE = key_phrase;
        runRecognizerSetup(language);
    }

    /**
     * cancel ends recognition without delivering a result, and shutdown releases the microphone.
     * Clearing the field makes a second stop do nothing.
     */
    public void stop(){
        Log.d(TAG, "STOP");
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.stop();
            recognizer.shutdown();
            recognizer = null;
        }
    }

    class SpeechListener implements RecognitionListener {

        @Override
        public void onPartialResult(Hypothesis hypothesis) {
            if (hypothesis != null) {
                String text = hypothesis.getHypstr();
                Log.d(TAG, "SCORE : " + hypothesis.getBestScore());
                Log.d(TAG, "onPartialResult text=" + text);
                // When a partial hypothesis equals the key phrase, switchSearch stops the
                // recognizer and restarts the keyword search, and that stop delivers the final
                // hypothesis to onResult.
                if (text.equals(KEYPHRASE))
                    switchSearch(KWS_SEARCH);
            }
        }

        @Override
        public void onResult(Hypothesis hypothesis) {
            // The status is cleared first, so a null hypothesis leaves it empty; a non-null one is
            // shown as a toast and sent as the new status.
            onStatusListener.onStatusMessage("");
            if (hypothesis != null) {
                String text = hypothesis.getHypstr();
                Log.d(TAG, "SCORE : " + hypothesis.getBestScore());
                Log.d(TAG, "onResult text=" + text);
                Log.d(TAG, "SCORE : " + hypothesis.getBestScore());
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                onStatusListener.onStatusMessage(text);

            }
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, "Beginning of Speech");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "End of Speech");
            // Restarts only when a search other than the keyword one was running at end of speech.
            if (!recognizer.getSearchName().equals(KWS_SEARCH))
                switchSearch(KWS_SEARCH);
        }

        @Override
        public void onError(Exception error) {

            Log.d(TAG, "Error : " + error.getMessage());
            onStatusListener.onStatusMessage(error.getMessage());
        }

        @Override
        public void onTimeout() {
            // A timeout also returns to keyword spotting, which keeps the recognizer listening.
            switchSearch(KWS_SEARCH);
        }
    }

    /**
     * Listener für Events
     */
    public interface OnStatusListener {
        void onStatusMessage (String statustext);
        void onRecognizedString ();
    }

    private void runRecognizerSetup(final int language) {
        onStatusListener.onStatusMessage("Preparing the recognizer");
        // Recognizer initialization is a time-consuming and it involves IO,
        // so we execute it in async task

        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    // Model files are read from the voice subfolder of the app's external files
                    // directory; an IOException is returned rather than thrown, so onPostExecute
                    // can report it on the UI thread.
                    File appDir = new File(mContext.getExternalFilesDir(null), "/voice");
                    setupRecognizer(appDir, language);
                } catch (IOException e) {
                    Log.d("_ITE", "DAS WAR NIX : " + e.toString());

                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception result) {
                // A non-null result carries the setup failure; on success the keyword search
                // starts, which needs the recognizer set by setupRecognizer.
                if (result != null) {
                    onStatusListener.onStatusMessage("Failed to init recognizer " + result);
                } else {
                    switchSearch(KWS_SEARCH);
                }
            }
        }.execute();
    }

    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;

    /**
     * This runs on the background thread, so it does not call the status listener.
     */
    private void setupRecognizer(File assetsDir, int language) throws IOException {
        // The recognizer can be configured to perform multiple searches
        // of different kind and switch between them


        if(language == 0){ // Englisch
            // The language branches differ only in the acoustic model folder; all share
            // keyword.dic, the keyword threshold and the allphone_ci flag.
            recognizer = defaultSetup()
                    .setAcousticModel(new File(assetsDir, "english-ptm"))
                    .setDictionary(new File(assetsDir, "keyword.dic"))
                    .setKeywordThreshold(1e-40f)
                    .setBoolean("-allphone_ci", true)
                    .getRecognizer();
        }
        if(language == 1){ // Deutsch
            recognizer = defaultSetup()
                    .setAcousticModel(new File(assetsDir, "german-ptm"))
                    .setDictionary(new File(assetsDir, "keyword.dic"))
                    .setKeywordThreshold(1e-40f)
                    .setBoolean("-allphone_ci", true)
                    .getRecognizer();
        }
        if(language == 2){ // Französich
            recognizer = defaultSetup()
                    .setAcousticModel(new File(assetsDir, "french-ptm"))
                    .setDictionary(new File(assetsDir, "keyword.dic"))
                    .setKeywordThreshold(1e-40f)
                    .setBoolean("-allphone_ci", true)
                    .getRecognizer();
        }
        if(language == 3){ // Italienisch
            recognizer = defaultSetup()
                    .setAcousticModel(new File(assetsDir, "italian-ptm"))
                    .setDictionary(new File(assetsDir, "keyword.dic"))
                    .setKeywordThreshold(1e-40f)
                    .setBoolean("-allphone_ci", true)
                    .getRecognizer();
        }
        if(language == 4){ // Spanisch
            recognizer = defaultSetup()
                    .setAcousticModel(new File(assetsDir, "spanish-ptm"))
                    .setDictionary(new File(assetsDir, "keyword.dic"))
                    .setKeywordThreshold(1e-40f)
                    .setBoolean("-allphone_ci", true)
                    .getRecognizer();
        }

        // Create keyword-activation search.
        recognizer.addListener(new SpeechListener());
        // The search takes KEYPHRASE as it is now; a later change to the field alters only the
        // partial-result comparison, not this search.
        recognizer.addKeyphraseSearch(KWS_SEARCH, KEYPHRASE);
    }

    private void switchSearch(String searchName) {
        // Stopping first ends the running search before a new one starts; the keyword search runs
        // with no timeout, while any other name gets 10000 ms, after which onTimeout fires.
        recognizer.stop();

        Log.d(TAG,"SWITCH SERACH : " + searchName);
        if (searchName.equals(KWS_SEARCH)) {
            recognizer.startListening(searchName);
        } else {
            recognizer.startListening(searchName, 10000); // wir hören 10 sekunden
        }

        // Sent after every restart, including each one that follows a detection or a timeout.
        onStatusListener.onStatusMessage("i'm listening");
    }
}
