package com.welsazo.welsazo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.joda.time.DateTime;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Static helpers for input checks, time conversion, images and views.
 */
public class Utility
{
    /**
     * True only for text that Integer.valueOf accepts, so "6.5" and "" are false.
     */
    public static boolean isNumeric(String str)
    {
        try {
            Integer.valueOf(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for a plain number such as "7", "7.50" or ".5". Signs, currency symbols and spaces
     * make it false.
     */
    public static boolean isFloat(String str)
    {
        return str.matches("\\d*\\.?\\d+");
    }

    /**
     * True for "HH:MM": two digits for the hours and 00-59 for the minutes.
     */
    public static boolean isTime(String str)
    {
        return str.matches("\\d{2}:[0-5]\\d");
    }

    /**
     * Converts "HH:MM" to decimal hours, so "01:30" gives 1.5. The text must have passed isTime.
     */
    public static Float convertTime(String time)
    {
        String[] parts = time.split(":");

        return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60f;
    }

    /**
     * The inverse of convertTime: 1.5 gives "01:30". The minutes are rounded to the nearest one.
     */
    public static String floatToTime(Float time)
    {
        int minutes = Math.round(time * 60);

        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Hides the soft keyboard from the focused view, if any view has focus.
     */
    public static void hideKeyboard(Activity activity)
    {
        View view = activity.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Scales down keeping the aspect ratio so the longest side is at most maxSize. A smaller
     * image is returned as it is.
     */
    public static Bitmap resizeImage(Bitmap image, int maxSize)
    {
        int width = image.getWidth();
        int height = image.getHeight();

        if (width <= maxSize && height <= maxSize) {
            return image;
        }

        if (width >= height) {
            height = Math.round(height * (float) maxSize / width);
            width = maxSize;
        } else {
            width = Math.round(width * (float) maxSize / height);
            height = maxSize;
        }

        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Enables or disables the group and every view inside it, however deeply nested.
     */
    public static void disableEnableControls(boolean enable, ViewGroup vg)
    {
        vg.setEnabled(enable);

        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);

            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    /**
     * Tries ISO 8601 (with or without time and zone), then "dd/MM/yyyy", then "yyyy/MM/dd".
     * The parsed offset is kept, and text without one is read as UTC, so the date fields are
     * the ones in the text whatever the device zone. Text none of them accept throws.
     */
    public static DateTime parseDateTime(String sDate)
    {
        try {
            return ISODateTimeFormat.dateTimeParser().withChronology(ISOChronology.getInstanceUTC())
                    .withOffsetParsed().parseDateTime(sDate);
        } catch (IllegalArgumentException ex) {
            try {
                return DateTimeFormat.forPattern("dd/MM/yyyy").withZoneUTC().parseDateTime(sDate);
            } catch (IllegalArgumentException e) {
                return DateTimeFormat.forPattern("yyyy/MM/dd").withZoneUTC().parseDateTime(sDate);
            }
        }
    }

    /**
     * Returns an independent copy made by serialising and deserialising, so the object and
     * everything it holds must be Serializable. Gives null if that fails.
     */
    public static Object deepClone(Object object)
    {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();

            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));

            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
