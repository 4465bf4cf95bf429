/*
 * An activity that closes itself each time it comes to the foreground.
 */
package com.velsaza.nydzy_m.wxapi;

import android.app.Activity;

public class WXEntryActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
