/*
 * Checks how PermissionParser reads the permissionList string array of a result Bundle: each entry
 * is semicolon-separated key:value pairs, entries without pkgName are skipped, and a null bundle
 * or a missing list yields an empty list.
 */
package app.permission3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.permissioninfo.StartAndAssInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionParserTest {

    @Test
    public void readsEachPackagesStartPermissionsAndSkipsEntriesWithoutAPackage() {
        Bundle result = new Bundle();
        // The second entry lacks pkgName; the third has spaces around a pair, a value holding a
        // colon and an empty auto value, and still yields com.b.
        result.putStringArrayList("permissionList", new ArrayList<>(Arrays.asList(
                "pkgName:com.a;auto:1;ass:0;autoByUser:1;assByUser:0",
                "auto:1;ass:1",
                "pkgName:com.b; ass:1 ;url:x:y;auto:")));

        List<StartAndAssInfo> infos = PermissionParser.parsePermissionResult(result);

        assertEquals(2, infos.size());
        StartAndAssInfo a = infos.get(0);
        assertEquals("com.a", a.getPackageName());
        // auto:1 sets the allowed flag and autoByUser:1 the forced flag, while ass:0 and
        // assByUser:0 leave both false.
        assertTrue(a.isAutoStartAllowed());
        assertFalse(a.isAssociatedStartAllowed());
        assertTrue(a.isAutoStartForced());
        assertFalse(a.isAssociatedStartForced());
        StartAndAssInfo b = infos.get(1);
        assertEquals("com.b", b.getPackageName());
        // An empty auto value reads as not allowed.
        assertFalse(b.isAutoStartAllowed());
        assertTrue(b.isAssociatedStartAllowed());
    }

    @Test
    public void aMissingBundleOrListGivesNothing() {
        assertTrue(PermissionParser.parsePermissionResult(null).isEmpty());
        assertTrue(PermissionParser.parsePermissionResult(new Bundle()).isEmpty());
    }
}
