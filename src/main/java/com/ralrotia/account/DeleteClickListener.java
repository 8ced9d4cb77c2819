/*
 * Handles the delete view of one account row. It deletes the user at the bound list index from the
 * account file and from the adapter's list, then refreshes the rows. When that user is the saved
 * current user, the saved alias, name, password and token are emptied first, and the listener gets
 * onFailture(-1, name).
 */
package com.ralrotia.account;

import android.view.View;

import com.ralrotia.utils.AccountTools;
import com.ralrotia.utils.Util;

class DeleteClickListener implements View.OnClickListener {
    final AccountAdapter adapter;
    final int position;

    DeleteClickListener(AccountAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view) {
        if (adapter.users.get(position).getUname().equals(Util.getUsername(adapter.context))) {
            Util.setAccountAlias(adapter.context, "");
            Util.setUsername(adapter.context, "");
            Util.setPassword(adapter.context, "");
            Util.setToken(adapter.context, "");
            if (adapter.listener != null) {
                adapter.listener.onFailture(-1, adapter.users.get(position).getUname());
            }
        }
        AccountTools.delAccountFromFile(adapter.context, adapter.users.get(position).getUname());
        // Removal shifts later entries down, but notifyDataSetChanged rebinds every visible row
        // with its new index.
        adapter.users.remove(position);
        adapter.notifyDataSetChanged();
    }
}
