/*
 * Dialog base type whose themed constructor registers each instance in DalleRio.dialogs, and whose
 * show always calls DalleRio.verify_Language first. destroyAllDialog is a static sweep that
 * dismisses and clears the static dialog references held by eight other classes, one after another
 * in a fixed order.
 */
package com.dallerio.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dallerio.android.DalleRio;
import com.dallerio.android.floatview.DalleRioGaeaFloatViewDialog;
import com.dallerio.android.floatview.DalleRioGaeaFloatViewDialog_new;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.weldeza.DalleRioGaeaLoginCenter;
import com.weldeza.DalleRioUserAgreementPolicyDialog;
import com.weldeza.login_new.GaeaLoginCenterTwice;
import com.weldeza.GaeaLoginOrRegist;
import com.weldeza.authorization.DalleRioMissPwdDialog;
import com.weldeza.notice.DalleRioGaeaLoginNotice;

public class MainDialog extends Dialog{

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public MainDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor adds the instance to DalleRio.dialogs; dialogs made with the other two
     * constructors are not registered.
     */
    public MainDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        DalleRio.dialogs.add(this);
    }

    protected MainDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        Log.e("HDD","show");
        // Runs before super.show() on every show, so the language check happens each time the
        // dialog appears, not just the first time.
        DalleRio.verify_Language();
        super.show();
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each field is dismissed and then set to null, so a second call skips anything already
     * closed.
     */
    public static void destroyAllDialog(){
        // All dismissals share one try block: if any of them throws, the exception is swallowed
        // and the dialogs after it in this list are left open.
        try {
            if (DalleRioGaeaFloatViewDialog.dialogUc !=  null) {
                DalleRioLogUtil.i("Dialog diss", "DalleRioGaeaFloatViewDialog");
                DalleRioGaeaFloatViewDialog.dialogUc.dismiss();
                DalleRioGaeaFloatViewDialog.dialogUc = null;
            }
            if (DalleRioGaeaFloatViewDialog_new.dialogUc !=  null) {
                DalleRioLogUtil.i("Dialog diss", "DalleRioGaeaFloatViewDialog_new");
                DalleRioGaeaFloatViewDialog_new.dialogUc.dismiss();
                DalleRioGaeaFloatViewDialog_new.dialogUc = null;
            }
            if (DalleRioGaeaLoginCenter.dialogLoginCenter != null) {
                DalleRioLogUtil.i("Dialog diss", "DalleRioGaeaLoginCenter");
                DalleRioGaeaLoginCenter.dialogLoginCenter.dismiss();
                DalleRioGaeaLoginCenter.dialogLoginCenter = null;
            }
            if (GaeaLoginCenterTwice.dialog != null) {
                DalleRioLogUtil.i("Dialog diss", "GaeaLoginCenterTwice");
                GaeaLoginCenterTwice.dialog.dismiss();
                GaeaLoginCenterTwice.dialog = null;
            }
            if (GaeaLoginOrRegist.dialogLoginCenter != null) {
                DalleRioLogUtil.i("Dialog diss", "GaeaLoginOrRegist");
                GaeaLoginOrRegist.dialogLoginCenter.dismiss();
                GaeaLoginOrRegist.dialogLoginCenter = null;
            }
            if (DalleRioMissPwdDialog.dialogMissPsw != null) {
                DalleRioLogUtil.i("Dialog diss", "DalleRioMissPwdDialog");
                DalleRioMissPwdDialog.dialogMissPsw.dismiss();
                DalleRioMissPwdDialog.dialogMissPsw = null;
            }
            if (DalleRioUserAgreementPolicyDialog.userAgreementDialog != null) {
                DalleRioLogUtil.i("Dialog diss", "DalleRioUserAgreementPolicyDialog");
                DalleRioUserAgreementPolicyDialog.userAgreementDialog.dismiss();
                DalleRioUserAgreementPolicyDialog.userAgreementDialog = null;
            }
            if(DalleRioGaeaLoginNotice.dialog != null){
                DalleRioLogUtil.i("Dialog diss", "DalleRioNoticeDialog");
                DalleRioGaeaLoginNotice.dialog.dismiss();
                DalleRioGaeaLoginNotice.dialog = null;
            }
        }catch (Exception e){

        }
    }
}
