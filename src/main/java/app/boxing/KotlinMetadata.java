package app.boxing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;
import kotlin.v0_2;

import app.markers.AllowedTargets;

import app.marker.NameOverride;

/**
 * Retained at runtime on classes only, so reflection can read it. String and array members default
 * to empty; v defaults to 1.
 */
@AllowedTargets(allowedTargets = {AnnotationTarget.CLASS})
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@v0_2(version = "1.3")
public @interface KotlinMetadata {
    
    @NameOverride(name = "c")
    String c() default "";
    
    @NameOverride(name = "f")
    String f() default "";
    
    @NameOverride(name = "i")
    int[] i() default {};
    
    @NameOverride(name = "l")
    int[] l() default {};
    
    @NameOverride(name = "m")
    String m() default "";
    
    @NameOverride(name = "n")
    String[] n() default {};
    
    @NameOverride(name = "s")
    String[] s() default {};
    
    @NameOverride(name = "v")
    int v() default 1;
}
