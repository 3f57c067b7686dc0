package com.peldarel.jiayongkongtiao.xiaoxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.peldarel.jiayongkongtiao.xiaoxin.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker over a list of strings. The item in the middle row is the selected one and is drawn
 * larger and brighter. A drag moves the wheel with the finger and a fling runs on; either way the
 * wheel comes to rest with an item in the middle row. Dragging up brings later items into the
 * middle. In cyclic mode the first item follows the last one again.
 */
public class LoopView extends View {

    /** Rows shown at once; odd, so that one row sits in the middle. */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<>();
    private boolean cyclic = false;
    /**
     * Scroll position in pixels: item i is in the middle row at offset i * itemHeight. In cyclic
     * mode it is not wrapped, so it may leave 0..(size - 1) * itemHeight.
     */
    private int offset = 0;
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().scaledDensity;
        itemHeight = (int) (40 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        textPaint.setColor(0x99FFFFFF);
        textPaint.setTypeface(BaseApplication.getInstance().font);
        selectedPaint.set(textPaint);
        selectedPaint.setTextSize(24 * density);
        selectedPaint.setColor(Color.WHITE);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offset = clamp(offset + (int) distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int limit = cyclic ? Integer.MAX_VALUE / 2 : (items.size() - 1) * itemHeight;
                scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, cyclic ? -limit : 0, limit);
                // The fling ends on the nearest item, so it needs no snap afterwards.
                scroller.setFinalY(nearest(scroller.getFinalY()));
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setArrayList(List<String> list) {
        items = list;
        requestLayout();
        invalidate();
    }

    /**
     * Puts the item at index in the middle row at once, without animation.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        offset = index * itemHeight;
        invalidate();
    }

    /**
     * The item the wheel stops on: while a fling or snap is still running this is already the item
     * it will end on.
     */
    public int getCurrentItem() {
        int position = scroller.isFinished() ? offset : scroller.getFinalY();
        return wrap(Math.round((float) position / itemHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A released drag that did not become a fling snaps to the nearest item.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            scroller.startScroll(0, offset, 0, nearest(offset) - offset);
            postInvalidateOnAnimation();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, selectedPaint.measureText(item));
        }
        setMeasuredDimension(resolveSize((int) textWidth + itemHeight, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        // Lines above and below the middle row.
        canvas.drawLine(0, centreY - itemHeight / 2f, getWidth(), centreY - itemHeight / 2f, textPaint);
        canvas.drawLine(0, centreY + itemHeight / 2f, getWidth(), centreY + itemHeight / 2f, textPaint);
        int selected = Math.round((float) offset / itemHeight);
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = selected - half; i <= selected + half; i++) {
            if (!cyclic && (i < 0 || i >= items.size())) {
                continue;
            }
            Paint paint = i == selected ? selectedPaint : textPaint;
            float baseline = centreY + i * itemHeight - offset - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(items.get(wrap(i)), centreX, baseline, paint);
        }
    }

    /** Keeps a non-cyclic wheel between its first and last item. */
    private int clamp(int position) {
        return cyclic ? position : Math.max(0, Math.min(position, (items.size() - 1) * itemHeight));
    }

    private int nearest(int position) {
        return Math.round((float) position / itemHeight) * itemHeight;
    }

    private int wrap(int index) {
        int size = items.size();
        return cyclic ? (index % size + size) % size : index;
    }
}
