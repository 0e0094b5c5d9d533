/*
 * Stand-in for the com.blood.a SDK, which no registry serves: init only logs the product code it
 * is given (tag "SimpleService"), so a run can see that the call arrives.
 */
package com.blood.a;

import android.content.Context;
import android.util.Log;

public class SimpleService {

    public static void init(Context context, String productCode) {
        Log.i("SimpleService", "init " + productCode + " " + context.getPackageName());
    }
}
