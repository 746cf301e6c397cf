/*
 * Holds one brand entry of a config list as a mutable bean. It carries display fields (icon, code,
 * name), integer values for the brand switch and the support and close entries, a host package
 * name, and a list of DomainInfo host entries that each have their own integer state. Every field
 * is read and written only through plain getters and setters with no checks, so nulls and any int
 * value are accepted. @Keep stops code shrinking from removing or renaming the class and its
 * members.
 */
package com.heytap.mcs.liquid.config;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Brand information on the config list.
 * include domain.
 */
@Keep
public class FluidCloudBrandInfo {

    /**
     * Brand icon
     */
    private String branchIcon;

    /**
     * Brand code
     */
    private String brandCode;
    /**
     * brand
     */
    private String brandName;

    /**
     * Brand switch
     */
    private int brandSwitch = 1;

    /**
     * Close entry
     */

    private int closeEntry;

    /**
     * Entrance for support
     */

    private int supportEntry;

    /**
     * Brand domain
     */
    private List<DomainInfo> domain;

    /**
     * Host pkgName
     */
    private String hostPkgName;

    public String getBranchIcon() {
        return branchIcon;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public String getBrandName() {
        return brandName;
    }

    /**
     * A new instance returns 1 here, because brandSwitch starts at 1 while closeEntry and
     * supportEntry start at 0.
     */
    public int getBrandSwitch() {
        return brandSwitch;
    }

    public int getCloseEntry() {
        return closeEntry;
    }

    public List<DomainInfo> getDomain() {
        return domain;
    }

    public String getHostPkgName() {
        return hostPkgName;
    }

    public int getSupportEntry() {
        return supportEntry;
    }

    public void setBranchIcon(String branchIcon) {
        this.branchIcon = branchIcon;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBrandSwitch(int brandSwitch) {
        this.brandSwitch = brandSwitch;
    }

    public void setCloseEntry(int closeEntry) {
        this.closeEntry = closeEntry;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getDomain; a null argument is kept as null.
     */
    public void setDomain(List<DomainInfo> domain) {
        this.domain = domain;
    }

    public void setHostPkgName(String hostPkgName) {
        this.hostPkgName = hostPkgName;
    }

    public void setSupportEntry(int supportEntry) {
        this.supportEntry = supportEntry;
    }

    @Override
    public String toString() {
        // Builds a one-line summary of all eight fields, with null strings printed as null.
        StringBuilder sb = new StringBuilder();
        // The domain list prints through the list's own toString, so each DomainInfo appears in
        // the default Object form because DomainInfo defines no toString.
        sb.append("FluidCloudBrandInfo{")
                .append("brandCode='").append(brandCode).append('\'')
                .append(", brandName='").append(brandName).append('\'')
                .append(", branchIcon='").append(branchIcon).append('\'')
                .append(", brandSwitch=").append(brandSwitch)
                .append(", supportEntry=").append(supportEntry)
                .append(", closeEntry=").append(closeEntry)
                .append(", hostPkgName='").append(hostPkgName).append('\'')
                .append(", domain=").append(domain)
                .append('}');

        return sb.toString();
    }


    /**
     * Domain information
     */
    public static class DomainInfo {
        /**
         * host
         */
        public String host;

        /**
         * State
         */
        public int state;

        /**
         * This is the only constructor, so a host must be given when a DomainInfo is created;
         * state stays 0 until setState is called.
         */
        public DomainInfo(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }

        public int getState() {
            return state;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
