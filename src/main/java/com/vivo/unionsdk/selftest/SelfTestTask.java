package com.vivo.unionsdk.selftest;

import android.content.Context;
import android.os.AsyncTask;

/**
 * <pre>
 *     desc   : 解析清单 (reads the app's manifest into a ManifestInfo and logs it)
 * </pre>
 */
public class SelfTestTask extends AsyncTask<Void, Void, ManifestInfo> {

    private Context context;

    public SelfTestTask(Context context) {
        this.context = context;
    }

    @Override
    protected ManifestInfo doInBackground(Void... voids) {
        // PHASE2
        return null;
    }
}
