/*
 * Checks connectivity by requesting fixed generate_204 endpoints and treating an HTTP 204 reply as
 * success. probeRandomEndpoints shuffles a copy of the address list, tries the first address, and
 * falls back to the second only when the first fails. Each attempt's ProbeResult is appended to
 * the caller's list.
 */
package app.network3;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import net.alletec.HttpProbe;
import net.alletec.ProbeResult;

/**
 * Generate204网络检测类
 * 基于HTTP 204状态码检测网络连通性
 */
public class Generate204Checker {

    public static final String VIVO_URL = "http://wifi.vivo.com.cn/generate_204";
    public static final String MIUI_URL = "http://connect.rom.miui.com/generate_204";
    public static final String HICLOUD_URL = "http://connectivitycheck.platform.hicloud.com/generate_204";
    public static final String HONOR_URL = "http://connectivitycheck.platform.hihonorcloud.com/generate_204";

    /**
     * This list is filled once in the static block. Shuffling works on a copy, so this order never
     * changes through the probe.
     */
    public static final LinkedList<String> CHECK_URLS = new LinkedList<>();

    public static final Random RANDOM = new SecureRandom();

    static {
        // 将所有地址添加到列表中
        CHECK_URLS.add(VIVO_URL);
        CHECK_URLS.add(MIUI_URL);
        CHECK_URLS.add(HICLOUD_URL);
        CHECK_URLS.add(HONOR_URL);
    }

    public boolean probeRandomEndpoints(@NonNull List<ProbeResult<?>> reports) {
        // 复制列表并随机打乱顺序，保证不影响原列表
        List<String> shuffledUrls = new ArrayList<>(CHECK_URLS);
        Collections.shuffle(shuffledUrls, RANDOM);
        // This keeps the get(0) and get(1) calls below in range if the public list ever holds
        // fewer than two entries.
        if (shuffledUrls.size() < 2) {
            // 地址不足两个时直接返回false
            return false;
        }
        // 从打乱的列表中取前两个不重复的地址
        String primaryUrl = shuffledUrls.get(0);
        String secondaryUrl = shuffledUrls.get(1);
        // At most two requests are made, and the second one runs only after the first returns
        // false.
        if (probe204(reports, primaryUrl)) {
            return true;
        }
        return probe204(reports, secondaryUrl);
    }

    /**
     * 使用HttpProbe探测特定地址是否返回204状态码
     */
    public final boolean probe204(@NonNull List<ProbeResult<?>> reports, String url) {
        HttpProbe<Boolean> http204Probe = new HttpProbe<Boolean>() {
            @Override
            public String getProbeName() {
                return "HTTP204";
            }

            @Override
            public Boolean readResponse(HttpURLConnection conn) throws Exception {
                // Any status other than 204, such as 200 or 302, yields false.
                conn.setRequestMethod("GET");
                final int code = conn.getResponseCode();
                return code == 204;
            }

            @Override
            public Boolean onError(Throwable e) {
                // Exceptions during the request count as unreachable instead of propagating.
                return false;
            }
        };
        ProbeResult<Boolean> report = http204Probe.probe(url);
        // The result is recorded before returning, so the caller's list also holds failed
        // attempts.
        reports.add(report);
        return report.result;
    }
}
