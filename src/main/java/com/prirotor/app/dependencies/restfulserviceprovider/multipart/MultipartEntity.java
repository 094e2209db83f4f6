/*
 * Builds a multipart/form-data request body from named parts and writes it to an output stream.
 * The constructor fixes the boundary, charset and Content-Type header, and parts are added
 * afterwards. The total length is computed lazily and cached, and a dirty flag marks when the
 * cache must be refreshed. The body can be read only through writeTo, never as an InputStream.
 */
package com.prirotor.app.dependencies.restfulserviceprovider.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Random;

import org.apache.http.entity.AbstractHttpEntity;

public  class MultipartEntity extends AbstractHttpEntity {

    /**
     * 64 characters: two symbols, ten digits and both letter cases.
     */
    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        .toCharArray();

    private final HttpMultipart multipart;

    private final String contentType;

    /**
     * Marks the cached length as stale; it is volatile so a write from one thread is seen by
     * another thread reading the length.
     */
    private volatile boolean dirty;
    
    private long length;

    public MultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset) {
        super();
        // A null boundary gets a random one, a null mode becomes STRICT and a null charset becomes
        // UTF-8.
        final String actualBoundary = boundary != null ? boundary : generateBoundary();
        if (mode == null) {
            mode = HttpMultipartMode.STRICT;
        }
        final Charset actualCharset = charset != null ? charset : Charset.forName("UTF-8");
        this.multipart = new HttpMultipart("form-data", actualCharset, actualBoundary, mode);
        // The header always names the charset, for example "multipart/form-data; boundary=<boundary>;
        // charset=UTF-8". It is fixed here, so the boundary cannot change after construction.
        this.contentType = String.format("multipart/form-data; boundary=%s; charset=%s", actualBoundary, actualCharset.name());
        // Starts dirty so the first getContentLength call computes the length instead of returning
        // 0.
        this.dirty = true;
    }

    public MultipartEntity(HttpMultipartMode mode) {
        this(mode, null, null);
    }

    public MultipartEntity() {
        this(HttpMultipartMode.STRICT, null, null);
    }

    protected String generateContentType(final String boundary, final Charset charset) {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("multipart/form-data; boundary=");
        buffer.append(boundary);
        if (charset != null) {
            buffer.append("; charset=");
            buffer.append(charset.name());
        }
        return buffer.toString();
    }

    protected String generateBoundary() {
        final StringBuilder buffer = new StringBuilder();
        final Random rand = new Random();
        // For example, nextInt(11) returning 7 gives 37 characters, each drawn uniformly from the
        // 64 in MULTIPART_CHARS.
        final int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        for (int i = 0; i < count; i++) {
            buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        return buffer.toString();
    }

    public void addPart(final FormBodyPart bodyPart) {
        this.multipart.addBodyPart(bodyPart);
        // Every new part invalidates the cached length.
        this.dirty = true;
    }

    public void addPart(final String name, final ContentBody contentBody) {
        addPart(new FormBodyPart(name, contentBody));
    }

    public String getMultipartContentType() {
        return contentType;
    }

    
    @Override
    public long getContentLength() {
        // Recomputes only after a change, so repeated calls with no new parts reuse the stored
        // value.
        if (this.dirty) {
            this.length = this.multipart.getTotalLength();
            this.dirty = false;
        }
        return length;
    }

    @Override
    public InputStream getContent() throws IOException, UnsupportedOperationException {
        // Callers must use writeTo to obtain the body bytes.
        throw new UnsupportedOperationException(
                "Multipart form entity does not implement #getContent()");
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        this.multipart.writeTo(outstream);
    }

    @Override
    public boolean isRepeatable() {
        // writeTo can run more than once over the same parts, which lets the body be serialized
        // into a buffer and written again.
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
