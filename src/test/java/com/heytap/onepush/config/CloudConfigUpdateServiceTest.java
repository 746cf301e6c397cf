package com.heytap.onepush.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;

import com.heytap.env.TestEnv;
import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.heytap.welsaria.constant.Env;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import com.heytap.mcs.McsApplicationTest;
import configserver.ConfigServerStub;
import tangram.cloudconfig.BatchJsonHelper;
import tangram.cloudconfig.CloudConfigKeys;
import tangram.cloudconfig.CloudConfigManager2;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigUpdateServiceTest {
    private ConfigServerStub server;

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.CLOUD_CONFIG_URL);
        System.clearProperty(TestEnv.CLOUD_CONFIG_SIGNATURE_KEY);
        Env.setCloudConfigEnv(Env.RELEASE);
        server.close();
    }

    /**
     * The start schedules the update job, which fetches the pilot IP list config that the server holds
     * in a newer version, then ends.
     */
    @Test
    public void updateJobFetchesNewerConfig() throws Exception {
        server = new ConfigServerStub();
        System.setProperty(TestEnv.CLOUD_CONFIG_URL, server.url());
        System.setProperty(TestEnv.CLOUD_CONFIG_SIGNATURE_KEY, ConfigServerStub.publicKey());
        Env.setCloudConfigEnv(Env.TEST);
        McsApplicationTest.awaitStartup();
        // Published after the start, so only the job can fetch it.
        server.publishEntities(CloudConfigKeys.PILOT_IP_LISTS, 5, Collections.emptyList());

        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(BatchJsonHelper.JOB_ID);
        assertEquals(CloudConfigUpdateService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        CloudConfigUpdateService service = Robolectric.buildService(CloudConfigUpdateService.class).create().get();
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), null, null, null, 0, false, false, false, null, null, null)));
        for (int i = 0; i < 1200 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        // The check the job starts goes on after the job has ended.
        TangramConfigCtrl ctrl = CloudConfigManager2.getInstance().getMainCtrl();
        for (int i = 0; i < 1200 && ctrl.configCodeVersion(CloudConfigKeys.PILOT_IP_LISTS).getSecond() != 5; i++) {
            Thread.sleep(50);
        }
        assertEquals(5, (int) ctrl.configCodeVersion(CloudConfigKeys.PILOT_IP_LISTS).getSecond());
    }
}
