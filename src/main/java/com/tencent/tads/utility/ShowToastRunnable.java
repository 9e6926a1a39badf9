/*
 * Shows the stored message as a short toast, since duration 0 is Toast.LENGTH_SHORT. It uses the
 * shared adcore context and runs when posted to the UI thread.
 */
package com.tencent.tads.utility;

import android.widget.Toast;

import com.tencent.adcore.utility.AdCoreUtils;

class ShowToastRunnable implements Runnable {
   final String message;
   final CookiePingOrderThread owner;

   ShowToastRunnable(CookiePingOrderThread owner, String message) {
      this.owner = owner;
      this.message = message;
   }

   @Override
   public void run() {
      Toast.makeText(AdCoreUtils.CONTEXT, this.message, 0).show();
   }
}
