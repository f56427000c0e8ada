/*
 * Receives the pre-order info fetched after a buy tap and runs payment with it. Every outcome is
 * reported to AuthenticManager and then cancels the dialog. The activity's cancel listener turns
 * that cancel into finishing.
 */
package com.vivo.sdkplugin.dialog;

import android.app.Activity;

import com.vivo.sdkplugin.callback.PayInfoCallback;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.session.AuthenticManager;
import com.vivo.unionsdk.session.SdkInitializer;
import com.vivo.unionsdk.utils.Logger;

class PayInfoCallbackImpl implements PayInfoCallback {

    final BuyClickListener owner;

    PayInfoCallbackImpl(BuyClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPayInfo(VivoPayInfo vivoPayInfo) {
        // With no order info, it reports failure 105 and ends the flow without paying.
        if (vivoPayInfo == null) {
            AuthenticManager.getInstance().notifyFailure(105);
            owner.dialog.cancel();
            return;
        }

        // The dialog was built with the activity as its context, so this cast holds on this path.
        final Activity activity = (Activity) owner.dialog.getHostContext();
        Logger.d("Authentic.AuthenticDialogActivity",
                " queryPayGameOrderInfo success and go cashier tab !");
        //拿到预下单订单信息，调支付
        SdkInitializer.getInstance().getPolicy().pay(activity, vivoPayInfo,
                new VivoPayCallback() {
                    @Override
                    public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
                        // 0 is reported as success. Any other result code is passed on unchanged
                        // as the failure code.
                        if (resultCode == 0) {
                            AuthenticManager.getInstance().notifySuccess();
                        } else {
                            AuthenticManager.getInstance().notifyFailure(resultCode);
                        }
                        // Cancel runs after the notify call in both branches.
                        owner.dialog.cancel();
                    }
                });
    }

}
