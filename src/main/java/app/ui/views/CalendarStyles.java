/*
 * Collects a calendar's styling into eight public Object fields, which one of two constructors
 * fills. The Context constructor resolves the theme's materialCalendarStyle, reads the day and
 * year item styles and the range fill color, turns that color into a Paint, and then recycles the
 * attributes. The other constructor stores layout views in the same fields, so the type a reader
 * must cast a field to depends on which constructor ran.
 */
package app.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.google.android.material.R;
import com.google.android.material.datepicker.CalendarItemStyleFactory;
import com.google.android.material.datepicker.MaterialCalendar;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;

/**
 * Keeps lint from flagging the calls into Material helpers that are restricted to library use.
 */
@SuppressLint("RestrictedApi")
public final class CalendarStyles {

    /**
     * Each field is typed Object because the view constructor stores a view here, while the
     * Context constructor stores a calendar item style.
     */
    @Nullable
    public final Object daySelectedStyle;
    @Nullable
    public final Object dayInvalidStyle;
    @Nullable
    public final Object dayTodayStyle;
    @Nullable
    public final Object dayStyle;

    @Nullable
    public final Object yearStyle;
    /**
     * Holds a ListView from the view constructor and a Paint from the Context constructor; only
     * the Context-built value may be cast to Paint.
     */
    @Nullable
    public final Object rangeFillPaint;
    @Nullable
    public final Object yearSelectedStyle;
    @Nullable
    public final Object yearTodayStyle;

    // Holds a layout's views in the same fields.
    public CalendarStyles(LinearLayout rootLayout, EditText editText, ImageView firstIcon, ImageView secondIcon,
            ImageView thirdIcon, LinearLayout firstLayout, LinearLayout secondLayout, ListView listView) {
        dayStyle = rootLayout;
        this.yearStyle = editText;
        this.yearSelectedStyle = firstIcon;
        this.yearTodayStyle = secondIcon;
        this.dayInvalidStyle = thirdIcon;
        this.daySelectedStyle = firstLayout;
        this.dayTodayStyle = secondLayout;
        this.rangeFillPaint = listView;
    }

   public CalendarStyles(Context context) {
        // Returns the style resource id that the theme gives for materialCalendarStyle, and throws
        // instead of returning 0 when the theme lacks it.
        int calendarStyle = MaterialAttributes.resolveOrThrow(
                context, R.attr.materialCalendarStyle, MaterialCalendar.class.getCanonicalName());
       // Reads the MaterialCalendar attributes from that style resource; the array must be
       // recycled once every value has been read.
       TypedArray attributes
               = context.obtainStyledAttributes(calendarStyle, R.styleable.MaterialCalendar);
        // Day styles
        int dayStyleId = attributes.getResourceId(
                        R.styleable.MaterialCalendar_dayStyle, 0);
        // A missing dayStyle attribute gives id 0, which goes to CalendarItemStyleFactory unchanged;
        // each day and year style below follows the same pattern.
        dayStyle = CalendarItemStyleFactory.create(context, dayStyleId);
        int dayInvalidStyleId = attributes.getResourceId(
                R.styleable.MaterialCalendar_dayInvalidStyle, 0);
        dayInvalidStyle = CalendarItemStyleFactory.create(context, dayInvalidStyleId);

        int daySelectedStyleId = attributes.getResourceId(
                R.styleable.MaterialCalendar_daySelectedStyle, 0);
        daySelectedStyle = CalendarItemStyleFactory.create(context, daySelectedStyleId);
        int dayTodayStyleId = attributes.getResourceId(
                R.styleable.MaterialCalendar_dayTodayStyle, 0);
        dayTodayStyle = CalendarItemStyleFactory.create(context, dayTodayStyleId);


       ColorStateList rangeFillColor = MaterialResources.getColorStateList(context, attributes,
                        R.styleable.MaterialCalendar_rangeFillColor);

        int yearStyleId = attributes.getResourceId(
                R.styleable.MaterialCalendar_yearStyle, 0);
        yearStyle = CalendarItemStyleFactory.create(context, yearStyleId);
        int yearSelectedStyleId = attributes.getResourceId(
                R.styleable.MaterialCalendar_yearSelectedStyle, 0);
        yearSelectedStyle = CalendarItemStyleFactory.create(context, yearSelectedStyleId);
        int yearTodayStyleId = attributes.getResourceId(
                R.styleable.MaterialCalendar_yearTodayStyle, 0);
        yearTodayStyle = CalendarItemStyleFactory.create(context, yearTodayStyleId);
        // The Paint takes the color list's default color, so any state-specific colors in
        // rangeFillColor play no part in this Paint.
        rangeFillPaint = new Paint();
        ((Paint) rangeFillPaint).setColor(rangeFillColor.getDefaultColor());
        // Recycling must stay last, so any attribute read added to this constructor has to come
        // before it.
        attributes.recycle();
    }
}
