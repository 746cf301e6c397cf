package com.heytap.nearx.tangramconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.heytap.env.TestEnv;
import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.FieldIndex;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.anotation.QueryName;
import com.heytap.nearx.tangramconfig.observable.Observable;
import com.heytap.nearx.tangramconfig.observable.Scheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import configserver.ConfigServerStub;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class TangramConfigCtrlTest {

    public static class LimitBean {
        @FieldIndex(index = 1)
        String name = "";
        @FieldIndex(index = 2)
        int maxCount;

        public LimitBean() {
        }

        LimitBean(String name, int maxCount) {
            this.name = name;
            this.maxCount = maxCount;
        }
    }

    @Config(configCode = "test_limit", type = 1)
    public interface LimitProvider {
        @Key(nonull = true)
        Observable<LimitBean> observe(@Default LimitBean config);

        @Key
        Observable<LimitBean> byName(@QueryName(fieldName = "name") String name, @Default LimitBean config);
    }

    private ConfigServerStub server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new ConfigServerStub();
        System.setProperty(TestEnv.CLOUD_CONFIG_URL, server.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.CLOUD_CONFIG_URL);
        server.close();
    }

    private TangramConfigCtrl build(String productId, Env env) {
        return new TangramConfigCtrl.Builder().productId(productId).apiEnv(env)
                .setDefaultConfigs(Collections.singletonList("test_limit"))
                .areaHost(new DynamicAreaHost())
                .build(context);
    }

    private static LimitBean next(Observable<LimitBean> observable) throws InterruptedException {
        BlockingQueue<LimitBean> got = new ArrayBlockingQueue<>(4);
        observable.subscribeOn(Scheduler.io()).subscribe(bean -> {
            got.add(bean);
            return Unit.INSTANCE;
        });
        LimitBean bean = got.poll(5, TimeUnit.SECONDS);
        if (bean == null) {
            throw new AssertionError("no config delivered");
        }
        return bean;
    }

    private static void awaitVersion(TangramConfigCtrl ctrl, int version) throws InterruptedException {
        for (int i = 0; i < 100 && ctrl.configCodeVersion("test_limit").getSecond() != version; i++) {
            Thread.sleep(50);
        }
        assertEquals(version, (int) ctrl.configCodeVersion("test_limit").getSecond());
    }

    @Test
    public void checkUpdateStoresServerConfigForTheService() throws Exception {
        server.publish("test_limit", 3, "[{\"data1\":\"main\",\"data2\":\"7\"}]");
        TangramConfigCtrl ctrl = build("p_update", Env.TEST);
        LimitProvider provider = ctrl.create(LimitProvider.class);

        assertEquals(2, next(provider.observe(new LimitBean("default", 2))).maxCount);

        assertTrue(ctrl.checkUpdate());
        awaitVersion(ctrl, 3);
        LimitBean fetched = next(provider.observe(new LimitBean("default", 2)));
        assertEquals("main", fetched.name);
        assertEquals(7, fetched.maxCount);
        ctrl.destroy();

        // a later controller of the product answers from what was stored, without asking again
        TangramConfigCtrl again = build("p_update", Env.TEST);
        assertEquals(7, next(again.create(LimitProvider.class).observe(new LimitBean("default", 2))).maxCount);
        assertEquals(1, server.requests);
        again.destroy();
    }

    @Test
    public void queryNameSelectsTheMatchingRowAndFallsBackToTheDefault() throws Exception {
        server.publish("test_limit", 1, "[{\"data1\":\"a\",\"data2\":\"1\"},{\"data1\":\"b\",\"data2\":\"2\"}]");
        TangramConfigCtrl ctrl = build("p_query", Env.TEST);
        assertTrue(ctrl.checkUpdate());
        awaitVersion(ctrl, 1);
        LimitProvider provider = ctrl.create(LimitProvider.class);

        assertEquals(2, next(provider.byName("b", new LimitBean("none", 9))).maxCount);
        assertEquals(9, next(provider.byName("c", new LimitBean("none", 9))).maxCount);
        ctrl.destroy();
    }

    @Test
    public void updateCheckNeedsAnUrlAndKeepsTheDefaultWhenTheServerFails() throws Exception {
        // the release environment has no update URL until the area host config names one
        TangramConfigCtrl release = build("p_release", Env.RELEASE);
        assertFalse(release.checkUpdate());
        release.destroy();

        String url = server.url();
        server.close();
        System.setProperty(TestEnv.CLOUD_CONFIG_URL, url);
        TangramConfigCtrl ctrl = build("p_down", Env.TEST);
        assertTrue(ctrl.checkUpdate());
        Thread.sleep(500);
        assertEquals(-1, (int) ctrl.configCodeVersion("test_limit").getSecond());
        assertEquals(4, next(ctrl.create(LimitProvider.class).observe(new LimitBean("default", 4))).maxCount);
        ctrl.destroy();
    }

    @Test
    public void aNewerGatewayProductVersionStartsAnUpdateCheck() throws Exception {
        server.publish("test_limit", 5, "{\"data1\":\"x\",\"data2\":\"5\"}");
        TangramConfigCtrl ctrl = build("p_gateway", Env.TEST);
        ctrl.notifyProductUpdated(0);
        Thread.sleep(300);
        assertEquals(0, server.requests);

        ctrl.notifyProductUpdated(1);
        awaitVersion(ctrl, 5);
        assertEquals(1, (int) ctrl.productVersion().getSecond());
        ctrl.destroy();
    }
}
