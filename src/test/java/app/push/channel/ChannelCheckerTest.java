package app.push.channel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChannelCheckerTest {

    /** The channel and device checks ask the pilot server under their paths, slashes kept as separators. */
    @Test
    public void checkUrlsKeepTheirPaths() {
        assertEquals("/v1/connect/channel", ChannelChecker.buildChannelUrl().build().encodedPath());
        assertEquals("/v1/check/mcs", DeviceChecker.buildCheckUrl().build().encodedPath());
    }
}
