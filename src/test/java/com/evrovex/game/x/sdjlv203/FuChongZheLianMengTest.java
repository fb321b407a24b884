/*
 * Robolectric tests of the game activity as the native side drives it. Each test launches the
 * activity, sends commands through showDialog and drains the main looper. It then checks toasts,
 * dialogs, the static result fields of P_UploadHeaderImage and the queries that a local HTTP
 * server received. Replies that come back asynchronously from the network are polled with await,
 * while send and launch only run what is already queued. tearDown stops the server and removes the
 * unpacked folders, so one test never sees another's files or port.
 */
package com.evrovex.game.x.sdjlv203;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mm.sms.purchasesdk.SMSPurchase;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxUpdateManager;
import org.cocos2dx.lib.P_UploadHeaderImage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FuChongZheLianMengTest {
	/**
	 * These are the internal and external data folders that launching the activity unpacks into;
	 * tearDown deletes both after each test.
	 */
	private static final File DATA = new File("/data/data/com.evrovex.game.x.sdjlv203");
	private static final File EXDATA = new File("/sdcard/Android/data/com.evrovex.game.x.sdjlv203");

	private HttpServer server;
	/**
	 * The HttpServer's handler thread appends to this list while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<String>();

	@After
	public void tearDown() {
		// Only tests that call serve start a server; stop(0) frees port 8080 at once for the next
		// test.
		if (server != null) {
			server.stop(0);
		}
		for (final File dir : new File[] { DATA, EXDATA }) {
			// The folder is emptied first so that its ancestors can be removed. File.delete
			// returns false on a non-empty folder, which ends the upward loop at the first folder
			// holding anything else.
			delete(dir);
			// the folders above it that the unpack made, while they are empty
			for (File parent = dir.getParentFile(); parent.delete(); parent = parent.getParentFile()) {
			}
		}
	}

	@Test
	public void startUnpacksAssetsSetsTheViewAndShowsTheSdkInit() throws IOException {
		// The file is written before launch with content the assets cannot hold, so reading it
		// back afterwards shows the unpack left the existing file as it was.
		final File kept = new File(DATA, "game/readme.txt");
		kept.getParentFile().mkdirs();
		Files.writeString(kept.toPath(), "旧");
		final FuChongZheLianMeng game = launch();
		assertEquals("旧", Files.readString(kept.toPath()));
		assertEquals("exdata: download\n", Files.readString(new File(EXDATA, "download/readme.txt").toPath()));
		assertTrue(shadowOf(game).getContentView() instanceof Cocos2dxGLSurfaceView);
		// The SMS stub answers init at once with INIT_OK, whose reason is 初始化成功, and the activity
		// shows it as a toast after its own prefix.
		assertEquals("初始化结果：初始化成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dialogCommandsShowToastLoadingAndAlerts() {
		final FuChongZheLianMeng game = launch();
		send(game, "TOAST", "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());

		// HIDDENLOADING before any SHOWLOADING must neither create nor show a dialog.
		send(game, "HIDDENLOADING", "");
		assertNull(ShadowDialog.getLatestDialog());
		send(game, "SHOWLOADING", "");
		final ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		send(game, "HIDDENLOADING", "");
		assertFalse(loading.isShowing());
		send(game, "SHOWLOADING", "");
		// A second SHOWLOADING shows the same ProgressDialog again instead of building another.
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertTrue(loading.isShowing());
		send(game, "HIDDENLOADING", "");
		assertFalse(loading.isShowing());

		// Each row holds the command, its message, the expected title and a fragment of the
		// expected text. HELP and ABOUT have fixed texts, while any other title is shown as given
		// with its message.
		final String[][] shown = { { "HELP", "", "闪电精灵2.0", "游戏介绍" }, { "ABOUT", "", "闪电精灵2.0", "开发公司" },
				{ "提醒", "明天再来", "提醒", "明天再来" } };
		for (final String[] command : shown) {
			send(game, command[0], command[1]);
			final ShadowAlertDialog alert = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
			assertEquals(command[2], alert.getTitle());
			assertTrue(alert.getMessage().toString().contains(command[3]));
			assertEquals(R.drawable.sicon, alert.getIconId());
		}
	}

	@Test
	public void buyAnswersUnpaidUnlessTheSdkAnswersPaid() {
		final FuChongZheLianMeng game = launch();
		// The stub answers every order unpaid unless answerPaid(true) is set, and the activity
		// then reports 200.
		send(game, "BUYALL", "3");
		assertEquals("200", P_UploadHeaderImage.payBackStr);
		SMSPurchase.getInstance().answerPaid(true);
		try {
			// When the stub answers paid, the command's argument, 7, is what ends up in
			// payBackStr.
			send(game, "BUYBOOM2", "7");
			assertEquals("7", P_UploadHeaderImage.payBackStr);
		} finally {
			// SMSPurchase is a singleton, so the paid flag would leak into later tests without
			// this reset.
			SMSPurchase.getInstance().answerPaid(false);
		}
		// A non-numeric argument makes the handler throw while idle runs it, so the exception
		// surfaces from send.
		assertThrows(NumberFormatException.class, () -> send(game, "BUYALL", "三"));
	}

	@Test
	public void buy2TakesAnOrderIdFromTheServer() throws IOException {
		serve("/order", "WYYsdjl001-2-1");
		final FuChongZheLianMeng game = launch();
		// The static field keeps its value between tests, so it is cleared first; otherwise await
		// could return on an old order id.
		P_UploadHeaderImage.getOrder = "";
		// The argument splits on underscores into index, udid, price and room. For 2_金币_6_a the
		// request becomes the query asserted below, with channel WYYsdjl001 added and 金币
		// percent-encoded as UTF-8.
		send(game, "BUY2", "2_金币_6_a");
		await(() -> !"".equals(P_UploadHeaderImage.getOrder));
		assertEquals("WYYsdjl001-2-1", P_UploadHeaderImage.getOrder);
		assertEquals(List.of("index=2&udid=%E9%87%91%E5%B8%81&price=6&room=a&channel=WYYsdjl001"), queries);

		// Malformed arguments are refused without a request: an empty index gives 3 and only three
		// parts give 0. The query count of two at the end confirms neither reached the server.
		send(game, "BUY2", "_金币_6_a");
		assertEquals("3", P_UploadHeaderImage.payBackStr);
		send(game, "BUY2", "2_金币_6");
		assertEquals("0", P_UploadHeaderImage.payBackStr);
		P_UploadHeaderImage.getOrder = "";
		send(game, "BUY2", "3_金币_6_b");
		await(() -> !"".equals(P_UploadHeaderImage.getOrder));
		assertEquals(2, queries.size());
		assertTrue(queries.get(1).startsWith("index=3&"));
	}

	@Test
	public void roomNumOffersANewerVersionOnly() throws IOException {
		// versionCode 2 must exceed the test build's installed code, because the prompt is
		// expected.
		serve("/update", "{\"versionCode\": 2, \"url\": \"http://127.0.0.1:8080/sdjl.apk\"}");
		final FuChongZheLianMeng game = launch();
		send(game, "ROOMNUM", "");
		// The update reply arrives from the network asynchronously, so this polls rather than
		// idling once.
		await(() -> ShadowDialog.getLatestDialog() != null);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("闪电精灵2.0", shadowOf(dialog).getTitle());
		assertEquals("发现新版本，是否更新？", shadowOf(dialog).getMessage());
		assertEquals(R.drawable.sicon, shadowOf(dialog).getIconId());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		final Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8080/sdjl.apk", view.getDataString());

		// The reset clears the latest dialog, so the final assertion sees only dialogs caused by
		// the direct calls.
		ShadowDialog.reset();
		final Cocos2dxUpdateManager manager = new Cocos2dxUpdateManager(game);
		// Every reply here must be ignored: the failure marker NO, a missing body, non-JSON text,
		// and a versionCode of 1 that is not newer than the installed build.
		for (final String reply : new String[] { "NO", null, "<html>", "{\"versionCode\": 1, \"url\": \"x\"}" }) {
			// handleMessage ignores what, so 0 serves as well as the real code.
			manager.handleMessage(manager.obtainMessage(0, reply));
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void editBoxShowsTitleAndContentUpToMaxLength() {
		final FuChongZheLianMeng game = launch();
		// The arguments after the content are input mode, flag, return type and maximum length;
		// only the length of 4 matters to this test.
		game.showEditTextDialog("昵称", "小明", 1, 2, 3, 4);
		idle();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof Cocos2dxEditBoxDialog && dialog.isShowing());
		assertEquals("昵称", shadowOf(dialog).getTitle());
		// The edit dialog's content view is the EditText itself, so it is the first child of the
		// content frame.
		final EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("小明", input.getText().toString());
		// The length filter keeps the first four of the six characters.
		input.setText("一二三四五六");
		assertEquals("一二三四", input.getText().toString());
	}

	@Test
	public void uploadPicksAnImageAndKeepsItsBytesAndName() throws IOException {
		final FuChongZheLianMeng game = launch();
		P_UploadHeaderImage.upload(game);
		final Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(UpLoadHeader.class.getName(), started.getComponent().getClassName());
		// Robolectric records started activities instead of launching them, so the recorded intent
		// is used to build UpLoadHeader by hand.
		final UpLoadHeader header = Robolectric.buildActivity(UpLoadHeader.class, started).setup().get();
		final IntentForResult pick = shadowOf(header).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(P_UploadHeaderImage.IMAGE_REQUEST_CODE, pick.requestCode);

		final File image = File.createTempFile("head", ".png");
		// The bytes begin with a PNG signature, but only their Base64 round trip is compared.
		final byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		try {
			Files.write(image.toPath(), bytes);
			shadowOf(header).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		} finally {
			// The assertions after this delete still see the bytes, which shows receiveResult read
			// the file before returning.
			image.delete();
		}
		assertTrue(header.isFinishing());
		assertArrayEquals(bytes, Base64.decode(P_UploadHeaderImage.ImageStream, Base64.DEFAULT));
		assertEquals(image.getName(), P_UploadHeaderImage.fileName);

		// This activity is built without the upload intent; a cancelled pick must finish it and
		// leave the previous image's fields untouched.
		final UpLoadHeader cancelled = Robolectric.buildActivity(UpLoadHeader.class).setup().get();
		shadowOf(cancelled).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertArrayEquals(bytes, Base64.decode(P_UploadHeaderImage.ImageStream, Base64.DEFAULT));
		assertEquals(image.getName(), P_UploadHeaderImage.fileName);
	}

	static FuChongZheLianMeng launch() {
		// setup runs create, start and resume; the idle below then drains messages posted during
		// startup, such as the init toast.
		final FuChongZheLianMeng game = Robolectric.buildActivity(FuChongZheLianMeng.class).setup().get();
		idle();
		return game;
	}

	static void send(final FuChongZheLianMeng game, final String title, final String message) {
		// showDialog only posts a message to the activity's handler, so the looper must run before
		// anything can be checked.
		game.showDialog(title, message);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	public static void await(final BooleanSupplier condition) {
		// Each pass sleeps so that background threads can post, then idles to deliver what they
		// posted. On timeout it simply returns, leaving the caller's assertion to report the
		// failure.
		final long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(20);
			} catch (final InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Answers GET path on server_url's port with body and keeps each request's query. */
	private void serve(final String path, final String body) throws IOException {
		// The address has to match server_url's host and port, because the game builds its request
		// URLs from that resource.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext(path, exchange -> {
			// The raw query is kept, so the percent-encoding the game produced can be checked
			// exactly.
			queries.add(exchange.getRequestURI().getRawQuery());
			final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length is sent up front, so the body is written with a fixed Content-Length.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	private static void delete(final File file) {
		// listFiles gives null for a plain file or a missing path, so those fall straight through
		// to the delete.
		final File[] children = file.listFiles();
		if (children != null) {
			for (final File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
