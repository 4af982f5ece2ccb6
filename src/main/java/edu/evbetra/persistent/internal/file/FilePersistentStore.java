/*
 * File-backed store: the constructor builds one resolver for the store directory and shares it
 * with the content writer and reader. write and read convert values to and from JSON on top of
 * those two. Failures never escape: write returns false and read returns null.
 */
package edu.evbetra.persistent.internal.file;

import android.content.Context;

import com.google.gson.Gson;

import edu.evbetra.persistent.PathResolver;
import edu.evbetra.persistent.QueryKey;
import edu.evbetra.persistent.Reader;
import edu.evbetra.persistent.Writer;
import edu.evbetra.persistent.internal.BasePersistentStore;
import edu.evbetra.persistent.internal.PersistData;

import java.io.File;

public class FilePersistentStore extends BasePersistentStore {


    public FilePersistentStore(Context ctx, File directory) {
        super(ctx, directory);
        PathResolver pathResolver = new FilePathResolver(getDirectory().getAbsolutePath());
        Writer writer = new FileContentWriter(pathResolver);
        Reader reader = new FileContentReader(pathResolver);
        setPathResolver(pathResolver);
        setWriter(writer);
        setReader(reader);

    }

    @Override
    public boolean write(QueryKey key, Object data) {

        try {
            // The value becomes a JSON string first, so createData records String as its class;
            // the next line restores the real class name that read needs.
            PersistData persistData = createData(key, new Gson().toJson(data));
            persistData.getMetaInfo().setClassName(data.getClass().getName());
            return getWriter().write(key, new Gson().toJson(persistData));
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public Object read(QueryKey queryKey) {
        Object data;
        try {
            String content = (String) getReader().read(queryKey);
            // mData is typed Object, so Gson returns the nested JSON string as a String, and its
            // toString() is the value's JSON.
            PersistData persistData = (new Gson()).fromJson(content, PersistData.class);
            String className = persistData.getMetaInfo().getClassName();
            // If the recorded class cannot be loaded by this class's loader, the exception is
            // printed and null is returned.
            Class<?> cls = this.getClass().getClassLoader().loadClass(className);
            data = new Gson().fromJson(persistData.getData().toString(), cls);
        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        }
        return data;
    }

}
