/*
 * Checks that AppServiceDbUtil keys stored app configs by package and user id: a bean inserted for
 * user 0 is found for that user but not for user 10, and an update rewrites the stored JSON
 * instead of adding a second entry.
 */
package app.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.opush.model.appconfig.AppConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppServiceDbUtilTest {

    @Test
    public void appConfigIsStoredPerPackageAndUserAndUpdatedInPlace() {
        Context context = RuntimeEnvironment.getApplication();
        BaseApplication.appContext = context;
        AppConfigBean bean = new AppConfigBean();
        bean.appPackage = "com.example.app";
        bean.userId = 0;
        bean.setAppConfig("{\"switch\":1}");
        AppServiceDbUtil.insertAppConfig(context, bean);

        assertEquals("{\"switch\":1}", AppServiceDbUtil.getAppConfig("com.example.app", 0).getAppConfig());
        // Same package but another user returns null, not the user-0 row.
        assertNull(AppServiceDbUtil.getAppConfig("com.example.app", 10));

        bean.setAppConfig("{\"switch\":0}");
        AppServiceDbUtil.updateAppConfig(context, bean);
        // The map is keyed by package name; a size of 1 after the update shows no second row was
        // added.
        HashMap<String, AppConfigBean> all = AppServiceDbUtil.getAllAppConfigs();
        assertEquals(1, all.size());
        assertEquals("{\"switch\":0}", all.get("com.example.app").getAppConfig());
    }
}
