/*
 * Shows the detail of one message in a WebView and steps to neighbouring messages with the
 * previous and next buttons. The list comes from the static messages field of one of two adapters,
 * chosen by the "messagetype" extra: 0 for system messages, anything else for site notices. That
 * extra also picks the detail URL and the name of the id parameter. currentIndex starts at the
 * "messageposition" extra and is the shared cursor. Each move marks the item read, requests its
 * detail and relabels both buttons with the titles of its neighbours.
 */
package com.cyvorix.app.activity.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.adapter.SiteNoticeAdapter;
import com.cyvorix.app.activity.myaccount.adapter.SystemMessageAdapter;
import com.cyvorix.app.activity.myaccount.model.MessageDetailsModel;
import com.cyvorix.app.activity.myaccount.model.SystemMessage;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MessageDetailsActivity extends SwipeBackActivity implements View.OnClickListener {

    @ViewById(R.id.web_content)
    private WebView contentWebView;
    @ViewById(R.id.btn_pre)
    private Button previousButton;
    @ViewById(R.id.btn_nxt)
    private Button nextButton;

    /**
     * This is the same list object the adapter's static field refers to, so setRead_status changes
     * that object.
     */
    private ArrayList<SystemMessage> messageList;
    /**
     * Cursor into messageList; showMessage keeps it within 0 to size-1.
     */
    private int currentIndex;
    private String requestUrl;
    private int messageType;

    /**
     * Passing null to showMessage shows the current item without moving.
     */
    private enum Direction {
        PRE, NXT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        initViews();
    }

    private void initViews() {
        ViewInjector.inject(this);

        setTopBarTitle("消息详情");
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // The position arrives as a string extra; parseIntOrDefault is called with 0 as the
            // fallback.
            currentIndex = CommonUtils.parseIntOrDefault(mIntent.getStringExtra("messageposition"), 0);
            messageType = mIntent.getIntExtra("messagetype", 0);
            // Type 0 selects system messages; any other value, such as 1, selects site notices.
            if (messageType == 0) {
                requestUrl = MyApplication.SERVER_URL + "/api/messageDetail";
                messageList = SystemMessageAdapter.messages;
            } else {
                requestUrl = MyApplication.SERVER_URL + "/api/notice/detail";
                messageList = SiteNoticeAdapter.messages;
            }
        }

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // null loads the starting message without moving the cursor.
        showMessage(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre:
                showMessage(Direction.PRE);
                break;

            case R.id.btn_nxt:
                showMessage(Direction.NXT);
                break;

            default:
                break;
        }
    }

    private void showMessage(Direction mShowWhich) {
        // With a missing or empty list nothing loads, and the buttons keep their layout text.
        if (messageList == null || messageList.size() == 0) {
            return;
        }
        // A step past either end is undone by clamping, a toast is shown and the method returns
        // without reloading. For example, with size 3 and index 2, NXT makes 3, which is over 2,
        // so the index goes back to 2.
        if (mShowWhich == Direction.PRE) {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = 0;
                ToastUtils.showToast(getApplicationContext(), "已经是第一条");
                return;
            }
        } else if (mShowWhich == Direction.NXT) {
            currentIndex++;
            if (currentIndex > messageList.size() - 1) {
                currentIndex = messageList.size() - 1;
                ToastUtils.showToast(getApplicationContext(), "已经是最后一条");
                return;
            }
        }
        messageList.get(currentIndex).setRead_status("已读");

        loadMessageDetail(messageList.get(currentIndex).getId());

        // Neighbour indexes are clamped the same way so the labels never read out of range. On the
        // first item pre equals the current index, so the previous button shows the current title;
        // with a single message both buttons show item 0.
        int pre = currentIndex;
        if (--pre < 0) {
            pre = 0;
        }
        int next = currentIndex;
        ++next;
        if (next > messageList.size() - 1) {
            next = messageList.size() - 1;
        }
        previousButton.setText("上一条：" + messageList.get(pre).getTitle());
        nextButton.setText("下一条：" + messageList.get(next).getTitle());
    }

    private void loadMessageDetail(String id) {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
        // The parameter name follows messageType, the same value that chose requestUrl in
        // initViews.
        if (messageType == 0) {
            paraMap.put("messageId", id);
        } else {
            paraMap.put("newsId", id);
        }
        new HttpRequest.Builder().setContext(this).setUrl(requestUrl).setParams(paraMap)
                .setListener(new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        MessageDetailsModel mMessageDetailsModel = JsonUtils
                                .fromJson(response, MessageDetailsModel.class);
                        if (mMessageDetailsModel != null) {
                            // The page is built as HTML: title and time in centred paragraphs,
                            // then the raw content, with a null base URL. A null model leaves the
                            // previous content on screen.
                            contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                            contentWebView.loadDataWithBaseURL(null, "<p style='text-align:center;'> " + mMessageDetailsModel.getTitle()
                                    + "</p>" + "<p style='text-align:center;'> " + mMessageDetailsModel.getTime()
                                    + "</p>" + mMessageDetailsModel.getContent(), "text/html", "UTF-8", null);
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                }).build().send();
    }
}
