/*
 * Robolectric tests of ProviderQuery.requestAsync with a detail request for id 42 on scheme oaps,
 * host gc and path /dt. The mapper records each int the query hands back, so each test checks the
 * list of codes. One test registers an activity for the page intent and expects code 1. It also
 * expects that activity to be started with the request's id and path. The other test registers
 * nothing and expects -8.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cursor.CursorMapper;

@RunWith(RobolectricTestRunner.class)
public class ProviderQueryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Each populate call appends the row's int value, so codes holds every code in the order it
     * arrived.
     */
    private final CursorMapper mapper = new CursorMapper() {
        @Override
        public void populate(RowValues rowValues) {
            codes.add(rowValues.getIntValue());
        }
    };

    /**
     * A fresh map is made on each call, so both the intent and the query start from the same
     * parameters. OapsParams writes the scheme, host and path into it.
     */
    private static Map<String, Object> detailRequest() {
        Map<String, Object> request = new HashMap<>();
        new OapsParams(request, 0).setScheme("oaps").setHost("gc").setPath("/dt");
        request.put(ParamKeys.ID, "42");
        return request;
    }

    /** A request the provider cannot serve opens the page in the app that serves the host, and reports success. */
    @Test
    public void unservedRequestOpensThePageInstead() {
        // The intent is built from the same request as the query, so the resolve info registered
        // below matches the page intent.
        Intent intent = DefaultLauncher.buildIntent(context, ProviderQuery.buildRequestParams(context, detailRequest()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // The package comes from the intent itself, so the resolve entry points at the app the
        // intent targets.
        info.activityInfo.packageName = intent.getPackage();
        info.activityInfo.name = "DetailActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);

        ProviderQuery.requestAsync(context, detailRequest(), mapper);

        // A list holding only 1 means success was reported exactly once.
        assertEquals(Arrays.asList(1), codes);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("42", started.getData().getQueryParameter(ParamKeys.ID));
        assertEquals("/dt", started.getData().getPath());
    }

    /** With nothing to open the page, the caller gets -8. */
    @Test
    public void unservedRequestWithoutTargetFails() {
        // No resolve info is registered here, so no activity matches the page intent.
        ProviderQuery.requestAsync(context, detailRequest(), mapper);

        assertEquals(Arrays.asList(-8), codes);
    }
}
