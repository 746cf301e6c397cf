package connect2;

import static org.junit.Assert.assertEquals;

import com.heytap.mcs.cipher.CryptoUtil;
import com.heytap.mcs.cipher.McsCipher;
import com.heytap.onepush.connect.tools.CryptoUtils;
import com.heytap.push.codec.mqtt.MqttConnectPayload;
import com.heytap.push.codec.mqtt.MqttVersion;
import com.heytap.push.proto.PushProto;

import app.connection.ApiParams;
import app.openid.OpenIdHelper;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MqttMessageFactoryTest {

    @Test
    public void connectCarriesTheKeyThatOpensItsIdentityFields() throws Exception {
        String token = McsCipher.getAESKey(RuntimeEnvironment.getApplication());
        MqttConnectPayload payload = MqttMessageFactory.createConnectMessage(MqttVersion.MQTT_3_1_1, token).payload();
        SecretKeySpec key = new SecretKeySpec(CryptoUtil.parseHexStr2Byte(token), "AES");

        assertEquals(token, payload.digitalEnvelope());
        assertEquals(new ApiParams().getApiKey(), open(payload.apiKey(), key));
        assertEquals(new ApiParams().getApiSecret(), open(payload.apiSecret(), key));
        assertEquals("", open(payload.clientIdentifier(), key));
        // The metadata carries the DUID that the device's ID service gives.
        PushProto.ConnectionMetaData metaData = PushProto.ConnectionMetaData.parseFrom(CryptoUtil.parseHexStr2Byte(open(payload.metaData(), key)));
        assertEquals(OpenIdHelper.getDuid(RuntimeEnvironment.getApplication()), metaData.getDuid());
    }

    private static String open(String hex, SecretKeySpec key) throws Exception {
        return new String(CryptoUtils.aesDecrypt(CryptoUtil.parseHexStr2Byte(hex), key), StandardCharsets.UTF_8);
    }
}
