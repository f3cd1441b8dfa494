package com.oblevel.credit.jobs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellebex.app.news.view.pullrefresh.PullToRefreshListView;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.utils.MD5Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Shared steps of the job tests: the server replacement, waiting for worker threads, a fresh
 * user, texts of views and list rows, a pull-up.
 */
public class JobSupport {
	public static final String PASSWORD = "secret1";

	/** Brings up the server replacement (once per JVM). */
	public static void server() {
		StubServer.start();
	}

	/** Runs the main looper, letting 50 ms pass each round, until done holds; fails after 10 s. */
	public static void until(String what, BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 200)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Lets the worker threads and the main looper run for ms. */
	public static void settle(long ms) {
		long end = ms / 50;
		int[] n = { 0 };
		until("time", () -> n[0]++ >= end);
	}

	/** Waits until an activity of cls is started (skipping other starts) and returns its intent. */
	public static Intent started(Class<?> cls) {
		Intent[] found = new Intent[1];
		until(cls.getSimpleName() + " started", () -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** Registers a new user with the SMS code and logs in through the app's DoNetAPIManager; returns the phone. */
	public static String newUser() {
		DoNetAPIManager dc = DoNetAPIManager.getInstance();
		String phone = "13" + String.format("%09d", ThreadLocalRandom.current().nextInt(1000000000));
		dc.register(phone, null, null);
		String answer = dc.register(phone, StubServer.lastSms(phone), MD5Util.md5(PASSWORD));
		assertTrue(answer, answer.contains("\"isSuccess\":true"));
		assertTrue(dc.login(phone, PASSWORD, "job-test"));
		return phone;
	}

	/** The texts of the visible TextViews under view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** Each row of the list's own adapter as its visible texts joined by " | ". */
	public static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(String.join(" | ", texts(a.getView(i, null, list))));
		return out;
	}

	/** The drawable resource an ImageView shows. */
	public static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Taps row i of the list. */
	public static void clickRow(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/** Scrolls the list to its end and drags it up as a finger does, which loads the next page. */
	public static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		until("list at its end", () -> pull.getScrollY() == 0 && list.getLastVisiblePosition() == list.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 150 * i, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y - 600, 0));
	}
}
