/*
 * Shows the signed-in user's profile from the server, lets the user pick a new photo and location,
 * and posts the name, location and any new photo back when the done button is pressed. A photo
 * change goes through a storage permission check, a gallery-or-camera chooser, onActivityResult
 * and compressImage. compressImage writes a scaled JPEG whose path is kept in photoPath until
 * updateDetails uploads it. The location picker lists the state names from the app config and
 * hands the picked value back through this activity's onClick. Two toggles store their state as
 * "checked"/"unchecked" strings under the "mp3" and "hd" keys.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.LocationAdapter;
import com.quavidor.musicstore.model.FileUploadSer;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.model.ServiceGenerator;
import com.quavidor.musicstore.pojo.AppConfigDataPojo;
import com.quavidor.musicstore.pojo.ProfilePojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.ImageLoadingUtils;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * gallery pick from a camera capture, so they must stay distinct.
     */
    private final int SELECT_PHOTO = 457;
    private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 456;
    private ConnectionDetector cd;
    private ToggleButton toggle_mp3, toggle_hd;
    private ImageView user_image;
    private EditText user_name;
    private TextView user_city;
    /**
     * photoPath stays empty until a compressed image has been produced; updateDetails attaches a
     * file only when it is non-empty.
     */
    private String photoPath = "",residance="";
    private Dialog location_dialog;
    private ArrayList<String> locationArr;
    private RecyclerView mRecyclerView;
    private Activity ctx = this;
    private LocationAdapter adapter;
    /**
     * Activity-private preferences, used here only to record which permissions have already been
     * requested.
     */
    private SharedPreferences sharedPreferences;
    private ArrayList<String> permissionsToRequest,permissionsRejected;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int READ_EXTERNAL_STORAGE = 101;
    /**
     * Absolute path of the temp file handed to the camera app; it is set before the capture is
     * launched and read back in onActivityResult, because the captured image is taken from this
     * file rather than from the returned intent.
     */
    private String mCurrentPhotoPath;
    private static final String CAMERA_DIR = "/dcim/";
    private TextView changeLocation;
    private QuavidorDialogs dialog;
    /**
     * Sent with the profile fetch; onCreate derives it from the stored login source.
     */
    private String login_from = "";
    /**
     * Loaded once in onCreate and reused by the location dialog for its list of states.
     */
    private AppConfigDataPojo appConfigData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        appConfigData = getAppConfigJson();
        RelativeLayout cartlayout = (RelativeLayout) findViewById(R.id.cart_layout);
        RelativeLayout notificationLayout = (RelativeLayout) findViewById(R.id.notification_layout);
        LinearLayout glSearch = (LinearLayout) findViewById(R.id.global_search);
        LinearLayout doneLayout = (LinearLayout) findViewById(R.id.appbar_doneLL);
        changeLocation = (TextView)findViewById(R.id.changeLocation);
        cartlayout.setVisibility(View.GONE);
        glSearch.setVisibility(View.GONE);
        notificationLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        QuavidorConstants.ACTIVITIES.add(ctx);
        setDrawerAndToolbar("Settings");

        sharedPreferences = getPreferences(MODE_PRIVATE);
        // A stored login source of "fbkit" maps to "mobile" and any other value maps to "email";
        // getProfile sends the result.
        if(getFromPrefs(QuavidorConstants.LOGGEDINFROM).equals("fbkit")){
            login_from = "mobile";
        }else {
            login_from = "email";
        }

        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);
        if(appConfigData.getState_name()!= null && appConfigData.getCountry_name()!=null){
            residance = appConfigData.getState_name();
        }

        user_image = (ImageView) findViewById(R.id.activity_setting_imgUser);
        user_name = (EditText) findViewById(R.id.setting_userName);
        user_city = (TextView) findViewById(R.id.setting_userLocation);
        toggle_mp3 = (ToggleButton) findViewById(R.id.toggle_mp3);
        toggle_hd = (ToggleButton) findViewById(R.id.toggle_hd);
        TextView tv_change_pic = (TextView) findViewById(R.id.change_pic_text);

        // With a null key listener the field ignores keyboard input, so the name it shows is the
        // one set from the profile response; the input type still asks for word capitalisation.
        user_name.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
        user_name.setKeyListener(null);

        // The text and the photo both start the same flow: on API 23 and later storage permission
        // is checked first, and older versions go straight to the chooser.
        tv_change_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    addPermissionDialogMarshMallow();
                } else {
                    showChooserDialog();
                }
            }
        });

        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    addPermissionDialogMarshMallow();
                } else {
                    showChooserDialog();
                }
            }
        });

        // Validates the trimmed name and location before uploading; an empty name is reported
        // ahead of an empty location, and updateDetails runs only when both are present.
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                String username = user_name.getText().toString().trim();
                String userCity = user_city.getText().toString().trim();
                if(username.equals("")){
                    dialog.displayCommonDialogWithHeader(QuavidorConstants.PROFILE_UPDATE_FAILED,getAppConfigJson().getProfile_update_name());
                } else if(userCity.equals("")){
                    dialog.displayCommonDialogWithHeader(QuavidorConstants.PROFILE_UPDATE_FAILED,getAppConfigJson().getProfile_update_location());
                }else {
                    updateDetails(username, userCity);
                }
            }
        });


        // The toggle's checked state is the inverse of the stored string: a stored "checked" shows
        // the toggle off, and any other value, including a missing one, shows it on.
        if (getFromPrefs("mp3") != null && getFromPrefs("mp3").equals("checked")) {
            toggle_mp3.setChecked(false);
        } else {
            toggle_mp3.setChecked(true);
        }

        if (getFromPrefs("hd") != null && getFromPrefs("hd").equals("checked")) {
            toggle_hd.setChecked(false);
        } else {
            toggle_hd.setChecked(true);
        }

        // The listeners are attached after the initial setChecked calls, so restoring the state
        // does not write back to prefs; switching a toggle on stores "unchecked" and switching it
        // off stores "checked", keeping the inversion used above.
        toggle_mp3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    saveIntoPrefs("mp3", "unchecked");
                } else {
                    saveIntoPrefs("mp3", "checked");
                }
            }
        });

        toggle_hd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    saveIntoPrefs("hd", "unchecked");
                } else {
                    saveIntoPrefs("hd", "checked");
                }
            }
        });

        // The profile fetch starts after the toggles are set up; its callback fills the image,
        // name and location fields when the server returns them.
        getProfile();
        changeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationDialog(ctx);
            }
        });


    }

    /**
     * Reads the clicked view's tag under R.string.key as a location name and shows it in the
     * location field after dismissing location_dialog, so showLocationDialog must have run before
     * any click reaches here.
     */
    @Override
    public void onClick(View view) {
        location_dialog.dismiss();
        String isCity = ((String)view.getTag(R.string.key));
        user_city.setText(isCity);
    }

    /**
     * Fetches the profile with the stored session id and login_from while a loader is shown that a
     * touch outside cannot cancel. Only non-empty image, name and state values overwrite the
     * fields, so blank server values leave the layout unchanged. A false status shows the server's
     * error text and a null body shows the generic server error. Without a connection no request
     * is made.
     */
    private void getProfile(){
        if(cd.isConnectingToInternet()){
            final ProgressDialog progress = QuavidorDialogs.showLoading(ctx);
            progress.setCanceledOnTouchOutside(false);
            RestClient.get().getProfileData(getFromPrefs("session_id"),login_from,new Callback<ProfilePojo>() {
                @Override
                public void success(ProfilePojo profilePojo, Response response) {
                    if(profilePojo!=null){
                        if(profilePojo.getStatus()){
                            checkCommonURL(response.getUrl());
                            if(profilePojo.getData().getImage()!=null && profilePojo.getData().getImage().length()>0){
                                // The image is requested at the profile_image dimension, converted
                                // to pixels, for both width and height.
                                int dimen = (int)SettingsActivity.this.getResources().getDimension(R.dimen.profile_image);
                                setProfileImageInLayout(ctx,dimen,dimen,profilePojo.getData().getImage(),user_image);
                            }
                            if(profilePojo.getData().getName()!=null && profilePojo.getData().getName().length()>0){
                                user_name.setText(profilePojo.getData().getName());
                            }

                            if(profilePojo.getData().getState()!=null && profilePojo.getData().getState().length()>0){
                                user_city.setText(profilePojo.getData().getState());
                            }
                        }else{
                            dialog.displayCommonDialog(profilePojo.getError());
                        }
                    }else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }

                    // The loader is dismissed on every success path and in failure; failure shows
                    // the server error.
                    progress.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    progress.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });
        }else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,getAppConfigJson().getInternat_fail()+"\n");

        }
    }

    /**
     * Uploads the name, the location, the stored user id and, when photoPath is set, the
     * compressed photo as a multipart file, using a service built by ServiceGenerator instead of
     * RestClient. On success the returned image, name and city refresh the screen and are saved
     * under the "userimage", "name" and "city" keys, each only when non-empty.
     */
    public void updateDetails(String name,String city) {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog progress = QuavidorDialogs.showLoading(ctx);
            progress.setCanceledOnTouchOutside(false);
            FileUploadSer restClient = ServiceGenerator.createService(FileUploadSer.class, FileUploadSer.BASE_URL);
            TypedFile typedFile = null;
            // An empty photoPath sends a null file part, so the profile is updated without a new
            // image.
            if (photoPath.length() > 0){
                typedFile = new TypedFile("multipart/form-data", new File(photoPath));
            }

            restClient.updateProfile(getFromPrefs("session_id"), typedFile, name, getFromPrefs("id"), city, new Callback<ProfilePojo>() {
                @Override
                public void success(ProfilePojo updateUserProfilePojo, Response response) {
                    if(updateUserProfilePojo!=null){
                        if(updateUserProfilePojo.getStatus()){
                            checkCommonURL(response.getUrl());
                            Toast.makeText(SettingsActivity.this,"Profile updated successfully",Toast.LENGTH_SHORT).show();
                            if(updateUserProfilePojo.getData().getImage()!=null && updateUserProfilePojo.getData().getImage().length()>0){
                                int dimen = (int)SettingsActivity.this.getResources().getDimension(R.dimen.profile_image);
                                setProfileImageInLayout(ctx,dimen,dimen,updateUserProfilePojo.getData().getImage(),user_image);
                                saveIntoPrefs("userimage",updateUserProfilePojo.getData().getImage());
                            }
                            if(updateUserProfilePojo.getData().getName()!=null && updateUserProfilePojo.getData().getName().length()>0){
                                user_name.setText(updateUserProfilePojo.getData().getName());
                                saveIntoPrefs("name",updateUserProfilePojo.getData().getName());
                            }
                            if(updateUserProfilePojo.getData().getCity()!=null && updateUserProfilePojo.getData().getCity().length()>0){
                                user_city.setText(updateUserProfilePojo.getData().getCity());
                                saveIntoPrefs("city",updateUserProfilePojo.getData().getCity());
                            }
                        }else {
                            dialog.displayCommonDialog(updateUserProfilePojo.getError());
                        }
                    }else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }

                    progress.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    progress.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });
        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,getAppConfigJson().getInternat_fail()+"\n");
        }
    }

    /**
     * Shows a translucent dialog with gallery and camera icons; each choice launches an activity
     * for a result and closes the dialog, and the image comes back through onActivityResult.
     */
    public void showChooserDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_imageupload_dialog);
        dialog.setCancelable(true);


        ImageView galleryimage = (ImageView) dialog
                .findViewById(R.id.galleryimage);
        galleryimage.setImageResource(R.mipmap.gallery_icon);

        ImageView cameraimage = (ImageView) dialog
                .findViewById(R.id.cameraimage);
        cameraimage.setImageResource(R.mipmap.cmeraicon);

        galleryimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                dialog.dismiss();
                dialog.hide();
            }
        });

        cameraimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    // The temp file name is "bmh", a timestamp to the second and "_", followed by
                    // createTempFile's own unique part and the "bmh" suffix, so repeated captures
                    // get distinct files.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "bmh" + timeStamp + "_";
                    // When getAlbumDir returns null, createTempFile falls back to the system
                    // temporary directory.
                    photoFile = File.createTempFile(imageFileName, "bmh", getAlbumDir());
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                    // The camera writes into this file through a FileProvider content URI; the
                    // authority must match a provider declared as the package name plus
                    // ".fileprovider", or getUriForFile throws.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(getApplicationContext(),
                                    getApplicationContext().getPackageName() + ".fileprovider", photoFile));
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the file cannot be created, the camera is not launched and the chooser
                    // stays open.
                    return;
                }

                startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                dialog.dismiss();
                dialog.hide();
            }
        });
        dialog.show();
    }

    /**
     * Returns the CameraPicture folder under the public Pictures directory and creates it if
     * needed. mkdirs returns false both on failure and when the folder already exists, so exists()
     * tells the two apart. Null is returned when the folder cannot be made or when external
     * storage is not mounted.
     */
    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "CameraPicture");
            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        return null;
                    }
                }
            }
        }
        return storageDir;
    }

    /**
     * Both branches turn the returned image into a compressed copy, show it, and keep its path in
     * photoPath for the next update. Cancelled results and a null result from compressImage leave
     * the previous image and photoPath in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The gallery returns a content URI; its MediaStore DATA column gives the file
                    // path that compressImage reads.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    // A flag of 1 marks a gallery source; the camera branch below passes 0.
                    picturePath = compressImage(picturePath, 1);
                    if (picturePath == null) {
                        break;
                    }
                    File file = new File(picturePath);
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    user_image.setImageBitmap(bmp);
                    photoPath = file.getAbsolutePath();
                }
                break;
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The camera wrote into the file created in showChooserDialog, so its path
                    // comes from mCurrentPhotoPath rather than from data.
                    String picturePath = mCurrentPhotoPath;
                    picturePath = compressImage(picturePath, 0);
                    if (picturePath == null) {
                        break;
                    }
                    File file = new File(picturePath);
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    user_image.setImageBitmap(bmp);
                    photoPath = file.getAbsolutePath();

                }
                break;
        }

    }

    /**
     * Builds an output path under MyFolder/Images at the external storage root and creates the
     * folders if they are absent. The file name is the current time in milliseconds plus ".jpg",
     * so two calls in the same millisecond return the same path.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        return uriSting;
    }

    /**
     * Parses the string as a URI; when the content resolver returns no cursor, the URI's path
     * component is returned, otherwise the DATA column of the first row.
     */
    private String getRealPathFromURI(String contentUri) {
        Uri contentUris = Uri.parse(contentUri);
        Cursor cursor = getContentResolver().query(contentUris, null, null, null, null);
        if (cursor == null) {
            return contentUris.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * Requests write-storage permission the first time and records each request in
     * sharedPreferences. When nothing is left to ask and not every permission in the list is on
     * the rejected list, the chooser opens directly. The answer to the prompt arrives in
     * onRequestPermissionsResult.
     */
    private void addPermissionDialogMarshMallow() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        permissionsToRequest = findUnAskedPermissions(permissions);
        permissionsRejected = findRejectedPermissions(permissions);
        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), READ_EXTERNAL_STORAGE);
                for (String perm : permissionsToRequest) {
                    markAsAsked(perm, sharedPreferences);
                }
            } else {
                if (permissionsRejected.size() < permissions.size()) {
                    showChooserDialog();
                }
                if (permissionsRejected.size() > 0) {
                    requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), READ_EXTERNAL_STORAGE);
                    for (String perm : permissionsToRequest) {
                        markAsAsked(perm, sharedPreferences);
                    }
                }
            }
        }
    }

    /**
     * Checks the current permission state instead of grantResults. On denial it adds the
     * permission to permissionsRejected, clears its asked mark so the next tap prompts again, and
     * shows a snackbar with the rejected count.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==READ_EXTERNAL_STORAGE){
            if(hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                showChooserDialog();
            }else {
                permissionsRejected.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                clearMarkAsAsked(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                makePostRequestSnack("permission for access external storage was rejected. Please allow to run the app.",
                        permissionsRejected.size());
            }
        }
    }

    /**
     * Scales an image file to fit within 612×816 pixels while keeping its aspect ratio, applies
     * the EXIF rotation, and writes an 80-quality JPEG to a new path from getFilename, which it
     * returns. An out-of-memory error while decoding or creating the bitmap returns null.
     */
    public String compressImage(String imageUri, int isFromGallery) {
        if (isFromGallery == 1) {
            getRealPathFromURI(imageUri);
        }
        String filepath = imageUri;
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills in the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filepath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // Forcing a zero height to 1 avoids dividing by zero in the ratio when the file cannot be
        // decoded.
        if (actualHeight == 0) {
            actualHeight = 1;
        }
        float imgRatio = (float) actualWidth / actualHeight;
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        float maxRatio = maxWidth / maxHeight;
        // Images already within the limits keep their size. Examples: 1000×3264 has a ratio below
        // 0.75, so the height becomes 816 and the width 0.25×1000=250; 2448×1836 has a ratio of
        // 1.33, so the width becomes 612 and the height 0.25×1836=459; 3000×4000 matches 0.75
        // exactly and becomes 612×816.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }
        // The sample size computed from the bounds and the target size is used by the next decode,
        // which returns a subsampled bitmap instead of the full-size image.
        options.inSampleSize = new ImageLoadingUtils(this).calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inTempStorage = new byte[16 * 1024];
        try {
            bmp = BitmapFactory.decodeFile(filepath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }
        // After the second decode, outWidth and outHeight describe the sampled bitmap, so these
        // ratios stretch it exactly onto the target. Scaling about the centre and drawing the
        // bitmap centred on that point fills the target bitmap.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        ExifInterface exif;
        try {
            exif = new ExifInterface(filepath);
            // EXIF orientation values 6, 3 and 8 map to rotations of 90, 180 and 270 degrees; any
            // other value leaves the matrix as identity, so the copy is not rotated. If the EXIF
            // data cannot be read, the scaled bitmap is kept as it is.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        String filename = getFilename();
        try {
            out = new FileOutputStream(filename);
            // A missing output folder ends in a FileNotFoundException, which is only logged, and
            // the path is still returned.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filename;
    }

    /**
     * Builds a new dialog on each call and keeps it in location_dialog so that onClick and the
     * close icon can dismiss it. The list comes from the config's state names; with a null or
     * empty list no adapter is set and the list shows nothing.
     */
    public void showLocationDialog(Context context){
        location_dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        location_dialog.setContentView(R.layout.select_location_dialog);
        mRecyclerView = (RecyclerView) location_dialog.findViewById(R.id.change_location_recycler);
        ImageView crossmark = (ImageView)location_dialog.findViewById(R.id.close_dialog);
        crossmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location_dialog.dismiss();
            }
        });
        locationArr = new ArrayList<String>();
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        locationArr =appConfigData.getIndian_states().getState_name();
        if(locationArr!=null && locationArr.size()>0){
            adapter = new LocationAdapter(context,locationArr,"Settings");
            mRecyclerView.setAdapter(adapter);
        }
        // ADJUST_PAN pans the dialog window instead of resizing it when the keyboard opens.
        location_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        location_dialog.show();
    }
}
