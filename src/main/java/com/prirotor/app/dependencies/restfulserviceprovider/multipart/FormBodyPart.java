/*
 * Pairs a form field name with its content body; HttpMultipart writes the name into that part's
 * Content-Disposition header and writes the body after it.
 */
package com.prirotor.app.dependencies.restfulserviceprovider.multipart;

/**
 * One named part of a multipart form.
 */
public class FormBodyPart {

    private final String name;
    private final ContentBody body;

    public FormBodyPart(final String name, final ContentBody body) {
        this.name = name;
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public ContentBody getBody() {
        return body;
    }
}
