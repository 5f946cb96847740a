package unnamed;

import net.telrario.officereader.ui.speech.SpeechSession;

// The read-aloud session whose engine events SpeechProgressListener hands on.
public final class SpeechSessionHolder {
    public final SpeechSession session;

    public SpeechSessionHolder(SpeechSession session) {
        this.session = session;
    }
}
