/*
 * Defines the contract for turning fetched data into typed results, plus two open factories whose
 * base methods return null, meaning no converter for the requested types.
 */
package com.heytap.nearx.tangramconfig.api

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import java.io.IOException
import java.lang.reflect.Type

/**
 * 数据转换器
 */
interface EntityConverter<F, T> {
    /**
     * 对获取到的数据进行转化
     */
    @Throws(IOException::class)
    fun convert(value: F): T?

    /**
     * 根据类型返回对应的转换器
     */
    open class Factory {
        // Subclasses override this to supply a converter whose input is always CoreEntity.
        open fun <T> entityConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: TangramConfigCtrl
        ): EntityConverter<CoreEntity, T>? = null
    }


    /**
     * 根据类型返回对应的转换器
     */
    open class ConverterFactory {
        /**
         * Unlike entityConverter, both the input and output types come from the caller.
         */
        open fun <In, Out> createConverter(
            retrofit: TangramConfigCtrl,
            inType: Type,
            outType: Type
        ): EntityConverter<In, Out>? = null
    }
}
