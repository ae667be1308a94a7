package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the JavaScript app host's callback into a page's script; the host program hands
 * in the real one.
 */
public interface UniJSCallback {

    /**
     * Delivers data to the script and keeps the callback usable for later calls.
     */
    void invokeAndKeepAlive(Object data);
}
