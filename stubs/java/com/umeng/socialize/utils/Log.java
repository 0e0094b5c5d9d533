/*
 * Stand-in for the umeng social SDK's log switch, which no registry serves: the flag the plug-in
 * sets, nothing more.
 */
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = false;
}
