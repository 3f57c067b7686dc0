package com.peldarel.jiayongkongtiao.xiaoxin.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.peldarel.jiayongkongtiao.xiaoxin.R;

/**
 * ListView of timer_item_layout rows whose delete view (timer_item_delete) sits right of the
 * visible row. A horizontal drag scrolls the row under the finger; on release the row opens when
 * more than half the delete view shows, otherwise it closes. At most one row is open.
 */
public class CustomDeleteListView extends ListView {

    /**
     * Open state of each row, indexed by adapter position (header views not counted). It is sized
     * to the adapter and closed again whenever the adapter's data changes.
     */
    public boolean[] arr = new boolean[0];

    private final int touchSlop;
    private int rightViewWidth = -1;
    private float downX;
    private float downY;
    /** Adapter position of the row under the finger and its view; the view is null off the rows. */
    private int touchPosition;
    private View touchRow;
    /** Whether the current gesture has moved past the touch slop, and whether it swipes a row. */
    private boolean moved;
    private boolean swiping;

    public CustomDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        arr = new boolean[adapter.getCount()];
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                arr = new boolean[adapter.getCount()];
                hiddenRightAll();
            }
        });
        super.setAdapter(adapter);
    }

    /**
     * Width of the delete view of timer_item_layout, measured from a row inflated for this, so it
     * is known before the list has any row.
     */
    public int getRightViewWidth() {
        if (rightViewWidth < 0) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.timer_item_layout, this, false);
            row.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            rightViewWidth = row.findViewById(R.id.timer_item_delete).getMeasuredWidth();
        }
        return rightViewWidth;
    }

    public boolean isShow(int position) {
        return arr[position];
    }

    /**
     * Whether any row shows its delete view.
     */
    public boolean getShowState() {
        for (boolean shown : arr) {
            if (shown) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes every row.
     */
    public void hiddenRightAll() {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
    }

    /**
     * Recycled rows take the open state of the position they now show.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
            boolean shown = position >= 0 && position < arr.length && arr[position];
            getChildAt(i).scrollTo(shown ? getRightViewWidth() : 0, 0);
        }
    }

    /**
     * Takes a gesture over when it first moves farther sideways than up or down: the rows and the
     * list get ACTION_CANCEL (no click) and the rest of the gesture scrolls the row.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                swiping = false;
                int listPosition = pointToPosition((int) downX, (int) downY);
                touchPosition = listPosition - getHeaderViewsCount();
                touchRow = touchPosition >= 0 && touchPosition < arr.length
                        ? getChildAt(listPosition - getFirstVisiblePosition()) : null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                float dy = downY - ev.getY();
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                    swiping = touchRow != null && Math.abs(dx) > Math.abs(dy);
                    if (swiping) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping) {
                    int start = arr[touchPosition] ? getRightViewWidth() : 0;
                    int x = Math.max(0, Math.min(start + (int) dx, getRightViewWidth()));
                    touchRow.scrollTo(x, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    boolean open = touchRow.getScrollX() > getRightViewWidth() / 2;
                    hiddenRightAll();
                    arr[touchPosition] = open;
                    touchRow.scrollTo(open ? getRightViewWidth() : 0, 0);
                    swiping = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
