/*
 * Stand-in for the umeng social SDK's settings, which no registry serves: the flag the plug-in
 * sets, nothing more.
 */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
