/* Replaces the storage SDK, which is not served here (see README): a download started by TransferManager. */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.model.CosXmlRequest;

public class COSXMLDownloadTask extends COSXMLTask {
    COSXMLDownloadTask(CosXmlRequest request) {
        super(request);
    }
}
