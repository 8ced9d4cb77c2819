/*
 * A dialog showing a permission description and one confirm button, with its theme, layout,
 * animation and view ids looked up by resource name through Util.getIdByName. The views exist only
 * after onCreate, which runs when the dialog is first shown, so setDescText must come after show.
 * A button click runs the optional listener, then dismisses the dialog.
 */
package com.ralrotia.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrotia.utils.Util;

/**
 * 自定义权限申请提示框
 *
 */

public class PermissionDialog extends Dialog implements View.OnClickListener{
    private boolean isPortrait;
    private TextView mPermissionDescView;
    private OnBtnClickListener mListener;

    public PermissionDialog(@NonNull Context context, boolean isPortrait) {
        super(context, Util.getIdByName("CustomDialog", "style", context.getPackageName(), context));
        this.isPortrait = isPortrait;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag given to the constructor picks the portrait or landscape layout.
        setContentView(Util.getIdByName(isPortrait?"sy37_dialog_permission_port":"sy37_dialog_permission_land", "layout", getContext().getPackageName(), getContext()));
        // Together with the empty onBackPressed, this leaves the button as the only way to close
        // the dialog.
        setCanceledOnTouchOutside(false);

        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the window to the full display width.
        lp.width = display.getWidth();      //宽
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(Util.getIdByName("dialogWindowAnim", "style", getContext().getPackageName(), getContext()));

        mPermissionDescView = (TextView) findViewById(Util.getIdByName("tv_permission_desc", "id", getContext().getPackageName(), getContext()));
        View mBtn = findViewById(Util.getIdByName("iv_permission_ok", "id", getContext().getPackageName(), getContext()));
        mBtn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    public void setDescText(String text) {
        mPermissionDescView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click only dismisses.
        if(mListener != null) {
            mListener.onClick();
        }
        dismiss();
    }

    public void setBtnClickListener(OnBtnClickListener listener) {
        this.mListener = listener;
    }

    public interface OnBtnClickListener {
        void onClick();
    }
}
