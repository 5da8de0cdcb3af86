/* Replaces the storage SDK, which is not served here (see README): a call that failed on this side: no key, no source file, a path that can't be written. */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
