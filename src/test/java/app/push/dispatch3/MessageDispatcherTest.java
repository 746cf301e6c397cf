/*
 * Checks that MessageDispatcher answers a CommandMessage with an empty appId by starting a service
 * whose intent carries code -4, an error text, type 4105 and the command echoed back, all as
 * strings; the Robolectric shadow records the started service instead of running it.
 */
package app.push.dispatch3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.heytap.mcs.taldalor.model.message.CommandMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {

    @Test
    public void commandWithoutPackageIsAnsweredWithCodeMinus4() {
        Application application = RuntimeEnvironment.getApplication();
        CommandMessage command = new CommandMessage();
        command.appId = "";
        command.command = 12289;

        new MessageDispatcher(application).dispatchMessage(command);

        Intent result = shadowOf(application).getNextStartedService();
        assertEquals("-4", result.getStringExtra("code"));
        assertEquals("appPackage is empty!", result.getStringExtra("content"));
        assertEquals("4105", result.getStringExtra("type"));
        // The command comes back as its decimal string.
        assertEquals("12289", result.getStringExtra("command"));
    }
}
