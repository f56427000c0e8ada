/*
 * Runs the ownership check of the paid-game chain. It sends the game's app id, package, user id
 * and installed version code to the verify URL, and reads only the reply's status into the
 * response code. Both outcomes are handed to the main thread before acting, and only status 0
 * advances the chain from here.
 */
package com.vivo.sdkplugin.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vivo.sdkplugin.AuthenticationChain;
import com.vivo.unionsdk.ParamCodec;
import com.vivo.unionsdk.network.HttpRequest;
import com.vivo.unionsdk.network.NetworkCallback;
import com.vivo.unionsdk.network.NetworkError;
import com.vivo.unionsdk.network.NetworkResponse;
import com.vivo.unionsdk.network.ResponseParser;
import com.vivo.unionsdk.session.AppInfoUtils;
import com.vivo.unionsdk.session.AuthenticManager;
import com.vivo.unionsdk.ui.UnionActivity;
import com.vivo.unionsdk.utils.Logger;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the server whether the player owns the game. Status 0 (bought) passes on at once; any other
 * status opens the authentication dialog of that type ("1" update, "2" buy), whose outcome reaches
 * the chain through AuthenticManager. Without an answer the check fails.
 */
public class VerifyStep implements AuthStep {

    @Override
    public void execute(final AuthenticationChain chain) {
        final Activity activity = chain.getActivity();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", chain.getAppId());
        params.put("pkgName", chain.getPkgName());
        params.put("userId", chain.getUserId());
        params.put("versionCode", String.valueOf(AppInfoUtils.getVersionCode(activity, chain.getPkgName())));
        // Created here so each callback can post its work onto the main looper, whatever thread
        // HttpRequest answers on; the chain step and startActivity then run on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        HttpRequest.post(ParamCodec.URL_VERIFY, params, new NetworkCallback() {
            @Override
            public void onSuccess(final NetworkResponse data) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("Authentic.VerifyStep", "status = " + data.getCode());
                        if (data.getCode() == 0) {
                            chain.next();
                        } else {
                            // The chain is not advanced here; it waits for the dialog's outcome.
                            // The type extra is the status as text, so status 2 gives "2".
                            activity.startActivity(new Intent(activity, UnionActivity.class)
                                    .putExtra("type", String.valueOf(data.getCode())));
                        }
                    }
                });
            }

            @Override
            public void onError(final NetworkError error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null error still fails the check, with code -1.
                        AuthenticManager.getInstance().notifyFailure(error == null ? -1 : error.getCode());
                    }
                });
            }
        }, new ResponseParser() {
            @Override
            protected NetworkResponse parseResponse(JSONObject json) throws Exception {
                NetworkResponse response = new NetworkResponse();
                // getInt throws when status is missing or not a number, so such a reply yields no
                // code.
                response.setCode(json.getInt("status"));
                return response;
            }
        });
    }
}
