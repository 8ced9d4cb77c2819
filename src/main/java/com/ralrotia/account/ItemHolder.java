/*
 * Holds a row's name view and delete view together with the adapter that owns the row; the
 * constructor sets only the adapter.
 */
package com.ralrotia.account;

import android.view.View;
import android.widget.TextView;

public class ItemHolder {
    final AccountAdapter adapter;
    public TextView nameView;
    private View deleteView;

    public ItemHolder(AccountAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
