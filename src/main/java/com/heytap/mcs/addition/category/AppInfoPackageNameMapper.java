/*
 * Stream mapper from an AppInfo to its package name; the int constructor argument is ignored.
 */
package com.heytap.mcs.addition.category;

import java.util.function.Function;

public final class AppInfoPackageNameMapper implements Function {

   public AppInfoPackageNameMapper() {
   }

   public AppInfoPackageNameMapper(int i) {
   }

   @Override
   public final Object apply(Object o) {
      return ((AppInfo)o).getPackageName();
   }
}
