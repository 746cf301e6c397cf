/*
 * Turns a stored CoreEntity row into a caller's target type, and rewrites query maps from field
 * names into the entity's column keys. For a scalar target (String, Short, Int, Long, Float,
 * Double, Boolean), convert parses only data1. For any other class, convertToObj creates an
 * instance and fills each field tagged with FieldIndex from the matching dataN column, using
 * convertToBase to parse each field. convertQuery goes the other way for lookups: it reads the
 * same FieldIndex tags on the target class to turn field-name keys into dataN keys. Converters are
 * built by the two factories in the companion object and hold only immutable properties, so one
 * instance can be reused for every conversion of its type.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.anotation.FieldIndex
import com.heytap.nearx.tangramconfig.api.EntityConverter
import com.heytap.nearx.tangramconfig.api.QueryConverter
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.util.LogUtils
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * @Description 默认的转换factory
 */
class EntityConverterImpl<T>(val type: Type, val annotations: Array<Annotation>, val retrofit: TangramConfigCtrl) : EntityConverter<CoreEntity, T>, QueryConverter<Map<String, String>, Map<String, String>> {

    /**
     * Two entry points for creating converters: DEFAULT for a target type alone, and
     * CoreEntityFactory for an explicit input and output type pair.
     */
    companion object {
        /**
         * Builds a new converter on every call and never returns null, so it accepts any target
         * type; whether that type can really be converted only shows up later, in convert or
         * convertQuery.
         */
        val DEFAULT: EntityConverter.Factory = object : EntityConverter.Factory() {
            override fun <T> entityConverter(
                    type: Type,
                    annotations: Array<Annotation>,
                    retrofit: TangramConfigCtrl
            ): EntityConverter<CoreEntity, T>? {
                return EntityConverterImpl<T>(type, annotations, retrofit)
            }
        }

        /**
         * Only claims pairs whose input type is exactly the CoreEntity class; any other input
         * falls through to the base ConverterFactory behaviour, and the converter it builds
         * receives an empty annotation array.
         */
        val CoreEntityFactory: EntityConverter.ConverterFactory = object : EntityConverter.ConverterFactory() {
            override fun <In, Out> createConverter(
                    retrofit: TangramConfigCtrl, inType: Type, outType: Type
            ): EntityConverter<In, Out>? {
                return if (inType == CoreEntity::class.java) {
                    // In is CoreEntity here, so the converter fits the requested types
                    EntityConverterImpl<Out>(outType, emptyArray(), retrofit) as EntityConverter<In, Out>
                } else {
                    // Not a CoreEntity input: defer to the default implementation
                    super.createConverter(retrofit, inType, outType)
                }
            }
        }

    }

    /**
     * Picks a branch by comparing the target Type with each Kotlin class's Java class; scalar
     * targets read only data1 and ignore every other column. Example: data1 = "42" gives 42 for
     * Int and 42.0 for Double, while "4.2" for Int gives null because toIntOrNull rejects it
     * instead of throwing.
     */
    override fun convert(value: CoreEntity): T? {
        return when (type) {
            String::class.java -> {
                // The stored text is returned as is, with no trimming or parsing.
                value.data1 as T
            }
            Short::class.java -> {
                // toShortOrNull also gives null for numbers outside the Short range, such as
                // "40000", so an overflowing value reads as missing rather than wrapping.
                value.data1.toShortOrNull() as T
            }
            Int::class.java -> {
                value.data1.toIntOrNull() as T
            }
            Long::class.java -> {
                value.data1.toLongOrNull() as T
            }
            Float::class.java -> {
                value.data1.toFloatOrNull() as T
            }
            Double::class.java -> {
                value.data1.toDoubleOrNull() as T
            }
            Boolean::class.java -> {
                // toBoolean is true only for "true" in any letter case; text such as "1" or "yes"
                // gives false, never null, unlike the numeric branches.
                value.data1.toBoolean() as T
            }
            else -> {
                // Any other type, such as a bean class, is treated as an object whose fields are
                // filled column by column.
                convertToObj(value)
            }
        }

    }

    /**
     * Used when querying by example: keys in value are field names of the target class, and the
     * result keys are the column names those fields are tagged with. Example: a field city tagged
     * FieldIndex(3) and value {city=x, lang=y}, where lang has no matching tagged field, gives
     * {data3=x}; lang is dropped because it has no column.
     */
    override fun convertQuery(value: Map<String, String>): Map<String, String> {
        return try {
            // The cast throws for a Type that is not a plain Class, such as a parameterized type,
            // and the catch below then returns the map unchanged. Primitive classes like Int's are
            // not assignable to Any's Java class, so those scalar targets skip the remapping, as
            // String does explicitly.
            if (Any::class.java.isAssignableFrom(type as Class<*>) && type != String::class.java) {
                val convert = ConcurrentHashMap<String, String>()
                // declaredFields covers only fields declared on this class itself, so tagged
                // fields inherited from a superclass are not remapped.
                type.declaredFields
                        .filter { value.containsKey(it.name) }
                        .forEach {
                            val annotation = it.getAnnotation(FieldIndex::class.java)
                            if (annotation != null) {
                                // The key is present thanks to the filter above, so a value is
                                // found for it; if two fields share an index, whichever is visited
                                // last overwrites the other under the same dataN key.
                                convert["data${annotation.index}"] = value[it.name].toString()
                            }
                        }
                convert
            } else {
                // The caller's keys are passed through without translation.
                value
            }
        } catch (e: Exception) {
            // Logs the exception's message, or a fixed text when it has none, and falls back to
            // the untranslated map so the lookup can still go ahead.
            LogUtils.w("EntityConverterImpl", e.message ?: "convertQueryError", e)
            value
        }

    }

    /**
     * Same parsing rules as the scalar branches of convert, but driven by a field's declared type
     * and returning Any? so the caller can assign the result reflectively. Unparseable text and
     * unsupported field types both give null, which convertToObj treats as "leave the field
     * unset".
     */
    private fun convertToBase(value: String, type: Type): Any? {
        return when (type) {
            String::class.java -> {
                value
            }
            Short::class.java -> {
                value.toShortOrNull()
            }
            Int::class.java -> {
                value.toIntOrNull()
            }
            Long::class.java -> {
                value.toLongOrNull()
            }
            Float::class.java -> {
                value.toFloatOrNull()
            }
            Double::class.java -> {
                value.toDoubleOrNull()
            }
            Boolean::class.java -> {
                value.toBoolean()
            }
            else -> {
                // Lists, nested objects and other non-scalar field types get no nested conversion.
                null
            }

        }
    }

    /**
     * Requires the target to be a Class with an accessible no-argument constructor; otherwise
     * newInstance throws and the catch returns null. Each field tagged with FieldIndex reads the
     * column whose number equals the index, so index 5 reads data5, and untagged fields keep
     * whatever the constructor set.
     */
    private fun convertToObj(entity: CoreEntity): T? {
        return try {
            val obj = (type as Class<*>).newInstance() ?: return null
            // Fields are handled one by one, so a single unparseable column only leaves that field
            // at its default instead of failing the whole object.
            type.declaredFields
                    .forEach { f ->

                        f.getAnnotation(FieldIndex::class.java)?.let {
                            // Valid indexes run from 1 to 100, matching data1 through data100;
                            // anything outside that range, such as 0 or 101, falls to the else
                            // branch and the field is skipped.
                            val value: Any? = when (it.index) {
                                1 -> {
                                    convertToBase(entity.data1, f.type)
                                }
                                2 -> {
                                    convertToBase(entity.data2, f.type)
                                }
                                3 -> {
                                    convertToBase(entity.data3, f.type)
                                }
                                4 -> {
                                    convertToBase(entity.data4, f.type)

                                }
                                5 -> {
                                    convertToBase(entity.data5, f.type)

                                }
                                6 -> {
                                    convertToBase(entity.data6, f.type)
                                }
                                7 -> {
                                    convertToBase(entity.data7, f.type)

                                }
                                8 -> {
                                    convertToBase(entity.data8, f.type)

                                }
                                9 -> {
                                    convertToBase(entity.data9, f.type)

                                }
                                10 -> {
                                    convertToBase(entity.data10, f.type)
                                }
                                11 -> {
                                    convertToBase(entity.data11, f.type)
                                }
                                12 -> {
                                    convertToBase(entity.data12, f.type)
                                }
                                13 -> {
                                    convertToBase(entity.data13, f.type)

                                }
                                14 -> {
                                    convertToBase(entity.data14, f.type)
                                }
                                15 -> {
                                    convertToBase(entity.data15, f.type)
                                }
                                16 -> {
                                    convertToBase(entity.data16, f.type)
                                }
                                17 -> {
                                    convertToBase(entity.data17, f.type)
                                }
                                18 -> {
                                    convertToBase(entity.data18, f.type)
                                }
                                19 -> {
                                    convertToBase(entity.data19, f.type)

                                }
                                20 -> {
                                    convertToBase(entity.data20, f.type)
                                }
                                21 -> {
                                    convertToBase(entity.data21, f.type)
                                }
                                22 -> {
                                    convertToBase(entity.data22, f.type)
                                }
                                23 -> {
                                    convertToBase(entity.data23, f.type)

                                }
                                24 -> {
                                    convertToBase(entity.data24, f.type)

                                }
                                25 -> {
                                    convertToBase(entity.data25, f.type)
                                }
                                26 -> {
                                    convertToBase(entity.data26, f.type)
                                }
                                27 -> {
                                    convertToBase(entity.data27, f.type)
                                }
                                28 -> {
                                    convertToBase(entity.data28, f.type)
                                }
                                29 -> {
                                    convertToBase(entity.data29, f.type)
                                }
                                30 -> {
                                    convertToBase(entity.data30, f.type)
                                }
                                31 -> {
                                    convertToBase(entity.data31, f.type)
                                }
                                32 -> {
                                    convertToBase(entity.data32, f.type)
                                }
                                33 -> {
                                    convertToBase(entity.data33, f.type)
                                }
                                34 -> {
                                    convertToBase(entity.data34, f.type)

                                }
                                35 -> {
                                    convertToBase(entity.data35, f.type)
                                }
                                36 -> {
                                    convertToBase(entity.data36, f.type)

                                }
                                37 -> {
                                    convertToBase(entity.data37, f.type)
                                }
                                38 -> {
                                    convertToBase(entity.data38, f.type)

                                }
                                39 -> {
                                    convertToBase(entity.data39, f.type)
                                }
                                40 -> {
                                    convertToBase(entity.data40, f.type)
                                }
                                41 -> {
                                    convertToBase(entity.data41, f.type)
                                }
                                42 -> {
                                    convertToBase(entity.data42, f.type)
                                }
                                43 -> {
                                    convertToBase(entity.data43, f.type)

                                }
                                44 -> {
                                    convertToBase(entity.data44, f.type)
                                }
                                45 -> {
                                    convertToBase(entity.data45, f.type)

                                }
                                46 -> {
                                    convertToBase(entity.data46, f.type)

                                }
                                47 -> {
                                    convertToBase(entity.data47, f.type)
                                }
                                48 -> {
                                    convertToBase(entity.data48, f.type)
                                }
                                49 -> {
                                    convertToBase(entity.data49, f.type)

                                }
                                50 -> {
                                    convertToBase(entity.data50, f.type)
                                }
                                51 -> {
                                    convertToBase(entity.data51, f.type)
                                }
                                52 -> {
                                    convertToBase(entity.data52, f.type)

                                }
                                53 -> {
                                    convertToBase(entity.data53, f.type)
                                }
                                54 -> {
                                    convertToBase(entity.data54, f.type)
                                }
                                55 -> {
                                    convertToBase(entity.data55, f.type)

                                }
                                56 -> {
                                    convertToBase(entity.data56, f.type)
                                }
                                57 -> {
                                    convertToBase(entity.data57, f.type)
                                }
                                58 -> {
                                    convertToBase(entity.data58, f.type)
                                }
                                59 -> {
                                    convertToBase(entity.data59, f.type)

                                }
                                60 -> {
                                    convertToBase(entity.data60, f.type)
                                }
                                61 -> {
                                    convertToBase(entity.data61, f.type)
                                }
                                62 -> {
                                    convertToBase(entity.data62, f.type)

                                }
                                63 -> {
                                    convertToBase(entity.data63, f.type)

                                }
                                64 -> {
                                    convertToBase(entity.data64, f.type)

                                }
                                65 -> {
                                    convertToBase(entity.data65, f.type)

                                }
                                66 -> {
                                    convertToBase(entity.data66, f.type)

                                }
                                67 -> {
                                    convertToBase(entity.data67, f.type)

                                }
                                68 -> {
                                    convertToBase(entity.data68, f.type)

                                }
                                69 -> {
                                    convertToBase(entity.data69, f.type)

                                }
                                70 -> {
                                    convertToBase(entity.data70, f.type)

                                }
                                71 -> {
                                    convertToBase(entity.data71, f.type)
                                }
                                72 -> {
                                    convertToBase(entity.data72, f.type)
                                }
                                73 -> {
                                    convertToBase(entity.data73, f.type)
                                }
                                74 -> {
                                    convertToBase(entity.data74, f.type)
                                }
                                75 -> {
                                    convertToBase(entity.data75, f.type)
                                }
                                76 -> {
                                    convertToBase(entity.data76, f.type)
                                }
                                77 -> {
                                    convertToBase(entity.data77, f.type)
                                }
                                78 -> {
                                    convertToBase(entity.data78, f.type)
                                }
                                79 -> {
                                    convertToBase(entity.data79, f.type)
                                }
                                80 -> {
                                    convertToBase(entity.data80, f.type)
                                }
                                81 -> {
                                    convertToBase(entity.data81, f.type)
                                }
                                82 -> {
                                    convertToBase(entity.data82, f.type)
                                }
                                83 -> {
                                    convertToBase(entity.data83, f.type)
                                }
                                84 -> {
                                    convertToBase(entity.data84, f.type)
                                }
                                85 -> {
                                    convertToBase(entity.data85, f.type)
                                }
                                86 -> {
                                    convertToBase(entity.data86, f.type)
                                }
                                87 -> {
                                    convertToBase(entity.data87, f.type)
                                }
                                88 -> {
                                    convertToBase(entity.data88, f.type)
                                }
                                89 -> {
                                    convertToBase(entity.data89, f.type)
                                }
                                90 -> {
                                    convertToBase(entity.data90, f.type)
                                }
                                91 -> {
                                    convertToBase(entity.data91, f.type)
                                }
                                92 -> {
                                    convertToBase(entity.data92, f.type)
                                }
                                93 -> {
                                    convertToBase(entity.data93, f.type)
                                }
                                94 -> {
                                    convertToBase(entity.data94, f.type)
                                }
                                95 -> {
                                    convertToBase(entity.data95, f.type)
                                }
                                96 -> {
                                    convertToBase(entity.data96, f.type)
                                }
                                97 -> {
                                    convertToBase(entity.data97, f.type)
                                }
                                98 -> {
                                    convertToBase(entity.data98, f.type)
                                }
                                99 -> {
                                    convertToBase(entity.data99, f.type)
                                }
                                100 -> {
                                    convertToBase(entity.data100, f.type)
                                }

                                else -> {
                                    null
                                }
                            }
                            // Null means the text could not be parsed or the field type is
                            // unsupported, so the assignment is skipped and the field keeps its
                            // constructor value. Example: an Int field tagged 2 with data2 = "abc"
                            // stays at its initial value.
                            value?.run {
                                // Needed for private fields; without it Field.set throws
                                // IllegalAccessException, and the catch below would discard the
                                // whole object.
                                f.isAccessible = true
                                // Uses Kotlin's indexed-assignment form of Field.set(obj, value);
                                // a value that the field's type cannot hold makes set throw, which
                                // also ends in the catch.
                                f[obj] = value
                            }
                        }


                    }
            // Unchecked cast: nothing is verified here at runtime, so the instance reaches the
            // caller typed as T.
            obj as T
        } catch (e: Exception) {
            // Any reflection error, such as a missing no-argument constructor or a rejected set,
            // is logged and reported as null, so callers see the same result as when a scalar
            // fails to parse.
            LogUtils.w("EntityConverterImpl", e.message ?: "convertToObjError", e)
            null
        }

    }
}
