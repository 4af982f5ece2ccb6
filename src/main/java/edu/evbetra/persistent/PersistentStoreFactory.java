/*
 * Builds the default store: a FilePersistentStore whose null directory makes it use a Persist
 * folder under the app's files directory.
 */
package edu.evbetra.persistent;

import android.content.Context;

import edu.evbetra.persistent.internal.file.FilePersistentStore;

public abstract class PersistentStoreFactory {
    /**
     * 创建默认存储
     */
    public static PersistentStore create(Context ctx) {
        return new FilePersistentStore(ctx, null);
    }

}
