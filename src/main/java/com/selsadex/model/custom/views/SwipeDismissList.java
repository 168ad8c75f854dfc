package com.selsadex.model.custom.views;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Swipe a list row left or right to dismiss it. The callback removes the row and returns an
 * {@link Undoable}; a popup at the bottom of the list then offers "Undo" for a while. Undo calls
 * undo(); when the popup times out, when the next row is swiped away or on discardUndo(), the
 * pending Undoable's discard() runs (the real delete).
 * It sets itself as the list's OnTouchListener and OnScrollListener.
 */
public class SwipeDismissList implements View.OnTouchListener {

	public interface OnDismissCallback {
		/** Removes the row at position and returns how to undo it, or null to keep the row. */
		Undoable onDismiss(AbsListView listView, int position);
	}

	public interface Undoable {
		/** Text of the undo popup; null shows the list's default text. */
		String getTitle();

		void undo();

		void discard();
	}

	public enum UndoMode {
		/** Only the last dismissed row can be undone; a new dismiss discards the previous one. */
		SINGLE_UNDO
	}

	/** How long the undo popup stays before the pending row is discarded. */
	private static final int UNDO_TIMEOUT_MS = 5000;

	private final AbsListView listView;
	private final OnDismissCallback callback;
	private final UndoMode mode;
	private final String undoText;
	private final int slop, minFlingVelocity, maxFlingVelocity;
	private final long animationTime;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable undoTimeout = new Runnable() {
		@Override
		public void run() {
			discardUndo();
		}
	};

	private final PopupWindow undoPopup;
	private final TextView undoLabel;
	private Undoable pendingUndoable;

	private boolean swipeDisabled, scrolling;
	private int viewWidth = 1;
	private float downX, downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;
	private int downPosition = ListView.INVALID_POSITION;
	private View downView;

	public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode, String undoText) {
		this.listView = listView;
		this.callback = callback;
		this.mode = mode;
		this.undoText = undoText;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

		listView.setOnTouchListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// No swipes start while the list is being scrolled.
				scrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		float density = listView.getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);
		LinearLayout content = new LinearLayout(listView.getContext());
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setBackgroundColor(0xE0333333);
		content.setPadding(2 * pad, pad, pad, pad);
		undoLabel = new TextView(listView.getContext());
		undoLabel.setTextColor(Color.WHITE);
		undoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		content.addView(undoLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button undoButton = new Button(listView.getContext());
		undoButton.setText("Undo");
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				undo();
			}
		});
		content.addView(undoButton);
		undoPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** True stops swiping (e.g. while an unsaved row is on screen). */
	public void setSwipeDisabled(boolean swipeDisabled) {
		this.swipeDisabled = swipeDisabled;
	}

	/** Commits the pending dismiss, if any: its discard() runs and undo is no longer offered. */
	public void discardUndo() {
		handler.removeCallbacks(undoTimeout);
		hidePopup();
		Undoable undoable = pendingUndoable;
		pendingUndoable = null;
		if (undoable != null)
			undoable.discard();
	}

	private void undo() {
		handler.removeCallbacks(undoTimeout);
		hidePopup();
		Undoable undoable = pendingUndoable;
		pendingUndoable = null;
		if (undoable != null)
			undoable.undo();
	}

	private void hidePopup() {
		if (undoPopup.isShowing())
			undoPopup.dismiss();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (viewWidth < 2)
			viewWidth = listView.getWidth();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			if (swipeDisabled || scrolling)
				return false;
			Rect rect = new Rect();
			int x = (int) event.getX(), y = (int) event.getY();
			downView = null;
			for (int i = 0; i < listView.getChildCount(); i++) {
				View child = listView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					downView = child;
					break;
				}
			}
			if (downView != null) {
				downX = event.getRawX();
				downY = event.getRawY();
				downPosition = listView.getPositionForView(downView);
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// The list still gets the down, for clicks and scrolling.
			return false;
		}

		case MotionEvent.ACTION_MOVE: {
			if (velocityTracker == null || swipeDisabled)
				break;
			velocityTracker.addMovement(event);
			float deltaX = event.getRawX() - downX;
			float deltaY = event.getRawY() - downY;
			if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
				// The list stops its own handling of this gesture (press state, scrolling).
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (swiping) {
				ViewHelper.setTranslationX(downView, deltaX);
				ViewHelper.setAlpha(downView, Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (velocityTracker == null)
				break;
			float deltaX = event.getRawX() - downX;
			velocityTracker.addMovement(event);
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			float absVelocityX = Math.abs(velocityX);
			float absVelocityY = Math.abs(velocityTracker.getYVelocity());
			boolean dismiss = false;
			boolean dismissRight = false;
			if (swiping && Math.abs(deltaX) > viewWidth / 2) {
				dismiss = true;
				dismissRight = deltaX > 0;
			} else if (swiping && minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
					&& absVelocityY < absVelocityX && (velocityX > 0) == (deltaX > 0)) {
				dismiss = true;
				dismissRight = velocityX > 0;
			}
			boolean wasSwiping = swiping;
			if (dismiss && downPosition != ListView.INVALID_POSITION) {
				final View dismissView = downView;
				final int dismissPosition = downPosition;
				ViewPropertyAnimator.animate(dismissView).translationX(dismissRight ? viewWidth : -viewWidth)
						.alpha(0).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								ViewPropertyAnimator.animate(dismissView).setListener(null);
								performDismiss(dismissView, dismissPosition);
							}
						});
			} else if (swiping) {
				ViewPropertyAnimator.animate(downView).translationX(0).alpha(1).setDuration(animationTime)
						.setListener(null);
			}
			resetGesture();
			if (wasSwiping)
				return true;
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			if (velocityTracker == null)
				break;
			if (swiping)
				ViewPropertyAnimator.animate(downView).translationX(0).alpha(1).setDuration(animationTime)
						.setListener(null);
			resetGesture();
			break;
		}
		}
		return false;
	}

	private void resetGesture() {
		if (velocityTracker != null)
			velocityTracker.recycle();
		velocityTracker = null;
		downX = 0;
		downY = 0;
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}

	private void performDismiss(View dismissView, int position) {
		if (mode == UndoMode.SINGLE_UNDO)
			// The earlier row is deleted before the callback moves the list's rows around.
			discardUndo();
		Undoable undoable = callback.onDismiss(listView, position);
		// The row view is recycled for other items: it goes back to its resting state.
		ViewHelper.setTranslationX(dismissView, 0);
		ViewHelper.setAlpha(dismissView, 1f);
		if (undoable == null)
			return;
		pendingUndoable = undoable;
		String title = undoable.getTitle();
		undoLabel.setText(title != null ? title : undoText);
		if (listView.getWindowToken() != null) {
			int bottom = (int) (15 * listView.getResources().getDisplayMetrics().density);
			undoPopup.setWidth(listView.getWidth());
			undoPopup.showAtLocation(listView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, bottom);
		}
		handler.postDelayed(undoTimeout, UNDO_TIMEOUT_MS);
	}
}
