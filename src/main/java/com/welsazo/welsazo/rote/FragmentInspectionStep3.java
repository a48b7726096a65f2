/*
 * Runs the last step of an inspection: the user sets the inspection and next-inspection dates,
 * marks the item pass or fail, adds particulars and attaches up to three photos, then confirms to
 * store the inspection. A photo starts from btnPictures, which asks for a name and launches either
 * CameraActivity or the system camera; onActivityResult shrinks and rewrites the file, and setPic
 * shows it in the first free ImageView. A slot counts as taken while its tag under
 * R.string.imageTagData is non-null, and both image-view scans and removeImage rely on that tag.
 * saveData asks for confirmation, and only the YES answer reaches saveInspection, which builds an
 * Inspection from the form and Shared.Data, writes it, moves the photo folder and returns to
 * SelectEquipmentActivity.
 */
package com.welsazo.welsazo.rote;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.welsazo.welsazo.MySQLHelper;
import com.welsazo.welsazo.R;
import com.welsazo.welsazo.SelectEquipmentActivity;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.Utility;
import com.welsazo.welsazo.helpers.CameraActivity;
import com.welsazo.welsazo.helpers.DatePickerFragment;
import com.welsazo.welsazo.helpers.ValidatedFragment;
import com.welsazo.welsazo.models.Inspection;
import com.welsazo.welsazo.models.Inspection_Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class FragmentInspectionStep3 extends ValidatedFragment {
    View rootView;
    EditText txtInspectionDate;
    EditText txtNextInspectionDate;
    RadioButton rbSafeNo;
    RadioButton rbSafeYes;
    RadioGroup rbGroupSafeForUse;
    EditText txtParticulars;
    Button btnPictures;
    EditText txtPictureName;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    TextView txtPic1;
    TextView txtPic2;
    TextView txtPic3;
    ImageView btnInspectionDateSet;
    ImageView btnNextInspectionDateSet;

    /**
     * Full path of the photo being captured. setUpPhotoFile sets it on the system-camera route,
     * and onActivityResult reads it from the "uri" extra on the CameraActivity route, then clears
     * it once the photo is placed.
     */
    String mCurrentPhotoPath;
    /**
     * Holds the next-inspection text exactly as init left it, after the radio defaults have been
     * applied.
     */
    String NextInspectionDateTimeCache;
    /**
     * The two request codes let onActivityResult tell the system-camera route (1) from the
     * CameraActivity route (2), which hands back the file path in an extra.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default VM policy so file:// URIs can be handed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The new policy is built with no detections enabled and replaces the VM policy for the
        // whole process, not just this fragment.
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // SetupControls reads views from rootView, so it must run after this inflate and before
        // any listener below is attached.
        rootView = inflater.inflate(R.layout.fragment_inspection_step3, container, false);
        SetupControls();

        btnInspectionDateSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.SetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, so month 0 becomes 1. Year Y, month 0,
                        // day 5 is written as "05/01/Y", the same dd/MM/yyyy form that
                        // saveInspection parses.
                        String dateString = new DateTime(year, month + 1, day, 0, 0).toString("dd/MM/yyyy");
                        txtInspectionDate.setText(dateString);
                    }
                });


                Bundle args = new Bundle();
                // The field's current text is passed to the picker under "date".
                args.putString("date", txtInspectionDate.getText().toString());
                newFragment.setArguments(args);

                FragmentManager manager = getFragmentManager();
                newFragment.show(manager, "datePicker");
            }
        });
        btnNextInspectionDateSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.SetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        String dateString = new DateTime(year, month + 1, day, 0, 0).toString("dd/MM/yyyy");
                        txtNextInspectionDate.setText(dateString);
                    }
                });


                Bundle args = new Bundle();
                args.putString("date", txtNextInspectionDate.getText().toString());
                newFragment.setArguments(args);

                FragmentManager manager = getFragmentManager();
                newFragment.show(manager, "datePicker");

            }
        });
        // This listener fires on both check and uncheck. Checking No first unchecks Yes, whose
        // listener sets now plus the interval; control then returns here and the field ends up at
        // today.
        rbSafeNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rbSafeNo.isChecked())
                    rbSafeYes.setChecked(false);
                txtNextInspectionDate.setText(org.joda.time.DateTime.now().toString("dd/MM/yyyy"));
            }
        });
        rbSafeYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rbSafeYes.isChecked())
                    rbSafeNo.setChecked(false);
                txtNextInspectionDate.setText(org.joda.time.DateTime.now().plusMonths(Shared.Data.selectedEquip.inspection_Interval).toString("dd/MM/yyyy"));
            }
        });
        btnPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free slot is chosen before the dialog opens, and the Save callback captures
                // it to decide which label shows the name.
                final ImageView img = GetOpenImageView();

                if (img == null) {
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
                } else {
                        // show dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View dialoglayout = inflater.inflate(R.layout.popup_picturename, null);
                        builder.setView(dialoglayout)
                                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // A name that does not already end in .jpg in any letter
                                        // case gets the suffix, so "pump" becomes "pump.jpg" while
                                        // "A.JPG" stays as typed. The normalized name is written
                                        // back so the label and the camera call below read the
                                        // same text.
                                        String filename = txtPictureName.getText().toString();
                                        if (filename == null) {
                                            Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                                            return;
                                        } else if (filename.equals("")) {
                                            Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                                            return;
                                        } else {
                                            if (!filename.toLowerCase().endsWith(".jpg")) {
                                                filename += ".jpg";
                                            }
                                            txtPictureName.setText(filename);
                                        }

                                        if (img.getId() == R.id.img1) {
                                            txtPic1.setText(txtPictureName.getText().toString());
                                            txtPic1.setVisibility(View.VISIBLE);
                                        }
                                        if (img.getId() == R.id.img2) {
                                            txtPic2.setText(txtPictureName.getText().toString());
                                            txtPic2.setVisibility(View.VISIBLE);
                                        }
                                        if (img.getId() == R.id.img3) {
                                            txtPic3.setText(txtPictureName.getText().toString());
                                            txtPic3.setVisibility(View.VISIBLE);
                                        }


                                        // API 21 (Lollipop) and later use the in-app
                                        // CameraActivity. Older devices fall back to the system
                                        // camera intent writing to a file URI.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                            StartCameraV2(txtPictureName.getText().toString());
                                        } else {
                                            TakePicture(txtPictureName.getText().toString());
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        // Assigned before show() so the Save callback, which runs later, reads the
                        // EditText from this dialog's layout.
                        txtPictureName = (EditText) dialoglayout.findViewById(R.id.txtPictureName);
                        builder.create();
                        builder.show();
                }
            }
        });
        // Tapping any filled or empty slot offers removal. Removal only clears what the slot
        // holds.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage(img1);
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage(img2);
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage(img3);
            }
        });

        return rootView;
    }

    /**
     * Scans img1, img2 and img3 in that order and returns the first one with no image tag, or null
     * when all three hold photos.
     */
    public ImageView GetOpenImageView() {
        if (img1.getTag(R.string.imageTagData) == null) {
            return img1;
        }
        if (img2.getTag(R.string.imageTagData) == null) {
            return img2;
        }
        if (img3.getTag(R.string.imageTagData) == null) {
            return img3;
        }
        return null;
    }

    private void StartCameraV2(String pictureName) {
        Intent cameraIntent = new Intent(getContext(), CameraActivity.class);
        cameraIntent.putExtra("pictureName", pictureName);
        startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE_V2);
    }

    /**
     * Re-checks for a free slot, then launches the system camera only when resolveActivity finds
     * an app for it. Otherwise nothing happens and no error is shown.
     */
    private void TakePicture(String name) {
        ImageView img = GetOpenImageView();

        if (img == null) {
            Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
        } else {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {

                    // This also records mCurrentPhotoPath, which onActivityResult needs because
                    // this route returns no path in its result intent.
                    photoFile = setUpPhotoFile(name);

                } catch (Exception ex) {
                    // Error occurred while creating the File
                    Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // With EXTRA_OUTPUT set, the camera writes the full-size image straight into
                    // the prepared file.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        }
    }

    private void SetupControls() {
        this.txtInspectionDate = (EditText) rootView.findViewById(R.id.txtInspectionDate);
        this.txtNextInspectionDate = (EditText) rootView.findViewById(R.id.txtNextInspectionDate);
        this.rbSafeNo = (RadioButton) rootView.findViewById(R.id.rbSafeNo);
        this.rbSafeYes = (RadioButton) rootView.findViewById(R.id.rbSafeYes);
        this.rbGroupSafeForUse = (RadioGroup) rootView.findViewById(R.id.rbSafeForUse);


        this.txtParticulars = (EditText) rootView.findViewById(R.id.txtParticulars);

        this.btnPictures = (Button) rootView.findViewById(R.id.btnPictures);
        this.img1 = (ImageView) rootView.findViewById(R.id.img1);
        this.img2 = (ImageView) rootView.findViewById(R.id.img2);
        this.img3 = (ImageView) rootView.findViewById(R.id.img3);

        this.btnInspectionDateSet = (ImageView) rootView.findViewById(R.id.btnInspectionDateSet);
        this.btnNextInspectionDateSet = (ImageView) rootView.findViewById(R.id.btnNextInspectionDateSet);

        this.txtPic1 = (TextView) rootView.findViewById(R.id.txtPic1);
        this.txtPic2 = (TextView) rootView.findViewById(R.id.txtPic2);
        this.txtPic3 = (TextView) rootView.findViewById(R.id.txtPic3);
        // Picture labels stay hidden until a name is saved for their slot in the picture dialog.
        this.txtPic1.setVisibility(View.GONE);
        this.txtPic2.setVisibility(View.GONE);
        this.txtPic3.setVisibility(View.GONE);
    }

    /**
     * Sets the form defaults from Shared.Data. Calling setChecked here also fires the radio
     * listeners, and the explicit setText afterwards fixes the next-inspection date regardless of
     * the order they ran in.
     */
    @Override
    public void init() {
        super.init();

        // When immediate_To_Persons is set, the item starts as unsafe with a next inspection of
        // today. Otherwise it starts as safe, with the date pushed out by the equipment's
        // inspection_Interval months.
        if (Shared.Data.Inspection.immediate_To_Persons) {
            rbSafeNo.setChecked(true);
            txtNextInspectionDate.setText(org.joda.time.DateTime.now().toString("dd/MM/yyyy"));
        } else {
            rbSafeYes.setChecked(true);
            txtNextInspectionDate.setText(org.joda.time.DateTime.now().plusMonths(Shared.Data.selectedEquip.inspection_Interval).toString("dd/MM/yyyy"));
        }

        txtInspectionDate.setText(org.joda.time.DateTime.now().toString("dd/MM/yyyy"));

        NextInspectionDateTimeCache = this.txtNextInspectionDate.getText().toString();
    }

    /**
     * Returns true as soon as the dialog is shown, before the user answers. Saving happens only
     * from the YES button, and NO just closes the dialog.
     */
    @Override
    public boolean saveData() {
        // Create confirmation dialog when pass/fail
        String safe_str = rbSafeYes.isChecked() ? "PASS" : "FAIL";
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Inspection Status");
        // setCancelable(false) means back or an outside tap cannot dismiss the dialog; only YES or
        // NO closes it.
        builder.setMessage("Are you sure this item is a " + safe_str + "?")
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveInspection();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog inspectionCompleteStatus = builder.create();
        inspectionCompleteStatus.show();
        return true;
    }

    /**
     * Requires one of the safe buttons to be checked. The remaining fields come from the form and
     * from the flags held in Shared.Data.Inspection.
     */
    private void saveInspection() {
        if (!rbSafeNo.isChecked() && !rbSafeYes.isChecked()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please check if this item is safe for use", Toast.LENGTH_SHORT).show();
            return;
        }

        // Create inspection
        Inspection inspection = new Inspection();

        inspection.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
        // The entered date is parsed at midnight, then the current hour and minute are added;
        // seconds are always 00. Example: saving at 14:37 gives the chosen day at 14:37:00,
        // written as yyyy/MM/dd HH:mm:ss.
        inspection.inspected_At = DateTime.parse(txtInspectionDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).plusHours(DateTime.now().getHourOfDay()).plusMinutes(DateTime.now().getMinuteOfHour()).toString("yyyy/MM/dd HH:mm:ss");
        inspection.tabletUser_Id = Shared.Data.selectedUser.id;
        inspection.location_Inspection_Id = Shared.Data.selectedJob.id;
        inspection.missing = false;
        inspection.safe_For_Use = rbSafeYes.isChecked();
        // Turns dd/MM/yyyy into yyyy/MM/dd. Joda's parse throws IllegalArgumentException if the
        // field text does not match the pattern.
        inspection.next_Inspection_Date = DateTime.parse(txtNextInspectionDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/MM/dd");
        inspection.purpose_Of_Examination_Id = Shared.Data.Inspection.purpose_Id;
        inspection.first_Examination = Shared.Data.Inspection.first_Examination;
        inspection.installed_Correctly = Shared.Data.Inspection.installed_Correctly;
        inspection.immediate_To_Persons = Shared.Data.Inspection.immediate_To_Persons;
        inspection.danger_To_Persons = Shared.Data.Inspection.danger_To_Persons;
        inspection.become_Danger_To_Persons = Shared.Data.Inspection.become_Danger_To_Persons;
        inspection.repair = Shared.Data.Inspection.repair;
        inspection.repair_Date = Shared.Data.Inspection.repair_Date;
        inspection.particulars = txtParticulars.getText().toString();
        inspection.colour_Id = Shared.Data.selectedJob.colour_Id;
        // Images are taken from the bitmaps currently displayed, not from the files on disk.
        inspection.inspection_Images = getImages();

        // save inspection
        long savedId = MySQLHelper.DB_Inspections.add(Shared.db.getWritableDatabase(), inspection);
        // Only a positive row id counts as success. On failure the form stays as it is, so the
        // user can try again.
        if (savedId > 0) {
            // mark equipment done
            MySQLHelper.DB_Location_Inspection_Equip.markCompleted(Shared.Data.selectedJob.id, Shared.Data.selectedEquip.equipment_Id);

            try {
                // Photos from the working folder are copied into a folder named after the new
                // inspection id, then the working folder is deleted. An IOException is only
                // printed, and the save still counts as successful.
                String path_local_dir = Shared.ImagesURLLocal + "/" + String.valueOf(savedId);
                File path_new_dir_file = new File(Shared.ImagesURLCurrent);
                // listFiles() returns null when the folder is missing or unreadable, so nothing is
                // copied in that case or when the folder is empty.
                if (path_new_dir_file != null && path_new_dir_file.listFiles() != null) {
                    if (path_new_dir_file.listFiles().length > 0) {
                        Shared.copyDirectory(path_new_dir_file, new File(path_local_dir));
                        Shared.deleteFolder(path_new_dir_file); // Delete old folder
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            SharedPreferences prefs = getActivity().getSharedPreferences("ROTE", Context.MODE_PRIVATE);
            // Clears the entry keyed by this equipment's id from the "ROTE" preferences.
            prefs.edit().remove(Shared.Data.selectedEquip.equipment_Id).apply();

            Toast.makeText(getContext(), "Successfully saved inspection.", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getContext(), SelectEquipmentActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SelectEquipmentActivity on the back stack
            // and closes the activities above it. finish() also closes the current host.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        } else {
            Toast.makeText(getContext(), "Error saving inspection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On Yes, clears the displayed bitmap, deletes the file whose path is Shared.ImagesURLCurrent
     * with the tag appended, and nulls the tag so the slot is free again. On No, nothing changes.
     */
    private void removeImage(final ImageView img) {

        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Picture")
                .setMessage("Would you like to remove this picture?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        img.setImageBitmap(null);
                        File file = new File(Shared.ImagesURLCurrent + img.getTag(R.string.imageTagData));
                        file.delete();
                        img.setTag(R.string.imageTagData, null);

                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }})
                .show();
    }

    /**
     * Same first-free scan as GetOpenImageView. setPic uses this one to decide where the new photo
     * goes.
     */
    public ImageView getOpenImageView() {
        if (img1.getTag(R.string.imageTagData) == null) {
            return img1;
        }
        if (img2.getTag(R.string.imageTagData) == null) {
            return img2;
        }
        if (img3.getTag(R.string.imageTagData) == null) {
            return img3;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Boolean didAction = false;
        // Only successful captures from either route are processed. A cancelled or failed capture
        // goes straight to the cleanup at the end.
        if ((requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2) && resultCode == getActivity().RESULT_OK) {
            try {
                if (requestCode == REQUEST_IMAGE_CAPTURE_V2) {
                    mCurrentPhotoPath = data.getStringExtra("uri");
                }


                if (mCurrentPhotoPath != null) {
                    didAction = true;


                    // Resize image to max resolution
                    Bitmap bitmap = Shared.resizeBitmap(mCurrentPhotoPath, 1024, 768);
                    bitmap = Utility.resizeImage(bitmap, 1024);

                    // Delete old image with full resolution
                    java.io.File fdelete = new java.io.File(mCurrentPhotoPath);
                    if (fdelete.exists()) {
                       fdelete.delete();
                    }

                    // Save resized image
                    FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.close();

                    // setPic must run before the path is cleared, because it reads
                    // mCurrentPhotoPath for its bounds decode.
                    setPic(mCurrentPhotoPath);

                    mCurrentPhotoPath = null;
                }
            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        // If the system camera was cancelled after setUpPhotoFile created its empty file, that
        // file is removed here. On the CameraActivity route the path is usually null at this
        // point, so nothing is deleted.
        if (!didAction && mCurrentPhotoPath != null) {
            File file = new File(mCurrentPhotoPath);
            file.delete();
        }
    }

    /**
     * Fills the first free slot. The tag stores just the file name, which marks the slot as taken
     * and lets removeImage find the file again.
     */
    private void setPic(String photoPath) {
        // Get the dimensions of the View
        ImageView imageView = getOpenImageView();
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode only fills the size fields of bmOptions and
        // returns no bitmap. The second decode below loads the pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        // Decode the image file into a Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        File file = new File(photoPath);

        imageView.setImageBitmap(bitmap);
        imageView.setTag(R.string.imageTagData, file.getName());
    }

    private File setUpPhotoFile(String name) throws IOException {
        File f = createImageFile(name);

        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * The file name is the equipment serial followed by the current day, month, two-digit year,
     * 12-hour hour, minute and second, each two digits. Everything that is not a letter or digit
     * is then stripped, so serial "AB-12" becomes "AB12" followed by twelve digits, plus ".jpg".
     */
    private File createImageFile(String name) throws IOException {
        // Get important details
        String dd = DateTime.now().toString("dd");
        String MM = DateTime.now().toString("MM");
        String YY = DateTime.now().toString("yy");
        String hh = DateTime.now().toString("hh");
        String mm = DateTime.now().toString("mm");
        String ss = DateTime.now().toString("ss");

        // Create an image file name
        String imageFileName = Shared.Data.selectedEquip.serial_Num + " " + dd + MM + YY + hh + mm + ss;
        imageFileName = imageFileName.replace('+', ' ').replaceAll("[^a-zA-Z0-9]", "");
        imageFileName += ".jpg";
        File localDir = new File(Shared.ImagesURLCurrent);

        // mkdirs creates the working folder if it is missing, so the empty file can be made inside
        // it for the camera to fill.
        localDir.mkdirs();

        // create jpg image
        File image = new File(localDir + "/" + imageFileName);
        image.createNewFile();

        return image;
    }

    /**
     * Walks img1 to img3 in order and skips slots without a bitmap, so the list holds 0 to 3
     * entries. Each bitmap is re-encoded as JPEG at quality 100 and stored as Base64 text, where
     * Base64.DEFAULT adds line breaks.
     */
    private ArrayList<Inspection_Image> getImages() {
        ArrayList<Inspection_Image> images = new ArrayList<Inspection_Image>();
        BitmapDrawable bitmapDrawable;
        Inspection_Image inspection_image;

        bitmapDrawable = (BitmapDrawable) img1.getDrawable();
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] image = stream.toByteArray();

            inspection_image = new Inspection_Image();
            inspection_image.image = Base64.encodeToString(image, Base64.DEFAULT);
            images.add(inspection_image);
        }

        bitmapDrawable = (BitmapDrawable) img2.getDrawable();
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] image = stream.toByteArray();

            inspection_image = new Inspection_Image();
            inspection_image.image = Base64.encodeToString(image, Base64.DEFAULT);
            images.add(inspection_image);
        }

        bitmapDrawable = (BitmapDrawable) img3.getDrawable();
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] image = stream.toByteArray();

            inspection_image = new Inspection_Image();
            inspection_image.image = Base64.encodeToString(image, Base64.DEFAULT);
            images.add(inspection_image);
        }

        return images;
    }
}
