/*
 * Holds one custom permission name as a string constant in a nested class.
 */
package com.dratato.daldanix;

public final class Manifest {

    public static final class permission {
        public static final String daldanix = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.ppg.daldanix";
    }
}
