/* Stand-in for the speech-recognition library's callback interface. */
package net.gotev.speech;

import java.util.List;

public interface SpeechDelegate {

    void onStartOfSpeech();

    void onSpeechRmsChanged(float value);

    void onSpeechPartialResults(List<String> results);

    void onSpeechResult(String result);
}
