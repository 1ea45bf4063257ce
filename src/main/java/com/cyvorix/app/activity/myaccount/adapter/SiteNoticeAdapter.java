/*
 * Shows site notices as a flat list: each row shows a title and time, with a visible dot and black
 * text when the read status is "未读" and gray text with the dot hidden otherwise. The last row
 * hides its divider. Tapping a row marks that message read and opens MessageDetailsActivity with
 * the whole list, the position as a string and message type 1. The message list is a static field,
 * so every adapter instance shares it and each new adapter replaces it.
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

public class SiteNoticeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static and public, so the list outlives this adapter and every construction overwrites it
     * for all instances.
     */
    public static ArrayList<SystemMessage> messages;
    
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The position comes back from the string tag that getView stored under the
            // R.layout.adapter_system_message key, with 0 passed as the default.
            int position = CommonUtils.parseIntOrDefault(v.getTag(R.layout.adapter_system_message).toString(), 0);
            // The change is made only on the shared object, so the row's look updates the next
            // time the list rebinds it.
            messages.get(position).setRead_status("已读");
            Bundle mBundle = new Bundle();
            mBundle.putParcelableArrayList("messageDetails", messages);
            // The position is sent as text, and type 1 marks these as site notices.
            mBundle.putString("messageposition", position+"");
            mBundle.putInt("messagetype", 1);
            new ActivityJumper.JumpBuilder().setContext(context).setExtras(mBundle).setTargetClass(MessageDetailsActivity.class).start();
        }
    };
    
    public SiteNoticeAdapter(Context mContext,ArrayList<SystemMessage> mList) {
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
            // Inflating with the parent but without attaching gives the row the parent's layout
            // parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_site_notice, parent, false);
            // The ViewHolder stores itself as the view's tag, so the new object is reachable
            // without a local reference.
            new ViewHolder(convertView);
        }
        SystemMessage mSystemMessage = messages.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if(TextUtils.equals("未读", mSystemMessage.getRead_status())){
            holder.icon.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(Color.BLACK);
            holder.timeView.setTextColor(Color.BLACK);
        }else{
            holder.icon.setVisibility(View.INVISIBLE);
            holder.titleView.setTextColor(Color.GRAY);
            holder.timeView.setTextColor(Color.GRAY);
        }
        holder.titleView.setText(mSystemMessage.getTitle());
        holder.timeView.setText(mSystemMessage.getTime());
        // 最后一项不显示分割线
        if(position == messages.size() - 1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        convertView.setOnClickListener(itemClickListener);
        // Set on every bind so a recycled row always carries its current position for the click
        // listener.
        convertView.setTag(R.layout.adapter_system_message, position+"");
        return convertView;
    }
    
    /**
     * Caches the row's child views once per inflated row so that rebinding skips the findViewById
     * lookups.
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
