/* Replaces the storage SDK, which is not served here (see README): TransferManager takes it and needs no setting of it. */
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
