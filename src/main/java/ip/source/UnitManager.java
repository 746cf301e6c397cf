/*
 * Holds the current unit id for the whole process in one shared instance. The value is loaded once
 * from unit.ini when the instance is built. saveUnit sets memory first and then writes the file.
 * clear sets the value to an empty string and deletes the file. The static updateUnit ignores
 * empty units, so a blank server value never replaces a stored one.
 */
package ip.source;

import android.text.TextUtils;

import com.heytap.welsaria.common.utils.RetryUtil;

import app.context.AppContextHolder;

import app.log3.Logger2;

import cache.CacheFile;

import java.util.concurrent.atomic.AtomicReference;

public class UnitManager {
  public static final String LOG_TAG = "Unit";
  public final CacheFile file = CacheFile.create(AppContextHolder.getContext(), "welsaria", "unit.ini");
  public final AtomicReference<String> unit = new AtomicReference<>();

  public static UnitManager getInstance() {
    return UnitManagerHolder.getInstance();
  }

  public static String getCurrentUnit() {
    return getInstance().getUnit();
  }

  public static void updateUnit(String unit) {
    if (TextUtils.isEmpty(unit)) {
      Logger2.errorWithTagPlain(LOG_TAG, "update unit failed, unit is empty");
    } else {
      getInstance().saveUnit(unit);
    }
  }

  public static class UnitManagerHolder {
    /**
     * The instance is built when the holder class is first used, so the file read happens on the
     * first getInstance call.
     */
    public static final UnitManager INSTANCE = new UnitManager();

    public static UnitManager getInstance() {
      return INSTANCE;
    }
  }

  public UnitManager() {
    // readFromFile never returns null, so after construction the value is either a stored unit or
    // "".
    this.unit.compareAndSet(null, readFromFile());
  }

  public void clear() {
    this.unit.set("");
    try {
      this.file.delete();
      Logger2.verboseWithTag(LOG_TAG, "clear unit");
    } catch (Throwable t) {
      Logger2.errorWithTagAndCausePlain(LOG_TAG, "clear unit failed", t);
    }
  }

  public String getUnit() {
    return this.unit.get();
  }

  public final String readFromFile() {
    try {
      if (!this.file.exists()) {
        // A missing file gives "" rather than null.
        return "";
      }
      // The read goes through RetryUtil, and if it still fails, the catch returns "".
      String unitId = RetryUtil.retryWithInterval(this.file::readOrThrow, 2, 1000);
      Logger2.verboseWithTag(LOG_TAG, "read unit: " + unitId);
      return unitId;
    } catch (Throwable t) {
      Logger2.errorWithTagAndCausePlain(LOG_TAG, "read unit failed", t);
      return "";
    }
  }

  public void saveUnit(String value) {
    // Memory is updated before the write. If the write fails, this process keeps the new unit, but
    // the next start reads the old file.
    this.unit.set(value);
    try {
      this.file.write(value);
    } catch (Throwable t) {
      Logger2.errorWithTagAndCausePlain(LOG_TAG, "update unit failed", t);
    }
  }
}
