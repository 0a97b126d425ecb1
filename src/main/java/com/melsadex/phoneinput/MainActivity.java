/*
 * Hosts a WebView whose page drives contact import, contact cleanup and image saving through a
 * JavaScript bridge named input. onCreate sets up the WebView, the two custom web clients and
 * long-press handling, then loaderUrl loads a bundled page when offline or the remote site
 * otherwise. Contact work runs on a new thread that calls PhoneInfo and then posts to a Handler,
 * which dismisses the shared progress dialog pd and shows the counts. File-chooser results come
 * back through onActivityResult, which filters them by extension and size before passing them to
 * the callback held by WebChromeClientPhone.
 */
package com.melsadex.phoneinput;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.melsadex.phoneinput.core.PhoneInfo;
import com.melsadex.phoneinput.core.SaveImage;
import com.melsadex.phoneinput.util.FileUtils;
import com.melsadex.phoneinput.util.MessageUtils;
import com.melsadex.phoneinput.web.WebChromeClientPhone;
import com.melsadex.phoneinput.web.WebViewClientPhone;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends Activity {

	// 构造WebView
	private WebView webView = null;
	private WebViewClientPhone webClient;
	private WebChromeClientPhone webChrome;
	//构建手机操作对象
	private PhoneInfo phoneInfo;
    /**
     * Set on the worker thread from PhoneInfo.cleanContact and read by cleanHandler after that
     * thread posts its message.
     */
    private int iresult = 0;
    private List<String> sphoneNum = null;
    /**
     * URL of the last image chosen by long press or context menu; SaveImage gets whatever value it
     * holds when the dialog or menu item is clicked.
     */
    private String imgurl = "";
    /**
     * 1024 × 200 = 204800 bytes; files of this size or larger are rejected in onActivityResult, so
     * a 204799-byte file is accepted.
     */
    private final long FILE_SIZE_LIMIT = 1024 * 200L;
	private final String FILE_SIZE_MESSAGE = "上传的图片不能超过200K，请修改后传入!";
	private final String FILE_TYPE_MESSAGE = "上传的图片仅支持png或jpg格式!";
	private final String SAVE_FILE_TYPE_MESSAGE = "保存的图片仅支持png或jpg格式!";
    //进度条
    private ProgressDialog pd;    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can dismiss pd and show a Toast; the worker thread only sends an empty message.
     */
    private Handler cleanHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);            
            //取消进度条
            pd.dismiss();
            Toast.makeText(MainActivity.this, "删除联系人：" + iresult, Toast.LENGTH_LONG).show();   
        }
    };
    
    private Handler insertHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);            
            //取消进度条
            pd.dismiss();
            // The counts are final here because the worker sends its message only after
            // doInsertIntoContact returns.
            String result = "添加联系人,成功人数："+phoneInfo.getSuccessCount()+",添加失败人数："+phoneInfo.getFailCount();
            Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();            
        }
    };
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 权限
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// Replaces this thread's StrictMode policy with one that permits every kind of access.
		StrictMode.setThreadPolicy(policy);
		
		phoneInfo =new PhoneInfo(this);
        
		webView = findViewById(R.id.web_holder);
		WebSettings webSettings = webView.getSettings();
		// 设定支持Javascript
		webSettings.setJavaScriptEnabled(true);
		// 启用内置缩放控件
		webSettings.setBuiltInZoomControls(true);
		// 支持文件访问
		webSettings.setAllowFileAccess(true);
		// 跟随Html指定的缩放
		webSettings.setLoadWithOverviewMode(true);
		// 不启动滚动条的风格
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webClient = new WebViewClientPhone(webView,this);
		// phoneInfo must already exist at this point, because its IMEI is handed to the web client
		// here.
		webClient.setPhoneIMEI(phoneInfo.getPhoneIMEI());
		webChrome = new WebChromeClientPhone(this);
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(webChrome);	
		// 将这个代码添加上去，设置JavaScript可以调用这个类中的方法
		webView.addJavascriptInterface(new JavaScriptInterface(), "input");
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				//在当前activity中响应长按时间
				WebView.HitTestResult hitTestResult = ((WebView)v).getHitTestResult();
				// Only plain, anchored or source-image-anchored image hits ask to save; for these
				// getExtra holds the image URL.
				if(hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
					imgurl = hitTestResult.getExtra();
					MessageUtils.MsgBox(MainActivity.this, "提示", "需要保存图片吗？", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {                    	
		                	new SaveImage(MainActivity.this, imgurl).execute();
		                }
		            }, null);
				}
				// Consumes every long press, whether or not it hit an image.
				return true;
			}
		});		
		
		loaderUrl();
	}

	/**
	 * Loads the bundled asset index.html when no usable network exists, otherwise the remote site;
	 * the settings menu item calls this again to reload.
	 */
	private void loaderUrl(){
		// 先检测连接
		if (!isConnect()) {
			webView.loadUrl("file:///android_asset/index.html");
		} else {
			webView.loadUrl("https://www.phoneinput.example:9000");
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			loaderUrl();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history and handles only the first press (repeat count
		// 0); with empty history the default behaviour takes over.
		if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("unused")
	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mInfo = cm.getActiveNetworkInfo();
		if (mInfo != null && mInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when there is no active network or it reports itself unavailable; the
	 * connection type is not checked.
	 */
	private boolean isConnect() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// 网络不能用
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			return false;
		}
		return true;
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent intent) { 		
		//上传文件
		if (null != this.webView&&requestCode == 1) { 
			Uri result = null;
			// A null callback means no chooser is waiting, so nothing is delivered.
			ValueCallback<Uri> mUploadMessage = this.webChrome.getmUploadMessage();
			if(null != mUploadMessage){
				if ( null != intent&&resultCode == Activity.RESULT_OK) { 
					result = intent.getData(); 			
				}
				if(null != result){
					String path = FileUtils.getPath(this, result);
					if (null == path||path.isEmpty()) {
						result = null;
						Toast.makeText(this, "请选项文件", Toast.LENGTH_LONG).show();
					}else {
						// The check matches only these four spellings, so names ending in .Jpg or
						// .jpeg are rejected.
						if ( !(path.endsWith(".png") || path.endsWith(".PNG") ||
						                path.endsWith(".jpg") || path.endsWith(".JPG"))) {
							result = null;
							Toast.makeText(this, FILE_TYPE_MESSAGE, Toast.LENGTH_LONG).show();
						} else {
							//验证图片大小
							File topPic = new File(path);
				 			// A path that does not exist or is not a regular file passes
				 			// unchanged; only an existing file of at least 204800 bytes is
				 			// dropped.
				 			if(topPic.exists()&&topPic.isFile()&&topPic.length()>=FILE_SIZE_LIMIT){
				 				result = null;
								Toast.makeText(this,FILE_SIZE_MESSAGE, Toast.LENGTH_LONG).show();
				 			}
						}
					}
				}
				// Called even with null, after a cancel or a rejection, so the page learns that no
				// file was chosen.
				mUploadMessage.onReceiveValue(result); 
    		}
		} 	
	}
	
	@Override  
    public void onCreateContextMenu(ContextMenu menu, View v,  
        ContextMenuInfo menuInfo) {  
	  //"populate context menu.   
	  Log.v("this", "populate context menu");  
	  super.onCreateContextMenu(menu, v, menuInfo);  
	     
	  OnMenuItemClickListener handler = new OnMenuItemClickListener() {  
	    public boolean onMenuItemClick(MenuItem item) {  
	      boolean handled = false;  
	      if(item.getTitle() == "保存到手机"){  
	    	  new SaveImage(MainActivity.this, imgurl).execute();
	    	  handled = true; 
	      }
	     
	     return handled;  
	    }  
	  };  
	  // Only a WebView press on an image or a source-image anchor adds the single save item; other
	  // hits add nothing.
	  if (v instanceof android.webkit.WebView) {  
	    android.webkit.WebView.HitTestResult result =  
	                                     ((WebView) v).getHitTestResult();  
	     if (result != null) {  
	       int type = result.getType();  
	    	if (type == android.webkit.WebView.HitTestResult.IMAGE_TYPE   
	    		 || type == android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
	    		imgurl = result.getExtra();
	    		menu.setHeaderTitle("提示");
	    		MenuItem register = menu.add(0, v.getId(), 0,"保存到手机");  
	    		register.setOnMenuItemClickListener(handler); 
	    	}	
	     }
	   }  
	}  	

	final class JavaScriptInterface {				
		@JavascriptInterface
		public void clickOnInput(String phoneNums) {
			// One semicolon-separated string becomes the list, for example "a;b" gives two
			// entries; empty pieces between doubled separators stay as empty strings, while
			// trailing ones are dropped by split.
			String[] phoneNumF = phoneNums.split(";");
			sphoneNum = Arrays.asList(phoneNumF);
			//增加进度条
			pd = ProgressDialog.show(MainActivity.this,"导入联系人","正在导入联系人，请稍后……");	
			//开启线程导入联系人
			new Thread(){
                public void run(){
                	phoneInfo.doInsertIntoContact(sphoneNum);
                    insertHandler.sendEmptyMessage(0);
                }
            }.start();			
		}
		
		@JavascriptInterface
		public void clickOnClean() {
			//增加进度条
			pd = ProgressDialog.show(MainActivity.this,"删除联系人","正在删除联系人，请稍后……");	
			//开启线程删除联系人
			new Thread(){
                public void run(){
                	// iresult is written before the message is sent, so cleanHandler shows the
                	// count from this run.
                	iresult = phoneInfo.cleanContact();
                    cleanHandler.sendEmptyMessage(0);
                }
            }.start();			
		}
		
		//保存图片
		@JavascriptInterface
		public void saveImage(String img){
			// Null or empty input is ignored without a message; any other value must end in one of
			// the four png/jpg spellings before SaveImage starts.
			if(null != img && img.length()>0){				
				//验证文件扩展名称
				if ( !(img.endsWith(".png") || img.endsWith(".PNG") ||
				                img.endsWith(".jpg") || img.endsWith(".JPG"))) {
					MessageUtils.MsgBox(MainActivity.this, "提示", SAVE_FILE_TYPE_MESSAGE);
				} else{
					new SaveImage(MainActivity.this, img).execute();
				}
			}
		}		
		
	}
}
