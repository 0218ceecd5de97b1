/*
 * A round, light-grey button that shows a countdown. When the count reaches zero, or when the
 * button is tapped, it starts the activity named in the app's "SCA" meta-data and finishes the
 * hosting activity. add2Layout creates it with a three-second count in the top-right corner of a
 * RelativeLayout, and makes it invisible when MarketChecker reports true. The host drives the
 * ticks: onResume restarts the count from its current value and onPause removes pending ticks, so
 * the remaining time survives a pause.
 */
package ui.countdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import localized.text.res.TextRes;

import market.check.MarketChecker;

import display.util.screen.metric.DisplayUtils;

public class CountdownCloseView extends TextView {

    /**
     * Bound to the thread that creates the view. onDetachedFromWindow sets it to null, which is
     * why every use checks for null.
     */
    private Handler mHandler = new Handler();
    private Paint mPaint;
    /**
     * The seconds left, as last shown; onResume resumes counting from this value.
     */
    private int mIndex;

    public CountdownCloseView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.LTGRAY);
        setGravity(Gravity.CENTER);
        setTextSize(12);
        setTextColor(getResources().getColor(android.R.color.white));
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The radius is half the width, which fills the view only when it is square, as the 35x35
        // dp size from add2Layout makes it.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, mPaint);
        canvas.restore();
        // The text is drawn after the circle so that it appears on top.
        super.onDraw(canvas);
    }

    /**
     * 将倒计时关闭按钮添加到布局中
     * 
     * @param context
     *            应用上下文
     * @param layout
     *            要添加到的布局
     * @return 自定义的关闭按钮
     */
    public static final CountdownCloseView add2Layout(Context context, ViewGroup layout) {
        CountdownCloseView view = new CountdownCloseView(context);
        view.mIndex = 3;// 倒计时时间
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context,
                35), DisplayUtils.dip2px(context, 35));
        // RelativeLayout.LayoutParams is used here, so the layout passed in is expected to be a
        // RelativeLayout.
        params.rightMargin = DisplayUtils.dip2px(context, 25);
        params.topMargin = DisplayUtils.dip2px(context, 25);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        layout.addView(view, params);

        if (MarketChecker.checkMarket(context)) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        return view;

    }

    private void postRunnable(Runnable runnable, long delay) {
        if (null != mHandler) {
            mHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * 开始定时执行
     * 
     * @param index
     *            倒计时时间
     * @param delayTime
     *            首次执行前的延迟时间
     */
    private void runTimer(final int index, long delayTime) {
        // Each tick stores and shows the count, then schedules the next tick one second later.
        // Example: runTimer(3, 0) shows "3s", "2s", "1s" and "0s", then calls finish() about three
        // seconds after it started.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                mIndex = index;
                setText(TextRes.getJUMP() + index + "s");
                if (index > 0) {
                    runTimer(index - 1, 1000);
                } else {
                    finish();
                }
            }
        }, delayTime);
    }

    public void onPause() {
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onResume() {
        // Example: if the view is paused while showing "2s", mIndex is 2 and resuming shows "2s"
        // again right away.
        runTimer(mIndex, 0);
    }

    private void finish() {
        // The target activity is read from the "SCA" meta-data entry of this app's application
        // tag.
        String activity = "";
        try {
            ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(
                    getContext().getPackageName(), PackageManager.GET_META_DATA);
            activity = appInfo.metaData.getString("SCA");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClassName(getContext(), activity);
        // NEW_TASK is added because the intent is started from the view's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        ((Activity) getContext()).finish();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Already posted ticks still run, but their postRunnable calls now do nothing, so the
        // countdown stops after at most one more tick.
        mHandler = null;
        setOnClickListener(null);
    }
}
