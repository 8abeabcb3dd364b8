// Stand-in for pocketsphinx, a speech engine that is not served: see SpeechRecognizer.
package edu.cmu.pocketsphinx;

import java.util.ArrayList;
import java.util.List;

/** Holds the word segments of the last detection. */
public class Decoder {
    private List<Segment> segments = new ArrayList<>();

    void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    public Iterable<Segment> seg() {
        return segments;
    }
}
