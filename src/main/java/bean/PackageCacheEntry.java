package bean;

/**
 * The last check of one package: whether it is installed and enabled, its version code and when
 * it was read.
 */
public class PackageCacheEntry {

    public String packageName;
    public boolean exist;
    public int versionCode;
    public long cacheTime;

    public PackageCacheEntry(int i) {
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
