/*
 * Stand-in for the chat SDK's configuration (the SDK, over Firebase, is not served here; this is a
 * small in-memory replacement).
 */
package co.chatsdk.core.session;

import android.content.Context;

public class Configuration {

    public Context context;
    public String firebaseRootPath = "default";
    public boolean locationMessagesEnabled = true;
    // the side of a thumbnail, in pixels (a location message's map image is this square)
    public int imageMaxThumbnailDimension = 600;

    public static class Builder {

        private final Configuration mConfiguration = new Configuration();

        public Builder(Context context) {
            mConfiguration.context = context;
        }

        public Builder firebaseRootPath(String path) {
            mConfiguration.firebaseRootPath = path;
            return this;
        }

        public Builder locationMessagesEnabled(boolean enabled) {
            mConfiguration.locationMessagesEnabled = enabled;
            return this;
        }

        public Configuration build() {
            return mConfiguration;
        }
    }
}
