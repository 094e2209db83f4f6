package com.prirotor.app.dependencies.restfulserviceprovider.multipart;

/**
 * What a body part tells about its content: the headers HttpMultipart writes for it and its size.
 */
public interface ContentDescriptor {

    /**
     * @return the MIME type, for example "image/jpeg"
     */
    String getMimeType();

    /**
     * @return the character set of text content, or null
     */
    String getCharset();

    /**
     * @return the transfer encoding, for example "binary" or "8bit"
     */
    String getTransferEncoding();

    /**
     * @return the length of the content in bytes, or a negative number when it is not known
     */
    long getContentLength();
}
