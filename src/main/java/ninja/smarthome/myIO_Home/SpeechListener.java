/*
 * Receives SpeechRecognizer callbacks and drives the static speech state on MainActivity. Partial
 * results build speechText from a carried-over part and the current partial. That text is stored
 * as a setting and scanned for end keywords from the speech dictionary, which lets it be processed
 * before the final result arrives. onResults processes the text only if no end keyword was seen,
 * then either carries the text forward or clears it. Both onResults and onError restart listening.
 * The static flags endTriggered, partialProcessed and confirmPending are shared with MainActivity
 * and keep any single utterance from being processed twice.
 */
package ninja.smarthome.myIO_Home;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

public final class SpeechListener implements RecognitionListener {


    /**
     * The activity supplies the settings store, the speech dictionary, processSpeech and
     * startListening.
     */
    public final MainActivity activity;

    public SpeechListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onBeginningOfSpeech() {
        // The text is reset at the start of each utterance. The part1 and part2 fields are left
        // alone here, so carried-over text survives.
        MainActivity.speechText = "";
        Log.d("Speech", "Begining Of Speech");
        MainActivity.speeching = true;
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.d("Speech", "Buffer Received:" + buffer);
    }

    @Override
    public void onEndOfSpeech() {
        Log.d("Speech", "End of Speech");
        MainActivity.listenerTriggered = false;
    }

    @Override
    public void onError(int error) {
        // Listening is restarted first, and then all state for the utterance is cleared, including
        // a pending confirmation and any carried-over text.
        activity.startListening();
        MainActivity.listenerTriggered = false;
        MainActivity.endTriggered = false;

        MainActivity.PendingSpeech = "";
        MainActivity.partialProcessed = false;
        MainActivity.confirmPending = false;

        MainActivity.speechTextPart2 = "";
        MainActivity.speechTextPart1 = "";
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.d("Speech", "Event:" + eventType);
    }

    @Override
    public void onPartialResults(Bundle results) {
        Log.d("Speech", "Partial Result:");
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        int counter;

        try {
            // part2 is replaced by the top match on each partial, while part1 keeps text carried
            // from an earlier session. For example, part1 "turn on" with the partial "lamp" gives
            // "turn on lamp". When part1 is empty, the text starts with a space.
            MainActivity.speechTextPart2 = matches.get(0);
            Log.d("Speech", "speechTextPart1: " + MainActivity.speechTextPart1);
            Log.d("Speech", "speechTextPart2: " + MainActivity.speechTextPart2);
            MainActivity.speechText = MainActivity.speechTextPart1 + " " + MainActivity.speechTextPart2;
            activity.setStringSetting("speechText", MainActivity.speechText);
            Log.d("Speech", "speechText:" + activity.getStringSetting("speechText"));
            activity.setIntSetting("needRefresh", 254);
            // The words are read back from the stored setting, lower-cased and split on single
            // spaces, so dictionary entries match only if they are lower-case single words.
            final String words[] = activity.getStringSetting("speechText").toLowerCase().split(" ");
            for (String keyword : words) {
                // Any word equal to an entry in the dictionary's "end" list sets endTriggered. It
                // stays set until onResults or onError clears it.
                JSONArray keywordsArray = activity.speechDictionary.getJSONArray("end");
                for (counter = 0; counter < keywordsArray.length(); counter++) {
                    if (keywordsArray.getString(counter).equals(keyword)) {
                        MainActivity.endTriggered = true;
                    }
                }
            }

            // partialProcessed is set right after processing, so later partials of the same
            // utterance do not process it again.
            if (MainActivity.endTriggered && !MainActivity.partialProcessed && !MainActivity.confirmPending) {
                Log.d("Speech", "CheckSpeechResult partial result");
                activity.processSpeech(MainActivity.speechText);
                MainActivity.listenerTriggered = false;
                MainActivity.partialProcessed = true;
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        Log.d("Speech", "Ready For Speech");
    }

    @Override
    public void onResults(Bundle results) {
        Log.d("Speech", "Result:");
        Log.d("Speech", "speechText:" + activity.getStringSetting("speechText"));
        activity.setIntSetting("needRefresh", 254);
        // The final text is processed here only when no end keyword was seen and no confirmation
        // is pending, so it is not processed a second time.
        if (!MainActivity.endTriggered && !MainActivity.confirmPending) {
            Log.d("Speech", "CheckSpeechResult result");
            activity.processSpeech(MainActivity.speechText);
            MainActivity.listenerTriggered = false;
        }

        // endTriggered is cleared on every final result, so the next utterance starts without it.
        MainActivity.endTriggered = false;
        // The text moves into part1, and later partials append to it, unless a partial was already
        // processed or a confirmation is pending. In that case both parts are cleared along with
        // the two flags.
        if (!MainActivity.partialProcessed && !MainActivity.confirmPending) {
            MainActivity.speechTextPart1 = MainActivity.speechTextPart2;
            MainActivity.speechTextPart2 = "";
        } else {
            MainActivity.partialProcessed = false;
            MainActivity.confirmPending = false;
            MainActivity.speechTextPart2 = "";
            MainActivity.speechTextPart1 = "";
        }
        // Listening restarts after every final result, so recognition carries on from one session
        // to the next.
        activity.startListening();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }
}
