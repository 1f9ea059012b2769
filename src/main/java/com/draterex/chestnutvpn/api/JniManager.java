/*
 * Loads the native library "aesmanager" when the class is first used and exposes its static native
 * string functions; fetchAdConfig decrypts server replies with decrypt.
 */
package com.draterex.chestnutvpn.api;

public class JniManager {

    static {
        System.loadLibrary("aesmanager");
    }

    public static native String encrypt(String input);

    public static native String decrypt(String input);

    public static native String decryptTun(String input);

    public static native String getW001Tun();

    public static native String getN01Tun();

    public static native String getR002Tun();

    public static native String getC003Tun();


}
