/*
 * Turns a call on a config interface method into an entity query. The factory reads the method's
 * declared return type: an Observable gives an async adapter whose entity type is the Observable's
 * type argument, and any other type gives a synchronous adapter keyed on the raw return type.
 * adapt builds an EntityQueryParams, lets the parameter handlers fill it from the call arguments,
 * then runs it through QueryExecutor with this instance as the IDataWrapper.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityAdapter
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.bean.MethodParams
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.util.getParameterUpperBound
import com.heytap.nearx.tangramconfig.util.getRawType
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
open class EntitiesAdapterImpl<T, R>(
  private val ccfit: TangramConfigCtrl,
  private val returnType: Type,
  private val entityType: Type,
  private val isAsync: Boolean
) : EntityAdapter<T, R>, IDataWrapper {

  companion object {
    val FACTORY = object : EntityAdapter.Factory() {
      override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        cloudConfig: TangramConfigCtrl
      ): EntityAdapter<*, *>? {
        val rawType = getRawType(returnType)
        // Non-Observable types stop here. For example, List<Foo> gives a synchronous adapter with
        // entityType List, and entityType() later unwraps it to Foo.
        if (rawType != Observable::class.java) {
          return EntitiesAdapterImpl<Any, Any>(cloudConfig, returnType, rawType, false)
        }

        // A raw Observable has no type argument to read the entity type from, so it is rejected.
        if (returnType !is ParameterizedType) {
          throw IllegalStateException(
            "Observable return type must be parameterized"
                + " as Observable<Foo> or Observable<? extends Foo>"
          )
        }

        // For Observable<List<Foo>>, observableType is List<Foo> and entityType becomes List,
        // which entityType() unwraps once more.
        val observableType = getParameterUpperBound(0, returnType)
        val entityType = getRawType(observableType)
        return EntitiesAdapterImpl<Any, Any>(cloudConfig, returnType, entityType, true)
      }
    }

  }
  @Suppress("UNCHECKED_CAST")
  @Throws(IOException::class)
  override fun adapt(configId: String?, methodParams: MethodParams, args: Array<Any>): R? {
    // the query carries the declared return type, the raw entity type and the resolved entity type
    val queryParams = EntityQueryParams(
      configId ?: methodParams.moduleId,
      entityTypes = arrayListOf(returnType, entityType, entityType())
    )

    val parameterHandlers = methodParams.parameterHandlers
    if (parameterHandlers != null) {
      // Each handler receives the argument at its own parameter index; parameters without a handler
      // are skipped.
      for (i in parameterHandlers.indices) {
        val handler = parameterHandlers[i]
        if (handler != null) {
          handler.apply(queryParams, args?.get(i))
        }
      }
    }
    // This runs after the handlers, so config_code carries any configCode a handler has set.
    queryParams.extParam("config_code", queryParams.configCode)

    // A null configId falls back to the module id, the same way as in the query params, and
    // isAsync picks how the query runs.
    val result = QueryExecutor.newQuery<Any>(ccfit, configId ?: methodParams.moduleId, isAsync)
      .queryEntities<R>(queryParams, this)

    return result
  }

  override fun entityType(): Type {
    // Only List entity types are unwrapped. Async Observable<List<Foo>> steps through List<Foo> to
    // Foo, sync List<Foo> goes straight to Foo, and any other type is returned as is.
    return if (entityType == List::class.java) {
      val parameterUpperBound = getParameterUpperBound(0, returnType as ParameterizedType)
      if (isAsync) {
        getRawType(getParameterUpperBound(0, parameterUpperBound as ParameterizedType))
      } else {
        getRawType(parameterUpperBound)
      }
    } else {
      entityType
    }
  }

  override fun <ResultT, ReturnT> wrap(queryParams: EntityQueryParams, queryList: List<ResultT>?): ReturnT? {
    return IDataWrapper.default.wrap(queryParams, queryList)
  }
}
