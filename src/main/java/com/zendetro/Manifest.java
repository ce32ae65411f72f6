/*
 * Holds two custom permission names as string constants for code that needs them.
 */
package com.zendetro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zendetro.permission.C2D_MESSAGE";
        public static final String push="cn.bmob.permission.push";
    }
}
