/*
 * Robolectric tests of MainActivity's behaviour: which page the WebView loads, menu reload and the
 * back key, the IMEI handoff, contact import and delete through the JavaScript bridge, image
 * saving on long press, and upload file checks. Each test calls start() only after its own shadow
 * setup, so that onCreate sees that setup. A local HTTP server serves one image so downloads run
 * without the internet. waitToast polls for results produced on background threads.
 */
package com.melsadex.phoneinput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melsadex.phoneinput.web.WebChromeClientPhone;
import com.sun.net.httpserver.HttpServer;

import contacts.ContactsProvider;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Expected start URL when a network is available; the tests only compare against it and never
	 * send a request to it.
	 */
	private static final String SERVER_URL = "https://www.phoneinput.example:9000";
	/**
	 * Four fixed bytes served as the image and written as the small upload file; saved and served
	 * contents are compared against them.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G' };

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private HttpServer server;
	private String imageUrl;

	@Before
	public void setUp() throws Exception {
		// The activity is built but not created here, so tests can set shadow state such as the
		// network or device id before start() runs the lifecycle.
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
		// 本机图片服务，只有 /a.png
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			exchange.sendResponseHeaders(200, PNG.length);
			exchange.getResponseBody().write(PNG);
			exchange.close();
		});
		server.start();
		imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private ShadowWebView start() {
		controller.setup();
		webView = activity.findViewById(R.id.web_holder);
		return shadowOf(webView);
	}

	private MainActivity.JavaScriptInterface input() {
		// The bridge is looked up under the name input, and the cast fails if a different type is
		// registered.
		return (MainActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("input");
	}

	// 后台线程做完后，主线程显示的提示
	private void waitToast(String text) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
		// toasts posted from background work get shown. The final assert then reports the last
		// toast if it never matched.
		for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private File pictures() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	@Test
	public void loadsLocalPageWithoutNetwork() {
		// Null active network info is the no-network case, which must load the bundled asset page.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("file:///android_asset/index.html", start().getLastLoadedUrl());
	}

	@Test
	public void loadsServerPageReloadsFromMenuAndGoesBack() {
		ShadowWebView web = start();
		assertEquals(SERVER_URL, web.getLastLoadedUrl());
		webView.loadUrl("file:///android_asset/other.html");
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(SERVER_URL, web.getLastLoadedUrl());
		// setCanGoBack makes the shadow report history, so the back key must call goBack once and
		// onKeyDown must return true to show the key was consumed.
		web.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web.getGoBackInvocations());
	}

	@Test
	public void handsImeiToPageAndKeepsLinksInWebView() {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		ShadowWebView web = start();
		// onPageFinished is called by hand because the shadow WebView loads no pages; the injected
		// JavaScript URL then becomes the last loaded URL.
		web.getWebViewClient().onPageFinished(webView, SERVER_URL);
		assertEquals("javascript:setPhoneIMEI('860000000000001')", web.getLastLoadedUrl());
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/other.html"));
		assertEquals("file:///android_asset/other.html", web.getLastLoadedUrl());
	}

	private List<String> column(Uri uri, String column) {
		List<String> values = new ArrayList<>();
		// Sorting by the queried column keeps row order stable for the list comparisons.
		try (Cursor cursor = activity.getContentResolver().query(uri, new String[] { column }, null, null, column)) {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0));
			}
		}
		return values;
	}

	@Test
	public void importsThenDeletesContacts() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		start();
		// The empty entry between the two semicolons counts as one failure. Raw contact ids 1 and
		// 2 come from autoincrement on a fresh table.
		input().clickOnInput("13800000001;;13800000002");
		waitToast("添加联系人,成功人数：2,添加失败人数：1");
		assertEquals(Arrays.asList("13800000001", "13800000002"), column(Data.CONTENT_URI, Phone.NUMBER));
		assertEquals(Arrays.asList("1", "2"), column(Data.CONTENT_URI, Data.RAW_CONTACT_ID));
		input().clickOnClean();
		waitToast("删除联系人：2");
		// No rows left in raw_contacts shows the unfiltered delete reached every raw contact.
		assertEquals(0, column(RawContacts.CONTENT_URI, RawContacts._ID).size());
	}

	@Test
	public void longPressOnImageSavesIt() throws Exception {
		ShadowWebView web = start();
		// An image-type hit-test result carrying the served URL makes the long press treat the
		// touched element as that image.
		web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
		web.getOnLongClickListener().onLongClick(webView);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要保存图片吗？", shadowOf(dialog).getMessage());
		// Confirming starts the background download, whose toast carries the absolute path under
		// Pictures.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File file = new File(pictures(), "a.png");
		waitToast("图片已保存到：" + file.getAbsolutePath());
		assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void saveImageChecksTypeAndReportsFailure() throws Exception {
		start();
		// 页面只能调用带注解的方法
		assertTrue(MainActivity.JavaScriptInterface.class.getMethod("saveImage", String.class).isAnnotationPresent(JavascriptInterface.class));
		// A .gif URL is refused with a dialog before any download. b.png is not served, so its 404
		// makes the save fail and Pictures stays empty.
		input().saveImage(imageUrl.replace(".png", ".gif"));
		assertEquals("保存的图片仅支持png或jpg格式!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		input().saveImage(imageUrl.replace("a.png", "b.png"));
		waitToast("图片保存失败!");
		assertEquals(0, pictures().list().length);
	}

	// 网页选择文件，返回交给网页的Uri
	private Uri pick(int resultCode, Uri picked) {
		// A one-element array lets the lambda record what the page receives. If the callback were
		// never called, Uri.EMPTY would remain, so each assertNull also proves the page was
		// answered with null.
		Uri[] result = { Uri.EMPTY };
		((WebChromeClientPhone) shadowOf(webView).getWebChromeClient()).openFileChooser(uri -> result[0] = uri, "image/*", "");
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("image/*", picker.getType());
		// A null picked Uri sends no data Intent, as a cancelled picker would.
		shadowOf(activity).receiveResult(picker, resultCode, null == picked ? null : new Intent().setData(picked));
		return result[0];
	}

	@Test
	public void uploadsOnlySmallPngOrJpg() throws Exception {
		start();
		File dir = Files.createTempDirectory("upload").toFile();
		File small = new File(dir, "a.png");
		Files.write(small.toPath(), PNG);
		File big = new File(dir, "b.png");
		// 1024 * 200 = 204800 bytes, so a file of exactly 200K must already be rejected, while the
		// four-byte file passes.
		Files.write(big.toPath(), new byte[1024 * 200]);
		assertEquals(Uri.fromFile(small), pick(Activity.RESULT_OK, Uri.fromFile(small)));
		// This content Uri cannot be resolved to a file here, so the page gets null and a prompt
		// toast.
		assertNull(pick(Activity.RESULT_OK, Uri.parse("content://media/external/images/media/1")));
		assertEquals("请选项文件", ShadowToast.getTextOfLatestToast());
		assertNull(pick(Activity.RESULT_OK, Uri.fromFile(new File(dir, "c.gif"))));
		assertEquals("上传的图片仅支持png或jpg格式!", ShadowToast.getTextOfLatestToast());
		assertNull(pick(Activity.RESULT_OK, Uri.fromFile(big)));
		assertEquals("上传的图片不能超过200K，请修改后传入!", ShadowToast.getTextOfLatestToast());
		assertNull(pick(Activity.RESULT_CANCELED, null));
	}
}
