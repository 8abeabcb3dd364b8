// Stand-in for pocketsphinx, a speech engine that is not served: see SpeechRecognizer.
package edu.cmu.pocketsphinx;

public interface RecognitionListener {
    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onPartialResult(Hypothesis hypothesis);

    void onResult(Hypothesis hypothesis);

    void onError(Exception error);

    void onTimeout();
}
