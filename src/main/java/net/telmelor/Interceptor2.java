/*
 * Declares an interceptor step: intercept receives a Chain exposing the current Request and
 * proceed, which hands a Request onward for a Response.
 */
package net.telmelor;

import java.net.UnknownHostException;

import androidx.annotation.NonNull;
import app.net.connect.Request;
import app.net.connect.Response;

public interface Interceptor2 {
    @NonNull
    Response intercept(@NonNull Chain chain) throws UnknownHostException;

    interface Chain {
        @NonNull
        Request request();

        @NonNull
        Response proceed(@NonNull Request request) throws UnknownHostException;
    }
}
