/*
 * Counts the bytes of a multipart body as it is written and reports progress to a listener.
 * writeTo wraps the caller's stream in a CountingOutputStream and lets the parent entity write
 * through it. After every write, the listener receives the running total of bytes written so far,
 * on the thread doing the writing. The listener must be non-null, because each write calls it
 * without a check.
 */
package com.prirotor.app.dependencies.restfulserviceprovider;

import com.prirotor.app.dependencies.restfulserviceprovider.multipart.HttpMultipartMode;
import com.prirotor.app.dependencies.restfulserviceprovider.multipart.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class CustomMultipartEntity extends MultipartEntity {

    public CustomMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode,
                                 final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode,
                                 final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    /**
     * ProgressListener Interface to get progress of data upload
     */
    public static interface ProgressListener {
        void transferred(long num);
    }

    /**
     * OutputStream class to get notify for bytes write in output stream
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * Cumulative count since this stream was created, so writes of 4096 and then 1024 bytes
         * report 4096 and then 5120.
         */
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Sends the whole range to the wrapped stream in one call instead of using
         * FilterOutputStream's byte-by-byte default, and counts it only after the write returns,
         * so a write that throws is not added.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

    private final ProgressListener listener;

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A fresh counter is made on each call, so writing this repeatable entity a second time
        // starts its progress again at zero.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

}
