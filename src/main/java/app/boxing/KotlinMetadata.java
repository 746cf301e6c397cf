/*
 * Runtime-retained annotation allowed only on classes, as both the Java target and the Kotlin
 * allowed-targets marker state, so reflection can read it from a loaded class. Every member has a
 * default (empty, or 1 for v), so it can be applied with no arguments.
 */
package app.boxing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;
import kotlin.SinceKotlin;

import app.markers.AllowedTargets;

import kotlin.jvm.JvmName;

@AllowedTargets(allowedTargets = {AnnotationTarget.CLASS})
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@SinceKotlin(version = "1.3")
public @interface KotlinMetadata {
    
    @JvmName(name = "c")
    String c() default "";
    
    @JvmName(name = "f")
    String f() default "";
    
    @JvmName(name = "i")
    int[] i() default {};
    
    @JvmName(name = "l")
    int[] l() default {};
    
    @JvmName(name = "m")
    String m() default "";
    
    @JvmName(name = "n")
    String[] n() default {};
    
    @JvmName(name = "s")
    String[] s() default {};
    
    @JvmName(name = "v")
    int v() default 1;
}
