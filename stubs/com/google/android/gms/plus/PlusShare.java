// Stand-in for Google+ (com.google.android.gms.plus): PlusShare.Builder, which builds the share intent for
// the Google+ app (package com.google.android.apps.plus, as the app names it). It is a plain ACTION_SEND
// intent; whether anything handles it is up to the device.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private String text;
        private Uri contentUrl;

        public Builder(Activity activity) {
            intent.setPackage("com.google.android.apps.plus");
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text == null ? null : text.toString();
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            this.contentUrl = uri;
            return this;
        }

        public Builder setStream(Uri uri) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            return this;
        }

        public Intent getIntent() {
            Intent result = new Intent(intent);
            String body = text;
            if (contentUrl != null) {
                body = body == null ? contentUrl.toString() : body + " " + contentUrl;
            }
            if (body != null) {
                result.putExtra(Intent.EXTRA_TEXT, body);
            }
            return result;
        }
    }
}
