package dlab.api.content.export;

import java.io.InputStream;

/**
 * Imports content from the {@link InputStream} at the given path.
 * 
 */
public interface IRepositoryImporter
{
    /**
     * Reads content from in and places it at path. The meaning of args is left to the
     * implementation.
     */
    void doImport(String path, InputStream in, Object... args) throws Exception;
}
