package com.heytap.welsaria.appservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.heytap.codec.omtt.MqttPublishMessage;
import com.heytap.onepush.proto.OnePushUpMessageProto;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPSourceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import app.deviceid.DeviceIdManager;
import com.heytap.mcs.McsApplicationTest;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import ip.source.DebugIpSource;
import pushserver.PushServerStub;

@RunWith(RobolectricTestRunner.class)
public class WelsaRiaInnerServiceTest {
    final PushServerStub server = new PushServerStub(PushServerStub.Protocol.OMTT);

    @After
    public void tearDown() {
        DebugIpSource.getInstance().setFakeSource(null);
        DebugIpSource.getInstance().setEnabled(false);
        server.close();
    }

    MqttMessage next(MqttMessageType type) throws InterruptedException {
        for (Object o; (o = server.next(60)) != null; ) {
            if (((MqttMessage) o).fixedHeader().messageType == type) {
                return (MqttMessage) o;
            }
        }
        return null;
    }

    /** Starts the program with the connection pointed at the push server, and waits till it is up. */
    public void connect() throws Exception {
        int port = server.start();
        // The debug address setting points the connection at the push server.
        DebugIpSource.getInstance().setFakeSource(info -> Collections.singletonList(IPItem.of("localhost", "127.0.0.1", port, IPSourceType.DEBUG)));
        DebugIpSource.getInstance().setEnabled(true);
        // WelsaRia's start makes the connection.
        McsApplicationTest.awaitStartup();
        assertNotNull(next(MqttMessageType.CONNECT));
        // The accepted connection activates the device id.
        for (int i = 0; i < 1200 && !DeviceIdManager.Holder.getInstance().isActive(false); i++) {
            Thread.sleep(50);
        }
        assertTrue(DeviceIdManager.Holder.getInstance().isActive(false));
    }

    /** Once the connection is up, the ack command sends the message's SMS ack up the WelsaRia connection to the push server. */
    @Test
    public void ackGoesUpTheConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        connect();
        Intent intent = new Intent(app, WelsaRiaInnerService.class);
        intent.putExtra("command", 1);
        intent.putExtra("appPackage", "com.example.app");
        intent.putExtra("appID", "app-1");
        intent.putExtra("messageID", "msg-1");
        intent.putExtra("register", "reg-1");
        intent.putExtra("ackType", 2);
        Robolectric.buildService(WelsaRiaInnerService.class, intent).create().startCommand(0, 1);
        MqttPublishMessage publish = (MqttPublishMessage) next(MqttMessageType.PUBLISH);
        assertNotNull(publish);
        byte[] payload = ByteBufUtil.getBytes((ByteBuf) publish.payload());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, server.clientKey, new IvParameterSpec(payload, 0, 16));
        OnePushUpMessageProto.UpStreamMessage up = OnePushUpMessageProto.UpStreamMessage.parseFrom(cipher.doFinal(payload, 16, payload.length - 16));
        assertEquals("com.example.app", up.getAppPackageName());
        OnePushUpMessageProto.SmsUpStream ack = OnePushUpMessageProto.SmsUpStream.parseFrom(up.getContent());
        assertEquals("msg-1", ack.getMessageId());
        assertEquals("reg-1", ack.getRegistrationId());
        assertEquals(OnePushUpMessageProto.AckType.ACK_SHOWN, ack.getAckType());
    }
}
