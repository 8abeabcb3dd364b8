/*
 * Runs the speech test step of voice setup: it reads the language and up to three keywords from
 * the settings store, joins them into one keyphrase and starts the Sphinx recognizer on it. A
 * background task waits five seconds, then beeps and replaces the waiting text with a prompt that
 * shows the phrase to say. When the recognizer reports a status equal to the phrase, ignoring
 * case, the screen stops listening, beeps, opens RecognitionSetupFinal and closes itself. Pressing
 * back and destroying the screen both stop the recognizer.
 */
package de.dalteto.ite_library_voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.dalteto.ite_library_voice.database.RecognitionDBSettings;
import de.dalteto.ite_library_voice.voice.RecognitionSphinx;

public class RecognitionSetupTest extends Activity {

    private static final String TAG = "_ITE_VOICESETUP_TEST";

    private ProgressBar mProgress = null;
    private RecognitionSphinx mSphinx = null;
    /**
     * Space-separated keywords the user must speak; it is compared against recognizer status
     * strings and shown as the prompt.
     */
    private String KEYPHRASE = "";
    private int LANGUAGE = 0;
    private TextView mStatusText1;
    private TextView mStatusText2;
    private TextView mStatusText3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.recognition_setup_test);

        // The background fades from opaque white at the top left to a translucent grey at the
        // bottom right.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xffffffff, 0xaaaaaaaa});
        g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.rootview);
        rootView.setBackground(g);

        // The settings singleton needs a context before any read, so it is set here ahead of the
        // getInt and getString calls below.
        RecognitionDBSettings.getInstance().Initialize(this);
        LANGUAGE = RecognitionDBSettings.getInstance().getInt("VOICE_LANGUAGE", 0);
        String word1 = RecognitionDBSettings.getInstance().getString("VOICE_WORD_1A", "strawberry");
        String word2 = RecognitionDBSettings.getInstance().getString("VOICE_WORD_2A", "cheese");
        String word3 = RecognitionDBSettings.getInstance().getString("VOICE_WORD_3A", "cake");
        // With no stored values the phrase becomes "strawberry cheese cake"; a third word is
        // appended only when its lookup yields a non-null string.
        KEYPHRASE = word1 + " " + word2;
        if (word3 != null)
            KEYPHRASE += " " + word3;

        Typeface FONT = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");

        TextView title = (TextView) findViewById(R.id.title1);
        title.setTypeface(FONT);
        title.setText(getResources().getString(R.string.voice_setup_test_speechtest));
        mStatusText1 = (TextView) findViewById(R.id.statustext1);
        mStatusText1.setTypeface(FONT);
        mStatusText1.setText(getResources().getString(R.string.voice_setup_test_phrase));
        mStatusText2 = (TextView) findViewById(R.id.statustext2);
        mStatusText2.setTypeface(FONT);
        mStatusText2.setText(getResources().getString(R.string.voice_setup_test_wait));
        mStatusText3 = (TextView) findViewById(R.id.statustext3);
        mStatusText3.setTypeface(FONT);
        mStatusText3.setText("");
        this.mProgress = (ProgressBar) findViewById(R.id.wait_bar);
        this.mProgress.setVisibility(View.VISIBLE);

        mSphinx = new RecognitionSphinx(this);
        mSphinx.setOnStatusListener(new RecognitionSphinx.OnStatusListener() {
            @Override
            public void onStatusMessage(String status) {
                // Only a full case-insensitive match ends the test; for the default phrase,
                // "Strawberry Cheese Cake" matches while "strawberry cheese" does not.
                if (status.equalsIgnoreCase(KEYPHRASE)) {
                    mSphinx.stop();
                    // Each beep gets a new tone generator on the alarm stream at full volume,
                    // which releaseAfterTone frees afterwards.
                    final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                    tg.startTone(ToneGenerator.TONE_CDMA_PIP, 50);
                    releaseAfterTone(tg);
                    Intent nextScreen = new Intent(getApplicationContext(), RecognitionSetupFinal.class);
                    startActivity(nextScreen);
                    RecognitionSetupTest.this.finish();
                }
            }

            // Left empty; this screen reacts only to status messages.
            @Override
            public void onRecognizedString() {
            }
        });
        // Recognition starts at once, while the screen still shows the waiting text; the prompt to
        // speak appears only after init's delay.
        mSphinx.start(KEYPHRASE, LANGUAGE);
        init();
    }

    @Override
    public void onBackPressed() {
        mSphinx.stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen is left, or recreated by a rotation, its recognizer stops with it.
        mSphinx.stop();
    }

    /** The beep's tone generator is released once the 50 ms tone has played. */
    private void releaseAfterTone(final ToneGenerator tg) {
        // The Handler binds to the calling thread's looper; both callers run on the UI thread, so
        // the release runs there too. The 100 ms delay gives the 50 ms tone time to finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tg.release();
            }
        }, 100);
    }

    private void init() {
        // The result type carries any exception out of doInBackground so that onPostExecute can
        // log it on the UI thread.
        AsyncTask<Void, Void, Exception> initTask = new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                Exception exception = null;
                try {
                    // This blocking sleep runs on the worker thread; these five seconds are the
                    // wait shown by the progress bar.
                    SystemClock.sleep(5000);
                    // Views may only be changed on the UI thread, so the prompt update is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                            tg.startTone(ToneGenerator.TONE_CDMA_PIP, 50);
                            releaseAfterTone(tg);
                            mProgress.setVisibility(View.INVISIBLE);
                            mStatusText1.setText(getResources().getString(R.string.voice_setup_test_say));
                            mStatusText2.setText(KEYPHRASE);
                            mStatusText2.setTextColor(0xff00aa00);
                            mStatusText3.setText(getResources().getString(R.string.voice_setup_test_microphone));
                        }
                    });
                } catch (Exception e) {
                    exception = e;
                }
                return exception;
            }

            @Override
            protected void onPostExecute(Exception result) {
                if (result != null) {
                    Log.d(TAG, "FAILED  !!!");
                }
            }
        };
        initTask.execute();
    }

}
