/*
 * String helpers that check input (blank text, mobile numbers, digit strings) and format counts
 * and prices for display, with the free-price label read from app resources.
 */
package com.velrario.plugin.linggan.util;

import android.content.Context;

import com.velrario.plugin.linggan.R;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtil {

    private static DecimalFormat df = new DecimalFormat("####.0");

    public static boolean isNotEmpty(String str) {
        // False for null, empty or whitespace-only text.
        if (str == null || "".equals(str.trim()) || str.length() == 0) {
            return false;
        }
        return true;
    }

    public static boolean isMobileNO(String mobiles) {
        if (mobiles == null || mobiles.length() != 11) {
            return false;
        }
        // Accepts 11 digits starting 13, 15 or 18, e.g. "13812345678"; the length check above
        // returns before the pattern is compiled.
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static String getTextStr(int count) {
        String str = "";
        // Counts above 10000 are shown in units of 万 with one decimal: 12345 becomes 1.2345 and
        // prints "1.2万", while exactly 10000 prints "10000".
        if (count > 10000) {
            str = df.format(count / 10000f) + "万";
        } else {
            str = "" + count;
        }
        return str;
    }

    public static String getPriceStr(int count, Context context) {
        String str = "";
        if (count == 0) {
            str = context.getString(R.string.free_price);
        } else if (count < 0) {
            str = (count * -1) + "";
        } else if (count > 0) {
            str = count + "";
        }
        return str;
    }

    public static boolean isNumber(String str) {
        // Whole-string match of one or more ASCII digits, so "" and "12a" both give false.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }
}
