/*
 * Marker annotation that is recorded in class files but not kept at runtime, and that also hosts
 * integer constants. The nested IntConstants class defines the values once, and the annotation's
 * own fields repeat them.
 */
package compat.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.MustBeDocumented;

@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@Retention(RetentionPolicy.CLASS)
@MustBeDocumented
@Documented
public @interface ConstantsHolder {

  final class IntConstants {

    public static final IntConstants INSTANCE = new IntConstants();

    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
  }

  @androidx.annotation.NonNull
  IntConstants INT_CONSTANTS = IntConstants.INSTANCE;

  /**
   * This default compiles only because IntConstants.TWO is a compile-time constant, which
   * annotation element defaults require.
   */
  int otherwise() default IntConstants.TWO;
  
  int TWO = IntConstants.TWO;
  int THREE = IntConstants.THREE;
  int FOUR = IntConstants.FOUR;
  int FIVE = IntConstants.FIVE;
}
