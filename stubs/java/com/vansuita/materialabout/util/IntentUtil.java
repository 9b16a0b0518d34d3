/* Stand-in for the about-page library's intent helper (the library is not served). */
package com.vansuita.materialabout.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    private final Context context;

    public IntentUtil(Context context) {
        this.context = context;
    }

    public Intent openPlayStore(String appPackage) {
        return view("market://details?id=" + appPackage);
    }

    public Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public Intent sendEmail(String email, String subject, String text) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
    }

}
