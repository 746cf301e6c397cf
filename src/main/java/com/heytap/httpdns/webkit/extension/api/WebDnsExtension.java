/*
 * Bundles DNS lookup, header handling, response handling and redirect follow-up for a web client.
 * Each of the four is backed by an implementation built on one shared HeyCenter. The static
 * initialize call creates that center off the calling thread and hands a ready extension to the
 * callback. Every public method forwards to one of the four handlers, except setOption, which
 * reaches into the center's settings component instead.
 */
package com.heytap.httpdns.webkit.extension.api;

import android.content.Context;

import app.api.ResponseResultHandler;
import app.httpdns.bridge.HttpDnsInitializer;
import com.heytap.httpdns.HttpDnsCore;
import com.heytap.nearx.taphttp.core.HeyCenter;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public class WebDnsExtension {
    public final DnsResolver dnsResolver;
    public final HeaderInterceptor headerInterceptor;
    public final ResponseHandler responseHandler;
    public final RedirectFollowUpHandler redirectHandler;
    public final HeyCenter center;

    public WebDnsExtension(HeyCenter heyCenter) {
        this.center = heyCenter;
        this.dnsResolver = new DnsImpl(heyCenter);
        this.headerInterceptor = new HeaderInterceptorImpl(heyCenter);
        this.redirectHandler = new RedirectFollowUpHandlerImpl(heyCenter);
        this.responseHandler = new ResponseHandlerImpl(heyCenter);
    }

    // Creates the HeyCenter on a background executor and reports the outcome to the callback
    public static void initialize(final Context context, final DnsConfig dnsConfig, final NotificationPermissionConfigRunnable callback) {
        HeyCenter.Companion.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The callback runs on the executor thread, not on the caller's thread, in both
                // the success and the failure branch.
                HeyCenter heyCenter = HttpDnsInitializer.instance.createHeyCenter(context, dnsConfig);
                if (heyCenter != null) {
                    // Success passes an empty message, while failure passes a null extension
                    // together with a fixed text.
                    callback.onResult(true, new WebDnsExtension(heyCenter), "");
                } else {
                    callback.onResult(false, null, "init failed");
                }
            }
        });
    }

    public void applyHeaders(String url, Map<String, String> headers) {
        this.headerInterceptor.applyHeaders(url, headers);
    }

    public Map<String, String> interceptHeaders(String url, Map<String, String> headers) {
        return this.headerInterceptor.interceptHeaders(url, headers);
    }

    public List<DnsInfo> lookup(String host) throws UnknownHostException {
        return this.dnsResolver.lookup(host);
    }

    public List<DnsInfo> lookupLimited(String host, int limit) throws UnknownHostException {
        return this.dnsResolver.lookupLimited(host, limit);
    }

    public void setOption(String key, String value) {
        // The option is applied only when the component registered under ResponseResultHandler is
        // an HttpDnsCore; otherwise the call does nothing.
        if (this.center.getComponent(ResponseResultHandler.class) instanceof HttpDnsCore) {
            HttpDnsCore core = (HttpDnsCore) this.center.getComponent(ResponseResultHandler.class);
            if (core != null) {
                core.getSettings().setOption(key, value);
            }
        }
    }

    public void handleResponse(String url, String address, int code, Map<String, String> headers) {
        this.responseHandler.handleResponse(url, address, code, headers);
    }

    public RedirectRequest followRedirect(String url, int code, Map<String, String> headers) {
        return this.redirectHandler.followRedirect(url, code, headers);
    }
}
