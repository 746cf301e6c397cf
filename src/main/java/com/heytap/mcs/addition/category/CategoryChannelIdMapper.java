/*
 * Stream mapper from a CategoryChannelInfo to its id, used by getChannelIds; the int constructor
 * argument is ignored.
 */
package com.heytap.mcs.addition.category;

import java.util.function.Function;

public final class CategoryChannelIdMapper implements Function {

   public CategoryChannelIdMapper() {
   }

   public CategoryChannelIdMapper(int i) {
   }

   @Override
   public final Object apply(Object o) {
      return ((CategoryChannelInfo)o).getId();
   }
}
