/*
 * Base store that fixes the storage directory and holds a writer, a reader and a path resolver
 * supplied through setters. The constructor only prepares the directory, so a subclass constructor
 * must inject the collaborators before write or read run. A subclass's write and read replace the
 * defaults here, which store nothing and return false or null. createData wraps a value together
 * with metadata that describes it.
 */
package edu.evbetra.persistent.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import edu.evbetra.persistent.PathResolver;
import edu.evbetra.persistent.PersistentStore;
import edu.evbetra.persistent.QueryKey;
import edu.evbetra.persistent.Reader;
import edu.evbetra.persistent.Writer;

import java.io.File;

public class BasePersistentStore implements PersistentStore {
    protected File directory;

    protected Writer writer;
    protected Reader reader;
    protected PathResolver pathResolver;

    public BasePersistentStore(Context ctx, @Nullable File directory) {

        // With no directory given, data goes to a Persist folder under the app's internal files
        // directory.
        if (directory == null) {
            File root = ctx.getFilesDir();
            directory = new File(root, "Persist");
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        this.directory = directory;

    }

    public Writer getWriter() {
        return writer;
    }

    public Reader getReader() {
        return reader;
    }

    @Override
    public boolean write(QueryKey key, Object data) {
        return false;
    }

    @Override
    public Object read(QueryKey queryKey) {
        return null;
    }

    public File getDirectory() {
        return this.directory;
    }

    /**
     * Needs pathResolver set beforehand and non-null data, whose class name is recorded. If Gson
     * fails to serialize the key, the error is printed and queryKey stays null, but the rest of
     * the metadata is still returned.
     */
    protected PersistData createData(QueryKey queryKey, Object data) {
        MetaInfo metaInfo = new MetaInfo();

        metaInfo.setClassName(data.getClass().getName());
        metaInfo.setCreateTime(System.currentTimeMillis());
        metaInfo.setPath(pathResolver.toPath(queryKey));
        try {
            metaInfo.setQueryKey(new Gson().toJson(queryKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (new PersistData(data, metaInfo));
    }

    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    public void setReader(Reader reader) {
        this.reader = reader;
    }

    public void setPathResolver(PathResolver pathResolver) {
        this.pathResolver = pathResolver;
    }

}
