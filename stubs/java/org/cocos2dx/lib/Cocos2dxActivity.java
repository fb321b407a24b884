package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine's Java library is not part of this
 * project). It makes the handler, sets the GL view as content and passes the dialog calls of the
 * game's native part on to the handler, as the engine does.
 */
public class Cocos2dxActivity extends Activity {
	private Cocos2dxHandler mHandler;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mHandler = new Cocos2dxHandler(this);
		this.setContentView(this.onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void showDialog(final String pTitle, final String pMessage) {
		final Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
		msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
		this.mHandler.sendMessage(msg);
	}

	public void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode,
			final int pInputFlag, final int pReturnType, final int pMaxLength) {
		final Message msg = new Message();
		msg.what = Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag,
				pReturnType, pMaxLength);
		this.mHandler.sendMessage(msg);
	}
}
