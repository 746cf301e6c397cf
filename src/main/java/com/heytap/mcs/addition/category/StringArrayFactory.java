/*
 * Array generator for Stream.toArray that returns a String[] of the requested size; the int
 * constructor argument is ignored.
 */
package com.heytap.mcs.addition.category;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction {

   public StringArrayFactory() {
   }

   public StringArrayFactory(int i) {
   }

   @Override
   public final Object apply(int size) {
      return CategoryChannelManager.newStringArray(size);
   }
}
