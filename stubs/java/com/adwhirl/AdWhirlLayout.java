/*
 * The key is only logged. Each request replaces any pending rotation, so at most one is queued;
 * detaching cancels it, and a rotation before setAdWhirlInterface does nothing.
 */
package com.adwhirl;

// Stand-in for the AdWhirl ad layout: once on screen and at each rotation it calls, on the UI
// thread, the next custom-event handler of its interface by name (callSmartAd, ivdopiaBanners, ...).

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdWhirlLayout extends RelativeLayout {
	private static final String TAG = "AdWhirlLayout";
	private static final String[] HANDLERS = { "callSmartAd", "ivdopiaBanners" };
	private static final long REFRESH_INTERVAL = 60 * 1000;

	public AdWhirlManager adWhirlManager = new AdWhirlManager();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdWhirlInterface mInterface;
	private int mNext = 0;

	private final Runnable mRotate = new Runnable() {
		public void run() {
			callNextHandler();
		}
	};

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public AdWhirlLayout(Activity context, String key) {
		super(context);
		Log.i(TAG, "created with key " + key);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		mInterface = adWhirlInterface;
	}

	public void rotateThreadedNow() {
		mHandler.removeCallbacks(mRotate);
		mHandler.post(mRotate);
	}

	public void rotateThreadedDelayed() {
		mHandler.removeCallbacks(mRotate);
		mHandler.postDelayed(mRotate, REFRESH_INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		rotateThreadedNow();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mRotate);
		super.onDetachedFromWindow();
	}

	// Calls the next handler the interface object has, which shows its ad; a missing one is skipped.
	private void callNextHandler() {
		if (mInterface == null) return;
		for (int i = 0; i < HANDLERS.length; i++) {
			String name = HANDLERS[mNext];
			mNext = (mNext + 1) % HANDLERS.length;
			Method method;
			try {
				method = mInterface.getClass().getMethod(name);
			} catch (NoSuchMethodException e) {
				continue;
			}
			Log.i(TAG, "custom event " + name);
			try {
				method.invoke(mInterface);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return;
		}
	}
}
