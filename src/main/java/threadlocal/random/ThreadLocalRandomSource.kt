/*
 * Backs kotlin.random with the JDK's per-thread generator, fetching ThreadLocalRandom.current() on
 * every call instead of caching it, so one shared instance gives each calling thread its own
 * source.
 */
package threadlocal.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

internal class ThreadLocalRandomSource : AbstractPlatformRandom() {
  override val impl: Random
    get() = ThreadLocalRandom.current()

  override fun nextDouble(until: Double): Double =
    ThreadLocalRandom.current().nextDouble(until)

  /**
   * from is inclusive and until is exclusive; from >= until throws IllegalArgumentException.
   */
  override fun nextInt(from: Int, until: Int): Int =
    ThreadLocalRandom.current().nextInt(from, until)

  override fun nextLong(until: Long): Long =
    ThreadLocalRandom.current().nextLong(until)

  override fun nextLong(from: Long, until: Long): Long =
    ThreadLocalRandom.current().nextLong(from, until)
}
