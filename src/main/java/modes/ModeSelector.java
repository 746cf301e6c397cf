package modes;

import voice.tts.TtsVoicePlayer;
import app.voice2.VoiceEngine;

public class ModeSelector {
    /**
     * Every name, mode_cyrara included, yields a new TtsVoicePlayer; a null name throws
     * NullPointerException.
     */
    public static VoiceEngine select(String originalName) {
        if (!originalName.equals("mode_cyrara")) {
            return new TtsVoicePlayer();
        }
        return new TtsVoicePlayer();
    }
}
