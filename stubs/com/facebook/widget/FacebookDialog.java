// Stand-in for the Facebook SDK 3.x: FacebookDialog and its ShareDialogBuilder.
// No Facebook share service is here: present() hands the share to the Facebook app (package
// com.facebook.katana, as the app names it) as a plain ACTION_SEND, and returns the pending call.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;

public class FacebookDialog {

    /** Request code of the share started by present(). */
    private static final int SHARE_REQUEST = 7311;

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public PendingCall present() {
        activity.startActivityForResult(intent, SHARE_REQUEST);
        return new PendingCall();
    }

    public static class PendingCall {
        PendingCall() {
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private String name;
        private String description;
        private String picture;
        private String link;
        private String caption;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public FacebookDialog build() {
            StringBuilder text = new StringBuilder();
            // Unlike the SDK's separate share fields, the non-empty description, caption and link
            // are joined with newlines: "Hi", an empty caption and "x" give "Hi\nx".
            for (String part : new String[] { description, caption, link }) {
                if (part != null && part.length() > 0) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(part);
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.katana");
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (picture != null) {
                // The picture address is attached as a stream Uri, not as the SDK's picture link.
                intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(picture));
            }
            return new FacebookDialog(activity, intent);
        }
    }
}
