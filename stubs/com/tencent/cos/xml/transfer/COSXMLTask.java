/* Replaces the storage SDK, which is not served here (see README): one call of CosXmlService run on a thread of its own. Its
 * outcome is kept until a result listener is there, since callers set the listeners after start. */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

/**
 * Progress reaches whichever listener is set at that moment, through the request. finish and
 * setCosXmlResultListener share one lock, so the outcome reaches a listener at most once, on the
 * worker thread or the caller's. The listener is then dropped, so a later listener hears nothing.
 */
public class COSXMLTask {
    interface Call {
        CosXmlResult run() throws CosXmlClientException, CosXmlServiceException;
    }

    private final CosXmlRequest request;
    private volatile CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private boolean done;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLTask(CosXmlRequest request) {
        this.request = request;
        request.setProgressListener((complete, target) -> {
            CosXmlProgressListener listener = progressListener;
            if (listener != null) {
                listener.onProgress(complete, target);
            }
        });
    }

    void start(Call call) {
        new Thread(() -> {
            CosXmlResult result = null;
            CosXmlClientException clientException = null;
            CosXmlServiceException serviceException = null;
            try {
                result = call.run();
            } catch (CosXmlClientException e) {
                clientException = e;
            } catch (CosXmlServiceException e) {
                serviceException = e;
            }
            finish(result, clientException, serviceException);
        }).start();
    }

    public void setCosXmlProgressListener(CosXmlProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener resultListener) {
        this.resultListener = resultListener;
        deliver();
    }

    private synchronized void finish(CosXmlResult result, CosXmlClientException clientException,
                                     CosXmlServiceException serviceException) {
        this.result = result;
        this.clientException = clientException;
        this.serviceException = serviceException;
        done = true;
        deliver();
    }

    /** Hands the outcome to the result listener once both are there, whichever comes last. */
    private void deliver() {
        if (!done || resultListener == null) {
            return;
        }
        CosXmlResultListener listener = resultListener;
        resultListener = null;
        if (result != null) {
            listener.onSuccess(request, result);
        } else {
            listener.onFail(request, clientException, serviceException);
        }
    }
}
