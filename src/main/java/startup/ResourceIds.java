/*
 * Holds the string resource id that AppInitializer compares manifest metadata values against.
 */
package startup;

/**
 * 所有被使用到的资源
 */
public final class ResourceIds {
    
    public static final class StringIds {
        public static int androidx_startup = 2131689500;
    }
}
