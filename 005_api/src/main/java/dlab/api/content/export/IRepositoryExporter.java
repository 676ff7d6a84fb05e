package dlab.api.content.export;

import java.io.OutputStream;

/**
 * Exports the content at the given path to the {@link OutputStream}.
 * 
 */
public interface IRepositoryExporter
{
    /**
     * Writes the content found at path to out. The meaning of args is left to the implementation.
     */
    void doExport(String path, OutputStream out, Object... args) throws Exception;
}
