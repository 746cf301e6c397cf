package com.heytap.nearx.tangramconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.heytap.env.TestEnv;
import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.FieldIndex;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.anotation.QueryName;
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo;
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack;
import com.heytap.nearx.tangramconfig.observable.NamedRunnable;
import com.heytap.nearx.tangramconfig.observable.Observable;
import com.heytap.nearx.tangramconfig.observable.Scheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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
        System.setProperty(TestEnv.CLOUD_CONFIG_SIGNATURE_KEY, ConfigServerStub.publicKey());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.CLOUD_CONFIG_URL);
        System.clearProperty(TestEnv.CLOUD_CONFIG_SIGNATURE_KEY);
        server.close();
    }

    private TangramConfigCtrl build(String productId, Env env) {
        return new TangramConfigCtrl.Builder().productId(productId).apiEnv(env)
                .setDefaultConfigs(Collections.singletonList("test_limit"))
                .areaHost(new DynamicAreaHost())
                .build(context);
    }

    /** Rows of test_limit, given as name, maxCount pairs. */
    private static List<Map<String, String>> rows(String... nameAndCount) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < nameAndCount.length; i += 2) {
            rows.add(Map.of("data1", nameAndCount[i], "data2", nameAndCount[i + 1]));
        }
        return rows;
    }

    private static BlockingQueue<LimitBean> subscribe(Observable<LimitBean> observable) {
        BlockingQueue<LimitBean> got = new ArrayBlockingQueue<>(4);
        observable.subscribeOn(Scheduler.io()).subscribe(bean -> {
            got.add(bean);
            return Unit.INSTANCE;
        });
        return got;
    }

    private static LimitBean next(Observable<LimitBean> observable) throws InterruptedException {
        return take(subscribe(observable));
    }

    private static LimitBean take(BlockingQueue<LimitBean> got) throws InterruptedException {
        LimitBean bean = got.poll(60, TimeUnit.SECONDS);
        if (bean == null) {
            throw new AssertionError("no config delivered");
        }
        return bean;
    }

    private static void awaitVersion(TangramConfigCtrl ctrl, int version) throws InterruptedException {
        for (int i = 0; i < 1200 && ctrl.configCodeVersion("test_limit").getSecond() != version; i++) {
            Thread.sleep(50);
        }
        assertEquals(version, (int) ctrl.configCodeVersion("test_limit").getSecond());
    }

    @Test
    public void checkUpdateStoresServerConfigForTheService() throws Exception {
        server.publishEntities("test_limit", 3, rows("main", "7"));
        TangramConfigCtrl ctrl = build("p_update", Env.TEST);
        LimitProvider provider = ctrl.create(LimitProvider.class);
        // nothing is stored yet, so the service waits for the update check
        BlockingQueue<LimitBean> waiting = subscribe(provider.observe(new LimitBean("default", 2)));
        Thread.sleep(200);
        assertTrue(waiting.isEmpty());

        assertTrue(ctrl.checkUpdate());
        LimitBean fetched = take(waiting);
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
        server.publishEntities("test_limit", 1, rows("a", "1", "b", "2"));
        TangramConfigCtrl ctrl = build("p_query", Env.TEST);
        assertTrue(ctrl.checkUpdate());
        awaitVersion(ctrl, 1);
        LimitProvider provider = ctrl.create(LimitProvider.class);

        assertEquals(2, next(provider.byName("b", new LimitBean("none", 9))).maxCount);
        assertEquals(9, next(provider.byName("c", new LimitBean("none", 9))).maxCount);
        ctrl.destroy();
    }

    @Test
    public void updateCheckAnswersTheDefaultWhenNothingCanBeFetched() throws Exception {
        // the release environment has no update URL until the area host config names one: the
        // check fails every config
        TangramConfigCtrl release = build("p_release", Env.RELEASE);
        BlockingQueue<LimitBean> releaseAnswer = subscribe(release.create(LimitProvider.class).observe(new LimitBean("default", 3)));
        release.checkUpdate();
        assertEquals(3, take(releaseAnswer).maxCount);
        release.destroy();

        String url = server.url();
        server.close();
        System.setProperty(TestEnv.CLOUD_CONFIG_URL, url);
        TangramConfigCtrl ctrl = build("p_down", Env.TEST);
        BlockingQueue<LimitBean> answer = subscribe(ctrl.create(LimitProvider.class).observe(new LimitBean("default", 4)));
        assertTrue(ctrl.checkUpdate());
        assertEquals(4, take(answer).maxCount);
        assertEquals(-1, (int) ctrl.configCodeVersion("test_limit").getSecond());
        ctrl.destroy();
    }

    @Test
    public void aSourceWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        server.publishEntities("test_limit", 3, rows("main", "7"));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        byte[] otherKey = generator.generateKeyPair().getPublic().getEncoded();
        System.setProperty(TestEnv.CLOUD_CONFIG_SIGNATURE_KEY, String.format("%0" + otherKey.length * 2 + "x", new BigInteger(1, otherKey)));
        TangramConfigCtrl ctrl = build("p_signature", Env.TEST);
        BlockingQueue<LimitBean> answer = subscribe(ctrl.create(LimitProvider.class).observe(new LimitBean("default", 4)));
        assertTrue(ctrl.checkUpdate());
        assertEquals(4, take(answer).maxCount);
        assertEquals(1, server.requests);
        assertEquals(-1, (int) ctrl.configCodeVersion("test_limit").getSecond());
        ctrl.destroy();
    }

    @Test
    public void subscribedJsonConfigIsParsedOnceFetched() throws Exception {
        server.publishFile("json_cfg", 2, "{\"name\":\"j\",\"maxCount\":11}");
        TangramConfigCtrl ctrl = build("p_json", Env.TEST);
        BlockingQueue<Object> got = new ArrayBlockingQueue<>(4);
        ctrl.subcribeData("json_cfg", LimitBean.class, new AbsJSonCallBack<LimitBean>() {
            @Override
            public void onOriginData(String data, ConfigVersionInfo versionInfo) {
            }

            @Override
            public void onConfigData(LimitBean data, ConfigVersionInfo versionInfo) {
                got.add(data);
                got.add(versionInfo);
            }

            @Override
            public void onConfigDataList(List<LimitBean> list, ConfigVersionInfo versionInfo) {
            }

            @Override
            public void onError(int errorCode, Throwable throwable) {
                got.add(errorCode);
            }
        });
        assertTrue(ctrl.checkUpdate());
        assertEquals(11, ((LimitBean) got.poll(60, TimeUnit.SECONDS)).maxCount);
        assertEquals(2, ((ConfigVersionInfo) got.poll(60, TimeUnit.SECONDS)).getConfigVersion());
        ctrl.destroy();
    }

    @Test
    public void theAreaHostConfigMovesUpdateChecksToTheHostOfTheDevicesCountry() throws Exception {
        try (ConfigServerStub areaServer = new ConfigServerStub()) {
            areaServer.publishEntities("test_limit", 9, rows("area", "9"));
            String country = context.getResources().getConfiguration().locale.getCountry();
            server.publishEntities("area_host", 1, rows("ZZ", "http://127.0.0.1:1/none", country, areaServer.url()));
            TangramConfigCtrl ctrl = build("p_area", Env.TEST);

            assertTrue(ctrl.checkUpdate());
            for (int i = 0; i < 1200 && areaServer.requests == 0; i++) {
                if (!ctrl.checkUpdate()) {
                    Thread.sleep(50);
                }
            }
            awaitVersion(ctrl, 9);
            ctrl.destroy();
        }
    }

    @Test
    public void aNewerGatewayProductVersionStartsAnUpdateCheck() throws Exception {
        server.publishEntities("test_limit", 5, rows("x", "5"));
        TangramConfigCtrl ctrl = build("p_gateway", Env.TEST);
        ctrl.notifyProductUpdated(0);
        Thread.sleep(300);
        assertEquals(0, server.requests);

        ctrl.notifyProductUpdated(1);
        awaitVersion(ctrl, 5);
        // The product version is stored after all of its items.
        for (int i = 0; i < 1200 && ctrl.productVersion().getSecond() != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, (int) ctrl.productVersion().getSecond());
        ctrl.destroy();
    }

    /** A task that throws leaves its failure in the log instead of vanishing. */
    @Test
    public void aFailingTaskLogsItsFailure() {
        RuntimeException failure = new IllegalStateException("boom");
        new NamedRunnable("%s", "t") {
            @Override
            public void execute() {
                throw failure;
            }
        }.run();
        assertTrue(ShadowLog.getLogsForTag("CloudConfig").stream().anyMatch(log -> log.throwable == failure));
    }
}
