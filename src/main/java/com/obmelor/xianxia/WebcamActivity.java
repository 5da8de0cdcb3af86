/*
 * Runs a short-lived Activity that gets a square cropped image for Unity. startService launches it
 * with an operation type, a target directory, a file name and a size; onCreate then starts the
 * camera or gallery, first asking for runtime permissions when needed. A photo or a picked image
 * goes to the system crop intent, which writes small.jpg in the external cache. The crop result is
 * decoded and saved again as PNG at filepath + filename. Results go to Unity's WebcamProxy object
 * as "success" or an error text, and the Activity finishes after the crop result, a non-OK result,
 * a denied permission or an unknown type.
 */
package com.obmelor.xianxia;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebcamActivity extends Activity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to move
     * from capture or pick to crop, then to saving.
     */
    private static final int REQ_CODE_TAKE_PHOTO = 1;
    private static final int REQ_CODE_PICK_PHOTO = 2;
    private static final int REQ_CODE_CROP_RESULT = 3;
    private static final String IMAGE_TYPE = "image/*";

    /**
     * filepath and filename are joined by plain concatenation in savePhoto, so filepath must end
     * with a separator, e.g. "/sdcard/UploadImage/" + "head.png".
     */
    private String filepath = null;
    private String filename = null;
    /**
     * Crop output size in pixels. It stays 300×300 unless a "New" type supplies cam_width and
     * cam_height.
     */
    private int width = 300;
    private int height = 300;
    /**
     * Where the crop intent writes its output; the crop-result branch rebuilds the same file Uri,
     * so it does not depend on this field having been set by this instance.
     */
    private Uri uritempFile = null;
    private Uri takePhotoUri = null;
    /**
     * Static so it outlives a recreated Activity: startService clears it, and the first onCreate
     * sets it. A later onCreate sees true and does not open the camera or gallery a second time.
     */
    public static boolean isCreate = false;

    /**
     * Sends uri to the crop activity with a 1:1 aspect ratio and a width×height JPEG output. If no
     * app handles the crop action, startActivityForResult throws, and the callers in
     * onActivityResult catch that.
     */
    private void crop(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_TYPE);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);

        uritempFile = Uri.fromFile(new File(getExternalCacheDir(), "/small.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // Lets the crop app read a FileProvider or content Uri given as input and write to the
        // output Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQ_CODE_CROP_RESULT);
    }
    //创建目录
    private void fixDirPath(){
        File dirfile=new File(WebcamActivity.getDirPath());
        if(!dirfile.exists()){
            dirfile.mkdirs();
        }
    }
    //获取目录
    public static final String getDirPath() {
        // A fixed "UploadImage" folder under the external storage root, made by fixDirPath when it
        // is missing.
        return Environment.getExternalStorageDirectory().getPath() + "/UploadImage";
    }

    //解决获取路径失败的兼容问题
    public static Uri getUri(Intent intent, Context context) {
        Uri uri = intent.getData();
        String type = intent.getType();
        if (uri.getScheme().equals("file") && (type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID },
                        buff.toString(), new String[] { path }, null);
                int index = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    // index first holds the column position, then is overwritten with the row id;
                    // with several matching rows the last one wins.
                    index = cur.getInt(index);
                }
                cur.close();
                if (index != 0) {
                    uri = Uri.parse("content://media/external/images/media/" + index);
                }
            }
        }
        return uri;
    }
    /**
     * Creates filepath if it is missing and writes the bitmap there as PNG, whose lossless
     * encoding makes the quality value 100 have no effect. The finally block closes the stream
     * even when compress or flush throws.
     */
    private void savePhoto(Bitmap bitmap) throws IOException{
        FileOutputStream os = null;
        try{
            File dir = new File(filepath);
            if(!dir.exists()){
                dir.mkdirs();
            }
            os = new FileOutputStream(filepath + filename);//指定存放路径
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        }finally {
            if(os!=null)
                os.close();
        }

    }
    private void sendMessage(String msg) {
        UnityPlayer.UnitySendMessage("WebcamProxy", "MessageArrive", msg); //向Unity发送结果或错误提示
    }
    /**
     * Clears isCreate so that the new Activity acts on its type. The extra keys here must match
     * the ones read in onCreate.
     */
    public static void startService(Activity act, String type, String filepath, String filename, int width, int height) {
        isCreate = false;
        Intent intent = new Intent(act, WebcamActivity.class);
        intent.putExtra("type", type); //启动
        intent.putExtra("filepath", filepath);
        intent.putExtra("filename", filename);
        intent.putExtra("cam_width", width);
        intent.putExtra("cam_height", height);
        act.startActivity(intent);
    }

    /*
        重载函数：各种类型请求执行完后，触发该函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including the user cancelling the camera, gallery or crop, is
        // reported and ends the Activity.
        if (Activity.RESULT_OK != resultCode)
        {
            sendMessage("WebcamActivity收到未知的resultCode: " + resultCode);
            finish();
            return;
        }
        switch (requestCode)
        {
            case REQ_CODE_TAKE_PHOTO:
            {
                Log.v("Unity", "=> REQ_CODE_TAKE_PHOTO");
                File f = new File(this.getExternalCacheDir(), "/temp.jpg");
                try{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        takePhotoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f);
                    }
                    else
                    {
                        takePhotoUri = Uri.fromFile(f);
                    }
                    crop(takePhotoUri);
                }
                catch (Exception e)
                {
                    sendMessage("当前机器似乎没有安装照片剪裁组件，无法处理照片");
                }
                break;
            }
            case REQ_CODE_PICK_PHOTO:
            {
                Log.v("Unity", "=> REQ_CODE_PICK_PHOTO");
                // Reports the problem and returns without finishing or calling super.
                if (data == null)
                {
                    sendMessage("剪裁照片时收到空路径，可能是拍照失败或是选取了不存在的照片");
                    return;
                }
                try{
                    crop(data.getData());
                }
                catch (Exception e)
                {
                    sendMessage("当前机器似乎没有安装照片剪裁组件，无法处理照片");
                }
                break;
            }
            case REQ_CODE_CROP_RESULT:
            {
                try{
                    // Decodes the crop output and saves it. If decodeStream returns null,
                    // savePhoto throws, and that also ends in the catch below.
                    uritempFile = Uri.fromFile(new File(this.getExternalCacheDir(), "/small.jpg"));
                    InputStream in = getContentResolver().openInputStream(uritempFile);
                    Bitmap small = BitmapFactory.decodeStream(in);
                    in.close();
                    savePhoto(small);
                    Log.v("Unity", "WebcamActivity: 照片已经准备好");
                    sendMessage("success");
                }catch(Exception e){
                    sendMessage("保存照片失败，原因: 可能是设置了错误的保存路径或是没有写入权限" + e.getMessage());
                }
                // Finishes whether or not the save worked, so Unity receives exactly one message
                // from this branch.
                finish();
                break;
            }
            default:
            {
                // Unknown codes return without finishing or reaching super.onActivityResult.
                sendMessage("发生内部错误，收到未知的requestCode: " + requestCode);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
        启动函数：根据type启动拍照或是图库
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read again on every creation, so a recreated Activity still knows where to
        // save.
        filepath = getIntent().getStringExtra("filepath");
        filename = getIntent().getStringExtra("filename");
        String type = getIntent().getStringExtra("type");

        if(!isCreate)
        {
            isCreate = true;
            // type must be present in the intent; a null value would throw here.
            if(type.equals("TakePhoto"))
            {
                takePhoto();
            }
            else if(type.equals("OpenPhotoGallery"))
            {
                openPhotoGallery();
            }
            else if (type.equals("TakePhotoNew"))
            {
                width = getIntent().getIntExtra("cam_width", width);
                height = getIntent().getIntExtra("cam_height", height);
                takePhoto();
            }
            else if (type.equals("OpenPhotoGalleryNew"))
            {
                width = getIntent().getIntExtra("cam_width", width);
                height = getIntent().getIntExtra("cam_height", height);
                openPhotoGallery();
            }
            else
            {
                sendMessage("使用摄像机服务时，调用了未知功能: " + type);
                finish();
            }

        }
        else if (type.endsWith("New"))
        {
            // Recreated while the camera or gallery app is in front; the crop still needs the size.
            width = getIntent().getIntExtra("cam_width", width);
            height = getIntent().getIntExtra("cam_height", height);
        }
    }

    public void openPhotoGallery()
    {
        // Runtime permissions apply from API 23. When they are not yet granted, only the request
        // is made here, and onRequestPermissionsResult opens the picker once they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  // 6.0才用动态权限
        {
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // Only READ_EXTERNAL_STORAGE is checked, but WRITE is requested along with it;
                // code 225 falls into the gallery branch of onRequestPermissionsResult.
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this,permissions, 225);
            }
            else
            {
                toOpenPhotoGallery();

            }
        }
        else

        {
            toOpenPhotoGallery();
        }
    }

    public void takePhoto()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  // 6.0才用动态权限
        {
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                // Code 106 is the one value that onRequestPermissionsResult routes back to
                // toTakePhoto.
                String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this,permissions, 106);
            }
            else
            {
                toTakePhoto();
            }
        }
        else
        {
            toTakePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The first permission of each request is the one that takePhoto or openPhotoGallery checks.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // Any other request code, such as 225 from openPhotoGallery, resumes the gallery.
            if (requestCode == 106)
            {
                toTakePhoto();
            }
            else
            {
                toOpenPhotoGallery();
            }
        }
        else
        {
            // A denial ends the Activity after telling Unity whether the camera or the gallery
            // failed.
            sendMessage(requestCode == 106 ? "打开相机失败，看下是否有对应权限" : "打开相册失败，看下是否有对应权限");
            finish();
        }
    }

    public void toOpenPhotoGallery()
    {
        try{
            Intent intent = new Intent();
            // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which
            // the crop step needs; KitKat and later use the document picker.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(IMAGE_TYPE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT); //打开相册
            }
            else
            {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            startActivityForResult(intent, REQ_CODE_PICK_PHOTO);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sendMessage("打开相册失败，看下是否安装相册");
        }
    }

    public void toTakePhoto()
    {
        try{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 将拍照结果保存至 photo_file 的Uri中，不保留在相册中
            // 创建File对象用于存储拍照的图片
            File f = new File(this.getExternalCacheDir(), "/temp.jpg");
            // Removes an earlier capture, so the file holds only what this camera call writes.
            if (f.exists()){
                //如果照片路径存在，则删除照片
                f.delete();
            }

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                uri = FileProvider.getUriForFile(this,getPackageName() + ".fileprovider",f);
                // Gives the camera app permission to write through the FileProvider Uri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else
            {
                uri = Uri.fromFile(f);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQ_CODE_TAKE_PHOTO);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sendMessage("打开相机失败，看下是否有对应权限");
        }
    }
}
