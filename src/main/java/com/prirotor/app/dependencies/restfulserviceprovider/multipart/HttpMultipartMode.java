package com.prirotor.app.dependencies.restfulserviceprovider.multipart;

/**
 * Available HTTP multipart  modes.
 * 
 */
public enum HttpMultipartMode {
    /**
     * Strict RFC mode.
     */
    STRICT,
    /**
     * Browser compatible mode.
     */
    BROWSER_COMPATIBLE
}
