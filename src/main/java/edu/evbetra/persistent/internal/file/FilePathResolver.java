/*
 * Maps a key to a JSON file in one directory: directory /d and key k give /d/k.json.
 */
package edu.evbetra.persistent.internal.file;

import edu.evbetra.persistent.PathResolver;
import edu.evbetra.persistent.QueryKey;

public class FilePathResolver implements PathResolver {

    private final String directory;

    public FilePathResolver(String path) {
        this.directory = path;
    }

    @Override
    public String toPath(QueryKey queryKey) {
        return directory + '/' + queryKey.getKey() + ".json";
    }
}
