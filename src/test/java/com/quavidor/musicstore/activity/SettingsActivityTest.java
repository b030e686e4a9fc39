/*
 * Tests the settings screen for a signed-in user created in setUp with city Chennai and state
 * Tamil Nadu. settings() signs in, opens Settings from the drawer and waits until no dialog is
 * showing. The tests cover picking a state and saving the profile, saving with no state, and a
 * session the backend no longer accepts. They also cover sending a photo picked from the gallery
 * or taken with the camera, a refused storage permission, and the MP3 and HD download toggles.
 * GalleryProvider answers a picked image's content Uri with the path of a real JPEG written by
 * picture().
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.DrawerFragmentTest;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private StubBackend backend;
    /**
     * The backend's own User object, so assertions read exactly what the backend saved.
     */
    private State.User user;

    @Before
    public void setUp() {
        backend = TestHost.backend();
        String id = TestHost.newUser("Meera Iyer");
        synchronized (backend) {
            user = backend.state.users.get(id);
            // City and state are set before any screen opens, so the settings screen shows Tamil
            // Nadu as the location.
            user.city = "Chennai";
            user.state = "Tamil Nadu";
        }
    }

    private SettingsActivity settings() {
        TestHost.signIn(user.id);
        HomeActivity home = DrawerFragmentTest.home();
        DrawerFragmentTest.choose(home, R.id.settings_menu_option);
        SettingsActivity settings = TestHost.follow();
        // Passes once the latest dialog is absent or hidden, so tests start after any loading
        // dialog has closed.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return settings;
    }

    private void done(SettingsActivity settings) {
        // Clearing the toasts first means a wait for the success toast cannot match one shown
        // earlier.
        ShadowToast.reset();
        settings.findViewById(R.id.appbar_doneLL).performClick();
    }

    @Test
    public void profileShowsNameAndStateAndDoneSavesTheStatePicked() {
        SettingsActivity settings = settings();
        assertEquals("Meera Iyer", text(settings, R.id.setting_userName));
        assertEquals("Tamil Nadu", text(settings, R.id.setting_userLocation));

        settings.findViewById(R.id.changeLocation).performClick();
        RecyclerView states = ShadowDialog.getLatestDialog().findViewById(R.id.change_location_recycler);
        // The dialog lists every state from the app config, so its item count must equal the
        // config's list size.
        int count = settings.getAppConfigJson().getIndian_states().getState_name().size();
        assertEquals(count, states.getAdapter().getItemCount());
        int kerala = settings.getAppConfigJson().getIndian_states().getState_name().indexOf("Kerala");
        // A RecyclerView binds only rows near the visible range. The test scrolls to Kerala and
        // waits for its view holder before clicking it.
        states.scrollToPosition(kerala);
        TestHost.waitFor(() -> states.findViewHolderForAdapterPosition(kerala) != null);
        states.findViewHolderForAdapterPosition(kerala).itemView.performClick();
        // Choosing a state closes the dialog and shows the state as the location.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Kerala", text(settings, R.id.setting_userLocation));

        done(settings);
        TestHost.waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend) {
            // Done sends the picked state as both city and state, leaves the name as it was, and
            // writes city and name into the preferences.
            assertEquals("Kerala", user.city);
            assertEquals("Kerala", user.state);
            assertEquals("Meera Iyer", user.name);
        }
        assertEquals("Kerala", settings.getFromPrefs("city"));
        assertEquals("Meera Iyer", settings.getFromPrefs("name"));
    }

    @Test
    public void doneWithoutAStateAsksForOneAndSendsNothing() {
        user.state = "";
        SettingsActivity settings = settings();
        assertEquals("", text(settings, R.id.setting_userLocation));
        done(settings);
        // With a blank state, Done shows the failure heading joined by ": " to the config's
        // location message. After a settle the city is still Chennai and the city preference is
        // empty, so nothing was saved.
        assertEquals(QuavidorConstants.PROFILE_UPDATE_FAILED + ": " + settings.getAppConfigJson().getProfile_update_location(), DrawerFragmentTest.dialogText());
        TestHost.settle(300);
        assertEquals("Chennai", user.city);
        assertEquals("", settings.getFromPrefs("city"));
    }

    @Test
    public void refusedSessionShowsTheServersError() {
        SettingsActivity settings = settings();
        synchronized (backend) {
            // The session is stored under "session-" plus the user id. Removing it makes the
            // backend refuse the update.
            backend.state.sessions.remove("session-" + user.id);
        }
        done(settings);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_exit) != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The dialog shows the config's sign-in-required text, no success toast appears, and the
        // city is unchanged.
        assertEquals(settings.getAppConfigJson().getSignin_required(), TestHost.dialogText(R.id.text_exit));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("Chennai", user.city);
    }

    /** The gallery app's provider: the picked picture's Uri answers its file path in the _data column. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static so the test can set the path before Robolectric creates the provider. Every query
         * answers this one path whatever Uri or projection it is asked for.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A single DATA column with one row, the column the app reads a picked image's file
            // path from.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static File picture() throws IOException {
        // Writes a real 900 by 1200 JPEG at quality 90 into the app's cache directory, so the app
        // has image content to send.
        File file = File.createTempFile("picked", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void chooser(SettingsActivity settings) {
        // Granting the storage permission up front makes the click open the picture chooser
        // instead of asking for the permission, unlike the refused-permission test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.change_pic_text).performClick();
    }

    @Test
    public void galleryPhotoIsSentWithTheProfile() throws IOException {
        SettingsActivity settings = settings();
        chooser(settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryimage).performClick();
        // The gallery button starts an ACTION_PICK activity for a result.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        GalleryProvider.path = picture().getAbsolutePath();
        // Registering the provider under the gallery.example authority makes the chosen content
        // Uri below resolve to it.
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery.example");
        Uri chosen = Uri.parse("content://gallery.example/images/77");
        // Delivering RESULT_OK with the chosen Uri as data is how the app receives the picked
        // picture.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));

        done(settings);
        TestHost.waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend) {
            // The backend received image bytes, and the userimage preference matches the image the
            // backend now stores.
            assertTrue(user.image_bytes.length > 0);
            assertEquals(user.image, settings.getFromPrefs("userimage"));
        }
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProvider() throws Exception {
        // A device's public Pictures folder lies in its external storage; Robolectric's does not, and
        // FileProvider's static cache keeps the folders of the first test's app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is private, so reflection is used to reach it and empty it.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        SettingsActivity settings = settings();
        chooser(settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraimage).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Uri handed to the camera in EXTRA_OUTPUT belongs to the app's
        // package-name-plus-".fileprovider" authority.
        assertEquals(settings.getPackageName() + ".fileprovider", output.getAuthority());

        // The test writes the photo itself, at Pictures/CameraPicture/ plus the Uri's last
        // segment. Opening the stream requires that folder to exist already.
        File taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraPicture/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(taken)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data Intent; only the file written above holds the picture.
        shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_OK, null);
        done(settings);
        TestHost.waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend) {
            assertTrue(user.image_bytes.length > 0);
        }
    }

    @Test
    public void refusedStoragePermissionOffersTheSystemSettings() {
        SettingsActivity settings = settings();
        // Without a granted permission, tapping the user image requests WRITE_EXTERNAL_STORAGE as
        // its first permission.
        settings.findViewById(R.id.activity_setting_imgUser).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The denial is delivered by calling onRequestPermissionsResult directly with the
        // request's own code.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("permission for access external storage was rejected. Please allow to run the app.", TestHost.dialogText(R.id.text_exit));
        // The refusal dialog's confirm button offers SETTINGS.
        assertEquals("SETTINGS", TestHost.dialogText(R.id.btn_yes_exit));
    }

    @Test
    public void downloadTogglesStoreTheInverseOfTheirState() {
        SettingsActivity settings = settings();
        ToggleButton mp3 = settings.findViewById(R.id.toggle_mp3);
        ToggleButton hd = settings.findViewById(R.id.toggle_hd);
        // Both toggles start checked.
        assertTrue(mp3.isChecked() && hd.isChecked());
        mp3.performClick();
        // Each click stores the inverse of the new checked state. Unchecking MP3 stores "checked",
        // and HD clicked twice is checked again, so it stores "unchecked".
        assertEquals("checked", settings.getFromPrefs("mp3"));
        hd.performClick();
        hd.performClick();
        assertEquals("unchecked", settings.getFromPrefs("hd"));

        // A fresh SettingsActivity restores the toggles from those stored values: MP3 comes back
        // unchecked and HD checked.
        SettingsActivity again = TestHost.start(SettingsActivity.class);
        assertFalse(((ToggleButton) again.findViewById(R.id.toggle_mp3)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.toggle_hd)).isChecked());
    }
}
