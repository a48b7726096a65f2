/*
 * Static helpers and process-wide state shared across the app. GET fetches JSON from the base
 * address plus a relative path, undoes gzip and flattens the body into one string. parseDate,
 * imageToBase64, deleteFolder, copyDirectory and resizeBitmap are independent utilities. Data
 * keeps the selected user, job and equipment, plus in-progress inspection and timesheet values, in
 * static fields that any screen can read or overwrite. Inspection converts those values to and
 * from SerialisedInspection. db starts null and must be assigned before use.
 */
package com.welsazo.welsazo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.welsazo.welsazo.models.User;
import com.welsazo.welsazo.models.serialised.SerialisedInspection;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day_Entry;
import com.welsazo.welsazo.models.viewmodels.JobEquipViewModel;
import com.welsazo.welsazo.models.viewmodels.JobViewModel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class Shared
{
    /**
     * Built once when the class loads, from the public Pictures directory; the trailing slash lets
     * a file name be appended directly. The three image paths differ only in their last folder.
     */
    public static String ImagesURLCurrent = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES) + "/InspectionVendor/WelsaZo/Current/";

    public static String ImagesURLRemoteROTE = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES) + "/InspectionVendor/WelsaZo/Remote/";

    public static String ImagesURLLocal = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES) + "/InspectionVendor/WelsaZo/Local/";

    /**
     * GET appends its argument directly to this, so paths passed in should not start with a slash.
     */
    public static String URL = "https://api.inspections.example/api/tablet/";

    public static MySQLHelper db;

    /**
     * Returns the body with its line breaks removed, or an empty string when anything throws. That
     * includes an error status, which makes getInputStream fail, so callers cannot tell a failure
     * from an empty body.
     */
    public static String GET(String DropURL) {
        InputStream inputStream = null;
        String result = "";
        try {

            // Plain concatenation with no escaping: an argument of "jobs/5" yields the base
            // address followed by "jobs/5".
            String url = URL + DropURL;
            URL urlObj = new URL(url);

            URLConnection conn = urlObj.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-type", "application/json");
            conn.setRequestProperty("Accept-Encoding","gzip");

            inputStream = conn.getInputStream();
            // The gzip asked for above is not undone by the connection, so it is undone here.
            if ("gzip".equals(conn.getContentEncoding())) inputStream = new GZIPInputStream(inputStream);

            if(inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }
            else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            // getLocalizedMessage can be null; String.valueOf turns that into the text "null" so
            // Log.d always gets a string.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            result = "";
       } finally {
            // Closes the gzip wrapper when there is one, which also closes the connection stream
            // beneath it; errors on close are ignored.
            if (inputStream != null) try { inputStream.close(); } catch (IOException ignored) {}
       }
         return result;
    }

    /**
     * Joins lines with no separator, so a body of two lines "a" and "b" becomes "ab"; bytes are
     * decoded with the platform default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";

        while((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        // The caller's stream is closed here on success. GET closes it again, which does nothing.
        inputStream.close();

        return result;
    }

    /**
     * Tries ISO-8601 first, then the slash-separated year/month/day pattern, and returns null when
     * neither parses, so callers must check before formatting.
     */
    public static DateTime parseDate(String sDate)
    {
        DateTime dateTime;

        try {
            dateTime = DateTime.parse(sDate);
        } catch (Exception ex) {
            try {
                dateTime = DateTime.parse(sDate, DateTimeFormat.forPattern("yyyy/MM/dd"));
            } catch (Exception e) {
                return null;
            }
        }

        return dateTime;
    }

    /**
     * Encodes lossless PNG, for which the quality value is ignored; Base64.DEFAULT wraps the
     * output with line breaks.
     */
    public static String imageToBase64(Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();

        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. listFiles gives null
     * for a plain file or an unreadable path, and then only path itself is deleted. Failed deletes
     * are ignored and leave files behind.
     */
    public static void deleteFolder(File path) {
        File[] files = path.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    deleteFolder(file);
                else
                    file.delete();
            }
        }

        path.delete();
    }

    /**
     * Mirrors the source tree into the target, creating folders as needed and overwriting existing
     * files of the same name.
     */
    public static void copyDirectory(File sourceLocation , File targetLocation) throws IOException
    {
        if (sourceLocation.isDirectory())
        {
            // Throws only when the folder is missing and mkdirs could not create it; an existing
            // target is reused.
            if (!targetLocation.exists() && !targetLocation.mkdirs())
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        }
        else
        {
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs())
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());

            // try-with-resources closes both streams even when a read or a write throws.
            try (InputStream input = new FileInputStream(sourceLocation);
                 OutputStream output = new FileOutputStream(targetLocation)) {
                byte[] buf = new byte[1024];
                int len;

                // read returns -1 at end of file and never 0 for a non-empty buffer, so the loop
                // stops only at the end.
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes a
     * subsampled bitmap.
     */
    public static Bitmap resizeBitmap(String imagePath, int targetWidth, int targetHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int scaleFactor = 1;

        // Example: a 4000x3000 image with a target of 800x600 gives min(5, 5) = 5, which the
        // decoder rounds down to the power of two 4, giving 1000x750. An image smaller than the
        // target gives 0, which is treated as 1. With both targets at 0 or below, the image is
        // decoded at full size.
        if (targetWidth > 0 || targetHeight > 0) {
            // A target of 0 or below leaves the scale to the other one.
            scaleFactor = Math.min(targetWidth > 0 ? imageWidth / targetWidth : Integer.MAX_VALUE,
                    targetHeight > 0 ? imageHeight / targetHeight : Integer.MAX_VALUE);
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;

        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Static selection state shared between screens; it lasts only as long as the process and is
     * not saved.
     */
    public static class Data
    {
        public static User selectedUser;
        public static JobViewModel selectedJob;
        public static JobEquipViewModel selectedEquip;

        /**
         * Boxed types so that null can mean unset, which Clear restores.
         */
        public static class Inspection
        {
            public static Integer purpose_Id;
            public static Integer colour_Id;
            public static Boolean first_Examination;
            public static Boolean installed_Correctly;
            public static String danger_To_Persons;
            public static Boolean immediate_To_Persons;
            public static Boolean become_Danger_To_Persons;
            public static String repair;
            public static String repair_Date;

            public static void Clear()
            {
                purpose_Id = null;
                colour_Id = null;
                first_Examination = null;
                installed_Correctly = null;
                danger_To_Persons = null;
                immediate_To_Persons = null;
                become_Danger_To_Persons = null;
                repair = null;
                repair_Date = null;
            }

            /**
             * Copies each field into a new object; a field added here must also be added to Clear
             * and fromObject.
             */
            public static SerialisedInspection toObject()
            {
                SerialisedInspection inspection = new SerialisedInspection();
                inspection.purpose_Id = purpose_Id;
                inspection.colour_Id = colour_Id;
                inspection.first_Examination = first_Examination;
                inspection.installed_Correctly = installed_Correctly;
                inspection.danger_To_Persons = danger_To_Persons;
                inspection.immediate_To_Persons = immediate_To_Persons;
                inspection.become_Danger_To_Persons = become_Danger_To_Persons;
                inspection.repair = repair;
                inspection.repair_Date = repair_Date;

                return inspection;
            }

            /**
             * Overwrites every field, including with nulls from the argument.
             */
            public static void fromObject(SerialisedInspection inspection)
            {
                purpose_Id = inspection.purpose_Id;
                colour_Id = inspection.colour_Id;
                first_Examination = inspection.first_Examination;
                installed_Correctly = inspection.installed_Correctly;
                danger_To_Persons = inspection.danger_To_Persons;
                immediate_To_Persons = inspection.immediate_To_Persons;
                become_Danger_To_Persons = inspection.become_Danger_To_Persons;
                repair = inspection.repair;
                repair_Date = inspection.repair_Date;
            }
        }

        public static class TimeSheet
        {
            public static Integer weekNum;
            public static Integer day;
            public static String startDate;
            public static Timesheet_Day_Entry entry;

            public static void Clear()
            {
                weekNum = null;
                day = null;
                startDate = null;
                entry = null;
            }
        }
    }
}
