// Stand-in for pocketsphinx, a speech engine that is not served: see SpeechRecognizer.
package edu.cmu.pocketsphinx;

public class Hypothesis {
    private final String hypstr;
    private final int bestScore;

    Hypothesis(String hypstr, int bestScore) {
        this.hypstr = hypstr;
        this.bestScore = bestScore;
    }

    public String getHypstr() {
        return hypstr;
    }

    public int getBestScore() {
        return bestScore;
    }
}
