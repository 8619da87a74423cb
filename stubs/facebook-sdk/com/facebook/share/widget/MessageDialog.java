package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's MessageDialog. Link content is sent to the Messenger app
 * (com.facebook.orca) as a plain ACTION_SEND of the link. With fail-on-data-error set, content
 * without a link is refused with an IllegalArgumentException; otherwise it is sent as it is.
 */
public class MessageDialog {
    private final Activity activity;
    private boolean shouldFailOnDataError = true;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void setShouldFailOnDataError(boolean shouldFailOnDataError) {
        this.shouldFailOnDataError = shouldFailOnDataError;
    }

    public void show(ShareLinkContent content) {
        if (shouldFailOnDataError && content.getContentUrl() == null) {
            throw new IllegalArgumentException("Link content needs a link");
        }
        activity.startActivity(ShareDialog.sendIntent(content).setPackage("com.facebook.orca"));
    }
}
