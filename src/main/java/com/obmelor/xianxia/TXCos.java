/*
 * Gives a Unity game upload, download, delete and list access to COS buckets through one shared
 * CosXmlService and TransferManager. Either InitConfig, which uses a fixed secret ID and key, or
 * InitConfigUrl, which uses credentials fetched by a GET to a URL, must run first, because every
 * other method uses those two fields. UploadFile, DownloadFile, DeleteFile and GetFileList block
 * until the service answers and return its printed result or an error string. UploadFileSync and
 * DownloadFileSync return at once and later report to the Unity object COSClientProxy. getInstance
 * creates the instance on its first call and returns that same one afterwards.
 */
package com.obmelor.xianxia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.DeleteObjectResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.cos.xml.model.tag.ListBucket;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.SessionCredentialProvider;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;
import com.tencent.qcloud.core.http.HttpRequest;
import com.unity3d.player.UnityPlayer;

import java.net.MalformedURLException;
import java.net.URL;

public class TXCos {
    private static TXCos instance;
    /**
     * Null until InitConfig or InitConfigUrl runs; the request methods dereference it, so calling
     * them earlier throws NullPointerException.
     */
    private CosXmlService cosXmlService;
    /**
     * Built on top of cosXmlService, and used only by the two task methods that report through
     * UnitySendMessage.
     */
    private TransferManager transferManager;
    /**
     * Holds the application context rather than the Activity, so the service and later download
     * tasks do not keep the caller's screen alive.
     */
    Context mContext = null;
    public static TXCos getInstance() {
        if (null == instance) {
            instance = new TXCos();
        }
        return instance;
    }

    public void InitConfig(Activity pContext, String pAppID, String pRegion, String pSecretID, String pSecretKey){
        // Passed as the duration argument of ShortTimeCredentialProvider below.
        long timeDuration = 300;
        mContext = pContext.getApplicationContext();
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion(pAppID, pRegion)
                .setDebuggable(true)
                .builder();

        // Every request is signed with this secret pair, and a new call to InitConfig replaces
        // both the service and the transfer manager.
        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(pSecretID, pSecretKey, timeDuration);
        cosXmlService = new CosXmlService(mContext, serviceConfig, credentialProvider);


        TransferConfig transferConfig = new TransferConfig.Builder().build();
        // Must come after cosXmlService is assigned, because the manager wraps that service.
        transferManager = new TransferManager(cosXmlService, transferConfig);
    }
    public void InitConfigUrl(Activity pContext, String pAppID, String pRegion, String pUrl){
        mContext = pContext.getApplicationContext();
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion(pAppID, pRegion)
                .setDebuggable(true)
                .builder();

        // If pUrl is malformed, the stack trace is printed and url stays null, and that null is
        // still handed to the request builder.
        URL url = null;
        try {
            url = new URL(pUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpRequest httpRequest = new HttpRequest.Builder().url(url).method("GET").build();
        // The provider gets its session credentials from the GET request built above, not from a
        // key held in the app.
        SessionCredentialProvider credentialProvider = new SessionCredentialProvider(httpRequest);
        cosXmlService = new CosXmlService(mContext, serviceConfig, credentialProvider);


        TransferConfig transferConfig = new TransferConfig.Builder().build();
        transferManager = new TransferManager(cosXmlService, transferConfig);
    }
    /**
     * Blocks the calling thread until putObject finishes. It returns printResult() on success,
     * "QCloudException =" plus the message for client-side errors, and "QCloudServiceException ="
     * plus the message for errors returned by the server, so callers tell them apart by prefix.
     */
    public String UploadFile(String pBucket, String pCosPath, String pSrcPath){
        PutObjectRequest putObjectRequest = new PutObjectRequest(pBucket, pCosPath, pSrcPath);
        //设置进度回调
        putObjectRequest.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
            }
        });
        String ret;
        try {
            PutObjectResult putObjectResult = cosXmlService.putObject(putObjectRequest);
            ret = putObjectResult.printResult();
        } catch (CosXmlClientException e) {
            ret = "QCloudException =" +e.getMessage();
        } catch (CosXmlServiceException e) {
            ret = "QCloudServiceException =" +e.getMessage();
        }
        return ret;
    }
    /**
     * Returns before the upload ends. Its outcome reaches COSClientProxy.SyncOperaResult as four
     * "$"-joined fields, for example "upload$true$/sdcard/a.png$<result text>", or
     * "upload$false$/sdcard/a.png$<error>" on failure.
     */
    public void UploadFileSync(final String pBucket, final String pCosPath, final String pSrcPath){
        Log.d("TEST",pBucket + ";" + pCosPath + ";" + pSrcPath);
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(pBucket, pCosPath, pSrcPath, null);
        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // Multiplying by 1.0f first forces float division: with complete 512 and target
                // 2048 this gives 0.25 × 100 = 25.0, where long division would give 0.
                float progress = 1.0f * complete / target * 100;
            }
        });

        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                UnityPlayer.UnitySendMessage("COSClientProxy","SyncOperaResult","upload"+"$"+"true"+"$"+pSrcPath+"$"+result.printResult());
                Log.d("TEST","Success: " + result.printResult());
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // The error text is the client exception's toString when there is one, otherwise
                // the service exception's message.
                UnityPlayer.UnitySendMessage("COSClientProxy","SyncOperaResult","upload"+"$"+"false"+"$"+pSrcPath+"$"+(exception == null
                        ? serviceException.getMessage() : exception.toString()));
                Log.d("TEST","Failed: " + (exception == null
                        ? serviceException.getMessage() : exception.toString()));
                
            }
        });

    }
    /**
     * Synchronous like UploadFile, with the same result and error prefixes; the object is written
     * into the pLocalPath directory as pSavedFileName.
     */
    public String DownloadFile(String pBucket, String pCosPath, String pLocalPath, String pSavedFileName){
        GetObjectRequest getObjectRequest = new GetObjectRequest(pBucket, pCosPath,pLocalPath,pSavedFileName);

        getObjectRequest.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
            }
        });
        String ret;
        try {
            GetObjectResult getObjectResult = cosXmlService.getObject(getObjectRequest);
            ret = getObjectResult.printResult();
        } catch (CosXmlClientException e) {
            ret = "QCloudException =" +e.getMessage();
        } catch (CosXmlServiceException e) {
            ret = "QCloudServiceException =" +e.getMessage();
        }
        return ret;
    }
    public void DownloadFileSync(String pBucket, String pCosPath, String pSavePath, final String pSavedFileName){
        // Uses mContext, so an init method must have run. The later message names the saved file
        // name rather than the bucket path, for example "download$true$save.dat$<result text>".
        COSXMLDownloadTask cosxmlDownloadTask = transferManager.download(mContext, pBucket, pCosPath,pSavePath, pSavedFileName);
        cosxmlDownloadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {

            }
        });

        cosxmlDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                UnityPlayer.UnitySendMessage("COSClientProxy","SyncOperaResult","download"+"$"+"true"+"$"+pSavedFileName+"$"+result.printResult());
            }
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                UnityPlayer.UnitySendMessage("COSClientProxy","SyncOperaResult","download"+"$"+"false"+"$"+pSavedFileName+"$"+(exception == null
                        ? serviceException.getMessage() : exception.toString()));
            }
        });
    }
    /**
     * Same return format as UploadFile, except that a service error appends the exception's
     * toString, not just its message.
     */
    public String DeleteFile(String pBucket, String pCosPath){
        String ret;
        try {
            DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(pBucket, pCosPath);
            DeleteObjectResult deleteObjectResult = cosXmlService.deleteObject(deleteObjectRequest);
            ret = deleteObjectResult.printResult();
        } catch (CosXmlClientException e) {
            ret = "QCloudException =" +e.getMessage();
        } catch (CosXmlServiceException e) {
            ret = "QCloudServiceException =" +e.toString();
        }
        return ret;
    }
    /**
     * Lists keys that start with pFilter. It returns "200 OK" followed by "$" and each entry's
     * toString, so two matches give "200 OK$<entry1>$<entry2>" and an empty or missing listing
     * gives just "200 OK".
     */
    public String GetFileList(String pBucket, String pFilter){
        GetBucketRequest request  = new GetBucketRequest(pBucket);
        request.setPrefix(pFilter);
        // One request only, so keys beyond the first 100 are not returned by this method.
        request.setMaxKeys(100);
        String ret;
        try {
            GetBucketResult result = cosXmlService.getBucket(request);

            StringBuilder sb = new StringBuilder();
            sb.append("200 OK");
            if(result.listBucket != null && result.listBucket.contentsList != null && result.listBucket.contentsList.size() > 0){
                for(ListBucket.Contents c : result.listBucket.contentsList){
                    sb.append("$" + c.toString());
                }
            }
            ret = sb.toString();
        } catch (CosXmlClientException e) {
            ret = "QCloudException =" +e.getMessage();
        } catch (CosXmlServiceException e) {
            ret = "QCloudServiceException =" +e.toString();
        }
        return ret;
    }
}
