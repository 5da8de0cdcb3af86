/*
 * Tests WebcamActivity, which a Unity script starts to take or pick a photo, have it cropped and
 * save it as a PNG in a folder the script names. A plain activity plays Unity: start calls
 * WebcamActivity.startService from it and builds the activity from the intent that call launched.
 * answer then plays whichever camera, picker or crop app the activity started by copying the test
 * picture into the activity's external cache and returning RESULT_OK. Outcomes are read from the
 * last Unity log line, the saved file and whether the activity is finishing.
 */
package com.obmelor.xianxia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WebcamActivityTest {

    private final Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
    private final File folder = new File(unity.getFilesDir(), "UploadImage");
    private File picture;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it found in a static cache; each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        picture = solidPicture(new File(unity.getCacheDir(), "picture.jpg"));
        // The permissions are granted up front so the activity goes straight to the camera or
        // picker; withoutPermissionTheRequestComesFirst denies them to reach the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the activity as a Unity script does. */
    private WebcamActivity start(String type, String filepath, int width, int height) {
        WebcamActivity.startService(unity, type, filepath, "photo.png", width, height);
        // startService launches for a result, so its intent is taken from the plain activity's
        // shadow and used to build and set up a real WebcamActivity.
        return Robolectric.buildActivity(WebcamActivity.class, shadowOf(unity).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    /** Writes a small solid JPEG, as a camera would. */
    static File solidPicture(File file) throws Exception {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Plays the app the activity started last: puts picture where that app writes, returns OK. */
    static Intent answer(WebcamActivity activity, File picture, String cacheFile, Intent data) throws Exception {
        // Pops the latest request the activity started, so each call answers one step, and returns
        // that request so the caller can check its extras.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (cacheFile != null) {
            // A null cacheFile skips the copy, as for a gallery pick whose answer is the data
            // Intent; REPLACE_EXISTING lets a later step or test reuse a name.
            Files.copy(picture.toPath(), new File(activity.getExternalCacheDir(), cacheFile).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The result reaches the activity with the request code of the popped request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        return request;
    }

    private static String unityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }

    private void assertSaved(WebcamActivity activity) throws Exception {
        assertEquals("WebcamProxy.MessageArrive: success", unityMessage());
        assertNotNull(ImageIO.read(new File(folder, "photo.png")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void takePhotoNewCropsToTheGivenSizeAndSaves() throws Exception {
        WebcamActivity activity = start("TakePhotoNew", folder.getPath() + "/", 200, 150);
        Intent camera = answer(activity, picture, "temp.jpg", null);
        // The camera gets a content Uri from the app's FileProvider, not a file Uri.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.obmelor.xianxia.fileprovider", output.getAuthority());
        Intent crop = answer(activity, picture, "small.jpg", null);
        assertEquals(200, crop.getIntExtra("outputX", 0));
        assertEquals(150, crop.getIntExtra("outputY", 0));
        assertSaved(activity);
    }

    @Test
    public void recreatedActivityStillCropsToTheGivenSize() {
        WebcamActivity.startService(unity, "OpenPhotoGalleryNew", folder.getPath() + "/", "photo.png", 200, 150);
        ActivityController<WebcamActivity> controller = Robolectric.buildActivity(WebcamActivity.class,
                shadowOf(unity).getNextStartedActivityForResult().intent).setup();
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // recreate destroys and rebuilds the activity as a configuration change would, and the
        // size from the start intent is still expected to reach the crop.
        WebcamActivity recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(recreated).getNextStartedActivityForResult().intent;
        assertEquals(200, crop.getIntExtra("outputX", 0));
        assertEquals(150, crop.getIntExtra("outputY", 0));
    }

    @Test
    public void galleryPickIsCroppedAndSaved() throws Exception {
        WebcamActivity activity = start("OpenPhotoGallery", folder.getPath() + "/", 200, 150);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Intent picker = answer(activity, picture, null, new Intent().setData(picked));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Intent crop = answer(activity, picture, "small.jpg", null);
        assertEquals(picked, crop.getData());
        // On this path outputX is expected to be 300, although 200 was passed to start.
        assertEquals(300, crop.getIntExtra("outputX", 0));
        assertSaved(activity);
    }

    /** MediaStore as far as getUri asks it: one picture, id 42, at /sdcard/DCIM/a b.jpg. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // addRow needs exactly one value per column, so this fits a query that projects a
            // single column, the id.
            MatrixCursor cursor = new MatrixCursor(projection);
            // args[0] carries the path being looked up, and only the decoded path with a plain
            // space matches, so getUri must decode %20 before it asks.
            if (args[0].equals("/sdcard/DCIM/a b.jpg")) {
                cursor.addRow(new Object[] {42});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void getUriFindsFileImagesInTheMediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent found = new Intent().setDataAndType(Uri.parse("file:///sdcard/DCIM/a%20b.jpg"), "image/jpeg");
        // A matched file Uri turns into the media content Uri ending in the row's id, 42.
        assertEquals(Uri.parse("content://media/external/images/media/42"), WebcamActivity.getUri(found, unity));
        Intent other = new Intent().setDataAndType(Uri.parse("file:///sdcard/DCIM/c.jpg"), "image/jpeg");
        // With no matching row, the Intent's own Uri comes back unchanged.
        assertEquals(other.getData(), WebcamActivity.getUri(other, unity));
        assertTrue(WebcamActivity.getDirPath().endsWith("/UploadImage"));
    }

    @Test
    public void errorsAreSentToUnityAndEndTheActivity() throws Exception {
        WebcamActivity unknown = start("Record", folder.getPath() + "/", 0, 0);
        // An unknown type is reported with its name at the end of the message, and the activity
        // finishes.
        assertTrue(unityMessage().endsWith("Record"));
        assertTrue(unknown.isFinishing());

        WebcamActivity cancelled = start("TakePhoto", folder.getPath() + "/", 0, 0);
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // A cancelled camera reports resultCode: 0, the value of RESULT_CANCELED.
        assertTrue(unityMessage().endsWith("resultCode: 0"));
        assertTrue(cancelled.isFinishing());

        // A plain file where the folder should be makes the final save fail after both app steps
        // succeed.
        File notADir = new File(unity.getFilesDir(), "file");
        notADir.createNewFile();
        WebcamActivity unsaved = start("TakePhoto", notADir.getPath() + "/", 0, 0);
        answer(unsaved, picture, "temp.jpg", null);
        answer(unsaved, picture, "small.jpg", null);
        assertTrue(unityMessage().startsWith("WebcamProxy.MessageArrive: 保存照片失败"));
    }

    @Test
    public void withoutPermissionTheRequestComesFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        WebcamActivity camera = start("TakePhoto", folder.getPath() + "/", 0, 0);
        // Without permission, the first thing started is Robolectric's record of the permission
        // request with code 106, and nothing follows until it is answered.
        assertEquals(106, shadowOf(camera).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
        camera.onRequestPermissionsResult(106, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
        WebcamActivity gallery = start("OpenPhotoGallery", folder.getPath() + "/", 0, 0);
        assertEquals(225, shadowOf(gallery).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(gallery).getNextStartedActivityForResult());
        gallery.onRequestPermissionsResult(225, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denial is sent to Unity, and the activity finishes.
        assertTrue(unityMessage().endsWith("看下是否有对应权限"));
        assertTrue(gallery.isFinishing());
    }
}
