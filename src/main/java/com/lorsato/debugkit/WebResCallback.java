/*
 * Declares one hook that receives the Activity for a web-res click.
 */
package com.lorsato.debugkit;

import android.app.Activity;

public interface WebResCallback {
   void handleWebResClick(Activity activity);
}
