/*
 * Shows the user's cached profile, lets them edit it, and saves the changes to the server. The
 * cached values come from SharedHelper and are shown in view mode. One button switches the screen
 * to edit mode and, when pressed again, saves. While editing, tapping the picture offers a gallery
 * or camera choice, and on API 23+ the matching permission is requested first. Save posts plain
 * JSON, or a multipart request when a picture file was chosen. On success the profile is fetched
 * again, written back to SharedHelper and shown, which also returns the screen to view mode. The
 * edit flag, the chosen file and the camera output path (kept in SharedHelper) are the state
 * shared across these callbacks.
 */
package com.app.konabra.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.Helper.Utils;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;
import com.app.konabra.Volley.VolleyCallback;
import com.bumptech.glide.Glide;
import com.hbb20.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    EditText firstName, lastName, email, mobileNumber;
    CountryCodePicker countryCodePicker;
    Button profileButton,changePassword;
    /**
     * True only while the fields are editable; it decides whether the profile button saves or
     * unlocks, and whether tapping the picture opens the chooser.
     */
    Boolean isEditEnabled = false;
    private ImageView navigation_icon;
    SharedHelper sharedHelper = new SharedHelper(this);
    CircleImageView profilePic;
    private Uri uri;
    private String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Stays null until a gallery pick or camera shot succeeds, and only the two result handlers
     * assign it, so once set, every later save in this activity goes through the multipart path.
     */
    private File uploadFile;
    RelativeLayout editIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initViews();
        initListeners();
        // Runs after initViews because it writes into the views; it ends in disableValues, so the
        // screen always opens in view mode.
        setData();
    }

    private void setData() {
        firstName.setText(sharedHelper.getfName());
        lastName.setText(sharedHelper.getlName());
        email.setText(sharedHelper.getEmail());
        mobileNumber.setText(sharedHelper.getMobileNumber());
        // The country code is stored as a string, so parseInt throws on an empty or non-numeric
        // value; the exception is swallowed and the picker keeps whatever country it already had.
        try {
            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(sharedHelper.getCountryCode()));
        }catch (Exception e){

        }
        String profileUrl = sharedHelper.getProfilePic();
        Log.d(TAG, "setData: "+profileUrl);
        Glide.with(ProfileActivity.this).load(profileUrl).into(profilePic);
        disableValues();
    }

    /**
     * Only reached after a successful save: it replaces every cached profile field with the
     * server's copy and then redraws through setData.
     */
    private void getData(){
        ApiCall.getMethodHeaders(this, UrlHelper.PROFILE, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject dataObj = new JSONObject();
                // Fields missing from "data" come back from optString as empty strings, which are
                // then cached and shown.
                dataObj = response.optJSONObject("data");
                sharedHelper.setEmail(dataObj.optString("email"));
                sharedHelper.setfName(dataObj.optString("first_name"));
                sharedHelper.setlName(dataObj.optString("last_name"));
                sharedHelper.setReferralCode(dataObj.optString("referal"));
                sharedHelper.setMobileNumber(dataObj.optString("mobile"));
                sharedHelper.setProfilePic(dataObj.optString("picture"));
                sharedHelper.setImageWelcome(dataObj.optString("welcome_image"));
                sharedHelper.setCountryCode(dataObj.optString("country_code"));
                sharedHelper.setMyId(dataObj.optString("id"));
                // Redrawing here also calls disableValues, so the form ends in view mode after
                // each successful save.
                setData();
            }
        });
    }

    private void initListeners() {
        profileButton.setOnClickListener(this);
        navigation_icon.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        profilePic.setOnClickListener(this);
    }

    private void initViews() {
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        email = findViewById(R.id.email);
        mobileNumber = findViewById(R.id.mobileNumber);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        profileButton = findViewById(R.id.profileButton);
        navigation_icon = findViewById(R.id.navigation_icon);
        profilePic = findViewById(R.id.profilePic);
        changePassword = findViewById(R.id.changePassword);
        editIcon = findViewById(R.id.editIcon);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Listeners are matched by view identity, so each view must already be assigned by
        // initViews before the first click arrives.
        if(v == profileButton){
            setEditLayout();
        }else if(v == navigation_icon){
            onBackPressed();
        }else if(v == changePassword){
            moveChangePasswordActivity();
        }else if(v == profilePic){
            // Taps on the picture do nothing in view mode.
            if(isEditEnabled){
                showPictureDialog();
            }
        }
    }

    private void moveChangePasswordActivity()
    {
        Intent intent = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void setEditLayout() {
        // Fields are locked before the request is sent; if building the JSON throws, the error is
        // only printed and nothing is sent, yet the form stays locked.
        if(isEditEnabled){
            disableValues();
            try {
                updateValues();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            enableValues();
        }
    }

    /**
     * Besides locking the inputs, this resets isEditEnabled and hides the edit badge over the
     * picture.
     */
    private void disableValues() {
        profileButton.setText(getResources().getString(R.string.edit));
        isEditEnabled =false;
        firstName.setEnabled(false);
        email.setEnabled(false);
        lastName.setEnabled(false);
        mobileNumber.setEnabled(false);
        countryCodePicker.setEnabled(false);
        editIcon.setVisibility(View.GONE);
    }

    private void enableValues() {
        isEditEnabled = true;
        firstName.setEnabled(true);
        email.setEnabled(true);
        lastName.setEnabled(true);
        mobileNumber.setEnabled(true);
        countryCodePicker.setEnabled(true);
        profileButton.setText(getResources().getString(R.string.save));
        editIcon.setVisibility(View.VISIBLE);
    }

    private void updateValues() throws JSONException {
        // A JSON body is enough while no picture is chosen; otherwise the file has to go as
        // multipart.
        if(uploadFile == null){
            ApiCall.PostMethodHeaders(this, UrlHelper.UPDATE_PROFILE, getUpdateInputs(), new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utils.log(TAG,response+"");
                    Utils.toast(ProfileActivity.this,getResources().getString(R.string.updated_successfully));
                    getData();
                }
            });
        }else{
            registerWithImage();
        }
    }

    private void showPictureDialog(){
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle(getResources().getString(R.string.choose_your_option));
        String[] pictureDialogItems = {
                getResources().getString(R.string.gallery),
                getResources().getString(R.string.camera)};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the items array: 0 is gallery, 1 is camera. On API 23+
                        // this only asks for permissions, and the picker or camera is launched
                        // later from onRequestPermissionsResult with code 101 or 100.
                        switch (which) {
                            case 0:
                                if (android.os.Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                                } else {
                                    choosePhotoFromGallery();
                                }
                                break;
                            case 1:
                                if (android.os.Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                                } else {
                                    takePhotoFromCamera();
                                }
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    private void choosePhotoFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 1);
    }

    private void takePhotoFromCamera() {
        // The folder sits at the root of external storage and is named after the app name with
        // spaces removed; mkdir results are not checked, so a failed create only shows up when the
        // camera cannot write.
        File app_folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.app_name).replace(" ", "")).getAbsoluteFile();
        if (!app_folder.exists()) {
            app_folder.mkdir();//If there is no folder it will be created.
        }
        File direct_folder = new File(app_folder, getResources().getString(R.string.app_name).replace(" ", "")+"_Image").getAbsoluteFile();
        if (!direct_folder.exists()) {
            direct_folder.mkdir();
        }
        // nextInt(9999000) returns 0 to 9998999, so the number ranges from 1000 to 9999999; a draw
        // of 42 gives PROFILE_IMG_1042.jpg.
        String uploadRandomImageName = ""+(1000 + new Random().nextInt(9999000)) ;
        uploadRandomImageName = "PROFILE_IMG_" +uploadRandomImageName;
        // This local shadows the field of the same name, so the field keeps its old value until
        // the camera result confirms the file exists.
        File uploadFile = new File(direct_folder, uploadRandomImageName+".jpg");
        if (android.os.Build.VERSION.SDK_INT >= 23){
            // On API 23+ the camera app gets a content URI from FileProvider, whose authority must
            // match the provider declared for packageName + ".provider"; older versions use a
            // plain file URI. The absolute path is stored in SharedHelper because the result
            // callback finds the file through it.
            uri = FileProvider.getUriForFile(ProfileActivity.this, getPackageName() + ".provider",uploadFile);
            sharedHelper.setImageUploadPath(uploadFile.getAbsolutePath());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 2);
        }else{
            uri = Uri.fromFile(uploadFile);
            sharedHelper.setImageUploadPath(uploadFile.getAbsolutePath());
            Intent intent_upload = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent_upload.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            intent_upload.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent_upload, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode",requestCode+"");
        switch (requestCode) {
            case 100:
                // The camera request asks for three permissions, and all three must be granted;
                // the length check keeps the index reads in range when the request is cancelled
                // and the array is empty.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    takePhotoFromCamera();
                } else {
                    Utils.toast(this, getResources().getString(R.string.camera_permission_error));
                }
                break;
            case 101:
                // The gallery request asks only for storage read access, so only the first result
                // is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    choosePhotoFromGallery();
                } else {
                    Utils.toast(this, getResources().getString(R.string.storage_permission_error));
                }
                break;
        }
        if (requestCode != 100) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the gallery pick and 2 is the camera. resultCode is not checked; for
        // the camera, only the existence of the output file decides.
        switch (requestCode){
            case 1:
                // A cancelled pick returns null data and is ignored without a message.
                if (data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        handleimage(uri);
                    } else {
                        Utils.toast(ProfileActivity.this, getResources().getString(R.string.unable_to_select_image));
                    }
                }
                break;
            case 2:
                // String.valueOf turns a null stored path into the text "null", so the existence
                // check below fails instead of throwing.
                File photo = new File(String.valueOf(sharedHelper.getImageUploadPath()));
                // The picture is only taken, and shown, if the camera actually wrote the file.
                if (photo.exists()) {
                    uploadFile = photo;

                    Log.d(TAG, "onActivityResult: "+sharedHelper.getImageUploadPath());
                    if (android.os.Build.VERSION.SDK_INT >= 23){
                        Glide.with(this).load(sharedHelper.getImageUploadPath()).into(profilePic);
                    }else{
                        Glide.with(this).load(sharedHelper.getImageUploadPath()).into(profilePic);
                    }
                }
                break;
        }

    }

    // Handle select image
    private void handleimage(Uri uri) {
        // The content URI is turned into a filesystem path by Utils so the same image can be shown
        // and then wrapped in a File for upload.
        Glide.with(this).load(Utils.getRealPathFromURI(this, uri)).into(profilePic);
        uploadFile = new File(Utils.getRealPathFromURI(this,uri));
    }

    private void registerWithImage()   //This function is called when image is add by user
    {
        // The text fields go as string parts and uploadFile as the file part. On success, as in
        // the JSON path, the profile is reloaded from the server.
        ApiCall.multiPartRegisterHeaders(this, UrlHelper.UPDATE_PROFILE, getMultipartInputs(), uploadFile, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Utils.log(TAG,response+"");
                Utils.toast(ProfileActivity.this,getResources().getString(R.string.updated_successfully));
                getData();
            }
        });
    }

    /**
     * The country code comes from the picker's current selection, not from the cached value, so a
     * code changed in edit mode is what gets sent.
     */
    private JSONObject getUpdateInputs() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("first_name", firstName.getText().toString());
        data.put("last_name", lastName.getText().toString());
        data.put("email", email.getText().toString());
        data.put("mobile", mobileNumber.getText().toString());
        data.put("country_code", countryCodePicker.getSelectedCountryCode());
        return data;
    }

    /**
     * Same fields as getUpdateInputs but as strings, because the multipart request sends the
     * picture file separately.
     */
    private Map<String, String> getMultipartInputs() {
        String countryCode =countryCodePicker.getSelectedCountryCode();
        // Multipart form fields take only strings, so each value is read from the views as text
        // under the same keys as getUpdateInputs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("first_name", firstName.getText().toString());
        params.put("last_name", lastName.getText().toString());
        params.put("email", email.getText().toString());
        params.put("mobile", mobileNumber.getText().toString());
        params.put("country_code", countryCodePicker.getSelectedCountryCode());
        return params;
    }

}
