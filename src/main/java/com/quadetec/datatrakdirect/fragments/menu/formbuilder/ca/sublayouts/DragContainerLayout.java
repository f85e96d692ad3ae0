/*
 * Lays out Views carried inside JSON tag objects as a wrapping flow of rows, and lets the user
 * drag any of them to reorder. setTags clears the container and adds each tag's "view" in list
 * order, storing each child's index as its View tag. onMeasure counts rows and sets the shared row
 * height, and onLayout records each slot's x/y in mViewPos. On release, the ViewDragHelper
 * callback uses those slots to pick a drop index. It then reorders mChildViews, the children and
 * mTags together so the three stay aligned by index.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.sublayouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DragContainerLayout extends ViewGroup {

    /**
     * Lower bound applied by setTagMaxLength.
     */
    private static final int TAG_MIN_LENGTH = 3;
    /**
     * Pixel gaps between rows and between neighbours in a row. Measuring and layout both use them,
     * so the rows counted in onMeasure match the rows placed in onLayout.
     */
    private final int mVerticalInterval = 10;
    private final int mHorizontalInterval = 10;
    private ArrayList<JSONObject> mTags;
    private int mTagMaxLength = 23;
    private int mTagHorizontalPadding = 10;
    private List<View> mChildViews;
    /**
     * Flattened slot positions filled by onLayout: entry 2i is child i's left and entry 2i+1 is
     * its top.
     */
    private int[] mViewPos;
    /**
     * Row height shared by every child, set in getChildLines to the smallest measured child
     * height.
     */
    private int mChildHeight;
    private RectF mRectF;
    private ViewDragHelper mViewDragHelper;

    public DragContainerLayout(Context context) {
        this(context, null);
    }

    public DragContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRectF = new RectF();
        mChildViews = new ArrayList<>();
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallBack());
        setWillNotDraw(false);
        setTagMaxLength(mTagMaxLength);
        setTagHorizontalPadding(mTagHorizontalPadding);
    }

    public ArrayList<JSONObject> getmTags() {
        return mTags;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            final int childCount = getChildCount();
            // getChildLines also updates mChildHeight, so it must run after measureChildren and
            // before the height formula below.
            int lines = childCount == 0 ? 0 : getChildLines(childCount);
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            if (childCount == 0) {
                setMeasuredDimension(0, 0);
            } else {
                // When the parent does not fix the height, it is derived from the row count. For
                // example, 2 rows of 40px children with 10px gaps give (40+10)*2-10 = 90, plus
                // vertical padding.
                if (heightMode == View.MeasureSpec.AT_MOST || heightMode == View.MeasureSpec.UNSPECIFIED) {
                    height = (mChildHeight + mVerticalInterval) * lines - mVerticalInterval + getPaddingTop() + getPaddingBottom();
                    setMeasuredDimension(width, height);
                } else {
                    setMeasuredDimension(width, height);
                }
            }
        }catch(Exception e){
            // Any failure while measuring is caught and logged, leaving whatever dimensions
            // super.onMeasure already set.
            Log.e("", "");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRectF.set(0, 0, w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        if (count <= 0) {
            return;
        }
        int cwidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int left = getPaddingLeft();

        // Reallocated on every layout, so its length always matches the current child count at two
        // ints per child.
        mViewPos = arr(count);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Gone children are skipped: they keep a 0,0 slot and do not advance the row position.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childW = child.getMeasuredWidth();
            // Wraps when this child would overflow the content width. For example, with 300px of
            // content and 100px children, the third child would start at 220, and 220+100 > 300,
            // so it moves to a new row one gap plus one row height lower.
            if (left + childW - getPaddingLeft() > cwidth) {
                left = getPaddingLeft();
                top += mVerticalInterval + mChildHeight;
            }
            mViewPos[i * 2] = left;
            mViewPos[i * 2 + 1] = top;
            left += mHorizontalInterval + childW;
        }
        // Every child is placed with its own measured width but the shared mChildHeight as its
        // height.
        for (int i = 0; i < mViewPos.length / 2; i++) {
            View view = getChildAt(i);
            view.layout(mViewPos[i * 2], mViewPos[i * 2 + 1], mViewPos[i * 2] + view.getMeasuredWidth(), mViewPos[i * 2 + 1] + mChildHeight);
        }
    }

    private int[] arr(int pos) {
        return new int[pos * 2];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets ViewDragHelper decide when a gesture over a child becomes a drag and take it from
        // the children.
        return mViewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is fed to the helper and reported as consumed, so the drag keeps receiving
        // the move and up events.
        mViewDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the helper is still animating a released view toward its slot, each frame requests
        // another layout pass.
        if (mViewDragHelper.continueSettling(true)) {
            requestLayout();
        }
    }

    private int getChildLines(final int childCount) {
        int cwidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int mWidth = 0;
        int mLine = 1;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int mHor = child.getMeasuredWidth() + mHorizontalInterval;
            int vH = child.getMeasuredHeight();
            // The first child seeds the height and each later child can only lower it, so
            // mChildHeight ends up as the minimum.
            int h = i == 0 ? vH : Math.min(mChildHeight, vH);
            mChildHeight = h;
            mWidth = mWidth + mHor;
            // Same wrap rule as onLayout: once the running width minus its trailing gap exceeds
            // the content width, a new row starts holding only this child.
            if (mWidth - mHorizontalInterval > cwidth) {
                mLine++;
                mWidth = mHor;
            }
        }
        return mLine;
    }

    private void onSetTag() {
        // A null list is rejected with a RuntimeException.
        if(mTags == null){
            throw new RuntimeException("NullPointer exception!");
        }
        removeAllTags();
        if(mTags.isEmpty()) {
            return;
        }
        try {
            for (int i = 0; i < mTags.size(); i++) {
                // Each tag is appended at the current end, so the children end up in list order.
                onAddTag2(mTags.get(i), mChildViews.size());
            }
            postInvalidate();
        }catch (Exception ex){
            Log.e("onSetTag", ex.toString());
        }
    }
    private void onAddTag2(JSONObject tag, int location) {
        try {
            // Valid positions run from 0 up to the current size; the size itself means append.
            if (location < 0 || location > mChildViews.size()) {
                throw new RuntimeException("Illegal position!");
            }
            // Only tags holding a value under "view" produce a child. The value is cast to View,
            // so any other type throws and is logged.
            if(tag.has("view") && tag.get("view") != null){
                View mChildView = (View)tag.get("view");
                mChildViews.add(location, mChildView);
                if (location < mChildViews.size()) {
                    // Renumbers the View tags from the insert point onward, so each child's tag
                    // equals its index in mChildViews. The drag code reads that tag back as the
                    // child's slot.
                    for (int i = location; i < mChildViews.size(); i++) {
                        mChildViews.get(i).setTag(i);
                    }
                } else {
                    mChildView.setTag(location);
                }
                addView(mChildView, location);
            }
        }catch(Exception ex){
            Log.e("onAddTag2", ex.toString());
        }
    }
    private int ceilTagBorderWidth() {
        // Always returns 1, which becomes the smallest allowed horizontal padding.
        return (int) Math.ceil(0.5f);
    }

    public void setTags(ArrayList<JSONObject> newTagList) {
        // Keeps a reference to the caller's list, so later drags reorder that same list in place.
        mTags = newTagList;
        onSetTag();
    }

    public void removeAllTags() {
        mChildViews.clear();
        removeAllViews();
        postInvalidate();
    }

    public void setTagMaxLength(int length) {
        if (length < TAG_MIN_LENGTH) {
            length = TAG_MIN_LENGTH;
        }
        mTagMaxLength = length;
    }

    public void setTagHorizontalPadding(int padding) {
        int minPadding = ceilTagBorderWidth();
        if (padding < minPadding) {
            padding = minPadding;
        }
        mTagHorizontalPadding = padding;
    }

    private class DragHelperCallBack extends ViewDragHelper.Callback {

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child can be captured. The parent is asked not to intercept until release, so an
            // enclosing container does not take over the drag.
            requestDisallowInterceptTouchEvent(true);//do not intercept ontouch
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            final int minLeft = getPaddingLeft();
            final int maxLeft = getWidth() - child.getWidth() - getPaddingRight();
            // Keeps the dragged child inside the padded area; for example, with width 500, a 100px
            // child and no padding, left is clamped to 0..400.
            return Math.min(Math.max(left, minLeft), maxLeft);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int minTop = getPaddingTop();
            final int maxTop = getHeight() - child.getHeight() - getPaddingBottom();
            return Math.min(Math.max(top, minTop), maxTop);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Non-zero ranges tell ViewDragHelper the child can move on that axis, which it checks
            // before capturing drags that start over clickable children.
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            requestDisallowInterceptTouchEvent(false); //restore ontouch
            // On release, the drop point is snapped to the nearest slot and that slot is turned
            // into an index. All three lists are then moved from the view's old index (its tag),
            // and finally the view is animated to the slot. The old tag is read as an argument
            // before onChangeView renumbers it.
            int[] pos = onGetNewPosition(releasedChild);
            int index =onGetCoordinateReferPos(pos[0], pos[1]);
            onChangeView(releasedChild, index, (int)releasedChild.getTag());
            mViewDragHelper.settleCapturedViewAt(pos[0], pos[1]);
            invalidate();
        }

        private int[] onGetNewPosition(View dragView) {
            int curX = dragView.getLeft();
            int curY = dragView.getTop();
            // Starts from the view's own slot, so if no other row is closer the view stays in its
            // current row.
            int setX = mViewPos[((Integer) dragView.getTag()) * 2];
            int setY = mViewPos[((Integer) dragView.getTag()) * 2 + 1];
            int subElevation = Math.abs(curY - setY);

            //parse the best orientation y
            for (int i = 0; i < mViewPos.length / 2; i++) {
                // Picks the row whose top is closest to the view's current top; for example, rows
                // at 0 and 50 with a drop at 42 give 50. Because the test is strict, a tie keeps
                // the earlier choice.
                if (Math.abs(curY - mViewPos[i * 2 + 1]) < subElevation) {
                    setY = mViewPos[i * 2 + 1];
                    subElevation = Math.abs(curY - mViewPos[i * 2 + 1]);
                }
            }
            //parse the best orientation x
            int subHorizontal = 0;
            int xcount = 0;
            // Within the chosen row, the first slot seeds the x distance, and later slots replace
            // it only when strictly closer.
            for (int i = 0; i < mViewPos.length / 2; i++) {
                if (mViewPos[i * 2 + 1] == setY) {
                    if (xcount == 0) {
                        setX = mViewPos[i * 2];
                        subHorizontal = Math.abs(curX - setX);
                    } else {
                        if (Math.abs(curX - mViewPos[i * 2]) < subHorizontal) {
                            setX = mViewPos[i * 2];
                            subHorizontal = Math.abs(curX - setX);
                        }
                    }
                    xcount++;
                }
            }
            return new int[]{setX, setY};
        }

        private void onChangeView(View mCaptureView, int change, int index) {
            // Moves the entry from its old index to the new one, then rewrites every tag so each
            // tag again matches its index.
            mChildViews.remove(index);
            mChildViews.add(change,mCaptureView);
            for (View view : mChildViews) {
                view.setTag(mChildViews.indexOf(view));
            }
            // Applies the same move to the actual children. removeViewAt and addView also request
            // a new layout, which recomputes mViewPos.
            removeViewAt(index);
            addView(mCaptureView, change);
            // Assumes mTags shares indices with the children, which holds when every tag supplied
            // a view.
            JSONObject temp = mTags.get(index);
            mTags.remove(index);
            mTags.add(change,temp);
        }

        private int onGetCoordinateReferPos(int setX, int setY) {
            int index = 0;
            for (int i = 0; i < mViewPos.length / 2; i++) {
                // The last slot matching both coordinates wins; if none matches, index 0 is
                // returned.
                if (setX == mViewPos[i * 2] && setY == mViewPos[i * 2 + 1]) {
                    index = i;
                }
            }
            return index;
        }
    }
}
