/*
 * Keeps the parts in the order they were added and frames them between boundary lines. One
 * routine, doWriteTo, either writes the content too (writeTo) or writes only the framing to
 * measure it (getTotalLength), so the measured size follows the same layout that gets written. Add
 * every part before calling either method, because both walk the list as it stands.
 */
package com.prirotor.app.dependencies.restfulserviceprovider.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the body parts of a multipart form between boundary lines, each with its headers.
 * In STRICT mode every part names its content type and transfer encoding; in BROWSER_COMPATIBLE
 * mode only file parts name their content type, as browsers do.
 */
public class HttpMultipart {

    private static final String CRLF = "\r\n";
    private static final String TWO_DASHES = "--";

    private final Charset charset;
    private final String boundary;
    private final HttpMultipartMode mode;
    private final List<FormBodyPart> parts = new ArrayList<FormBodyPart>();

    public HttpMultipart(final String subType, final Charset charset, final String boundary,
                         final HttpMultipartMode mode) {
        this.charset = charset;
        this.boundary = boundary;
        this.mode = mode;
    }

    public void addBodyPart(final FormBodyPart part) {
        parts.add(part);
    }

    /**
     * @return the size of everything writeTo writes, or -1 when a part does not know its length
     */
    public long getTotalLength() {
        // The total is the sum of the content lengths plus the bytes of all boundaries and
        // headers. For example, two parts of 100 and 20 bytes with 180 bytes of framing give 300.
        long contentLength = 0;
        for (FormBodyPart part : parts) {
            long length = part.getBody().getContentLength();
            // If any part cannot report its length, the total cannot be known, so the method stops
            // here.
            if (length < 0) {
                return -1;
            }
            contentLength += length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // This dry run writes only boundaries, headers and separators into memory, so
            // out.size() is the framing alone.
            doWriteTo(out, false);
        } catch (IOException e) {
            return -1;
        }
        return contentLength + out.size();
    }

    public void writeTo(final OutputStream out) throws IOException {
        doWriteTo(out, true);
    }

    private void doWriteTo(final OutputStream out, final boolean writeContent) throws IOException {
        for (FormBodyPart part : parts) {
            ContentBody body = part.getBody();
            StringBuilder header = new StringBuilder();
            header.append(TWO_DASHES).append(boundary).append(CRLF);
            header.append("Content-Disposition: form-data; name=\"").append(part.getName()).append('"');
            if (body.getFilename() != null) {
                header.append("; filename=\"").append(body.getFilename()).append('"');
            }
            header.append(CRLF);
            // A plain text field gets a Content-Type line only in STRICT mode, but a part with a
            // filename gets one in either mode.
            if (mode == HttpMultipartMode.STRICT || body.getFilename() != null) {
                header.append("Content-Type: ").append(body.getMimeType());
                if (body.getCharset() != null) {
                    header.append("; charset=").append(body.getCharset());
                }
                header.append(CRLF);
            }
            if (mode == HttpMultipartMode.STRICT) {
                header.append("Content-Transfer-Encoding: ").append(body.getTransferEncoding()).append(CRLF);
            }
            // The empty line ends the part's headers, and the content starts right after it.
            header.append(CRLF);
            out.write(header.toString().getBytes(charset));
            if (writeContent) {
                body.writeTo(out);
            }
            // This CRLF separates the content from the next boundary line.
            out.write(CRLF.getBytes(charset));
        }
        // The closing delimiter adds "--" after the boundary. It is written even when there are no
        // parts, so an empty form is this single line.
        out.write((TWO_DASHES + boundary + TWO_DASHES + CRLF).getBytes(charset));
        out.flush();
    }
}
