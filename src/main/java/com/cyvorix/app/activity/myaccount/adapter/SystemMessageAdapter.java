/*
 * Shows system messages as a flat list: each row gets its title and time, a visible dot with black
 * text when the read status is "未读", and gray text with the dot hidden otherwise, and every row
 * but the last shows a divider. Tapping a row marks the message read and opens
 * MessageDetailsActivity with the full list, the position as a string and message type 0. The list
 * lives in a static field shared by every instance and replaced by each new adapter.
 */
package com.cyvorix.app.activity.myaccount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.MessageDetailsActivity;
import com.cyvorix.app.activity.myaccount.model.SystemMessage;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CommonUtils;

import java.util.ArrayList;

public class SystemMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public and static, so it survives this adapter, and each construction replaces it for all
     * instances.
     */
    public static ArrayList<SystemMessage> messages;
    
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Reads back the position string that getView tagged under the
            // R.layout.adapter_system_message key, with 0 passed as the default.
            int position = CommonUtils.parseIntOrDefault(v.getTag(R.layout.adapter_system_message).toString(), 0);
            // Only the shared message object changes, so the row shows as read once the list
            // rebinds it.
            messages.get(position).setRead_status("已读");
            Bundle mBundle = new Bundle();
            mBundle.putParcelableArrayList("messageDetails", messages);
            mBundle.putString("messageposition", position+"");
            // Type 0 marks these as system messages, and the position travels as a string.
            mBundle.putInt("messagetype", 0);
            new ActivityJumper.JumpBuilder().setContext(context).setExtras(mBundle).setTargetClass(MessageDetailsActivity.class).start();
        }
    };
    
    public SystemMessageAdapter(Context mContext,ArrayList<SystemMessage> mList) {
        context = mContext;
        messages = mList;
    }

    @Override
    public int getCount() {
        return messages == null? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Inflates with the parent for layout parameters but without attaching, because the
            // list attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_system_message, parent, false);
            // The ViewHolder attaches itself as the row's tag, which getTag below relies on.
            new ViewHolder(convertView);
        }
        SystemMessage mMessage = messages.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.titleView.setText(mMessage.getTitle());
        holder.timeView.setText(mMessage.getTime());
        if(TextUtils.equals("未读", mMessage.getRead_status())){
            holder.icon.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(Color.BLACK);
            holder.timeView.setTextColor(Color.BLACK);
        }else{
            holder.icon.setVisibility(View.INVISIBLE);
            holder.titleView.setTextColor(Color.GRAY);
            holder.timeView.setTextColor(Color.GRAY);
        }
        // 最后一项不显示分割线
        if(position == messages.size() - 1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        convertView.setOnClickListener(itemClickListener);
        // Refreshed on each bind so a recycled row reports the position it now shows when clicked.
        convertView.setTag(R.layout.adapter_system_message, position+"");
        return convertView;
    }
    
    /**
     * Holds the row's child views so each rebind reuses the lookups made when the row was
     * inflated.
     */
    public class ViewHolder{
        
        private ImageView icon;
        private TextView titleView;
        private TextView timeView;
        private View divider;
        
        public ViewHolder(View view){
            icon = (ImageView) view.findViewById(R.id.img_point);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            divider = view.findViewById(R.id.view_line);
            view.setTag(this);
        }
    }

}
