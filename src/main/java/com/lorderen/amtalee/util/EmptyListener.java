package com.lorderen.amtalee.util;

import android.content.DialogInterface;

/**
 * The OK button of Util.showAlert: nothing to do, the dialog closes by itself.
 */
public class EmptyListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
	}
}
