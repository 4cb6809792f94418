package com.lorrilio.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Puts small icons inline into help texts.
 */
public final class SpanImageHelper {

    private SpanImageHelper() {
    }

    /**
     * Shows the drawable in place of the character at index; align is an ImageSpan alignment
     * (0 bottom, 1 baseline).
     */
    public static void appendImageSpan(Context context, SpannableStringBuilder builder, int index,
            int drawableId, int align) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        builder.setSpan(new ImageSpan(drawable, align), index, index + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
