/*
 * A solid drawable in the player_background colour from the app's resources, read once when it is
 * built.
 */
package com.lorrilio.android.ui.drawable;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.lorrilio.free.app.R;

/**
 * The plain background of the now-playing view.
 */
public class ViewBackground extends ColorDrawable {
    public ViewBackground(Context context, View view) {
        super(context.getResources().getColor(R.color.player_background));
    }
}
