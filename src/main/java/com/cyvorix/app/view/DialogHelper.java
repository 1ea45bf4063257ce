package com.cyvorix.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.util.ScreenUtils;

/**********************
 * @summary：单例模式的提示框
 **********************/
public class DialogHelper implements View.OnClickListener {
	/**
	 * One shared instance serves create and createFromView. While it exists, both return it and
	 * ignore their argument. dismiss, or the dialog closing by back or an outside tap, clears it so
	 * the next call builds a new dialog. enabled is never cleared in this class.
	 */
	private ConfirmCancelCallback confirmCallback;
	private SingleCallback singleCallback;
	private Context context;
	private TextView titleView;
	private TextView messageView;
	private Button cancelButton;
	private Button confirmButton;
	private View verticalLine;
	private AlertDialog dialog;
	private boolean enabled=true;
	
	/***单例模式**/
	private static DialogHelper instance = null;
	
	/** A dialog closed by back or an outside tap frees the shared instance as dismiss does. */
	private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface d) {
			if (instance == DialogHelper.this) {
				instance = null;
			}
		}
	};
	
	private DialogHelper(final Context mContext) {
		this.context = mContext;
		this.enabled = true;
		
		// show() comes first because the window is set up on the dialog once it is showing. Width
		// is 4/5 of the screen, e.g. 1080 gives 864.
		dialog = new AlertDialog.Builder(mContext).show();
		dialog.setOnCancelListener(cancelListener);
		final Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// 宽度为屏幕宽度的4/5
		Point screenSize = ScreenUtils.getScreenSize(mContext);
		p.width = screenSize.x * 4 / 5;
		window.setAttributes(p);
		window.setContentView(R.layout.alertdialog);
		titleView = (TextView) window.findViewById(R.id.tv_title);
		messageView = (TextView) window.findViewById(R.id.tv_message);
		cancelButton = (Button) window.findViewById(R.id.tv_cancel);
		confirmButton = (Button) window.findViewById(R.id.tv_confirm);
		verticalLine = window.findViewById(R.id.vie_dialog_vertical_line);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}
	
	/**
	 * This variant looks up no title, message or buttons. The setters that touch them need the
	 * dialog from the Context constructor.
	 */
	private DialogHelper(final View mView) {
		this.context = mView.getContext();
		this.enabled = true;
		dialog = new AlertDialog.Builder(context).show();
		dialog.setOnCancelListener(cancelListener);
		final Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// 宽度为屏幕宽度的4/5
		Point screenSize = ScreenUtils.getScreenSize(context);
		p.width = screenSize.x * 4 / 5;
		window.setAttributes(p);
		window.setContentView(mView);
	}
	
	/***
	 * 创建一个不带自定义view的普通提示框
	 * @param mContext 启动对话框的activity的Context
	 * @return
	 */
	public static DialogHelper create(final Context mContext){
		if(instance==null){
			instance = new DialogHelper( mContext);
		}
		return instance;
	}
	
	/***
	 * 创建一个自定义view的提示框
	 * @param mView 对话框显示的自定义view
	 * @return
	 */
	public static DialogHelper createFromView(final View mView){
		if(instance==null){
			instance = new DialogHelper( mView);
		}
		return instance;
	}
	
	/***
	 * 设置确定和取消按钮的回调
	 * @param doubleCallBack 确定和取消按钮的回调
	 * @return
	 */
	public DialogHelper setConfirmCallback(ConfirmCancelCallback doubleCallBack) {
		if(enabled){
			confirmCallback = doubleCallBack;
			singleCallback = null;
		}
		return this;
	}
	
	/***
	 * 设置仅有确定按钮的回调
	 * @param singleCallBack 点击“确定”按钮时触发的回调
	 * @return
	 */
	public DialogHelper setSingleCallback(SingleCallback singleCallBack) {
		// Hides cancel and the divider. setConfirmCallback does not show them again.
		if(enabled){
			singleCallback = singleCallBack;
			confirmCallback = null;
			cancelButton.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);
		}
		return this;
	}
	
	/***
	 * 设置对话框的标题
	 * @param title 标题的文本
	 * @return
	 */
	public DialogHelper setTitle(String title) {
		if(enabled){
			titleView.setText(title);
		}
		return this;
	}
	
	/***
	 * 设置对话框显示的消息
	 * @param message 文本信息
	 * @return
	 */
	public DialogHelper setMessage(String message) {
		if(enabled){
			messageView.setText(message);
		}
		return this;
	}
	
	/***
	 * 设置取消按钮显示的文字
	 * @param message 文本信息
	 * @return
	 */
	public DialogHelper setCancelText(String message) {
		if(enabled){
			cancelButton.setText(message);
		}
		return this;
	}
	
	/***
	 * 设置确定按钮显示的文字
	 * @param message 文本信息
	 * @return
	 */
	public DialogHelper setConfirmText(String message) {
		if(enabled){
			confirmButton.setText(message);
		}
		return this;
	}
	
	/***
	 * 设置是否点击“返回”或者“搜索”键时是否允许关闭对话框
	 * @param mCancelable true允许/false不允许
	 * @return
	 */
	public DialogHelper setCancelable(final Boolean mCancelable) {
		if(enabled){
			dialog.setCancelable(mCancelable);
			// Back and search are consumed when not cancelable. When cancelable, the helper is
			// dismissed and the key passes on.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
			      
			    @Override
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        //当点击搜索按钮、返回按钮时，进行执行下面的方法.
			    	if(keyCode ==  KeyEvent.KEYCODE_SEARCH || keyCode ==  KeyEvent.KEYCODE_BACK){
			    		if(!mCancelable){
			    			return true;
			    		}else{
			    			dismiss();
			    		}
			    	}
			        return false;  
			    }  
			});
		}
		return this;
	}
	
	/***
	 * 隐藏提示框
	 */
	public void dismiss() {
		if(enabled){
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// The static field holds the dialog and its Context until this reset.
			instance = null;
		}
	}

	@Override
	public void onClick(View v) {
		if(enabled){
			// Dismissing first means a callback that calls create gets a fresh dialog instead of
			// the closing one.
			dismiss();
			if (confirmCallback != null||singleCallback!=null) {
				switch (v.getId()) {
				case R.id.tv_cancel:
					confirmCallback.onCancel();
					break;
				case R.id.tv_confirm:
					if(singleCallback!=null){
						singleCallback.onConfirm();
					}else{
						confirmCallback.onConfirm();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**********************
	 * @summary：确定和取消回调
	 **********************/
	public interface ConfirmCancelCallback {
		public void onConfirm();

		public void onCancel();
	}
	/**********************
	 * @summary：仅确定回调
	 **********************/
	public interface SingleCallback {
		public void onConfirm();
	}
	
}
