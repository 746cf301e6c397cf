package app.util.map

/**
 * Returns the value for the given [key], or [defaultValue] if this map contains no mapping for the key.
 *
 * Delegates to [java.util.Map.getOrDefault].
 */
@SinceKotlin("1.2")
public inline fun <K, V> Map<out K, V>.getOrDefaultValue(key: K, defaultValue: V): V {
  // The cast only widens the key type so getOrDefault accepts K. The same map object is queried.
  @Suppress("UNCHECKED_CAST")
  return (this as Map<K, V>).getOrDefault(key, defaultValue)
}

/**
 * Removes the entry for a [key] only if it is mapped to the given [value].
 *
 * Delegates to [java.util.Map.remove].
 *
 * @return `true` if the entry was removed, `false` otherwise.
 */
@SinceKotlin("1.2")
public inline fun <K, V> MutableMap<out K, out V>.removeEntry(key: K, value: V): Boolean {
  // Two-argument remove deletes only when the key is currently mapped to an equal value. A missing
  // key returns false.
  @Suppress("UNCHECKED_CAST")
  return (this as MutableMap<K, V>).remove(key, value)
}
