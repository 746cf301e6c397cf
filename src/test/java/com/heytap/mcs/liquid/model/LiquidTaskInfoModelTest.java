/*
 * Checks two behaviours of LiquidTaskInfoModel. The first is how its fields and its in-memory
 * callback pass through a JSON round trip, a deep clone and a ContentValues-to-cursor round trip.
 * The second is which loading type makes the current status a milestone. The shared task() fixture
 * sets the package, trace id, status 5, loading type 1, percent 40 and an action info.
 */
package com.heytap.mcs.liquid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.MatrixCursor;

import com.heytap.mcs.taldalor.model.message.ActionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.dispatch.ReportCallback;

@RunWith(RobolectricTestRunner.class)
public class LiquidTaskInfoModelTest {

    private static LiquidTaskInfoModel task() {
        LiquidTaskInfoModel model = new LiquidTaskInfoModel();
        model.setPackageName("com.example.store");
        model.setTraceId("trace-1");
        model.setCurrentStatus(5);
        model.setLoadingType(1);
        model.setPercent(40);
        // Two null fields sit between the package and the URL; the round trips check packageName
        // and url.
        model.setActionInfo(new ActionInfo("open", "com.example.app", null, null, "https://example.invalid/app"));
        return model;
    }

    @Test
    public void aTaskSurvivesTheCacheAndTheTableButItsCallbacksStayInMemory() {
        LiquidTaskInfoModel model = task();
        // A no-op callback; only its identity is checked.
        ReportCallback callback = new ReportCallback() {
            public void onDetailsUpdated(String messageId, String details) {}
            public void onErrorReported(String messageId, String error, String detail) {}
            public void onRetryScheduled(String messageId, String reason, int retryCount) {}
            public void onStateChanged(String messageId, String state, int code) {}
        };
        model.setLocalCallback(callback);

        // The JSON round trip drops the callback, so it is null after fromJson. The task name
        // joins package and trace id with an underscore: com.example.store + "_" + trace-1.
        LiquidTaskInfoModel cached = LiquidTaskInfoModel.fromJson(model.toJsonString());
        assertEquals("com.example.store_trace-1", cached.getLiquidTaskName());
        assertEquals("com.example.app", cached.getActionInfo().packageName);
        assertNull(cached.getLocalCallback());
        // deepCloneModel carries over the same callback object.
        assertSame(callback, LiquidTaskInfoModel.deepCloneModel(model).getLocalCallback());

        ContentValues values = model.toContentValues();
        // Builds a one-row cursor whose columns are exactly the keys of toContentValues, so
        // parseLiquidTaskFromCursor reads back what the model wrote.
        MatrixCursor cursor = new MatrixCursor(values.keySet().toArray(new String[0]));
        MatrixCursor.RowBuilder row = cursor.newRow();
        // Each value is placed in its row by column name.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            row.add(entry.getKey(), entry.getValue());
        }
        // A new cursor starts before its first row, so it must be moved before parsing.
        cursor.moveToFirst();
        LiquidTaskInfoModel stored = LiquidTaskInfoModel.parseLiquidTaskFromCursor(cursor);
        assertEquals("trace-1", stored.getTraceId());
        assertEquals(40, stored.getPercent());
        assertEquals("https://example.invalid/app", stored.getActionInfo().url);
    }

    @Test
    public void loadedIsAMilestoneOnlyForTheSecondLoadingType() {
        LiquidTaskInfoModel model = task();
        // With loading type 1, status 5 is not a milestone. Under type 2 it is one, and status 3
        // is one as well.
        assertFalse(model.isCurrentStatusMileStone());
        model.setLoadingType(2);
        assertTrue(model.isCurrentStatusMileStone());
        model.setCurrentStatus(3);
        assertTrue(model.isCurrentStatusMileStone());
    }
}
