package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a centred SurfaceView that is scaled to the video size while preserving its ratio.
 */
public class DMVideoView extends FrameLayout {

    private SurfaceView surface;
    private int videoWidth = 0;
    private int videoHeight = 0;

    public DMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DMVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Creates the surface view and centres it within this view.
     * @param context for creating the surface.
     */
    private void init(Context context) {
        LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        surface = new SurfaceView(context);
        surface.setLayoutParams(lp);
        // Push buffers are needed for video output on older platforms. The setting is deprecated
        // and ignored on newer ones.
        surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        addView(surface);
    }

    /**
     * Updates surface size taking x/y settings from layout and preserving ratio.
     */
    private void updateSurfaceSize() {

        // Fits the video inside the view, with the smaller ratio winning. A 1280x720 video in
        // 800x600 gives min(0.625, 0.833) = 0.625, so the surface is 800x450, centred by gravity.
        float xscale = (float) getMeasuredWidth() / (float) videoWidth;
        float yscale = (float) getMeasuredHeight() / (float) videoHeight;
        float scale = Math.min(xscale, yscale);
        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        lp.width = (int) ((float) videoWidth * scale);
        lp.height = (int) ((float) videoHeight * scale);
        surface.setLayoutParams(lp);
    }

    /**
     * The surface.
     * @return surface.
     */
    public final SurfaceView getSurface() {
        return surface;
    }

    /**
     * Sets video size and updates surface size.
     * @param width of video.
     * @param height of video.
     */
    public final void setVideoSize(final int width, final int height) {
        videoWidth = width;
        videoHeight = height;
        updateSurfaceSize();
    }

    /**
     * update surface size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped until a video size has been set, so the ratio is never computed against a zero
        // width.
        if (0 != videoWidth) {
            updateSurfaceSize();
        }
    }
}
