package com.selsadex.xtremum.controller;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Countdown before a code or mail may be sent again. With a counter view it shows the message and
 * the time left each tick; when time is up it clears the view and tells the listener.
 */
public class CounterMeter extends CountDownTimer {

	public interface UpdateUIListener {
		void upadteUI();
	}

	private UpdateUIListener listener;
	private TextView counterView;
	private String message;

	public CounterMeter(UpdateUIListener listener, long millisInFuture, long countDownInterval) {
		this(listener, millisInFuture, countDownInterval, null, null, null);
	}

	public CounterMeter(UpdateUIListener listener, long millisInFuture, long countDownInterval,
			TextView counterView, String message, Context appContext) {
		super(millisInFuture, countDownInterval);
		this.listener = listener;
		this.counterView = counterView;
		this.message = message;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (counterView != null) {
			long seconds = (millisUntilFinished + 999) / 1000;
			String time = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
			counterView.setText(message == null || message.length() == 0 ? time : message + " " + time);
		}
	}

	@Override
	public void onFinish() {
		if (counterView != null)
			counterView.setText("");
		if (listener != null)
			listener.upadteUI();
	}
}
