/*
 * Shows, in a small dialog, the saved accounts other than the one currently signed in, so the user
 * can pick one. The constructor builds the layout through createView and sizes it by orientation.
 * updateAccounts filters a list and stores it in the accounts field, which the inner adapter reads
 * on every call, so the list always reflects the last list accepted. Callers attach their own item
 * click listener and turn the clicked position into an account with getAccount.
 */
package app.dialog;

import app.util.LayoutUtils;
import app.util.ResourceUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.account.AccountHelper;

import com.selrovan.usersdk.model.Account;
import com.yyh.sdk.YYHSDKAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountDialog extends Dialog {

    private ListView listView;
    private TextView emptyView;
    private AccountAdapter adapter;
    private List<Account> accounts;

    public AccountDialog(Activity context) {
        super(context, ResourceUtil.getStyleId(context, "YYHDialogTheme"));
        View view = createView();
        // Size fractions handed to LayoutUtils.getLayoutParams: about 0.889 by 0.361 by default,
        // and about 0.556 by 0.722 when the host is set to sensor landscape.
        double w = 320.0 / 360;
        double h = 130.0 / 360;
        if (YYHSDKAPI.cpInfo.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            w = 200.0 / 360;
            h = 260.0 / 360;
        }
        addContentView(view, LayoutUtils.getLayoutParams(context, w, h));
    }

    private View createView() {
        View content = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "yyh_widget_little_dialog"), null);
        ViewGroup layoutClose = (ViewGroup) content.findViewById(ResourceUtil.getId(getContext(), "yyh_layout_switch_account_close"));
        listView = (ListView) content.findViewById(ResourceUtil.getId(getContext(), "yyh_list_little_dialog_content"));
        emptyView = (TextView) content.findViewById(ResourceUtil.getId(getContext(), "yyh_text_little_dialog_empty"));
        adapter = new AccountAdapter(getContext());
        // Starts empty, so the adapter reports a count of zero until updateAccounts accepts a
        // list.
        accounts = new ArrayList<>();
        listView.setAdapter(adapter);
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return content;
    }

    /**
     * Reads the same list the adapter shows, and getItemId returns the position, so the position
     * from an item click maps straight to the account; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public Account getAccount(int position) {
        return accounts.get(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // A null listener is ignored, so this cannot clear a listener set earlier.
        if (null != listView && null != listener) {
            listView.setOnItemClickListener(listener);
        }
    }

    public void updateAccounts(List<Account> accounts) {
        if (null == accounts) {
            return;
        }
        // With no signed-in account the call returns before anything changes, leaving the previous
        // list and empty-text visibility in place.
        Account account = AccountHelper.getAccount();
        if (account == null) {
            return;
        }
        // the current account is not offered for switching
        Iterator<Account> accountIterator = accounts.iterator();
        while (accountIterator.hasNext()) {
            Account other = accountIterator.next();
            // TextUtils.equals treats two null tickets as equal. Removal happens on the passed
            // list itself, so the caller's list also loses the current account.
            if (TextUtils.equals(other.ticket, account.ticket)) {
                accountIterator.remove();
            }
        }
        this.accounts = accounts;
        // For example, a list holding only the current account shrinks to size zero, so the empty
        // text shows and the list stays blank.
        emptyView.setVisibility(accounts.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private class AccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        AccountAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Account getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Account account = accounts.get(position);
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered; the holder kept in the tag
            // spares repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceUtil.getLayoutId(parent.getContext(), "yyh_item_little_num"), parent, false);
                holder = new ViewHolder();

                holder.usernameView = (TextView) convertView.findViewById(ResourceUtil.getId(parent.getContext(), "yyh_text_little_account_username"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null or empty nick name falls back to the user name.
            String name = TextUtils.isEmpty(account.nickName) ? account.userName : account.nickName;
            holder.usernameView.setText(name);
            return convertView;
        }

        class ViewHolder {
            TextView usernameView;
        }
    }

}
