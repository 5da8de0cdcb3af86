/*
 * Host example: plays the part of the Unity game, which can't run here, and calls each part of
 * the project as the game does, printing each result and, through the log, what the LY SDK writes
 * and each message Unity would get. Surefire's default run leaves it out; start it with
 *   mvn -B test -Dtest=UnityHostExample -Dseconds=20 -Dfiles=README.md,pom.xml [-Dimage=photo.jpg]
 */
package com.obmelor.xianxia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ly.sdk.LYSDK;
import com.ly.sdk.rating.LYRatingSystemConfig;
import com.ly.sdk.rating.timer.DurationStatistics;
import com.ly.sdk.rating.timer.DurationStatisticsTest;
import com.soldetix.supersdk.CSSuperSDKUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static final String BUCKET = "example-1250000000";

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The game's start: the LY SDK, its play-time countdown and the channel's user plug-in.
        LYSDK.getInstance().setApplication(activity.getApplication());
        LYRatingSystemConfig.reportOnlineSeconds = Integer.getInteger("seconds", 0);
        DurationStatistics statistics = DurationStatistics.getInstance();
        statistics.startStaticscicsTask();
        DurationStatisticsTest.passSeconds(statistics.getCountdownTime());
        DurationStatisticsTest.passSeconds(statistics.getCountdownTime());
        statistics.stopStaticscicsTask();
        CSSuperSDKUser user = new CSSuperSDKUser(activity);
        for (String method : new String[] {"login", "exit", "pay"}) {
            System.out.println("isSupportMethod(" + method + ") = " + user.isSupportMethod(method));
        }
        user.login();

        // A Unity script's cloud storage.
        TXCos cos = TXCos.getInstance();
        cos.InitConfig(activity, "1250000000", "ap-guangzhou", "example-id", "example-key");
        String[] files = System.getProperty("files", "pom.xml").split(",");
        String folder = new File(activity.getFilesDir(), "downloads").getPath();
        for (String file : files) {
            System.out.println("UploadFile " + file + ": " + cos.UploadFile(BUCKET, file, file));
        }
        System.out.println("GetFileList: " + cos.GetFileList(BUCKET, ""));
        for (String file : files) {
            System.out.println("DownloadFile " + file + ": " + cos.DownloadFile(BUCKET, file, folder, file));
        }
        System.out.println("DeleteFile " + files[0] + ": " + cos.DeleteFile(BUCKET, files[0]));
        System.out.println("GetFileList: " + cos.GetFileList(BUCKET, ""));
        cos.UploadFileSync(BUCKET, files[0], files[0]);
        TXCosTest.awaitUnityMessage();
        ShadowLog.clear();
        cos.DownloadFileSync(BUCKET, files[0], folder, files[0]);
        TXCosTest.awaitUnityMessage();

        // A Unity script's camera and gallery, with the device's apps played here.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String image = System.getProperty("image");
        File picture = image != null ? new File(image)
                : WebcamActivityTest.solidPicture(new File(activity.getCacheDir(), "solid.jpg"));
        File photos = new File(activity.getFilesDir(), "UploadImage");

        WebcamActivity.startService(activity, "TakePhotoNew", photos + "/", "camera.png", 200, 150);
        WebcamActivity camera = Robolectric.buildActivity(WebcamActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        WebcamActivityTest.answer(camera, picture, "temp.jpg", null);
        WebcamActivityTest.answer(camera, picture, "small.jpg", null);
        System.out.println("saved " + new File(photos, "camera.png") + ", " + new File(photos, "camera.png").length() + " bytes");

        WebcamActivity.startService(activity, "OpenPhotoGallery", photos + "/", "gallery.png", 0, 0);
        WebcamActivity gallery = Robolectric.buildActivity(WebcamActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        WebcamActivityTest.answer(gallery, picture, null, new Intent().setData(Uri.fromFile(picture)));
        WebcamActivityTest.answer(gallery, picture, "small.jpg", null);
        System.out.println("saved " + new File(photos, "gallery.png") + ", " + new File(photos, "gallery.png").length() + " bytes");

        // The game ends through the channel.
        user.exit();
    }
}
