// Stand-in for the ElmeLia video ad SDK (not served): the full-screen video ad. No ad is served here,
// so it reports that none is available for the asked type (extra vik_adType) and closes.
package com.elmelia.client.android;

import android.app.Activity;
import android.os.Bundle;

public class VDOActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VDO.noAdsAvailable(getIntent().getIntExtra("vik_adType", 0), AdUtils.getRefreshInterval());
        finish();
    }
}
