package com.prirotor.app.dependencies.restfulserviceprovider.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content body interface that exposes relevant meta information about the content and provides capability to write the content to an output stream.
 * 
 */
public interface ContentBody extends ContentDescriptor {

    /**
     * Returns filename associated with the content.
     * 
     * @return the filename
     */
    String getFilename();

    /**
     * Writes the content to the output stream.
     * 
     * @param out the stream to write to
     * @throws IOException
     */
    void writeTo(OutputStream out) throws IOException;
}
