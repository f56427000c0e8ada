/*
 * Handles the buy button. It reports the tap, hides the dialog and asks for the game's order info,
 * handing the answer to PayInfoCallbackImpl.
 */
package com.vivo.sdkplugin.dialog;

import android.view.View;

import com.vivo.sdkplugin.request.OrderQueryRequest;
import com.vivo.unionsdk.session.AppInfoUtils;
import com.vivo.unionsdk.session.AuthenticManager;

class BuyClickListener implements View.OnClickListener {

    final AuthenticDialogActivity.GameBuyDialog dialog;

    BuyClickListener(AuthenticDialogActivity.GameBuyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AuthenticDialogActivity.reportStat(dialog.getContext(), "291", "0");
        // Uses dismiss, not cancel, so the activity's cancel listener does not fire yet.
        // PayInfoCallbackImpl cancels once payment ends.
        dialog.dismiss();
        OrderQueryRequest orderQueryRequest = new OrderQueryRequest();
        orderQueryRequest.setGameInfo(AuthenticManager.getInstance().getGameInfo());
        // Passes itself so the callback can reach the dialog through owner.
        AppInfoUtils.getInstance().queryPayGameOrderInfo(orderQueryRequest, new PayInfoCallbackImpl(this),
                dialog.getContext().getPackageName());
    }

}
