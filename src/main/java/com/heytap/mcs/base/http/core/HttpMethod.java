package com.heytap.mcs.base.http.core;

/**
 * The HTTP methods that the request builders send: POST carries a body, GET appends its
 * parameters to the URL.
 */
public enum HttpMethod {
    GET,
    POST
}
