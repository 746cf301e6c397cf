/*
 * Finds, by reflection, the generic form under which a class or interface is a supertype of a
 * given type. It first searches the declared interfaces, recursing into any that extend the
 * target, then climbs the superclass chain, recursing once a superclass is assignable to the
 * target.
 */
package com.heytap.nearx.tangramconfig.bean

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object Util {
    /**
     * The generic form of supertype as context declares it, e.g. Map<String, Int> for a
     * HashMap<String, Int>; rawType is context's raw class.
     */
    fun getSupertype(context: Type, rawType: Class<*>, supertype: Class<*>): Type {
        if (supertype == rawType) return context
        if (supertype.isInterface) {
            rawType.genericInterfaces.forEachIndexed { i, type ->
                val raw = rawType.interfaces[i]
                if (raw == supertype) return type
                if (supertype.isAssignableFrom(raw)) return getSupertype(type, raw, supertype)
            }
        }
        if (!rawType.isInterface) {
            var current: Class<*> = rawType
            while (current != Any::class.java) {
                val superclass = current.superclass ?: break
                val generic = current.genericSuperclass
                if (superclass == supertype) return generic
                if (supertype.isAssignableFrom(superclass)) return getSupertype(generic, superclass, supertype)
                current = superclass
            }
        }
        // When no path reaches supertype, the context is returned if it is parameterized, else the
        // bare supertype class.
        return if (context is ParameterizedType) context else supertype
    }
}
