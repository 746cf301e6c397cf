/*
 * Static helpers for angle conversion, clamping, 2D and 3D distances and lengths, linear mapping,
 * and random values. Every random method draws from one shared SecureRandom held in a public
 * field. ratioInRange and randomFloatBetween pass their inputs to interpolate, which computes (end
 * - start) * fraction + base.
 */
package app.util2;

import java.security.SecureRandom;
import java.util.Random;


/**
 * 数学工具类
 */
public final class MathUtils {
    public static final double DEG_TO_RAD = 0.017453292519943295;
    public static final double RAD_TO_DEG = 57.29577951308232;
    /**
     * Public and shared by every random method here, so other code can also draw from it.
     */
    public static final Random random = new SecureRandom();
    
    /**
     * 角度转弧度
     */
    public static double degreesToRadians(float degrees) {
        return degrees * DEG_TO_RAD;
    }
    
    /**
     * 弧度转角度
     */
    public static double radiansToDegrees(float radians) {
        return radians * RAD_TO_DEG;
    }
    
    /**
     * int类型值限定在指定范围中
     */
    public static int clampInt(int value, int min, int max) {
        // Returns min when value is below min, otherwise the smaller of value and max; e.g.
        // clampInt(12, 0, 10) gives min(12, 10) = 10.
        return value >= min ? Math.min(value, max) : min;
    }
    
    /**
     * float类型值限定在指定范围中
     */
    public static float clampFloat(float value, float min, float max) {
        // A NaN value fails the value < min test and Math.min returns NaN, so NaN passes through
        // unclamped.
        return value < min ? min : Math.min(value, max);
    }
    
    /**
     * double类型值限定在指定范围中
     */
    public static double clampDouble(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
    
    /**
     * long类型值限定在指定范围中
     */
    public static long clampLong(long value, long min, long max) {
        return value >= min ? Math.min(value, max) : min;
    }
    
    /**
     * 二维坐标距离
     */
    public static float distance2D(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // The sum stays in float; e.g. dx = 3 and dy = 4 give 25 and a result of 5.
        float ds = dx * dx + dy * dy;
        return (float) Math.sqrt(ds);
    }
    
    /**
     * 三维坐标距离
     */
    public static float distance3D(float x1, float y1, float z1, float x2, float y2, float z2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        float ds = dx * dx + dy * dy + dz * dz;
        return (float) Math.sqrt(ds);
    }
    
    /**
     * 借助插值辅助方法，以 value 为起点、min 为终点、max 为系数计算
     */
    public static float ratioInRange(float value, float min, float max) {
        // With interpolate's argument order this yields (min - value) * max + value; e.g. value 2,
        // min 6, max 0.5 gives 4 * 0.5 + 2 = 4.
        return interpolate(min, value, max, value);
    }
    
    /**
     * 二维模长
     */
    public static float magnitude2D(float x, float y) {
        float sum = x * x + y * y;
        return (float) Math.sqrt(sum);
    }
    
    /**
     * 三维模长
     */
    public static float magnitude3D(float x, float y, float z) {
        float sum = x * x + y * y + z * z;
        return (float) Math.sqrt(sum);
    }
    
    /**
     * 线性重映射值
     */
    public static float remapValue(float inStart, float inEnd, float outStart, float outEnd, float value) {
        // No clamping; e.g. value 5 in 0..10 mapped to 100..200 gives 150. Equal inStart and inEnd
        // divide by zero, giving infinity or NaN.
        return ((value - inStart) / (inEnd - inStart)) * (outEnd - outStart) + outStart;
    }
    
    /**
     * 获取最大值
     */
    public static long maxOfLongs(long[] values, long defaultValue) {
        // A null array throws NullPointerException here.
        if (values.length == 0) {
            return defaultValue;
        }
        
        // Since the scan starts from defaultValue, the result is never below it; e.g. {-5, -3}
        // with default 0 returns 0.
        long max = defaultValue;
        for (long value : values) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
    
    /**
     * 线性反映射
     */
    public static float inverseLerp(float min, float max, float value) {
        // Gives 0 at min and 1 at max, unclamped outside; e.g. min 2, max 6, value 4 gives 0.5.
        return (value - min) / (max - min);
    }
    
    /**
     * 生成小于指定数值的随机浮点数
     */
    public static float randomFloat(float limit) {
        return random.nextFloat() * limit;
    }
    
    /**
     * 生成指定范围内的随机浮点数
     */
    public static float randomFloatBetween(float min, float max) {
        if (min > max) {
            // Swapped bounds are reordered by recursing once.
            return randomFloatBetween(max, min);
        }
        // Computes (max - min) * r + min with r in [0, 1), starting at min and moving toward max.
        return interpolate(max, min, random.nextFloat(), min);
    }
    
    /**
     * 生成小于指定数值的随机整数
     */
    public static int randomIntBelow(int limit) {
        // Truncates toward zero; for limit -5 results run from -4 to 0.
        return (int)(random.nextFloat() * limit);
    }
    
    /**
     * 生成指定范围内的随机整数
     */
    public static int randomIntBetween(int min, int max) {
        if (min == max) {
            return min;
        } else if (min > max) {
            return randomIntBetween(max, min);
        }
        
        // Adding 1 makes max inclusive; if max - min overflows, range is not positive and the
        // method throws.
        int range = max - min + 1;
        if (range > 0) {
            // Masking the sign bit keeps the operand non-negative, so e.g. min 3, max 5 gives
            // range 3 and results 3, 4 or 5.
            return (random.nextInt() & Integer.MAX_VALUE) % range + min;
        }
        throw new IllegalArgumentException("Invalid range");
    }
    
    /**
     * 生成小于指定数值的随机长整数
     */
    public static long randomLongBelow(long limit) {
        // nextFloat returns multiples of 2^-24, so there are at most 2^24 distinct results.
        return (long)(random.nextFloat() * limit);
    }
    
    /**
     * 生成指定范围内的随机长整数
     */
    public static long randomLongBetween(long min, long max) {
        if (min == max) {
            return min;
        } else if (min > max) {
            return randomLongBetween(max, min);
        }
        
        long range = max - min + 1;
        if (range > 0) {
            return (random.nextLong() & Long.MAX_VALUE) % range + min;
        }
        throw new IllegalArgumentException("Invalid range");
    }
    
    /**
     * 随机布尔值
     */
    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    /**
     * (end - start) * fraction + base.
     */
    public static float interpolate(float end, float start, float fraction, float base) {
        // Argument order is end before start; fraction 0 returns base, not start.
        return (end - start) * fraction + base;
    }
}
