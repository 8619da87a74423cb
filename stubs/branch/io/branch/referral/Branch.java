package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

/**
 * Stand-in for Branch's deep-link SDK entry class. A session reads the link carried by the
 * launching intent's data: its query parameters become the link's metadata (and its "$" keys the
 * link properties). A host opens a deep link by launching the launcher activity with such a data
 * Uri, e.g. https://link.example/a?controller=place&objectID=12&city=Cluj.
 */
public class Branch {
    private static final String TAG = "Branch";
    private static Branch instance;

    private String identity;

    private Branch() {
    }

    /** Turns on test mode. */
    public static void m() {
        Log.i(TAG, "test mode");
    }

    /** Starts the SDK for the app. */
    public static synchronized Branch a(Context context) {
        if (instance == null)
            instance = new Branch();
        return instance;
    }

    /** The session instance. */
    public static Branch b(Context context) {
        return a(context);
    }

    /** Closes the session. */
    public void c() {
        Log.i(TAG, "session closed");
    }

    /** Sets the user identity. */
    public void a(String identity) {
        this.identity = identity;
        Log.i(TAG, "identity " + identity);
    }

    /** Logs the user out. */
    public void i() {
        Log.i(TAG, "logout " + identity);
        identity = null;
    }

    /**
     * Reports the link of the data Uri to the listener on the main thread; no link (all null)
     * when data is null.
     */
    public boolean initSession(final BranchUniversalReferralInitListener listener, final Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    listener.onInitFinished(null, null, null);
                    return;
                }
                BranchUniversalObject object = new BranchUniversalObject();
                LinkProperties properties = new LinkProperties();
                for (String name : data.getQueryParameterNames()) {
                    String value = data.getQueryParameter(name);
                    object.a(name, value);
                    if (name.startsWith("$"))
                        properties.a(name, value);
                }
                listener.onInitFinished(object, properties, null);
            }
        });
        return true;
    }

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
    }
}
