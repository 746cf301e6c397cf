/*
 * Wraps a single application package name as a value object whose equality and hash code depend
 * only on that name, so two beans with the same package name act as one key in sets and maps.
 */
package com.heytap.mcs.biz.appswitch;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class LaunchAppBean {
    private String appPackageName;

    public LaunchAppBean(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LaunchAppBean launchAppBean = (LaunchAppBean) o;
        // Objects.equals lets two beans whose names are both null compare equal instead of
        // throwing.
        return Objects.equals(this.appPackageName, launchAppBean.appPackageName);
    }

    public String getPackageName() {
        return this.appPackageName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.appPackageName);
    }

    /**
     * Changing the name changes hashCode, so a bean must not be renamed while it sits in a hashed
     * collection.
     */
    public void setPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }
}
