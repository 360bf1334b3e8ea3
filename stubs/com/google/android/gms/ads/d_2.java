package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import android.view.View;

/**
 * Stand-in for the ads banner view (no ad service is reached): a plain box of the banner size
 * that keeps its unit id, request and paused/destroyed state.
 */
public final class d_2 extends View {

    public String adUnitId;
    public c_2 adSize;
    public b_2 request;
    public boolean paused;
    public boolean destroyed;

    public d_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(c_2 adSize) {
        this.adSize = adSize;
    }

    /** Loads the request. */
    public void a(b_2 request) {
        this.request = request;
        invalidate();
    }

    /** Destroys the view. */
    public void a() {
        destroyed = true;
    }

    /** Pauses the view. */
    public void b() {
        paused = true;
    }

    /** Resumes the view. */
    public void c() {
        paused = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
    }
}
