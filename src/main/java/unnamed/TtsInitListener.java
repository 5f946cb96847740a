package unnamed;

import android.speech.tts.TextToSpeech;

import net.telrario.officereader.ui.speech.SpeechController;

public final class TtsInitListener implements TextToSpeech.OnInitListener {


    public final SpeechController owner;

    public TtsInitListener(SpeechController owner) {
        this.owner = owner;
    }

    @Override
    public final void onInit(int status) {
        SpeechController owner = this.owner;
        owner.host.handler.post(new SpeechCallback(owner, owner.generation, status, (byte) 3));
    }


}
