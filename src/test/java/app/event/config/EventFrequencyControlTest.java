/*
 * Checks per-day event counting in EventFrequencyControl, whose counts live in MMKV; MMKV is
 * initialized with the Robolectric application before any control is created.
 */
package app.event.config;

import static org.junit.Assert.assertEquals;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventFrequencyControlTest {

    /** Each event counts per day; a tagged event raises its own count and the event's total. */
    @Test
    public void taggedEventsCountOnTheirOwnAndInTheTotal() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        EventFrequencyControl control = new EventFrequencyControl();
        // All three keys are cleared first, so counts already stored under them do not add to the
        // asserted numbers.
        control.clearEvent("unlock", "");
        control.clearEvent("foo", "");
        control.clearEvent("foo", "bar");

        control.recordEvent("unlock");
        control.recordEvent("unlock");
        control.recordEvent("foo", "bar");

        assertEquals(2, control.getEventNumber("unlock"));
        assertEquals(1, control.getEventNumber("foo", "bar"));
        // foo was never recorded untagged yet counts 1, because the bar-tagged record also raised
        // foo's total.
        assertEquals(1, control.getEventNumber("foo"));
    }
}
