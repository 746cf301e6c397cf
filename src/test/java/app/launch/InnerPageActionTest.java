package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.heytap.mcs.utils.ActivityCheckUtil;

@RunWith(RobolectricTestRunner.class)
public class InnerPageActionTest {
    private static final String SHOP = "com.example.shop";
    private static final String DETAIL = "com.example.shop.DetailActivity";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(SHOP, DETAIL));
    }

    @Test
    public void opensTheAppPageWithTheMessageParamsAsExtras() {
        InnerPageAction action = new InnerPageAction(app, SHOP, DETAIL, "{\"id\":\"42\",\"from\":\"push\"}", 0, false);

        assertTrue(action.isAvailable());
        assertTrue(action.execute());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(SHOP, DETAIL), started.getComponent());
        assertEquals("42", started.getStringExtra("id"));
        assertEquals("push", started.getStringExtra("from"));
    }

    @Test
    public void aPageThatIsNotInstalledIsNotAvailable() {
        InnerPageAction action = new InnerPageAction(app, SHOP, "com.example.shop.GoneActivity", null, 0, false);

        assertFalse(action.isAvailable());
    }

    @Test
    public void withoutAnActivityNameNothingStarts() {
        InnerPageAction action = new InnerPageAction(app, SHOP, "", "{\"id\":\"42\"}", 0, false);

        assertFalse(action.isAvailable());
        assertFalse(action.execute());
        assertNull(action.createPendingIntent(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void paramsThatAreNotJsonAreDropped() {
        InnerPageAction action = new InnerPageAction(app, SHOP, DETAIL, "id=42", 0, false);

        assertTrue(action.execute());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(SHOP, DETAIL), started.getComponent());
        assertNull(started.getExtras());
    }

    /** A custom-URI target (type 31) that is a plain web link is not available; the check does not throw. */
    @Test
    public void aWebLinkAsCustomUriIsNotAvailable() {
        assertFalse(ActivityCheckUtil.isActivityAvailable(app, SHOP, 31, null, "https://example.com/detail"));
    }

    /** A web link keeps its own query, and the message params join it encoded. */
    @Test
    public void browserParamsJoinTheLinksQueryEncoded() {
        Uri uri = AppLauncher.BrowserLauncher.buildBrowserUri("https://example.com/p?a=1", "{\"q\":\"x y&z\"}", false);
        assertEquals("1", uri.getQueryParameter("a"));
        assertEquals("x y&z", uri.getQueryParameter("q"));
    }
}
