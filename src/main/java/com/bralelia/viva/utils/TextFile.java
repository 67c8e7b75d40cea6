/*
 * Records rows of user id, timestamp, comment, latitude, longitude and a trailing "1" in one text
 * file per user and day, kept in a "viva" folder on external storage, and uploads the earlier file
 * once the day has changed. generatefile sets the folder path and calls fileCreation. If the file
 * exists, fileCreation appends to it; if not, it either uploads the file named in shared
 * preferences (when the stored date is past) or starts a new file with the first row. The stored
 * date, file name and compare id live in shared preferences, so they carry state between
 * instances. The upload callback calls fileCreation again after a success and appends the row
 * after a failure.
 */
package com.bralelia.viva.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bralelia.viva.SharedPreferencesHelper.SharedPreferencesHelper;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.interfaces.Interface;
import com.bralelia.viva.models.UploadFileResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TextFile {
    Context context;
    SharedPreferencesHelper sHelper;
    String appName = "VIVA";
    public VivaApplication mVivaApplication;
    /**
     * Field initializers run once per instance, so every row written by one TextFile carries the
     * same date and timestamp, fixed when it was built.
     */
    String currentDateTimeString = DateFormat.getDateInstance().format(new Date());
    Date datetime = Calendar.getInstance().getTime();
    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String currentDateTime = formatter2.format(datetime);
    String path, comment;
    File delFile;

    Date todayDate = Calendar.getInstance().getTime();
    SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * This MM/dd/yyyy string is what setDate stores and what compareDate parses on both sides.
     */
    String todayString = formatter1.format(todayDate);

    public TextFile(Context context) {
        this.context = context;
        sHelper = new SharedPreferencesHelper(context);

    }

    public TextFile(Context context, String comment) {
        this.context = context;
        this.comment = comment;
        sHelper = new SharedPreferencesHelper(context);

    }

    /**
     * path must be set before fileCreation, which builds every file relative to it; the result of
     * mkdirs is not checked.
     */
    public void generatefile() {
        File myDir = new File(Environment.getExternalStorageDirectory().toString() + "/viva");
        path = myDir.toString();

        if (myDir.exists()) {
            fileCreation();
        } else {
            myDir.mkdirs();
            fileCreation();

        }
    }


    /**
     * Same as generatefile(), but first replaces the comment so the written row carries it.
     */
    public void generatefile(String comment) {
        this.comment = comment;

        File myDir = new File(Environment.getExternalStorageDirectory().toString() + "/viva");
        path = myDir.toString();

        if (myDir.exists()) {
            fileCreation();
        } else {
            myDir.mkdirs();
            fileCreation();

        }
    }

    public void fileCreation() {

        // The name is compare id + "VIVA" + the date string; for example, a compare id of "12"
        // gives "12VIVA" followed by the date.
        File file = new File(path, sHelper.getCompareId() + appName + currentDateTimeString);

        if (file.exists()) {
            // When another user is now signed in, the file named in preferences is renamed under
            // the current user id, and compare id and file name follow it, so that day's rows stay
            // in one file.
            if (!sHelper.getCompareId().equalsIgnoreCase(sHelper.getUserId())) {


                String updateName = sHelper.getUserId() + appName + currentDateTimeString;

                File from = new File(path, sHelper.getFileName());
                File to = new File(path, updateName);
                from.renameTo(to);

                file = new File(path, updateName);
                sHelper.setCompareId(sHelper.getUserId());
                sHelper.setFileName(updateName);

            }
            appendRow(file);
        } else {
            try {
                // True only when the stored date is a day before today, meaning the file in
                // preferences belongs to an earlier day.
                if (compareDate()) {

                    // Kept in a field because the upload callbacks delete it or append to it
                    // later.
                    delFile = new File(path, sHelper.getFileName());
                    UploadFile(delFile.getPath());

                } else {
                    String fileName = sHelper.getUserId() + appName + currentDateTimeString;
                    // The first row has no leading newline; appendRow puts "\n" before each later
                    // row.
                    String comments = sHelper.getUserId() + "," + currentDateTime + "," + comment + "," + sHelper.getLat() + "," + sHelper.getLong() + "," + "1";
                    FileOutputStream writer = new FileOutputStream(new File(path, fileName));
                    writer.write(comments.getBytes());
                    writer.close();
                    // Storing date, compare id and name lets the next call find this file and
                    // append to it.
                    sHelper.setDate(todayString);
                    sHelper.setCompareId(sHelper.getUserId());
                    sHelper.setFileName(fileName);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Appends the current row, on a line of its own, to the file.
     */
    private void appendRow(File file) {
        try {
            FileOutputStream fOut = new FileOutputStream(file, true);

            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append("\n" + sHelper.getUserId() + "," + currentDateTime + "," + comment + "," + sHelper.getLat() + "," + sHelper.getLong() + "," + "1");

            myOutWriter.flush();
            myOutWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void UploadFile(String filePath) {
        if (filePath != null) {

            File file = new File(filePath);
            // The form field is "userfile", and the full path is sent as the file name.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("userfile", filePath, requestFile);


            Interface client = ServiceGenerator.createService(Interface.class);
            Call<UploadFileResponse> call = client.UploadFile(body);
            call.enqueue(new Callback<UploadFileResponse>() {
                @Override
                public void onResponse(Call<UploadFileResponse> call, Response<UploadFileResponse> response) {
                    // Retrofit calls this for any HTTP response; an error status keeps the file,
                    // as a failure does.
                    if (!response.isSuccessful()) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // After the delete, the stored date becomes today, so the fileCreation call
                    // below finds compareDate false and writes a new file holding the current row.
                    delFile.delete();

                    sHelper.setDate(todayString);
                    sHelper.setFileName(appName + currentDateTimeString);
                    fileCreation();
                }

                @Override
                public void onFailure(Call<UploadFileResponse> call, Throwable t) {
                    // The stored date is left unchanged here, so the next call tries the upload
                    // again; the current row joins the file that waits for it.
                    Log.v("Failure", "" + t);
                    appendRow(delFile);

                }
            });

        }


    }


    /**
     * Parses the stored date and today as MM/dd/yyyy and returns true only if the stored day is
     * earlier. An equal or later stored day, or an empty string, gives false. If parsing throws,
     * the initial true is kept.
     */
    public boolean compareDate() {
        boolean inactiveDate = true;

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date date1, date2;
            String storedDateString = sHelper.getDate();
            // An empty stored date, as before any file has been written, starts a new file instead
            // of an upload.
            if (storedDateString.length() > 0 && todayString.length() > 0) {
                date1 = sdf.parse(storedDateString);
                date2 = sdf.parse(todayString);
                if (date1.compareTo(date2) < 0) {
                    inactiveDate = true;
                    System.out.println("date2 is Greater than my date1");
                } else {
                    inactiveDate = false;
                }
            } else {
                inactiveDate = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return inactiveDate;
    }


}
