/*
 * Opens the carb entry screen through SSNavigation and closes itself at once. It shows a success
 * banner when the entry returns RESULT_OK.
 */
package org.renbenex.sugarsense.activity.data;

import android.content.Intent;
import android.os.Bundle;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.sugarsense.navigation.SSNavigation;

public class SSCarbEntryDelegate extends MTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SSNavigation.openCarbEntry(this, new MTBaseActivity.ActivityResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == RESULT_OK) {
                    SSNavigation.showSuccessBanner();
                }
            }
        }, null);

        // Finishes right after launching, so this activity never stays on screen. The banner comes
        // from the callback passed to openCarbEntry.
        finish();
    }
}
