/*
 * Builds the host names, URLs and ports the client connects to, choosing test, debug or release
 * values by Env.getEnv(). A non-empty TestEnv value overrides the identity URL. Connector API
 * hosts join an optional unit id with a rank id. The rank id is drawn at random from a
 * comma-separated hardcoded list in IpConfig, falling back to "01". Ports are picked at random for
 * each environment from fixed arrays.
 */
package app.config3;

import android.text.TextUtils;

import com.heytap.env.TestEnv;
import com.heytap.welsaria.constant.Env;

import ip.source.UnitManager;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import app.iplist.IpConfig;
import app.log3.Logger2;
import app.util2.MathUtils;

public class ServerHosts {

    public static final String TAG = "IPManager";
    public static final String identityTestUrl = "http://identity-test.dev.example";
    public static final String identityUrl = "http://identity.dev.example";
    public static final String identityCnUrl = "https://identity-cn.push.example";

    public static final String pilotDevHost = "pilot-cn-dev.dev.example";
    public static final String pilotApiTestHost = "pilotapi-cn-test.dev.example";
    public static final String pilotHost = "pilot-cn.push.example";

    public static final String CONNECTOR_SEGMENT = "connector";
    public static final String connectorHostTemplate = "connector-cn-%s.push.example";
    public static final String connectorLegacyHostTemplate = "pushconnector-cn-%s.push.example";
    public static final String DEFAULT_RANK_ID = "01";

    public static final String checkPath = "/v1/check/mcs";
    public static final String channelPath = "/v1/connect/channel";

    public static final int[] debugPorts = new int[]{8080, 8086, 8443};
    public static final int[] testPorts = new int[]{8080, 8086, 8443};
    public static final int[] releasePorts = new int[]{80, 8080, 443};
    /**
     * Shared by every randomPort call. nextInt(length) gives an index from 0 to length-1, so each
     * listed port is equally likely.
     */
    public static final Random random = new SecureRandom();

    /**
     * A non-empty test override wins over the environment switch. Any environment other than TEST
     * or DEBUG gets the HTTPS CN URL.
     */
    public static String identityHost() {
        String testUrl = TestEnv.identityUrl();
        if (!testUrl.isEmpty()) {
            return testUrl;
        }
        switch (Env.getEnv()) {
            case TEST:
                return identityTestUrl;
            case DEBUG:
                return identityUrl;
            default:
                return identityCnUrl;
        }
    }

    public static String apiHost() {
        return apiHostFor(UnitManager.getCurrentUnit());
    }

    /**
     * A new random rank is picked on each call, so two calls with the same unit can return
     * different hosts.
     */
    public static String apiHostFor(String unitId) {
        String rankId = rankId();
        return buildApiHost(unitId, rankId);
    }

    /**
     * An empty unit id uses the newer connector template: unit "" and rank "" give
     * "connector-cn-01.push.example". Otherwise the unit and a dash prefix the legacy template:
     * unit "u1" and rank "03" give "u1-pushconnector-cn-03.push.example".
     */
    public static String buildApiHost(String unitId, String rankId) {
        // The log lines report the rank id as passed in, before the default is applied
        String rank = rankId;
        if (TextUtils.isEmpty(rankId)) {
            rank = DEFAULT_RANK_ID;
        }
        String apiHost;
        if (TextUtils.isEmpty(unitId)) {
            apiHost = String.format(Locale.US, connectorHostTemplate, rank);
            Logger2.verboseWithTag(TAG, "getApiHost: " + apiHost + ", rankId: " + rankId);
        } else {
            String unitStr = TextUtils.isEmpty(unitId) ? "" : unitId + "-";
            apiHost = new StringBuilder().append(unitStr).append(String.format(Locale.US, connectorLegacyHostTemplate, rank)).toString();
            Logger2.verboseWithTag(TAG, "getApiHost: " + apiHost + ", rankId: " + rankId + ", unitId: " + unitId);
        }
        return apiHost;
    }

    public static String pilotHost() {
        switch (Env.getEnv()) {
            case TEST:
                return pilotApiTestHost;
            case DEBUG:
                return pilotDevHost;
            default:
                return pilotHost;
        }
    }

    /**
     * rankIds always returns at least one entry. A single entry is returned as is, and with
     * several, one index is chosen through MathUtils with bounds 0 and length-1.
     */
    public static String rankId() {
        String[] ranks = rankIds();
        if (ranks.length == 1) return ranks[0];
        if (ranks.length > 1) return ranks[MathUtils.randomIntBetween(0, ranks.length - 1)];
        return DEFAULT_RANK_ID;
    }

    /**
     * The string is split on commas without trimming, so "01, 02" yields "01" and " 02". A string
     * of only commas, such as ",", splits to no entries and falls back to the default array.
     */
    public static String[] rankIds() {
        String rankIdStr = IpConfig.getHardcodeRankIdList("");
        if (!TextUtils.isEmpty(rankIdStr)) {
            String[] ranks = rankIdStr.split(",");
            if (ranks.length > 0) return ranks;
        }
        return new String[]{DEFAULT_RANK_ID};
    }

    /**
     * Unlike identityHost, there is no TestEnv override here; the port list depends on the
     * environment alone.
     */
    public static int randomPort() {
        switch (Env.getEnv()) {
            case TEST:
                return testPorts[random.nextInt(testPorts.length)];
            case DEBUG:
                return debugPorts[random.nextInt(debugPorts.length)];
            default:
                return releasePorts[random.nextInt(releasePorts.length)];
        }
    }

}
