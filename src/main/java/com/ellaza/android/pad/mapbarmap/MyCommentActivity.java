/*
 * Lets a user write a text comment and star rating for a point of interest, submit it to a remote
 * service, and return the posted comment to the calling screen. The submit button checks the
 * input, then either posts at once for a logged-in user or opens dialog 33, which offers login,
 * registration or an anonymous post. Every posting path ends in addCommentContent. That method
 * sends the request and turns its callbacks into mHandler messages: 1 for a parsed reply, 2 for a
 * non-200 state. Login outcomes reach mHandler as messages 33 and 36 through onFinishLogin, and a
 * finished registration re-enters through onActivityResult.
 */
package com.ellaza.android.pad.mapbarmap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.net.HttpConnectionListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.HttpHandlerStateListener;
import com.ellaza.android.pad.activity.MSubActivity;
import com.ellaza.android.pad.com.POIObject;
import com.ellaza.android.pad.datamodel.CommentReturnInfo;
import com.ellaza.android.pad.datamodel.DataAnalysis;
import com.ellaza.android.pad.mapbarmap.net.MapHttpHandler;
import com.ellaza.android.pad.util.MapUtils;
import com.ellaza.android.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加评论
 */
public class MyCommentActivity extends MSubActivity implements View.OnClickListener{
	/** 评论内容最大文字数限制*/
	private static final int CONTENT_MAX_LENGTH = 140;
	/** 评论输入内容*/
	private EditText mycomment_content_et;
	/** 登陆用户*/
	private EditText mycomment_username_et;
	/** 登陆密码*/
	private EditText mycomment_password_et;
	/** 注册链接*/
	private TextView mycomment_register_tv;
	/** 评论提交、取消*/
	private Button mycomment_issuance_btn,mycomment_cancel_btn;
	/** 评论分数*/
	private RatingBar comment_ratingBar;
	/**
	 * Created on first use in showProgressDialog and reused after that. It is cancelled by
	 * downloadEnd, by a non-200 response state, and by login failure states -1 and -2.
	 */
	public ProgressDialog mProgressDialog = null;
	/** 匿名用户ID*/
	private final String anonymous="0";
	/** 评论界面实时检测评论文字输入字数*/
	private TextWatcher watcher = new TextWatcher() {

		// Runs on every edit and warns only when the length is exactly 140 after the change.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String content =  mycomment_content_et.getText().toString();
			if(content.length() == 140){
				Toast.makeText(MyCommentActivity.this, R.string.mycomment_max_word, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * Message codes: 1 carries a parsed CommentReturnInfo, 2 is a connection failure, 33 means a
	 * login result is available in ResultContainer.mLogonInfo, and 36 is a login failure. Any
	 * other code is ignored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1://发送成功
					// Never null here, because downloadEnd sends message 1 only after parsing
					// succeeds.
					CommentReturnInfo info = (CommentReturnInfo)msg.obj;
					//取返回结果
					int addCent = info.getCommentCent();
					int commentState = info.getCommentState();
					int centState = info.getCommentCentState();
					String text = null;
					String format = null;
					Intent intent = new Intent();
					// A failed send only shows a toast and leaves the activity open, so the user
					// can press submit again.
					if(commentState== -1){
						text = MyCommentActivity.this.getString(R.string.comment_sendfail);
						Toast.makeText(MyCommentActivity.this, text, Toast.LENGTH_SHORT).show();
					}else{
						// The reward toast depends on centState. A value of 0 shows nothing and -1
						// shows the limit warning. A value of 1 shows the formatted success text
						// only when addCent is positive, so addCent 5 fills the format with 5. In
						// every case where commentState is not -1, the totals update and the
						// screen closes.
						if(centState != 0){
							if(centState == -1){
								Toast.makeText(MyCommentActivity.this, R.string.mycomment_over_max_time, Toast.LENGTH_SHORT).show();
							}else if(centState == 1 && addCent >0){//成功
								format = MyCommentActivity.this.getResources().getString(R.string.mycomment_comment_successful);
								text = String.format(format, addCent);
								Toast.makeText(MyCommentActivity.this, text, Toast.LENGTH_SHORT).show();
							}
						}
					
						//保存最新金币数和评论数
						if(ResultContainer.mLogonInfo != null){
							// Updates the cached totals even when centState is -1. For example,
							// 100 cents and 3 comments with addCent 5 become 105 and 4.
							int nTotalCent = ResultContainer.mLogonInfo.getTotalCent();
							int nTotalCommentCount = ResultContainer.mLogonInfo.getTotalComment();
							nTotalCent = nTotalCent + addCent;
							ResultContainer.mLogonInfo.setTotalCent(nTotalCent);
							nTotalCommentCount++;
							ResultContainer.mLogonInfo.setTotalComment(nTotalCommentCount);
						}
						
						//跳转到详情界面显示评论(传回评论内容到详情)
						Calendar MyDate = Calendar.getInstance();
						MyDate.setTime(new Date());
						Date date = MyDate.getTime();
						// Gives twelve digits, year through minute, with no separators.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
						String time = dateFormat.format(date);
		    			String nickname =  "";
		    			String username = "";
						// The content and rating are read again from the widgets when the reply
						// arrives. For anonymous posts with no logon info, nickname and username
						// stay empty strings.
						String content = mycomment_content_et.getText().toString();
						float cent = comment_ratingBar.getRating();
						Bundle bundle = new Bundle();
						if(ResultContainer.mLogonInfo != null){
							nickname =  ResultContainer.mLogonInfo.getNickName();
							username = ResultContainer.mLogonInfo.getUserName();
						}
		    			bundle.putString("nickname", nickname);
		    			bundle.putString("username", username);
		    			bundle.putFloat("cent", cent);
		    			bundle.putString("time", time);
		    			bundle.putString("content", content);
		    			intent.putExtras(bundle);
		    			// The caller receives the keys nickname, username, cent, time and content
		    			// with RESULT_OK.
		    			setResult(RESULT_OK, intent);
		    			finish();
		    		}
					break;
				// Sent by the state listener for any response state other than 200.
				case 2://发送失败
					String connectFailed = getString(R.string.connect_service_fail);
					Toast.makeText(MyCommentActivity.this, connectFailed, Toast.LENGTH_LONG).show();
					break;
					
				case 33://登陆结果
			    	// Defaults to 0 when no logon info exists, which matches no case below, so
			    	// nothing happens.
			    	int logonstate_sayhello = 0;
			    	if(ResultContainer.mLogonInfo != null){
			    		logonstate_sayhello = ResultContainer.mLogonInfo.getState();
			    	}
			    	String text_sayhello = null;
			    	switch(logonstate_sayhello){
			    		// A successful login posts the comment with the logged-in uid and
			    		// username.
			    		case 1://正确
			    			String uid = ResultContainer.mLogonInfo.getUid();
			    			String username = ResultContainer.mLogonInfo.getUserName();
			    			String content = mycomment_content_et.getText().toString();
			    			float cent = comment_ratingBar.getRating();
			    			
			    			// Prefers the detail POI and falls back to getMPoiObject. If both are
			    			// null, nothing is sent and no message is shown.
			    			POIObject poi = ResultContainer.detailPoiObject;
			    			if(poi == null){
			    				poi =ResultContainer.getMPoiObject();
			    			}
			    			if(poi != null){
			    				String nid = poi.getNid();
			    				addCommentContent(nid,content,uid,cent,ResultContainer.IMEI,username);
			    			}
			    			break;
			    		// These fields are assigned only by the dialog's login button, and this
			    		// message follows that login. Clearing them forces the user to re-enter
			    		// the credentials.
			    		case -1://非实体用户
			    			if(mProgressDialog != null){
								mProgressDialog.cancel();
							}
			    			text_sayhello = getString(R.string.logon_failed_nonentity);
			    			Toast.makeText(MyCommentActivity.this, text_sayhello, Toast.LENGTH_SHORT).show();
			    			mycomment_username_et.setText(null);
			    			mycomment_password_et.setText(null);
			    			break;
			    		case -2://密码错误
			    			if(mProgressDialog != null){
								mProgressDialog.cancel();
							}
			    			text_sayhello = getString(R.string.logon_failed_password_error);
			    			Toast.makeText(MyCommentActivity.this, text_sayhello, Toast.LENGTH_SHORT).show();
			    			mycomment_username_et.setText(null);
			    			mycomment_password_et.setText(null);
			    			break;
			    	}
					break;

				case 36://登陆失败
					Toast.makeText(MyCommentActivity.this, R.string.logon_failed, Toast.LENGTH_LONG).show();
					break;

				default:
					break;
			}
		};
	};
	
	/**
	 * findView must run before setListener, because the listeners are attached to the views it
	 * looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_addcomment);
		findView();
		setListener();
	}
	
    /**
     * Only the main layout's widgets are bound here. The username, password and register views
     * come from the dialog layout.
     */
    private void findView(){
		mycomment_issuance_btn = (Button) findViewById(R.id.mycomment_issuance);
		mycomment_content_et = (EditText) findViewById(R.id.mycomment_content);
		comment_ratingBar = (RatingBar) findViewById(R.id.mycomment_ratingbar);
		mycomment_cancel_btn = (Button) findViewById(R.id.mycomment_cancel);
    }
    private void setListener(){
		mycomment_issuance_btn.setOnClickListener(this);
		mycomment_cancel_btn.setOnClickListener(this);
		mycomment_content_et.addTextChangedListener(watcher);
    }
    
	/**===================设置评论====================*/
	private void addCommentContent(String _nid, String _content, String _uid,float _cent,String _imei,String _userName){
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.service.example/")
		   .append("search/?gb=02&")
		   .append("&tp=41_2").append("&ch=UTF-8");
		if(!TextUtils.isEmpty(_nid)){
			url.append("&nid=").append(_nid);
		}
		url.append("&scr=").append(_cent);
		if(!TextUtils.isEmpty(_uid)){
			url.append("&uid=").append(_uid);
		} 
		if(!TextUtils.isEmpty(_imei)){
			url.append("&imei=").append(_imei);
		} 
		if(!TextUtils.isEmpty(_userName)){
			url.append("&un=").append(Uri.encode(_userName));
		}
		DebugManager.println("MyCommentActivity", "AddCommentUrl=" + url);
		HttpHandler http = new MapHttpHandler(this, 3, 0, false, false);
		http.setRequestUrl(url.toString());//设置请求地址
		http.addPostParamete("con", _content);//设置请求参数
		// The dialog is shown before the request starts, and its back-key handler cancels this
		// particular request.
		showProgressDialog(http, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_commenting));
		//初始化监听
		http.setHttpHandlerListener(new HttpHandlerStateListener() {
			@Override
			public void setHttpResponseState(HttpHandler http, int state) {
				if(state != 200){
					if(mHandler != null){
						 mHandler.sendEmptyMessage(2);
					}
					if(mProgressDialog != null) {
						mProgressDialog.cancel();
					}
				}
			}
		});

		http.setHttpListener(new HttpConnectionListener(){
			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				if(mProgressDialog != null){
					mProgressDialog.cancel();
				}
				// The data is treated as a String. If the data is null or parsing returns null, no
				// message is sent, so the dialog closes with no toast and the screen stays open.
				CommentReturnInfo  info = data == null ? null : DataAnalysis.getAddCommentInfo((String)data);
				if(mHandler != null && info != null){
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = info;
					mHandler.sendMessage(msg);
				}
			}
		});
		// Listeners are set before execute, so every callback of this request goes to them.
		http.execute();
	} 
	
	/**
	 * Does nothing when text is null. A blank title leaves the reused dialog's earlier title in
	 * place. The back key cancels the request and returns false, so the cancelable dialog still
	 * closes. The search key is consumed so it has no effect while the dialog is up.
	 */
	public void showProgressDialog(final HttpHandler http, String title, String text) {
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(MyCommentActivity.this);
		}
		if(text != null) {
			if(title != null && !"".equals(title.trim())) {
				mProgressDialog.setTitle(title);
			}
			
			mProgressDialog.setMessage(text);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(http != null) {
							http.cancel(true);
						}
						return false;
					} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
				
			});
			mProgressDialog.show();
		}
	}
    /**===============没有登陆提醒注册对话框===================*/
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 33:
	    	LayoutInflater factory = LayoutInflater.from(this);
	    	final View item = factory.inflate(R.layout.layer_login_dialog, null);	
	    	mycomment_register_tv = (TextView) item.findViewById(R.id.register_link_tv);
	    	mycomment_register_tv.setText(getResources().getString(R.string.mycomment_register));
	    	// Opens registration with request code 0 and a "from_comment" extra, and closes this
	    	// dialog. The result is handled in onActivityResult.
	    	mycomment_register_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent registerIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("from_comment", "from_comment");
					registerIntent.putExtras(bundle);
					registerIntent.setClass(MyCommentActivity.this, RegisterActivity.class);
	    			startActivityForResult(registerIntent, 0);
	    			dismissDialog(33);
				}
			});
			dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.alert_title_comment))
			.setView(item)
			.setPositiveButton(getResources().getString(R.string.button_logon), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The fields are kept in members so that handler case 33 can clear them after
					// a failed login.
					mycomment_username_et = (EditText)item.findViewById(R.id.username_edit);
					mycomment_password_et = (EditText)item.findViewById(R.id.password_edit);
		    		String username = mycomment_username_et.getText().toString();
		    		String password = mycomment_password_et.getText().toString();
		    		// The username is checked before the password. Either failure shows a toast
		    		// and sends no login request.
		    		if(!Utils.isStrAvail(username)){
		    			Toast.makeText(MyCommentActivity.this, MyCommentActivity.this.getString(R.string.input_null_username), Toast.LENGTH_SHORT).show();
		    			mycomment_username_et.requestFocus();
		    			mycomment_username_et.setFocusableInTouchMode(true);
		    		} else if(!Utils.isStrAvail(password)){
		    			Toast.makeText(MyCommentActivity.this, MyCommentActivity.this.getString(R.string.input_null_password), Toast.LENGTH_SHORT).show();
		    			mycomment_password_et.requestFocus();
		    			mycomment_password_et.setFocusableInTouchMode(true);
		    		} else {
		    			LogonUtil logonUtil = new LogonUtil(MyCommentActivity.this, "MyCommentActivity");
		    			// Both values pass through MapUtils.encodeUTF8 before the logon request.
		    			logonUtil.getLogonInfos(MapUtils.encodeUTF8(username), MapUtils.encodeUTF8(password), null);
		    		}
				}
			})
			.setNegativeButton(getResources().getString(R.string.button_anonymity_id), new DialogInterface.OnClickListener() {
	        	// An anonymous post sends uid "0" and an empty username, so no "un" parameter is
	        	// added. The IMEI is still sent when present.
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		String uid ="";
	        		String content = mycomment_content_et.getText().toString();
		    		String username = "";
		    		uid = anonymous;
	    			float cent = comment_ratingBar.getRating();
	    			
	    			POIObject poi = ResultContainer.detailPoiObject;
	    			if(poi == null){
	    				poi =ResultContainer.getMPoiObject();
	    			}
	    			if(poi != null){
	    				String nid = poi.getNid();
	    				addCommentContent(nid,content,uid,cent,ResultContainer.IMEI,username);
	    			}
				}
			})
			.create();
			break;
		}
		return dialog;
	}

	/**
	 * A post is made only when resultCode is 53, requestCode is 0, the extras hold
	 * "register_succeed" under that same key, and logon info exists. Any missing piece returns or
	 * falls through silently.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	switch(resultCode){
    		case 53://注册成功
    			switch(requestCode){
    				case 0:
    					if(data == null){
    						return;
    					}
    					Bundle bundle = data.getExtras();
    					if(bundle == null){
    						return;
    					}
    					String flag = bundle.getString("register_succeed");
    					if(flag == null){
    						return;
    					}
    					if("register_succeed".equals(flag)){
    						if(ResultContainer.mLogonInfo != null){
    			    			String uid = ResultContainer.mLogonInfo.getUid();
    			    			String username = ResultContainer.mLogonInfo.getUserName();
    			    			String content = mycomment_content_et.getText().toString();
    			    			float cent = comment_ratingBar.getRating();
    			    			
    			    			POIObject poi = ResultContainer.detailPoiObject;
    			    			if(poi == null){
    			    				poi =ResultContainer.getMPoiObject();
    			    			}
    			    			if(poi != null){
    			    				String nid = poi.getNid();
    			    				addCommentContent(nid,content,uid, cent,ResultContainer.IMEI, username);
    			    			}
    						}
    					}
    					break;
    			}
    			break;
    	}
	}
	
	/**
	 * The content length is checked before the rating, so "good" (4 characters) is rejected even
	 * when rated. A rating of 0 is rejected next. Only a cached logon state of 1 posts directly;
	 * anything else opens dialog 33.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.mycomment_issuance:
			String content = mycomment_content_et.getText().toString();
			int length = content.length();
			float cent = comment_ratingBar.getRating();
			if(length < 5){//评论内容不得少于5个字的限制
				String text = getString(R.string.comment_contentShort);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
				break;
			}
			if(cent == 0){
				String text = getString(R.string.comment_ratingisempty);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
				break;
			}
			if(ResultContainer.mLogonInfo != null &&ResultContainer.mLogonInfo.getState() == 1){
    			String uid = ResultContainer.mLogonInfo.getUid();
    			String username = ResultContainer.mLogonInfo.getUserName();
    			
    			
    			POIObject poi = ResultContainer.detailPoiObject;
    			if(poi == null){
    				poi = ResultContainer.getMPoiObject();
    			}
    			if(poi != null){
    				String nid = poi.getNid();
    				addCommentContent(nid,content,uid,cent, ResultContainer.IMEI,username);
    			}
			}else{
				showDialog(33);
			}
			break;
		case R.id.mycomment_cancel:
			finish();
			break;
		}
	}
	
	/**
	 * The flag becomes the message code, so 33 runs the login-result branch, 36 the failure toast,
	 * and other values the empty default.
	 */
	public void onFinishLogin(int flag) {//登陆完成回调
		if(mHandler != null){
			mHandler.sendEmptyMessage(flag);
		}
	}
	
	/**
	 * The back key finishes the activity, and the event is still passed on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


}
