/* Stand-in for the speech-recognition library's "voice typing disabled" error. */
package net.gotev.speech;

public class GoogleVoiceTypingDisabledException extends Exception {

    public GoogleVoiceTypingDisabledException() {
        super("Google voice typing must be enabled!");
    }
}
