/* Replaces the storage SDK, which is not served here (see README): an upload started by TransferManager. */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.model.CosXmlRequest;

public class COSXMLUploadTask extends COSXMLTask {
    COSXMLUploadTask(CosXmlRequest request) {
        super(request);
    }
}
