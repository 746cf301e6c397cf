/*
 * Contract for tracing hooks: a trace level, a handler for TraceSegment values, and intercept,
 * which gets the request, its trace id and the rest of the chain as a request-to-HttpResponse
 * function.
 */
package com.heytap.trace;

import com.heytap.nearx.net.HttpRequest;
import com.heytap.nearx.net.HttpResponse;

import androidx.annotation.NonNull;
import kotlin.jvm.functions.Function1;

public interface TraceInterceptor {

  int getTraceLevel();

  void handleSegment(@NonNull TraceSegment traceSegment) throws Exception;

  @NonNull
  HttpResponse intercept(
      @NonNull HttpRequest request,
      @NonNull String traceId,
      @NonNull Function1<? super HttpRequest, HttpResponse> chain);
}
