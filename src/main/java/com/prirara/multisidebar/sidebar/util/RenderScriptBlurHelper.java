/*
 * Blurs a bitmap with RenderScript's intrinsic blur script and returns the blurred bitmap.
 */
package com.prirara.multisidebar.sidebar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

@SuppressWarnings("deprecation")
public class RenderScriptBlurHelper {

	/**
	 * Blurs the bitmap with RenderScript, on a copy unless canReuseInBitmap
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap, Context context) {
		// With canReuseInBitmap set, the caller's bitmap is overwritten; otherwise a mutable copy
		// in the same config is blurred and returned.
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		RenderScript rs = RenderScript.create(context);
		Allocation input = Allocation.createFromBitmap(rs, bitmap);
		Allocation output = Allocation.createTyped(rs, input.getType());
		// U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		// ScriptIntrinsicBlur accepts radii greater than 0 and up to 25; any other value throws.
		script.setRadius(radius);
		script.setInput(input);
		script.forEach(output);
		output.copyTo(bitmap);
		// The context is created and destroyed on every call; the output was already copied back,
		// so the bitmap stays valid.
		rs.destroy();
		return bitmap;
	}
}
