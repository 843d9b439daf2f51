package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * File storage abstraction interface for media file storage.
 *
 * <p>Provides unified access to storage backends such as RecordStore (RMS)
 * and file-based storage.</p>
 */
public interface FileStore {

    /**
     * Selects the file at the given URI for openInput and openOutput.
     *
     * @param uri the URI of the file
     * @param read true to read the file, false to write it
     */
    void open(String uri, boolean read);

    /**
     * Checks whether a file exists at the given URI.
     *
     * @param uri the URI to check
     * @return true if the file exists, false otherwise
     */
    boolean exists(String uri);

    /**
     * Ensures a directory exists, creating it if necessary.
     *
     * @param dirUri the directory URI to ensure
     */
    void ensureDir(String dirUri);

    /**
     * Opens an input stream for reading from the storage.
     *
     * @return an InputStream for reading the stored content
     */
    InputStream openInput();

    /**
     * Opens an output stream for writing to the storage.
     *
     * @return an OutputStream for writing content
     */
    OutputStream openOutput();

    /**
     * Closes the storage and releases any associated resources.
     */
    void close();

    /**
     * Gives the content type for the file name's extension.
     *
     * @param uri the URI of the file
     * @return the content type of the file
     */
    String getContentType(String uri);

    /**
     * Removes a file or entry at the given URI.
     *
     * @param uri the URI to remove
     */
    void remove(String uri);

    /**
     * Returns the length/size of a file at the given URI in bytes.
     *
     * @param uri the URI of the file
     * @return the file size in bytes
     */
    long length(String uri);

    /**
     * Lists the children (filenames) of a directory at the given URI.
     *
     * @param dirUri the directory URI to list
     * @return a vector of filenames contained in the directory
     */
    Vector list(String dirUri);

    /**
     * Deletes the file at the given URI.
     *
     * @param uri the URI of the file to delete
     */
    void delete(String uri);

    /**
     * Gets the canonical path/identifier for a URI in the storage.
     *
     * @param uri the URI to resolve
     * @return the canonical path string
     */
    String getPath(String uri);

    /**
     * Reads the binary content from a file at the given URI.
     *
     * @param uri the URI of the file to read
     * @return the binary content as a byte array
     */
    byte[] readBytes(String uri);
}
