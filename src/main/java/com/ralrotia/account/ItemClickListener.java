/*
 * Passes the tapped account's alias, name and password to the adapter's listener as a Bundle under
 * ualias, uname and upwd, then closes the popup. Without a listener nothing happens, and the popup
 * is not dismissed either.
 */
package com.ralrotia.account;

import android.os.Bundle;
import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final AccountAdapter adapter;
    /**
     * This is an index into adapter.users, not the row position.
     */
    final int position;

    ItemClickListener(AccountAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view) {
        if (adapter.listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ualias", adapter.users.get(position).getAlias());
            bundle.putString("uname", adapter.users.get(position).getUname());
            bundle.putString("upwd", adapter.users.get(position).getUpwd());
            adapter.listener.onSuccess(bundle);
            if (adapter.popupWindow != null) {
                adapter.popupWindow.dismiss();
            }
        }
    }
}
