/* Replaces the storage SDK, which is not served here (see README): an error answered by the storage service, such as NoSuchKey (404). */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(int statusCode, String errorCode, String message) {
        super(statusCode + " " + errorCode + ": " + message);
    }
}
