/*
 * Shows a small dialog as a floating window that is added straight to the window manager as a
 * phone-type system window, so it is not tied to any activity. Callers chain the setters and then
 * call show(), which builds the views from the stored fields the first time and adds the root
 * layout as a centered, wrap-content window. Values set after that first build do not reach the
 * views, because the same layout is reused on every later show(). Each of the three buttons
 * reports to this object's onClick, which runs the matching listener and then removes the window.
 * Exceptions from adding or removing the window are swallowed, so a failed show() simply displays
 * nothing.
 */
package net.melvono.sharesdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 窗口dialog
 */
public class WindowDialog implements View.OnClickListener {
    /**
     * Always the application context. It has no window token of its own, so the dialog can only
     * appear through the system window type chosen in show().
     */
    Context mContext;

    boolean mCancelable = true;
    String mTitle;
    String mMessage;
    String mActionUrl;
    /**
     * Drawable resource id for the title icon. The default of 0, or any value not above 0, hides
     * the icon view.
     */
    int mIcon;
    WindowManager mWindowManager;
    ViewGroup mRootLayout;
    ViewGroup mContentLayout;
    TextView mToastView;
    private Handler mHandler = null;
    private String mLeftText;
    private String mMiddleText;
    private String mRightText;
    private Button mLeftBtn;
    private Button mMiddleBtn;
    private Button mRightBtn;
    private View.OnClickListener mLeftListener;
    private View.OnClickListener mMiddleListener;
    private View.OnClickListener mRightListener;

    public WindowDialog(Context context) {
        this.mContext = context.getApplicationContext();
        mHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Every setter only stores its value and returns this for chaining. The value is read once,
     * when initDialogLayout() runs during the first show().
     */
    public WindowDialog setIcon(int icon) {
        mIcon = icon;
        return this;
    }

    public WindowDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public WindowDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public WindowDialog setMessage(String msg) {
        mMessage = msg;
        return this;
    }

    /**
     * The left button is shown when it has a listener or non-empty text. Text with a null listener
     * gives a button that only closes the window. A listener with no text gives a blank button
     * that still works.
     */
    public WindowDialog setLeftButton(String text,
                                      View.OnClickListener onClickListener) {
        mLeftText = text;
        mLeftListener = onClickListener;
        return this;
    }

    public WindowDialog setMiddleButton(String text,
                                        View.OnClickListener onClickListener) {
        mMiddleText = text;
        mMiddleListener = onClickListener;
        return this;
    }

    public WindowDialog setRightButton(String text,
                                       View.OnClickListener onClickListener) {
        mRightText = text;
        mRightListener = onClickListener;
        return this;
    }

    /**
     * Call after all setters, since the layout is built once from the fields as they stand at this
     * moment.
     */
    public void show() {
        try {

            mWindowManager = (WindowManager) mContext.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);

            // The layout is built once, so a second show() finds it already added and adds no
            // second window that onClick could not remove.
            if (mRootLayout == null)
                mRootLayout = initDialogLayout();

            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

            // 类型
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            // 设置图片格式，效果为背景透明
            wmParams.format = PixelFormat.TRANSLUCENT;
            // Not focusable means the window never takes key focus, so key input, including back,
            // goes to whatever is underneath. Not touch modal passes touches outside its bounds to
            // the windows behind it, so an outside tap does not close it and only a button press
            // does.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // 调整悬浮窗显示的停靠位置为居中
            wmParams.gravity = Gravity.CENTER;
            // 设置x、y初始值，相对于gravity
            wmParams.x = 0;
            wmParams.y = 0;

            // 设置悬浮窗口长宽数据
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // After onClick has removed the window the parent is null again, so a later show()
            // re-adds the same layout with its old texts and button states. While the window is
            // still attached, the call does nothing.
            if (mRootLayout.getParent() == null)
                mWindowManager.addView(mRootLayout, wmParams);
        } catch (Throwable e) {
        }
    }

    ViewGroup initDialogLayout() {
        // Sizes below are written in dp and multiplied by density to get pixels. For example, at
        // density 2.0 the 15 dp margin becomes 30 px and the 40 dp title row becomes 80 px.
        float density = ScreenUtil.getDensity(mContext);
        LinearLayout rootLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundResource(android.R.drawable.alert_dark_frame);

        int margin = (int) (15 * density);
        rp.setMargins(margin, margin, margin, margin);

        rootLayout.setLayoutParams(rp);
        // 标题
        LinearLayout titleLayout = new LinearLayout(mContext);
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams titleLyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * density));
        rootLayout.addView(titleLayout, titleLyParams);

        ImageView icon = new ImageView(mContext);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconPadding = (int) (3 * density);
        icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                (int) (30 * density), (int) (30 * density));
        titleLayout.addView(icon, iconParams);
        // When there is no icon, the icon view is GONE rather than invisible, so it takes no space
        // and the title is centered alone in the row.
        if (mIcon > 0) {
            icon.setImageResource(mIcon);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView titleTv = new TextView(mContext);
        int textPadding = (int) (5 * density);
        titleTv.setPadding(textPadding, textPadding, textPadding, textPadding);
        titleTv.setText(mTitle);
        titleTv.setTextColor(Color.WHITE);
        // The size is in sp, so it follows the user's font scale, while the row heights follow
        // only density.
        titleTv.setTextSize(22);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        LinearLayout.LayoutParams titletvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.addView(titleTv, titletvParams);

        // 分割线
        View line1 = new View(mContext);
        // Full-width, 2 dp high divider. A second one below separates the message from the
        // buttons.
        LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * density));
        line1.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
        rootLayout.addView(line1, line1Params);

        // 内容
        LinearLayout contentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int contentPadding = (int) (5 * density);
        contentLayout.setPadding(contentPadding, contentPadding, contentPadding,
                contentPadding);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentLayout, contentParams);

        // content view
        TextView messsage = new TextView(mContext);
        messsage.setText(mMessage);
        messsage.setTextColor(Color.WHITE);
        messsage.setTextSize(17);

        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(messsage, messageParams);

        // 分割线
        View line2 = new View(mContext);
        LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * density));
        line2.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
        rootLayout.addView(line2, line2Params);

        // 按钮
        LinearLayout btnLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Centers the row's contents horizontally, which matters only when every button is GONE or
        // their weights leave no room to share.
        btnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int btnLayoutPadding = (int) (5 * density);
        btnLayout.setPadding(btnLayoutPadding, btnLayoutPadding, btnLayoutPadding,
                btnLayoutPadding);
        rootLayout.addView(btnLayout, btnLayoutParams);

        // left button
        mLeftBtn = new Button(mContext);
        mLeftBtn.setText(mLeftText);
        // All three buttons share this object as their listener, so one handler can close the
        // window whatever button is pressed.
        mLeftBtn.setOnClickListener(this);
        LinearLayout.LayoutParams mleftBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * density));
        // With wrap-content width and equal weight 1, the spare width of the row is split equally
        // among the visible buttons. GONE buttons take no share, so one or two visible buttons
        // fill the row between them.
        mleftBtnParams.weight = 1;
        btnLayout.addView(mLeftBtn, mleftBtnParams);
        // The button is hidden only when both its listener is null and its text is empty. The
        // check runs after addView, so the button stays in the row but takes no space.
        if (mLeftListener == null && StringUtil.isNullOrEmpty(mLeftText)) {
            mLeftBtn.setVisibility(View.GONE);
        }
        // middle button
        mMiddleBtn = new Button(mContext);
        mMiddleBtn.setText(mMiddleText);
        mMiddleBtn.setOnClickListener(this);
        LinearLayout.LayoutParams mmiddleBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * density));
        mmiddleBtnParams.weight = 1;
        btnLayout.addView(mMiddleBtn, mmiddleBtnParams);
        if (mMiddleListener == null && StringUtil.isNullOrEmpty(mMiddleText)) {
            mMiddleBtn.setVisibility(View.GONE);
        }
        // right button
        mRightBtn = new Button(mContext);
        mRightBtn.setText(mRightText);
        mRightBtn.setOnClickListener(this);
        LinearLayout.LayoutParams mrightBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * density));
        mrightBtnParams.weight = 1;
        btnLayout.addView(mRightBtn, mrightBtnParams);

        if (mRightListener == null && StringUtil.isNullOrEmpty(mRightText)) {
            mRightBtn.setVisibility(View.GONE);
        }
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        // Views do not override equals, so this compares references against the three stored
        // buttons.
        if (v.equals(mLeftBtn)) {
            // The caller's listener runs before the window is removed, so it still sees the dialog
            // attached. If the listener throws, the removal below is not reached.
            if (mLeftListener != null)
                mLeftListener.onClick(v);
        } else if (v.equals(mMiddleBtn)) {
            if (mMiddleListener != null)
                mMiddleListener.onClick(v);
        } else if (v.equals(mRightBtn)) {
            if (mRightListener != null)
                mRightListener.onClick(v);
        }

        // 任一按钮点击后关闭窗口
        try {
            // Removing a view that is no longer attached throws an exception, which this catch
            // swallows.
            mWindowManager.removeView(mRootLayout);
        } catch (Throwable e) {
        }
    }
}
