package com.heytap.mcs.biz.whitelist.task;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db3.NotificationWhiteListStore;
import welbevan.OptionRegistry;

@RunWith(RobolectricTestRunner.class)
public class XmlPullParserHandlerTest {

    /** A package element without a name is passed over; the packages after it are still stored. */
    @Test
    public void namelessPackageLeavesTheRestStored() {
        Context context = RuntimeEnvironment.getApplication();
        new XmlPullParserHandler(context, true, OptionRegistry.createDefault()).setVersion(
                "<list><version>5</version><package state=\"2\"/><package name=\"com.example.b\" state=\"1\"/></list>");

        assertNotNull(NotificationWhiteListStore.queryData(context, "com.example.b"));
    }
}
