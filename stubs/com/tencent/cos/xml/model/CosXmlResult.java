/* Replaces the storage SDK, which is not served here (see README): the status and reason the service answered, and what the call produced. */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    private final int httpCode;
    private final String httpMessage;
    private final String detail;

    public CosXmlResult(int httpCode, String httpMessage, String detail) {
        this.httpCode = httpCode;
        this.httpMessage = httpMessage;
        this.detail = detail;
    }

    public String printResult() {
        return httpCode + " " + httpMessage + "\n" + detail;
    }
}
