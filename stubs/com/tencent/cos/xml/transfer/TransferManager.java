/* Replaces the storage SDK, which is not served here (see README): uploads and downloads as tasks on a thread of their own. */
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {
    private final CosXmlService cosXmlService;

    public TransferManager(CosXmlService cosXmlService, TransferConfig transferConfig) {
        this.cosXmlService = cosXmlService;
    }

    /** uploadId would resume an earlier upload; every upload here starts anew. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        PutObjectRequest request = new PutObjectRequest(bucket, cosPath, srcPath);
        COSXMLUploadTask task = new COSXMLUploadTask(request);
        task.start(() -> cosXmlService.putObject(request));
        return task;
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePath, String savedFileName) {
        GetObjectRequest request = new GetObjectRequest(bucket, cosPath, savePath, savedFileName);
        COSXMLDownloadTask task = new COSXMLDownloadTask(request);
        task.start(() -> cosXmlService.getObject(request));
        return task;
    }
}
