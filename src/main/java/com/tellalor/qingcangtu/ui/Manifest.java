/*
 * Holds the custom permission name string that JPush messages require.
 */
package com.tellalor.qingcangtu.ui;

public final class Manifest {
    public static final class permission {
        /** Permission required for jpush */
        public static final String JPUSH_MESSAGE="com.tellalor.qingcangtu.ui.permission.JPUSH_MESSAGE";
    }
}
