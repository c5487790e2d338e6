/*
 * A ViewFlipper that adds nothing of its own; its one constructor lets layouts inflate it from
 * XML.
 */
package com.syvovia.kimungnew;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

// The banner flipper of menu_1_1.
public class AViewFlipper extends ViewFlipper {
	public AViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
