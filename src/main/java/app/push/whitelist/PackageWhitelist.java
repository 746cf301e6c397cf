/*
 * Holds a fixed list of package names, stored as hex strings and decoded once when the single
 * shared instance is built. The nested holder class creates that instance on first use of
 * getInstance(), since the JVM initializes a class on first access. getPackages() then returns the
 * decoded list.
 */
package app.push.whitelist;

import java.util.ArrayList;
import java.util.List;

public class PackageWhitelist {

    /**
     * The loop reads this many entries from encodedPackages, so it must not exceed that array's
     * length.
     */
    public static final int packageCount = 2;
    public final String[] encodedPackages = new String[]{
            "636f6d2e616e64726f69642e6d6d73",
            "636f6d2e6865797461702e737065656368617373697374"
    };

    /**
     * Field initializers run before the constructor body, so this list and encodedPackages are
     * both filled in when loadPackages() runs.
     */
    public final List<String> packages = new ArrayList<>(packageCount);

    public PackageWhitelist() {
        loadPackages();
    }

    public static class PackageWhitelistHolder {
        public static PackageWhitelist instance = new PackageWhitelist();
    }

    public static PackageWhitelist getInstance() {
        return PackageWhitelistHolder.instance;
    }

    public List<String> getPackages() {
        // Returns the internal list itself, so any change a caller makes is seen by every later
        // caller of getInstance().
        return packages;
    }

    // Decodes the hex-encoded package names into the list
    public final void loadPackages() {
        for (int i = 0; i < packageCount; i++) {
            String encoded = encodedPackages[i];
            // HexUtil.hexToString turns each hex string back into text, which is added in array
            // order.
            String realPackageName = HexUtil.hexToString(encoded);
            packages.add(realPackageName);
        }
    }
}
