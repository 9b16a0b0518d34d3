/* Stand-in for the speech-recognition library's "no recogniser on this device" error. */
package net.gotev.speech;

public class SpeechRecognitionNotAvailable extends Exception {

    public SpeechRecognitionNotAvailable() {
        super("Speech recognition not available");
    }
}
