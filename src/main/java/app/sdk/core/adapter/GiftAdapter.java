/*
 * Binds a list of GiftItem objects to the rows of a gift list. The button text is chosen from each
 * item's state, and the code row shows once the item has a code. Layouts, view ids and strings are
 * looked up by name through ResourceUtil at bind time. Clicks on the operate button and the copy
 * area are not handled here but forwarded, with position and item, to a GiftActionListener. The
 * list is held by reference, so after changing items a caller notifies the adapter to redraw.
 */
package app.sdk.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.ResourceUtil;

import com.selrovan.usersdk.model.GiftItem;

import java.util.List;

/**
 * 礼包列表
 */
public class GiftAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; a null list makes getCount throw.
     */
    private List<GiftItem> gifts;
    private GiftActionListener listener;

    public GiftAdapter(List<GiftItem> gifts, GiftActionListener listener) {
        this.gifts = gifts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    /** 超出范围时为 null */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < gifts.size() ? gifts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder;
        // A new row is inflated and its views looked up only once. A recycled row reuses the
        // ViewHolder kept in its tag, which avoids calling findViewById again.
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself. Passing parent still
            // lets the row's own layout params be applied.
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "yyh_item_gift"), parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "yyh_text_gift_item_title"));
            holder.contentView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "yyh_text_gift_item_content"));
            holder.deadTimeView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "yyh_text_gift_item_dead_time"));
            holder.leftNumView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "yyh_text_gift_item_left_num"));
            holder.operateButton = (TextView) convertView.findViewById(ResourceUtil.getId(context, "yyh_btn_gift_item_operate"));
            holder.codeLayout = convertView.findViewById(ResourceUtil.getId(context, "yyh_layout_gift_item_code_bottom"));
            holder.codeView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "yyh_text_gift_item_code"));
            holder.copyArea = convertView.findViewById(ResourceUtil.getId(context, "yyh_layout_gift_item_copyArea"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike getItem, this has no range check; the list view only asks for positions below
        // getCount.
        final GiftItem item = gifts.get(position);
        holder.titleView.setText(item.title);
        holder.contentView.setText(item.content);
        // Each format string takes one argument, and endTime and remainCount are inserted
        // unchanged.
        holder.deadTimeView.setText(context.getString(ResourceUtil.getStringId(context, "yyh_text_gift_end_time"), item.endTime));
        holder.leftNumView.setText(context.getString(ResourceUtil.getStringId(context, "yyh_text_gift_left"), item.remainCount));
        // setText(int) needs a string resource id, so the key chosen by getButtonText is turned
        // into an id first.
        holder.operateButton.setText(ResourceUtil.getStringId(context, getButtonText(item)));
        // Listeners are set on every bind, replacing those of the recycled row, so a click always
        // reports this row's current position and item.
        holder.operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires whatever the item state, including requesting or already received, so the
                // listener must check the item itself.
                listener.onReceiveGift(position, item);
            }
        });

        // 已领取的礼包显示礼包码, 点击复制
        boolean received = !TextUtils.isEmpty(item.code);
        holder.codeLayout.setVisibility(received ? View.VISIBLE : View.GONE);
        // The text is set even when the code row is hidden, so a recycled row never keeps an
        // earlier item's code.
        holder.codeView.setText(item.code);
        holder.copyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCopyCode(position, item);
            }
        });
        return convertView;
    }

    /**
     * The checks run in priority order: a request in progress comes first, then an item already
     * received (receiveTime above 0 or a code present), then a nonzero status, then stock of 0 or
     * less. Only an item that passes all four gets the get label. For example, an item with
     * remainCount 0 and a code shows have-got, not sold-out.
     */
    private static String getButtonText(GiftItem item) {
        if (item.requesting) {
            return "yyh_btn_gift_getting";
        } else if (item.receiveTime > 0 || !TextUtils.isEmpty(item.code)) {
            return "yyh_btn_gift_have_got";
        } else if (item.status != 0) {
            return "yyh_btn_gift_not_begun";
        } else if (item.remainCount <= 0) {
            return "yyh_btn_gift_sold_out";
        }
        return "yyh_btn_gift_get";
    }

    /**
     * Receives the row position and item for the two clickable areas of each row.
     */
    public interface GiftActionListener {
        void onCopyCode(int position, GiftItem item);

        void onReceiveGift(int position, GiftItem item);
    }

    /**
     * Caches a row's child views in its tag so that each bind only sets values.
     */
    static class ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView deadTimeView;
        TextView leftNumView;
        TextView operateButton;
        View codeLayout;
        TextView codeView;
        View copyArea;
    }
}
