/* Replaces the storage SDK, which is not served here (see README): the entries of a bucket listing. */
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class ListBucket {
    public final List<Contents> contentsList = new ArrayList<>();

    public static class Contents {
        public final String key;
        public final long size;

        public Contents(String key, long size) {
            this.key = key;
            this.size = size;
        }

        @Override
        public String toString() {
            return key + " " + size;
        }
    }
}
