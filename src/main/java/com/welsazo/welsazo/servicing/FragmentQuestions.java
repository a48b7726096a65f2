/*
 * Shows one category of service questions as a single-column list, taking the question list and a
 * title from the fragment arguments. Row callbacks remove a question or its image after
 * confirmation, copy comment text into the question, and open a camera: a CameraActivity from
 * Lollipop up, otherwise the system capture intent writing to a file under
 * Shared.ImagesURLCurrent. onActivityResult shrinks the photo file, encodes a smaller copy as
 * Base64 and attaches it to the question recorded in mCurrentPosition. The host activity uses
 * passRemaining, addQuestion, isValidWithResponse and markQuestion to fill in, extend, check and
 * highlight the list. saveData reports success without further work, because the callbacks have
 * already written edits into the question objects.
 */
package com.welsazo.welsazo.servicing;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.MySQLHelper;
import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.Utility;
import com.welsazo.welsazo.adapters.list.QuestionAdapter;
import com.welsazo.welsazo.helpers.CameraActivity;
import com.welsazo.welsazo.helpers.OnQuestionClickListener;
import com.welsazo.welsazo.helpers.ValidatedFragment;
import com.welsazo.welsazo.models.Service_Question;
import com.welsazo.welsazo.models.viewmodels.ServiceParcelableQuestions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class FragmentQuestions extends ValidatedFragment {

    View rootView;

    RecyclerView lv_Questions;

    QuestionAdapter adapter;

    /**
     * Comes from the "questions" Parcelable argument. Adapter positions, validation results and
     * markQuestion all index into this list.
     */
    public ArrayList<Service_Question> questions;
    /**
     * Holds the path of the photo being taken. It is set by setUpPhotoFile or from the "uri"
     * result extra and cleared after a successful save; while still set, onActivityResult deletes
     * the file when no image was saved.
     */
    String mCurrentPhotoPath;
    /**
     * The row the pending photo belongs to, set before the camera starts and read back in
     * onActivityResult.
     */
    Integer mCurrentPosition;

    /**
     * These two codes tell onActivityResult which camera route produced the result; any other
     * request code is ignored there, apart from the cleanup.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_service_questions, container, false);

        // Must run before setupAdapter, which attaches the adapter to lv_Questions.
        setupControls();

        setupEvents();

        // getArguments() must carry both "questions" and "title"; if either the arguments or the
        // parcelable is absent, this throws.
        questions = ((ServiceParcelableQuestions)getArguments().getParcelable("questions")).questions;

        for(Service_Question question : questions){
            // Every question in the category gets the same title.
            question.title = getArguments().getString("title");
        }

        setupAdapter();

        // The cast requires the host to be a ServiceInspectionActivity. viewOnly is read only
        // once, when the view is built.
        if(((ServiceInspectionActivity)getActivity()).viewOnly){
            adapter.setViewOnly();
        }

        return rootView;
    }

    private void setupAdapter(){
        adapter = new QuestionAdapter(getContext(),
                questions,
                Shared.Data.selectedEquip.pendant,
                new OnQuestionClickListener() {
                    @Override
                    public void rowClicked(final int position) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Remove");

                        // position is the row index at click time, and the confirmation reuses it
                        // when YES is pressed.
                        String message = "Are you sure you want to remove the following question:\n" + questions.get(position).question;
                        builder.setMessage(message).setCancelable(false).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removal changes only this in-memory list. Unlike
                                        // addQuestion, it makes no database call.
                                        questions.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }
                                }).setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    @Override
                    public void removeImage(int position) {

                        new android.app.AlertDialog.Builder(getActivity())
                                .setMessage("Are you sure you want to remove this image")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        questions.get(position).removeImage();

                                        adapter.notifyDataSetChanged();

                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();;
                    }

                    @Override
                    public void commentTextChanged(int position, String text) {
                        // Stored on every change, so the comment is already in the model when
                        // validation reads it.
                        questions.get(position).comments = text;
                    }

                    @Override
                    public void cameraClicked(int position) {
                        // Devices on API 21 or later use CameraActivity; older ones use the system
                        // capture intent with a prepared file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            StartCameraV2(position);
                        } else {
                            TakePictures(position);
                        }
                    }
                });

        // Keeps one off-screen view per question, which replaces the 1000 set in setupControls.
        lv_Questions.setItemViewCacheSize(questions.size());
        lv_Questions.setAdapter(adapter);
    }

    private void StartCameraV2(int position) {
        mCurrentPosition = position;

        Intent takePictureIntent = new Intent(getActivity(), CameraActivity.class);
        // CameraActivity gets the name as "pictureName", and onActivityResult reads the saved path
        // back from the "uri" extra.
        takePictureIntent.putExtra("pictureName", GetFileName(position));

        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_V2);
    }

    private String GetFileName(int position)
    {
        // "hh" is the 12-hour clock hour, while "MM" is the month and "mm" the minutes. Each part
        // calls DateTime.now() on its own.
        String dd = DateTime.now().toString("dd");
        String mm = DateTime.now().toString("MM");
        String yy = DateTime.now().toString("yy");
        String hh = DateTime.now().toString("hh");
        String min = DateTime.now().toString("mm");
        String ss = DateTime.now().toString("ss");

        // Uses the question's position field, not the row index. For position 4 the name reads "4
        // ( " followed by ddMMyyhhmmss and ").jpg".
        String reference = adapter.getItem(position).position + " ( " + dd + mm + yy + hh + min + ss + ")";

        return reference + ".jpg";
    }

    private void TakePictures(int position) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // Besides returning the file, this records its path in mCurrentPhotoPath.
                photoFile = setUpPhotoFile(position);
            } catch (Exception ex) {
                // Error occurred while creating the File
                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                // Set only once a file exists; if no app handles the intent, nothing starts and no
                // message is shown.
                mCurrentPosition = position;
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays false on cancel or on any other request code, and the cleanup at the end then
        // deletes a pending file.
        Boolean imageSaved = false;

        if(requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2) {

            if (getActivity().RESULT_OK == resultCode) {

                try {
                    if(requestCode == REQUEST_IMAGE_CAPTURE_V2) {
                        // The CameraActivity route returns its path in the "uri" extra. The
                        // system-intent route already stored its path in setUpPhotoFile.
                        mCurrentPhotoPath = data.getStringExtra("uri");
                    }

                    if (mCurrentPhotoPath != null) {
                        // Set before processing starts, so if a later step throws, the file is
                        // kept and not deleted below.
                        imageSaved = true;

                        // The image is scaled to at most 1024 on its longer side, keeping its
                        // aspect ratio, then written back over the same file at quality 50.
                        int targetW = 1024;
                        int targetH = 768;

                        Bitmap image = Shared.resizeBitmap(mCurrentPhotoPath, targetW, targetH);

                        Bitmap saveImage = Utility.resizeImage(image, targetW);

                        File file = new File(mCurrentPhotoPath);

                        if (file.exists()) {
                            // The original file is deleted before the smaller bitmap is written to
                            // the same path.
                            file.delete();
                        }

                        // Save the scaled image back to the file
                        FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);
                        saveImage.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.close();

                        // Reads back the file just written, so the Base64 copy is made from the
                        // quality-50 version.
                        final Bitmap decodedByte = BitmapFactory.decodeFile(mCurrentPhotoPath);

                        //resize image to 768
                        Bitmap resizedimage = Utility.resizeImage(decodedByte, 768);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        resizedimage.compress(Bitmap.CompressFormat.JPEG, 70, stream);

                        byte[] byteImage = stream.toByteArray();
                        // Base64.DEFAULT breaks the output into lines. The full-size file stays on
                        // disk, and the question gets the encoded string.
                        String encodedImage = Base64.encodeToString(byteImage, Base64.DEFAULT);

                        // mCurrentPosition is an Integer that is unboxed here; if it is null, the
                        // exception is caught below and shown as a toast.
                        adapter.getItem(mCurrentPosition).setImage(encodedImage);

                        adapter.notifyDataSetChanged();

                        // Cleared so the cleanup below does not delete the file just saved.
                        mCurrentPhotoPath = null;
                    }

                } catch (Exception ex) {
                    // On failure only the exception message is shown; mCurrentPhotoPath keeps its
                    // value.
                    Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Removes the file of a cancelled or failed capture, such as the empty file from
        // setUpPhotoFile.
        if(!imageSaved){
            if(mCurrentPhotoPath != null) {
                File file = new File(mCurrentPhotoPath);

                file.delete();
            }
        }
    }

    private File setUpPhotoFile(int position) throws IOException {

        String dd = DateTime.now().toString("dd");
        String mm = DateTime.now().toString("MM");
        String yy = DateTime.now().toString("yy");
        String hh = DateTime.now().toString("hh");
        String min = DateTime.now().toString("mm");
        String ss = DateTime.now().toString("ss");

        String reference = adapter.getItem(position).position + " ( " + dd + mm + yy + hh + min + ss + ")";
        String imageFileName = reference + ".jpg";

        // mkdirs creates any missing parent folders; its result is not checked.
        File storageDir = new File(Shared.ImagesURLCurrent);

        storageDir.mkdirs();

        File image = new File(storageDir + "/" + imageFileName);
        // Creates an empty file for the camera app to write into. An IOException here goes to the
        // catch in TakePictures, which shows it as a toast.
        image.createNewFile();
        // Remember the path for onActivityResult
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void setupControls(){

        lv_Questions = (RecyclerView) rootView.findViewById(R.id.lv_Questions);
        // A span count of 1 in vertical mode lays the rows out as a plain list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Questions.setLayoutManager(gridLayoutManager);
        lv_Questions.setItemViewCacheSize(1000);
    }

    @Override
    public void passRemaining() {

        for (Service_Question question : questions) {
            // Only questions still at 0, the unanswered value that validation rejects, become 1;
            // answers already given are kept.
            if (question.response == 0) {
                question.response = 1;
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void addQuestion(String question, int response, String comments) {
        Service_Question newQuestion = new Service_Question();
        newQuestion.id = 0;
        newQuestion.question = question;
        // Copies the category from the first question, so this throws if the list is empty.
        newQuestion.service_Question_Category_Id = questions.get(0).service_Question_Category_Id;
        // Numbers the new question one past the current count, so with 5 questions it gets 6. That
        // number also appears in its photo file names.
        newQuestion.position = questions.size() + 1;
        newQuestion.response = response;
        newQuestion.comments = comments;
        newQuestion.has_Equipment_Prefix = false;
        newQuestion.expired = false;
        newQuestion.title = getArguments().getString("title");

        // Written to the database with id 0 before it is added to the list.
        MySQLHelper.DB_Service_Questions.add(Shared.db.getWritableDatabase(), newQuestion);

        questions.add(newQuestion);

        // Only the appended row is announced, since earlier rows are unchanged.
        adapter.notifyItemInserted(questions.size() - 1);

        lv_Questions.smoothScrollToPosition(questions.size() - 1);
    }

    @Override
    public boolean saveData() {

        return true;
    }

    @Override
    public ValidFragmentResponse isValidWithResponse() {
        rootView.clearFocus();

        // Returns the first failing question, or null when all pass. For example, responses [1, 2]
        // with an empty comment on the second give position 1 and "Please enter a comment".
        for(int i = 0; i < questions.size(); i++){
            Service_Question question = questions.get(i);

            if(question.response == 0) {
                ValidFragmentResponse response = new ValidFragmentResponse();
                response.question_Position = i;
                response.comments = "Please select a response";
                return response;
            }

            // Responses 2 and 3 need a comment that is not null and not empty; other answers do
            // not.
            if((question.response == 2 || question.response == 3) && (question.comments == null || question.comments.isEmpty())){
                ValidFragmentResponse response = new ValidFragmentResponse();
                response.question_Position = i;
                response.comments = "Please enter a comment";
                return response;
            }
        }

        return null;
    }

    @Override
    public void markQuestion(int position) {
        // Scrolls to the row and then flags it in the adapter, so the question named by
        // isValidWithResponse is brought into view.
        lv_Questions.smoothScrollToPosition(position);
        adapter.setMarked(position, true);
    }

    private void setupEvents(){

    }
}
