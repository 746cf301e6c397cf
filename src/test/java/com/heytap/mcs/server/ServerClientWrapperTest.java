package com.heytap.mcs.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerClientWrapperTest {

    /** A task queued while its service is still binding waits for it, and reaches it once it is bound. */
    @Test
    public void aTaskWaitsForTheServiceThatIsStillBinding() {
        final String[] bound = {null};
        final List<String> answers = new ArrayList<>();
        ServerClientWrapper<String> client = new ServerClientWrapper<String>() {
            @Override
            public String fetch() {
                return bound[0];
            }

            @Override
            public void deliver(String result, Task task) {
                task.callback.onResult(result);
            }
        };
        client.enqueue(new ServerClientWrapper.Task<String, String>(1000, new ServerClientWrapper.Callback2<String>() {
            @Override
            public void onResult(String result) {
                answers.add(result);
            }

            @Override
            public void onError(int errorCode) {
                answers.add("error " + errorCode);
            }
        }) {
            @Override
            public void execute(String service) {
            }
        });
        assertEquals(Collections.emptyList(), answers);

        bound[0] = "service";
        client.tryRequest();
        assertEquals(Collections.singletonList("service"), answers);
    }
}
