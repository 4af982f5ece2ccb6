/*
 * Metadata stored with a persisted value: its class name, file path, key as JSON and creation time
 * in milliseconds. Gson reads and writes the private fields directly, so fields without getters
 * still round-trip.
 */
package edu.evbetra.persistent.internal;

import java.io.Serializable;

public class MetaInfo implements Serializable {
    private String className;
    private String path;
    private String queryKey;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    private long createTime;


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }
}
