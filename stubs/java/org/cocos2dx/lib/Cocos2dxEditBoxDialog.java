package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Stand-in for the cocos2d-x engine's text input dialog: it shows the title and an EditText that
 * holds the content and takes at most maxLength characters. The input mode, flag and return type
 * are not applied.
 */
public class Cocos2dxEditBoxDialog extends Dialog {
	public Cocos2dxEditBoxDialog(final Context context, final String pTitle, final String pContent,
			final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
		super(context);
		this.setTitle(pTitle);
		final EditText inputEditText = new EditText(context);
		inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pMaxLength) });
		inputEditText.setText(pContent);
		this.setContentView(inputEditText);
	}
}
