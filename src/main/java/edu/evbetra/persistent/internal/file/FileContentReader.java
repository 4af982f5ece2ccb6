/*
 * Reads the whole file at the path the resolver gives for a key and returns its text as a String.
 */
package edu.evbetra.persistent.internal.file;

import edu.evbetra.persistent.PathResolver;
import edu.evbetra.persistent.QueryKey;
import edu.evbetra.persistent.Reader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FileContentReader implements Reader {
    private final PathResolver pathResolver;

    public FileContentReader(PathResolver pathResolver) {
        this.pathResolver = pathResolver;
    }

    @Override
    public Object read(QueryKey queryKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        String path = pathResolver.toPath(queryKey);
        // Lines are appended without their line terminators. Any IOException, including a missing
        // file, is rethrown as a RuntimeException, so the caller sees a failure instead of an
        // empty string.
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
