/*
 * Empty final class that declares no fields, methods or constructors.
 */
package com.heytap.mcs.biz.appswitch.badgecovert;

public final class BadgeCovertCloudConfigAccessTag {
}
