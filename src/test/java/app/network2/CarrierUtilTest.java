package app.network2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import util.functional.Predicate2;

@RunWith(RobolectricTestRunner.class)
public class CarrierUtilTest {

    private Application context;
    private ConnectivityManager cm;
    private ShadowConnectivityManager shadowCm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        cm = context.getSystemService(ConnectivityManager.class);
        shadowCm = shadowOf(cm);
        setInternet(true);
        setWifi(false);
        shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
    }

    private void setInternet(boolean internet) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (internet) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowCm.setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private void setWifi(boolean connected) {
        shadowCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void mobileDataTakesTheSimCarrier() {
        assertEquals(CarrierUtil.CM, CarrierUtil.updateCarrierStatus(context, true, true));
        assertEquals(CarrierUtil.CM, CarrierUtil.getCarrierStatus());
    }

    @Test
    public void wifiWinsOverTheSim() {
        setWifi(true);
        assertEquals(CarrierUtil.WIFI, CarrierUtil.updateCarrierStatus(context, true, true));
    }

    @Test
    public void otherCarriersCountAsDataAndNoInternetAsNone() {
        shadowOf(context.getSystemService(TelephonyManager.class)).setSubscriberId("310260000000000");
        assertEquals(CarrierUtil.DATA, CarrierUtil.updateCarrierStatus(context, true, true));
        assertEquals(CarrierUtil.DATA, CarrierUtil.updateCarrierStatus(context, true, false));
        setInternet(false);
        assertEquals(CarrierUtil.NONE, CarrierUtil.updateCarrierStatus(context, true, true));
    }

    /** and() takes a code only when both predicates do; or() when either does. */
    @Test
    public void combinedPredicatesMatchBothOrEither() {
        Predicate2<String> prefix = "460011234567890"::startsWith;
        assertEquals(CarrierUtil.NONE, CarrierUtil.matchCarrierCode(prefix.and(code -> false)));
        assertEquals(CarrierUtil.CU, CarrierUtil.matchCarrierCode(prefix.or(code -> false)));
    }
}
