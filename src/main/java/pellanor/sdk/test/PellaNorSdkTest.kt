/*
 * Starts and immediately ends a tagged "head" span, returning its context; finishTrace then opens
 * a "tail" span under that context and ends it with a completion type.
 */
package pellanor.sdk.test

import com.oplus.utrace.lib.SpanType
import com.oplus.utrace.sdk.CompletionType
import com.oplus.utrace.sdk.PellaNor
import com.oplus.utrace.sdk.PellaNorContext
import com.oplus.utrace.utils.Logs

/** @suppress */
object PellaNorSdkTest {
  const val TAG = "PellaNor.Sdk.Test"

  @JvmStatic
  fun startNewTrace(
    spanType: SpanType = SpanType.CodeSpans,
    extras: Map<String, String> = emptyMap(),
  ): PellaNorContext {
    val ctx = PellaNor.startHead("head", "1", spanType)
    PellaNor.addSpanTags(ctx, extras)
    Logs.a.a(TAG, "startNewTrace: $ctx")
    // The head span is ended before its context is returned, so the caller receives an already
    // closed head.
    PellaNor.end(ctx)
    return ctx
  }

  @JvmStatic
  fun finishTrace(parentCtx: PellaNorContext, isComplete: Boolean) {
    val ctx = PellaNor.start(parentCtx, "tail", "2")
    Logs.a.a(TAG, "finishTrace: $ctx")
    // When isComplete is true the tail span ends as COMPLETE; otherwise it ends as GOAHEAD.
    PellaNor.end(ctx, if (isComplete) CompletionType.COMPLETE else CompletionType.GOAHEAD)
  }
}
