/*
 * Backs the account drop-down shown in a PopupWindow. Each row shows a saved user's alias, or the
 * user name when the alias is empty, and the rows list users from the end of the list backwards.
 * Tapping a name hands that user's credentials to the listener through ItemClickListener, and
 * tapping the delete view removes the user through DeleteClickListener. Both listeners read and
 * change this adapter's package-private fields directly.
 */
package com.ralrotia.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrotia.bean.UserInfo;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.Util;

import java.util.List;

public class AccountAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * This is the caller's list itself, not a copy, so removals made by DeleteClickListener also
	 * show up for the caller.
	 */
	List<UserInfo> users;
	Context context;
	SQResultListener listener;
	PopupWindow popupWindow;

	public AccountAdapter(Context ctx, PopupWindow popupWindow, LayoutInflater inflater, List<UserInfo> users,
						  SQResultListener listener) {
		this.context = ctx;
		this.popupWindow = popupWindow;
		this.inflater = inflater;
		this.users = users;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		if (users != null) {
			return users.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (users != null) {
			// Rows run in reverse: with 3 users, position 0 returns users.get(2) and position 2
			// returns users.get(0).
			return users.get(users.size() - position - 1);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 下拉列表
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// userIndex is an index into users, not the row position. The listeners receive userIndex
		// so they can index users directly.
		final int userIndex = users.size() - position - 1;
		ViewHolder holder = null;
		if (convertView == null) {

			// Layout and view ids are looked up by resource name at run time, so these names must
			// exist in the host package.
			convertView = inflater.inflate(Util.getIdByName("sy37_account_item", "layout",
					context.getPackageName(), context), null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(Util.getIdByName("fg_name",
					"id", context.getPackageName(), context));
			holder.deleteView = convertView.findViewById(Util.getIdByName("fg_delete",
					"id", context.getPackageName(), context));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameView.setFocusable(false);
		if (TextUtils.isEmpty(users.get(userIndex).getAlias())) {
			holder.nameView.setText(users.get(userIndex).getUname());
		} else {
			holder.nameView.setText(users.get(userIndex).getAlias());
		}
		// Each bind makes fresh listeners, because a recycled row may now show a different user.
		holder.nameView.setOnClickListener(new ItemClickListener(this, userIndex));
		holder.deleteView.setFocusable(false);
		holder.deleteView.setOnClickListener(new DeleteClickListener(this, userIndex));
		return convertView;
	}

	public class ViewHolder {
		public TextView nameView;
		private View deleteView;

	}
}
