/*
 * Holds the SDK's build version string as a compile-time constant.
 */
package com.dallerio.android;

final class GaeaSdkVersion {
    public static final String BUILD = "1.3.4";
}
