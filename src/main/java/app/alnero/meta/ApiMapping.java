/*
 * Method annotation kept only in source, recording a path through value() and an optional
 * name-to-integer table whose entries may also carry a mask.
 */
package app.alnero.meta;

import androidx.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API 映射注解
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface ApiMapping {
    
    /** 路径 */
    @NonNull
    String value();
    
    /** 名称 -> 整数值映射 */
    @NonNull
    Option[] intMapping() default {};
    
    @Retention(RetentionPolicy.SOURCE)
    @Target({})
    @interface Option {
        /** 整数值 */
        int value();
        
        /** 名称 */
        @NonNull
        String name();
        
        /** 掩码位 */
        int mask() default 0;
    }
}
