// Stand-in for pocketsphinx, a speech engine that is not served: see SpeechRecognizer.
package edu.cmu.pocketsphinx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class SpeechRecognizerSetup {
    private File acousticModel;
    private File dictionary;

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File model) {
        acousticModel = model;
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        this.dictionary = dictionary;
        return this;
    }

    /** The stand-in hears text, so it keeps no score threshold. */
    public SpeechRecognizerSetup setKeywordThreshold(float threshold) {
        return this;
    }

    public SpeechRecognizerSetup setBoolean(String key, boolean value) {
        return this;
    }

    /** Loads the dictionary ("word PHONES" a line); fails like the engine when the model or the dictionary is missing. */
    public SpeechRecognizer getRecognizer() throws IOException {
        if (acousticModel == null || !acousticModel.isDirectory())
            throw new IOException("acoustic model not found: " + acousticModel);
        if (dictionary == null || !dictionary.isFile())
            throw new IOException("dictionary not found: " + dictionary);
        Set<String> words = new HashSet<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(dictionary))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String word = line.trim().split("\\s+")[0];
                if (!word.isEmpty())
                    words.add(word);
            }
        }
        return new SpeechRecognizer(words);
    }
}
