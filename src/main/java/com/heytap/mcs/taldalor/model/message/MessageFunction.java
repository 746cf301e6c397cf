/*
 * Untyped Function that casts each input to MaterialInfo and returns its material id; inputs of
 * any other type throw ClassCastException.
 */
package com.heytap.mcs.taldalor.model.message;

import java.util.function.Function;

public final class MessageFunction implements Function {
   public MessageFunction() {
   }

   @Override
   public final Object apply(Object item) {
      return ((MaterialInfo)item).getMaterialId();
   }

   public MessageFunction(int i) {
   }
}
