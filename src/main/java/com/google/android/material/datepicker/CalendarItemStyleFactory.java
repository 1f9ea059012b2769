package com.google.android.material.datepicker;

import android.content.Context;

/**
 * Builds a calendar item style from a style resource. CalendarItemStyle is package-private in
 * material, so this class in the same package hands the call on and returns it as an Object.
 */
public final class CalendarItemStyleFactory {

    /**
     * itemStyle is a style resource id. The result is a CalendarItemStyle typed as Object, since
     * callers outside this package cannot name that type.
     */
    public static Object create(Context context, int itemStyle) {
        return CalendarItemStyle.create(context, itemStyle);
    }
}
