// Stand-in for com.securepreferences.util.Base64 (secure-preferences-lib, whose served release
// lacks this class): delegates to android.util.Base64, whose flags have the same values.
package com.securepreferences.util;

public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
