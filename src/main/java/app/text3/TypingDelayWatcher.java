/*
 * Watches an EditText for deletions: once a run of deletions has lasted four seconds, a deletion
 * under 100 ms after the previous one is put back, and a slower one strips up to four more
 * characters from the end. beforeTextChanged keeps the snapshot and change position that
 * afterTextChanged compares against, and self-made edits clear enabled so their nested callbacks
 * return at once.
 */
package app.text3;

import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.garberex.appcompat.edittext.COUIEditText;

public class TypingDelayWatcher implements TextWatcher {
    public static final String TAG = "d";
    /**
     * Used only as a 100 ms threshold on the gap since the last deletion, not as a character
     * count.
     */
    public static final int MAX_DELETE_CHARS = 100;
    public long lastChangeTime;
    public long lastDeleteTime;
    public Editable previousText;
    public EditText editText;
    public boolean delaying;
    public boolean enabled = true;
    public int changeStart;

    public TypingDelayWatcher(COUIEditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    public final void logMessage(String message) {
        Log.d(TAG, message);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!enabled) {
            return;
        }
        // The copy matters because s is the live buffer the edit will change; it later supplies
        // the deleted characters to restore.
        previousText = new SpannableStringBuilder(s.toString());
        changeStart = start;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        if (!enabled) {
            return;
        }

        // 文本未减少，重置状态
        if (s.length() >= previousText.length()) {
            delaying = false;
            return;
        }

        long currentTime = SystemClock.elapsedRealtime();

        // 距上次删除超过1秒，重置状态
        if (currentTime - lastDeleteTime > 1000 && lastDeleteTime > 0) {
            delaying = false;
            lastDeleteTime = 0;
        }

        // The window opens at the first deletion of a run, so a run starting at t = 10000 ms
        // passes the 4000 ms check only from t = 14000.
        if (!delaying) {
            delaying = true;
            lastChangeTime = SystemClock.elapsedRealtime();
        }
        // 连续删除不足4秒，只记录删除时间
        if (currentTime - lastChangeTime < 4000) {
            lastDeleteTime = SystemClock.elapsedRealtime();
            return;
        } else if (currentTime - lastDeleteTime < MAX_DELETE_CHARS) {
            // 距上次删除不足100ms，恢复被删除的文本
            int deletedCount = previousText.length() - s.length();
            // The deleted range starts where the change began. For example, "abcdef" becomes
            // "abf", and "cde" is put back at index 2.
            int startIndex = changeStart;
            int finalIndex = startIndex + deletedCount;
            enabled = false;
            String appendText = previousText.subSequence(startIndex, finalIndex).toString();
            // Restored text is put back at the position where the deletion happened.
            s.insert(startIndex, appendText);
            enabled = true;
            return;
        }
        // 删除末尾最多4个字符
        int deletedCount = 4;
        int length = s.length();
        int finalIndex = length;
        int startIndex = length - deletedCount;
        // With fewer than four characters, such as "ab", the start is clamped to 0 and the whole
        // text is removed.
        if (deletedCount > length) {
            startIndex = 0;
        }
        enabled = false;
        s.delete(startIndex, finalIndex);
        lastDeleteTime = SystemClock.elapsedRealtime();
        enabled = true;
        logMessage("afterTextChanged done");
    }

    /**
     * Opens a fresh four-second window from now, so deletions during it are only timestamped and
     * left in place.
     */
    public final void resetDelay() {
        lastChangeTime = SystemClock.elapsedRealtime();
        delaying = true;
    }
}
