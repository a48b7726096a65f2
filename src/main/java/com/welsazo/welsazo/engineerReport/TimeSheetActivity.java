/*
 * Shows and edits one user's timesheet for one day of a week, chosen by
 * Shared.Data.TimeSheet.startDate, day and weekNum together with Shared.Data.selectedUser. On
 * creation it loads that day's stored entries and receipt images from the database into two lists,
 * which the RecyclerView adapters then display. New entries come from AddEntryActivity through a
 * shared field that onResume drains. Photos come from either an in-app camera or the system
 * camera. Each photo is shrunk, saved back to disk and added to the images list as Base64 JPEG
 * text. Save writes the day back, either inside a newly created week or in place of the matching
 * day of the stored week.
 */
package com.welsazo.welsazo.engineerReport;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.MySQLHelper;
import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.Utility;
import com.welsazo.welsazo.adapters.list.ImageViewAdapter;
import com.welsazo.welsazo.adapters.list.TimeSheetEntryAdapter;
import com.welsazo.welsazo.helpers.CameraActivity;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day_Entry;
import com.welsazo.welsazo.models.timesheet.Timesheet_Week;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class TimeSheetActivity extends AppCompatActivity{

    /****************
     * Members
     ****************/
    RecyclerView lv_Entries;
    RecyclerView lv_Images;
    /**
     * The adapters keep these exact list objects. PopulateData has to assign them before
     * SetupControls creates the adapters, or the adapters would show lists that are later
     * discarded.
     */
    ArrayList<Timesheet_Day_Entry> entries;
    ArrayList<String> images;
    TimeSheetEntryAdapter adapter;
    ImageViewAdapter imgAdapter;
    /**
     * Path of the photo being captured. It is set by setUpPhotoFile or from CameraActivity's
     * result, read in onActivityResult, and reset to null once the image has been stored.
     */
    String mCurrentPhotoPath;
    Button btnCamera, btnSave;


    /**
     * Request codes that tell onActivityResult which camera flow is returning: 1 for the system
     * camera intent and 2 for CameraActivity.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;

    /****************
     * Lifecycle
     ****************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_sheet);
        // Installs a VM policy built with no detections enabled, which replaces whatever VM policy
        // was active before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // PopulateData runs before SetupControls so that the adapters are bound to the lists
        // loaded from the database.
        PopulateData();
        SetupControls();
        SetupEvents();

        // The day number is an offset from the week's start date. Offset 0 gives the start date
        // itself and offset 2 gives the date two days later, both formatted as dd/MM/yyyy.
        String dateString = DateTime.parse(Shared.Data.TimeSheet.startDate, DateTimeFormat.forPattern("dd/MM/yyyy")).plusDays(Shared.Data.TimeSheet.day).toString("dd/MM/yyyy");

        getSupportActionBar().setTitle("Timesheet for " + Shared.Data.selectedUser.firstname + " " + Shared.Data.selectedUser.lastname + " ( " + dateString + " ) ");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new entry is appended only once, because the shared field is cleared straight away.
        // Returning to this screen again therefore does not add a duplicate.
        if(Shared.Data.TimeSheet.entry != null){
            entries.add(Shared.Data.TimeSheet.entry);
            Shared.Data.TimeSheet.entry = null;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The shared timesheet state is cleared both when leaving with Back and after a successful
        // save.
        Shared.Data.TimeSheet.Clear();
    }

    /****************
     * Navigation
     ****************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_timesheet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The add action opens AddEntryActivity without asking for a result. The entry it builds
        // arrives later through onResume.
        if (id == R.id.action_add) {
            Intent intent = new Intent(getApplicationContext(), AddEntryActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /****************
     * Init
     ****************/
    private void SetupControls(){
        btnSave = (Button) findViewById(R.id.btnSave);
        lv_Entries = (RecyclerView) findViewById(R.id.lv_Entries);
        btnCamera = (Button) findViewById(R.id.btnCamera);
        lv_Images = (RecyclerView) findViewById(R.id.lv_Images);

        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1,GridLayoutManager.HORIZONTAL,false);
        lv_Images.setLayoutManager(layoutManager);

        //set adapter
        imgAdapter = new ImageViewAdapter(images, new OnItemClickListener() {
            @Override
            public void rowClicked(int position) {

                // Receipt removal asks for confirmation first. Only Yes removes the image at the
                // tapped position; No just closes the dialog.
                new AlertDialog.Builder(TimeSheetActivity.this)
                        .setMessage("Are you sure you want to remove this receipt?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        })

                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                images.remove(position);
                                imgAdapter.notifyDataSetChanged();
                            }
                        }).create().show();

            }
        });

        lv_Images.setAdapter(imgAdapter);



        GridLayoutManager layoutManager2 = new GridLayoutManager(getApplicationContext(), 1,GridLayoutManager.VERTICAL,false);
        lv_Entries.setLayoutManager(layoutManager2);

        //set adapter
        adapter = new TimeSheetEntryAdapter(entries, new OnItemClickListener() {
            @Override
            public void rowClicked(int position) {
                // Unlike receipts, an entry is removed immediately when its row is tapped.
                entries.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        lv_Entries.setAdapter(adapter);


    }

    private void SetupEvents(){

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From Lollipop onwards the in-app CameraActivity is used and given a generated
                // file name. Older devices fall back to the system camera, which writes to a file
                // prepared in advance.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    StartCameraV2(GetImageName());
                }
                else{
                    TakePicture();
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Save()){
                    Shared.Data.TimeSheet.Clear();
                    finish();
                }
            }
        });


    }

    public void StartCameraV2(String picName){
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("pictureName", picName);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE_V2);
    }

    private void TakePicture(){
        // If no app can handle the capture intent, nothing happens and no file is created.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = setUpPhotoFile();
            } catch (Exception ex) {
                // Error occurred while creating the File
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The system camera writes its image to this file Uri. onActivityResult then finds
                // the file through mCurrentPhotoPath, because this flow returns no path of its
                // own.
                Uri photoURI = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private String GetImageName(){
        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year = DateTime.now().toString("yy");

        String hour = DateTime.now().toString("hh");
        String minute = DateTime.now().toString("mm");
        String second = DateTime.now().toString("ss");

        // The name is the user's first and last name followed by twelve digits, ddMMyyhhmmss. Here
        // hh is the hour on a 12-hour clock with no AM or PM marker.
        String imageName = Shared.Data.selectedUser.firstname + " " + Shared.Data.selectedUser.lastname + day + month + year + hour + minute + second;

        imageName = imageName.replace('+', ' ');
        // Every character that is not an ASCII letter or digit is removed, including the spaces
        // that the line above creates. A first and last name of plain letters therefore become one
        // joined run of letters followed by the digits.
        imageName = imageName.replaceAll("[^a-zA-Z0-9]", "");
        return imageName + ".jpg";
    }

    private Boolean Save(){

        // A week with a null id stands for no stored week matching this start date and user.
        Timesheet_Week week = MySQLHelper.DB_Timesheet.getWeek(Shared.db.getReadableDatabase(), Shared.Data.TimeSheet.startDate, Shared.Data.selectedUser.id);

        if(week.id == null){
            Timesheet_Week newWeek = new Timesheet_Week();
            // A new week and its single day each get a fresh random UUID. The day holds the same
            // entries and images lists that the screen is showing.
            newWeek.id = UUID.randomUUID().toString();
            newWeek.tabletUser_Id = Shared.Data.selectedUser.id;
            newWeek.weekNum = Shared.Data.TimeSheet.weekNum;
            newWeek.startDate = Shared.Data.TimeSheet.startDate;
            newWeek.days = new ArrayList<>();

            Timesheet_Day day = new Timesheet_Day();
            day.id = UUID.randomUUID().toString();
            day.week_Id = newWeek.id;
            day.empty = false;
            day.entries = entries;
            day.images = images;
            day.day = Shared.Data.TimeSheet.day;
            day.images = images;

            newWeek.days.add(day);

            return MySQLHelper.DB_Timesheet.add(Shared.db.getWritableDatabase(), newWeek, true);

        }
        else{
            // The stored copy of this day is read only to learn its day value, which is then used
            // to find it in week.days.
            Timesheet_Day oldDay = MySQLHelper.DB_Timesheet.getDay(Shared.db.getReadableDatabase(), week.id, Shared.Data.TimeSheet.day);

            //compare day order to Shared day
            for(Timesheet_Day d : week.days){
                if(d.day.equals(oldDay.day)){
                    week.days.remove(d);
                    // The loop breaks right after removing the day. Carrying on iterating the list
                    // it just changed would raise ConcurrentModificationException.
                    break;
                }
            }

            // The replacement day always gets a new UUID, so the day's id changes on every save of
            // an existing week. The week number is also overwritten with the current shared value.
            Timesheet_Day day = new Timesheet_Day();
            day.id = UUID.randomUUID().toString();
            day.week_Id = week.id;
            day.empty = false;
            day.entries = entries;
            day.images = images;

            week.weekNum = Shared.Data.TimeSheet.weekNum;

            day.day = Shared.Data.TimeSheet.day;
            day.images = images;

            week.days.add(day);

            // The boolean returned by the database helper decides whether the screen clears the
            // shared state and closes.
            return MySQLHelper.DB_Timesheet.update(Shared.db.getWritableDatabase(), week,true);
        }


    }

    /****************
     * Data
     ****************/
    private void PopulateData(){
        // The lists start empty and are replaced only by non-empty stored lists, so the adapters
        // never receive null.
        entries = new ArrayList<>();
        images = new ArrayList<>();


        Timesheet_Week week = MySQLHelper.DB_Timesheet.getWeek(Shared.db.getReadableDatabase(), Shared.Data.TimeSheet.startDate, Shared.Data.selectedUser.id);

        if(week.id != null) {
            Timesheet_Day day = MySQLHelper.DB_Timesheet.getDay(Shared.db.getReadableDatabase(), week.id, Shared.Data.TimeSheet.day);

            if(day.entries != null && day.entries.size() > 0){
                entries = day.entries;
            }

            if(day.images != null && day.images.size() > 0){
                images = day.images;
            }
        }
    }

    private File setUpPhotoFile() throws IOException {

        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year = DateTime.now().toString("yy");

        String hour = DateTime.now().toString("hh");
        String minute = DateTime.now().toString("mm");
        String second = DateTime.now().toString("ss");

        // The file name joins the week number, the user id and a ddMMyyhhmmss timestamp inside " (
        // ... )", with .jpg added at the end.
        String imageFileName = Shared.Data.TimeSheet.weekNum + Shared.Data.selectedUser.id + " ( " + day + month + year + hour + minute + second + ").jpg";

        File dir = new File(Shared.ImagesURLCurrent);
        // mkdirs does nothing when the folder already exists. createNewFile leaves an existing
        // file untouched and only creates one if none is there.
        dir.mkdirs();

        File photoFile = new File(dir + "/" + imageFileName);
        photoFile.createNewFile();

        // Kept in the field because the system camera's result carries no file path.
        mCurrentPhotoPath = photoFile.getAbsolutePath();

        return photoFile;
    }

    /****************
     * Results
     ****************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Boolean fileAdded = false;

        if ((requestCode == REQUEST_IMAGE_CAPTURE ||  requestCode == REQUEST_IMAGE_CAPTURE_V2) && resultCode == RESULT_OK) {
            try {

                // CameraActivity reports where it saved the photo in the "uri" extra. That value
                // replaces any path prepared earlier.
                if(requestCode == REQUEST_IMAGE_CAPTURE_V2){
                    mCurrentPhotoPath = intent.getStringExtra("uri");
                }


                if(mCurrentPhotoPath != null){
                    // This flag is set before processing begins, so if any step below throws, the
                    // file stays on disk.
                    fileAdded = true;
                    //reduce file size for upload
                    Bitmap resizedBitmap = Shared.resizeBitmap(mCurrentPhotoPath, 1024, 768);
                    // The image is scaled to at most 1024 on its longer side, keeping its aspect ratio.
                    final Bitmap scaled = Utility.resizeImage(resizedBitmap, 1024);

                    File file = new File(mCurrentPhotoPath);
                    // The original file is deleted and then rewritten at the same path as a
                    // quality-50 JPEG of the resized image.
                    if (file.exists()) file.delete();

                    FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);
                    scaled.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.close();

                    // The list entry is a separate copy. It decodes the file just written, resizes
                    // it with a limit of 768, and encodes it at quality 100 before converting it
                    // to Base64.
                    Bitmap bitmap = Utility.resizeImage(BitmapFactory.decodeFile(mCurrentPhotoPath), 768);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] b = baos.toByteArray();

                    images.add(Base64.encodeToString(b, Base64.DEFAULT));
                    imgAdapter.notifyDataSetChanged();

                    // Clearing the path stops the cleanup below from deleting the file that was
                    // just saved.
                    mCurrentPhotoPath = null;
                }


            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        // When nothing was added, for example on a cancelled capture or a non-OK result, the file
        // that was prepared for the photo is deleted.
        if (!fileAdded && mCurrentPhotoPath != null) {
            File file = new File(mCurrentPhotoPath);
            file.delete();
        }
    }


}
