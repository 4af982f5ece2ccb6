/*
 * Writes an object's toString() text to the file the resolver gives for a key, replacing any
 * earlier content.
 */
package edu.evbetra.persistent.internal.file;

import edu.evbetra.persistent.PathResolver;
import edu.evbetra.persistent.QueryKey;
import edu.evbetra.persistent.Writer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class FileContentWriter implements Writer {


    private final PathResolver pathResolver;

    public FileContentWriter(PathResolver pathResolver) {
        this.pathResolver = pathResolver;
    }

    @Override
    public boolean write(QueryKey queryKey, Object data) throws Exception {

        String path = pathResolver.toPath(queryKey);

        // PrintWriter does not throw on IO errors, so checkError() after flush is what detects a
        // failed write; that failure and any open failure are rethrown as RuntimeException, so
        // true is returned only on success.
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(path))) {
            writer.write(data.toString());
            writer.flush();
            if (writer.checkError()) {
                throw new IOException("Failed to write content to " + path);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return true;
    }
}
