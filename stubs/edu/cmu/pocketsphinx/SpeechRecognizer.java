// Stand-in for pocketsphinx, a speech engine that listens to the device's microphone and is not
// served. It has no microphone: what it hears is handed to it as text by hear(words). Listeners are
// called on the main thread, like the engine's, never inside the caller's call.
package edu.cmu.pocketsphinx;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeechRecognizer {
    private static final List<SpeechRecognizer> LISTENING = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> words;
    private final Map<String, String> keyphrases = new HashMap<>();
    private final List<RecognitionListener> listeners = new CopyOnWriteArrayList<>();
    private final Decoder decoder = new Decoder();
    private String searchName;
    private Hypothesis hypothesis;

    private final Runnable timeoutTask = new Runnable() {
        public void run() {
            if (stopListening())
                for (RecognitionListener listener : listeners)
                    listener.onTimeout();
        }
    };

    SpeechRecognizer(Set<String> words) {
        this.words = words;
    }

    /** The microphone: every listening recognizer hears these words; returns how many listen. */
    public static int hear(final String heard) {
        List<SpeechRecognizer> listening;
        synchronized (LISTENING) {
            listening = new ArrayList<>(LISTENING);
        }
        for (final SpeechRecognizer recognizer : listening)
            recognizer.mainHandler.post(new Runnable() {
                public void run() {
                    recognizer.process(heard);
                }
            });
        return listening.size();
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    /** Every word of the phrase must be in the dictionary, as the engine demands. */
    public void addKeyphraseSearch(String name, String phrase) {
        for (String word : phrase.trim().split("\\s+"))
            if (!words.contains(word))
                throw new RuntimeException("Word '" + word + "' is missing in the dictionary");
        keyphrases.put(name, phrase.trim().replaceAll("\\s+", " "));
    }

    public boolean startListening(String name) {
        return startListening(name, -1);
    }

    /** Refuses while a search is running; with a timeout, onTimeout follows when it passes with no detection. */
    public boolean startListening(String name, int timeout) {
        if (!keyphrases.containsKey(name))
            throw new RuntimeException("No search named " + name);
        synchronized (LISTENING) {
            if (LISTENING.contains(this))
                return false;
            LISTENING.add(this);
        }
        searchName = name;
        hypothesis = null;
        if (timeout >= 0)
            mainHandler.postDelayed(timeoutTask, timeout);
        return true;
    }

    /** Stops listening and delivers the current hypothesis to onResult. */
    public boolean stop() {
        if (!stopListening())
            return false;
        final Hypothesis result = hypothesis;
        mainHandler.post(new Runnable() {
            public void run() {
                for (RecognitionListener listener : listeners)
                    listener.onResult(result);
            }
        });
        return true;
    }

    /** Stops listening and delivers nothing. */
    public boolean cancel() {
        return stopListening();
    }

    public void shutdown() {
        stopListening();
    }

    public String getSearchName() {
        return searchName;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    private boolean stopListening() {
        mainHandler.removeCallbacks(timeoutTask);
        synchronized (LISTENING) {
            return LISTENING.remove(this);
        }
    }

    private boolean isListening() {
        synchronized (LISTENING) {
            return LISTENING.contains(this);
        }
    }

    private void process(String heard) {
        if (!isListening())
            return;
        for (RecognitionListener listener : listeners)
            listener.onBeginningOfSpeech();
        String phrase = keyphrases.get(searchName);
        if ((" " + heard.trim().replaceAll("\\s+", " ") + " ").contains(" " + phrase + " ")) {
            mainHandler.removeCallbacks(timeoutTask);
            List<Segment> segments = new ArrayList<>();
            for (String word : phrase.split(" "))
                segments.add(new Segment(word, 0));
            decoder.setSegments(segments);
            hypothesis = new Hypothesis(phrase, 0);
            for (RecognitionListener listener : listeners)
                listener.onPartialResult(hypothesis);
        }
        if (isListening())
            for (RecognitionListener listener : listeners)
                listener.onEndOfSpeech();
    }
}
