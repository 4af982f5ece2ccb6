/*
 * Pairs a stored value with its MetaInfo; FilePersistentStore serializes this whole object to JSON
 * and parses it back.
 */
package edu.evbetra.persistent.internal;

public class PersistData implements  Data {

    private Object mData;
    private MetaInfo mMetaInfo;

    public PersistData(Object data, MetaInfo metaInfo) {
        this.mData = data;
        this.mMetaInfo = metaInfo;
    }

    public Object getData() {
        return mData;
    }

    public MetaInfo getMetaInfo() {
        return mMetaInfo;
    }
}
