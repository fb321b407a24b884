package com.evrovex.game.x.sdjlv203;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.P_UploadHeaderImage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the game and plays the C++ part's calls, one line of -Dcommands=FILE each:
 * "TITLE message" calls showDialog, "EDITBOX title content" calls showEditTextDialog (at most
 * 20 characters). After each line it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		final FuChongZheLianMeng game = Robolectric.buildActivity(FuChongZheLianMeng.class).setup().get();
		settle();
		print("启动");
		for (final String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
			if (line.trim().isEmpty()) {
				continue;
			}
			final String[] part = (line.trim() + " ").split(" ", 2);
			if ("EDITBOX".equals(part[0])) {
				final String[] edit = (part[1] + " ").split(" ", 2);
				game.showEditTextDialog(edit[0], edit[1].trim(), 0, 0, 0, 20);
			} else {
				game.showDialog(part[0], part[1].trim());
			}
			settle();
			print(line.trim());
		}
	}

	/** Runs the main looper for a second, so that replies from the network arrive. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(final String line) {
		String dialogText = "无";
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog) {
			dialogText = shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage();
		} else if (dialog != null) {
			dialogText = shadowOf(dialog).getTitle() + " / "
					+ ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText();
		}
		boolean loading = false;
		for (final Dialog shown : ShadowDialog.getShownDialogs()) {
			loading |= shown instanceof ProgressDialog && shown.isShowing();
		}
		System.out.println("> " + line + "\n  提示: " + ShadowToast.getTextOfLatestToast()
				+ "\n  对话框: " + dialogText + (dialog != null && !dialog.isShowing() ? " (已关闭)" : "")
				+ "\n  加载中: " + (loading ? "是" : "否")
				+ "\n  payBackStr=" + P_UploadHeaderImage.payBackStr + " getOrder=" + P_UploadHeaderImage.getOrder);
	}
}
