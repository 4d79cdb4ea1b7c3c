/* Stand-in for Google Mobile Ads (play-services-ads is not served): only what the SDK calls. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The plain screen that a full-screen ad shows in: it reports the ad opened when it is created
 * and closed when it is destroyed.
 */
public class AdActivity extends Activity {

    /** A shown ad's side of the screen. */
    public interface Shown {
        void opened();

        void closed();
    }

    private static Shown next;
    private Shown shown;

    /**
     * Google's AdActivity has no such static entry point. Here the caller hands over the Shown
     * that the next created screen reports to.
     */
    public static void show(Context context, Shown shown) {
        next = shown;
        Intent intent = new Intent(context, AdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Ad");
        setContentView(text);
        shown = next;
        next = null;
        if (shown != null) shown.opened();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shown != null) shown.closed();
    }
}
