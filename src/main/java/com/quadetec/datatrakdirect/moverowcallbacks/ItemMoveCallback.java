/*
 * Adds drag-to-reorder and left-swipe-to-reveal buttons to a RecyclerView through ItemTouchHelper.
 * Moves and selection changes go to the ItemTouchHelperContract adapter, while a swipe records the
 * swiped position and the button list a subclass built for it in instantiateUnderlayButton.
 * onChildDraw shrinks the swipe offset to the buttons' total width and paints the buttons behind
 * the row. A touch listener on the RecyclerView then routes taps within the swiped row to those
 * buttons and, on a touch elsewhere, queues the row so recoverSwipedItem redraws it through
 * notifyItemChanged.
 */
package com.quadetec.datatrakdirect.moverowcallbacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class ItemMoveCallback extends ItemTouchHelper.Callback {

	private final ItemTouchHelperContract mAdapter;
	private final boolean hasDel;
	private final boolean hasMove;
	private final RecyclerView recyclerView;
	private final GestureDetector gestureDetector;
	/**
	 * Widest a single button gets, in pixels: at a full-width swipe each button takes exactly this
	 * width.
	 */
	private final int BUTTON_WIDTH = 200;
	/**
	 * Buttons of the row last swiped; the tap listener searches only this list.
	 */
	private List<UnderlayButton> buttons = new ArrayList<>();
	/**
	 * Adapter position of the row left swiped open, or negative when none; the touch listener does
	 * nothing while it is negative.
	 */
	private int swipedPos = -1;
	private float swipeThreshold = 0.5f;
	/**
	 * Button lists built while drawing, keyed by adapter position, so instantiateUnderlayButton
	 * runs once per position until the next onSwiped clears the map.
	 */
	private final Map<Integer, List<UnderlayButton>> buttonsBuffer;
	private Queue<Integer> recoverQueue;
	private int fromPosition = -1;
	private int toPosition = -1;

	public interface UnderlayButtonClickListener {
		void onClick(int pos);
	}

	public interface ItemTouchHelperContract {
		void onRowMoved(int fromPosition, int toPosition);
		void onRowSelected(CardViewHolder myViewHolder);
		void onRowClear(CardViewHolder myViewHolder);
		void onSwipe();
	}

	protected ItemMoveCallback(ItemTouchHelperContract adapter, boolean allowSwipeL, boolean allowMove,
							   RecyclerView recyclerView, Context context) {
		mAdapter = adapter;
		this.recyclerView = recyclerView;
		hasDel = allowSwipeL;
		hasMove = allowMove;
		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Stops at the first button whose last drawn rectangle holds the tap, so only one
				// listener fires.
				for (UnderlayButton button : buttons) {
					if (button.onClick(e.getX(), e.getY())) {
						break;
					}
				}
				return true;
			}
		};

		gestureDetector = new GestureDetector(context, gestureListener);

		this.recyclerView.setOnTouchListener((View v, MotionEvent e) -> {
			if (swipedPos < 0) return false;
			// Raw screen coordinates are used because getGlobalVisibleRect also reports the row in
			// screen coordinates.
			Point point = new Point((int) e.getRawX(), (int) e.getRawY());

			RecyclerView.ViewHolder swipedViewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
			if (swipedViewHolder != null) {
				View swipedItem = swipedViewHolder.itemView;
				Rect rect = new Rect();
				swipedItem.getGlobalVisibleRect(rect);

				if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_MOVE) {
					// Only the vertical band is checked: a touch at the height of the open row
					// goes to the gesture detector, and any other touch closes the row.
					if (rect.top < point.y && rect.bottom > point.y)
						gestureDetector.onTouchEvent(e);
					else {
						recoverQueue.add(swipedPos);
						swipedPos = -1;
						recoverSwipedItem();
					}
				}
			}
			// Returns false so the RecyclerView still handles every event itself.
			return false;
		});

		buttonsBuffer = new HashMap<>();
		// The listener only reads recoverQueue once a row has been swiped, which is after the
		// constructor has finished.
		recoverQueue = new LinkedList<Integer>() {

			// Ignores positions that are already queued
			@Override
			public boolean add(Integer integer) {
				 if(contains(integer))
					return false;
				 else
					return super.add(integer);
			}
		};
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return hasMove;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return hasDel;
	}

	@Override
	public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
		// Drag only vertically and swipe only to the left; the left offset is what onChildDraw
		// turns into buttons.
		final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		final int swipeFlags = ItemTouchHelper.LEFT;

		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
		// Called at each step of a drag, so the adapter gets one onRowMoved per swap; the
		// positions stay set for clearView.
		fromPosition = source.getAdapterPosition();
		toPosition = target.getAdapterPosition();
		// Notify the adapter of the move
		mAdapter.onRowMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
		// The idle state, reached when a drag or swipe ends, is not reported here; clearView
		// handles that end.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if(viewHolder instanceof CardViewHolder) {
				CardViewHolder myViewHolder = (CardViewHolder) viewHolder;
				mAdapter.onRowSelected(myViewHolder);
			}
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

		if(viewHolder instanceof CardViewHolder) {
			CardViewHolder myViewHolder = (CardViewHolder) viewHolder;
			viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

			// fromPosition and toPosition hold the values from the last onMove of this interaction.
			// Both are -1 otherwise, so the adapter is told only after a move that changed position.
			if(fromPosition != toPosition)
				mAdapter.onRowClear(myViewHolder);
		}
		fromPosition = -1;
		toPosition = -1;
	}

	@Override
	public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
		if (mAdapter != null)
			mAdapter.onSwipe();

		int pos = viewHolder.getAdapterPosition();
		// The previously open row is queued for redraw; a -1 from no earlier swipe is later
		// skipped by recoverSwipedItem.
		if (swipedPos != pos)
			recoverQueue.add(swipedPos);

		swipedPos = pos;

		if (buttonsBuffer.containsKey(swipedPos))
			buttons = buttonsBuffer.get(swipedPos);
		else
			buttons.clear();

		// Clearing after taking this row's list means the next drawing of any row asks the
		// subclass for fresh buttons.
		buttonsBuffer.clear();

		// Example: two buttons give 0.5 * 2 * 200 = 200.
		swipeThreshold = 0.5f * buttons.size() * BUTTON_WIDTH;
	}

	@Override
	public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
		return swipeThreshold;
	}

	@Override
	public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		int pos = viewHolder.getAdapterPosition();

		View itemView = viewHolder.itemView;

		// A holder without an adapter position, for instance one being removed, sets swipedPos
		// negative, which stops the touch listener from routing taps, and skips all drawing.
		if (pos < 0) {
			swipedPos = pos;
			return;
		}

		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			if (dX < 0) {
				List<UnderlayButton> buffer = new ArrayList<>();

				if (!buttonsBuffer.containsKey(pos)) {
					instantiateUnderlayButton(viewHolder, buffer);
					buttonsBuffer.put(pos, buffer);
				} else
					buffer = buttonsBuffer.get(pos);

				if (buffer != null) {
					// Scales the finger offset so a full-width swipe exposes exactly the buttons:
					// width 1000, dX -500 and one button give -500 * 1 * 200 / 1000 = -100.
					dX = dX * buffer.size() * BUTTON_WIDTH / itemView.getWidth();
					drawButtons(c, itemView, buffer, pos, dX);
				}
			}
		}

		// Passing the scaled dX means the row itself moves only as far as the buttons extend.
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}

	private synchronized void recoverSwipedItem() {
		// Drains the whole queue; each valid position is rebound by the adapter, which redraws it
		// unswiped.
		while (recoverQueue != null && !recoverQueue.isEmpty()) {
			try {
				Integer polled = recoverQueue.poll();
				int pos = polled == null ? -1 : polled;

				if (pos > -1) {
					if (recyclerView.getAdapter() != null)
						recyclerView.getAdapter().notifyItemChanged(pos);
				}
			} catch (Exception e) {
				Log.e("ItemMoveCallBak", e.toString());
			}
		}
	}

	private void drawButtons(Canvas c, View itemView, List<UnderlayButton> buffer, int pos, float dX) {
		float right = itemView.getRight();
		// Splits the exposed width equally: with dX -300 and three buttons each is 100 px wide,
		// laid out from the right edge leftwards in list order.
		float dButtonWidth = (-1) * dX / buffer.size();
		for (UnderlayButton button : buffer) {
			float left = right - dButtonWidth;
			button.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), pos);
			right = left;
		}
	}

	@Override
	public float getSwipeEscapeVelocity(float defaultValue) {
		// ItemTouchHelper treats this as the minimum fling speed that counts as a swipe, so a
		// tenth of the default lets slow flings swipe.
		return defaultValue * 0.1f;
	}

	@Override
	public float getSwipeVelocityThreshold(float defaultValue) {
		// The maximum fling speed that ItemTouchHelper considers is raised fivefold.
		return defaultValue * 5.0f;
	}

	public static class UnderlayButton {
		private final UnderlayButtonClickListener clickListener;
		/**
		 * Set only by onDraw, so a button that was never drawn ignores taps.
		 */
		private RectF clickRegion;
		private int pos;
        public UnderlayButton(UnderlayButtonClickListener clickListener) {
			this.clickListener = clickListener;
		}

		public boolean onClick(float x, float y) {
			if (clickRegion != null && clickRegion.contains(x, y)) {
				clickListener.onClick(pos);
				return true;
			}

			return false;
		}

		private void onDraw(Canvas c, RectF rect, int pos) {
			Paint p = new Paint();
			p.setColor(Color.parseColor("#FF3C30"));
            c.drawRect(rect, p);

			//Draw Text
			p.setColor(Color.WHITE);
			p.setTextSize(40);

			Rect r = new Rect();
			float y = rect.height();
			float x = rect.width();
			p.setTextAlign(Paint.Align.LEFT);
            p.getTextBounds("Delete", 0, 6, r);
			// Centres the text: half the rectangle minus half the measured bounds, corrected by
			// r.left and r.bottom because text bounds are measured relative to the drawing origin
			// on the baseline.
			float value = ((x/2f) - (r.width()/2f) - r.left);
            float fontSpec = ((y/2f) + (r.height()/2f) - r.bottom);
            c.drawText("Delete", rect.left + value, rect.top + fontSpec, p);

			// Keeps the drawn rectangle and position so a later tap can hit-test and report this
			// row.
			clickRegion = rect;
			this.pos = pos;
		}
	}

	/**
	 * Subclasses add the buttons for one row to underlayButtons; their count sets the swipe width
	 * and the threshold.
	 */
	public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons );
}
