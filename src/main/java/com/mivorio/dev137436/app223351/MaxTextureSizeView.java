package com.mivorio.dev137436.app223351;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * A probe that reads the maximum bitmap size from the canvas it first draws on, then leaves its
 * parent.
 */
public class MaxTextureSizeView extends View {
    public MaxTextureSizeView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas.getMaximumBitmapWidth() > 0 && canvas.getMaximumBitmapHeight() > 0) {
            TextureSizeHelper.maxTextureWidth = canvas.getMaximumBitmapWidth();
            TextureSizeHelper.maxTextureHeight = canvas.getMaximumBitmapHeight();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(MaxTextureSizeView.this);
                }
            }
        });
    }
}
