// Stand-in for pocketsphinx, a speech engine that is not served: see SpeechRecognizer.
package edu.cmu.pocketsphinx;

public class Segment {
    private final String word;
    private final int prob;

    Segment(String word, int prob) {
        this.word = word;
        this.prob = prob;
    }

    public String getWord() {
        return word;
    }

    public int getProb() {
        return prob;
    }
}
