/* Replaces the storage SDK, which is not served here (see README): copies an object out to savePath/savedFileName. */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetObjectRequest extends CosXmlRequest {
    public final String savePath;
    public final String savedFileName;

    public GetObjectRequest(String bucket, String cosPath, String savePath, String savedFileName) {
        super(bucket, cosPath);
        this.savePath = savePath;
        this.savedFileName = savedFileName;
    }
}
