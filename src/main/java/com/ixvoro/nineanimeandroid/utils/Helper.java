/*
 * Static helper that starts another app on a media link.
 */
package com.ixvoro.nineanimeandroid.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Helper {
    /**
     * Hands the link to a player: a view intent with the link and its MIME type.
     */
    public static void playMedia(Context context, String link, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType sets both values together; calling setData and setType separately would
        // make each clear the other.
        intent.setDataAndType(Uri.parse(link), type);
        context.startActivity(intent);
    }
}
