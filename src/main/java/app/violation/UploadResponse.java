/*
 * Result of an upload call: the push result plus the packages reported as rate limited.
 */
package app.violation;

import app.result.ApiResult;

import java.util.ArrayList;
import java.util.List;

public class UploadResponse {
    public ApiResult pushResult;
    /**
     * Starts as an empty list, so it is non-null unless null is passed to the setter.
     */
    public List<String> rateLimitedPackages = new ArrayList<>();

    public ApiResult getPushResult() {
        return this.pushResult;
    }

    public List<String> getRateLimitedPackages() {
        return this.rateLimitedPackages;
    }

    public void setPushResult(ApiResult apiResult) {
        this.pushResult = apiResult;
    }

    public void setRateLimitedPackages(List<String> list) {
        this.rateLimitedPackages = list;
    }

    @Override
    public String toString() {
        return "UploadResponse{pushResult=" + this.pushResult + ", rateLimitedPackages=" + this.rateLimitedPackages + '}';
    }
}
