/*
 * Checks PushCommand.parse: a JSON object yields its type plus the param and condition objects,
 * and content that is not JSON gives TYPE_INVALID with no condition instead of throwing.
 */
package app.push.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushCommandTest {

    @Test
    public void parsesTypeParamAndCondition() throws Exception {
        PushCommand command = PushCommand.parse("{\"type\":7,\"param\":{\"a\":1},\"condition\":{\"version\":12}}");
        assertEquals(7, command.type);
        assertEquals(1, command.param.getInt("a"));
        // Read with getLong, the JSON integer 12 comes back as 12L.
        assertEquals(12L, command.condition.getLong("version"));
    }

    @Test
    public void contentThatIsNoJsonGivesAnInvalidCommand() {
        PushCommand command = PushCommand.parse("not json");
        assertEquals(PushCommand.TYPE_INVALID, command.type);
        assertNull(command.condition);
    }
}
