/*
 * Title bar layout that inflates the title layout into itself, looks up its back icon, title,
 * right text and right icon, then fills them from the CustomTitleBar styleable attributes.
 * initView must find the child views before applyAttributes writes into them, which is why the
 * constructor runs them in that order. The right side shows either text or an icon, chosen by
 * titlebar_type. When the configuration's uiMode is night, the bar uses the alternate icons and
 * white text. onDraw then paints a black background instead of white. The listener setters forward
 * clicks to the matching child views.
 */
package com.evdalio.ble.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tech.dratera.watchface.R;

public class CustomTitleBar extends RelativeLayout {

    public TextView titleView;
    public TextView rightText;
    public ImageView backIcon;
    public ImageView rightIcon;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    public void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        String title = typedArray.getString(R.styleable.CustomTitleBar_title);
        // Each icon falls back to a default drawable when its attribute is absent; the night
        // variants default to the same drawables as the day ones.
        int leftIconRes = typedArray.getResourceId(R.styleable.CustomTitleBar_left_icon, R.drawable.return_back);
        int rightIconRes = typedArray.getResourceId(R.styleable.CustomTitleBar_right_icon, R.drawable.icon_more);
        int leftIconResNight = typedArray.getResourceId(R.styleable.CustomTitleBar_left_icon_b, R.drawable.return_back);
        int rightIconResNight = typedArray.getResourceId(R.styleable.CustomTitleBar_right_icon_b, R.drawable.icon_more);
        String text = typedArray.getString(R.styleable.CustomTitleBar_right_text);
        // The default 0x0A shows text. Any other value than 0x0A or 0x0B leaves both right-side
        // views with the visibility the inflated layout gave them.
        int type = typedArray.getInt(R.styleable.CustomTitleBar_titlebar_type, 0x0A);
        typedArray.recycle();

        titleView.setText(title);
        backIcon.setImageResource(leftIconRes);
        rightText.setText(text);
        rightIcon.setImageResource(rightIconRes);

        //判断右边功能显示哪个，0x0a文字 0x0b图标
        if (type == 0x0A) {
            rightIcon.setVisibility(GONE);
            rightText.setVisibility(VISIBLE);
        } else if (type == 0x0B) {
            rightText.setVisibility(GONE);
            rightIcon.setVisibility(VISIBLE);
        }

        // This runs after the day icons are set, so in night mode the night icons replace them;
        // outside night mode the day icons stay.
        if (isNightMode(getContext())){
            titleView.setTextColor(Color.WHITE);
            rightText.setTextColor(Color.WHITE);
            backIcon.setImageResource(leftIconResNight);
            rightIcon.setImageResource(rightIconResNight);
        }

    }

    /**
     * Only the night bits of uiMode are compared, so both the "not night" and "undefined" states
     * return false.
     */
    public boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
    }

    //初始化视图
    public final void initView(Context context, AttributeSet attributeSet) {
        // Inflating with this as root attaches the layout's children to this bar, so the lookups
        // below search this bar's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.title, this);
        backIcon = view.findViewById(R.id.iv_back);
        titleView = view.findViewById(R.id.tv_title);
        rightText = view.findViewById(R.id.tv_more);
        rightIcon = view.findViewById(R.id.iv_more);
        applyAttributes(context, attributeSet);
    }

    /**
     * 设置左边按钮的监听事件
     */
    public void setLeftIconOnClickListener(OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }

    /**
     * 设置右边的按钮的监听事件
     */
    public void setRightIconOnClickListener(OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }

    /**
     * 设置右边文字按钮的监听事件
     */
    public void setRightTextOnClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    /**
     * Replaces the title set from the title attribute at runtime.
     */
    public void setTvTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //创建LinearGradient对象
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Paint p = new Paint();
        // Both gradient stops are the same color, so the gradient is a solid fill: white by day,
        // black at night.
        int[] c = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")};
        if (isNightMode(getContext())){
            c = new int[]{Color.parseColor("#000000"), Color.parseColor("#000000")};
        }
        float[] pos = new float[]{0.0f, 1.0f};
        //Shader.TileMode.CLAMP 如果渲染器超出原始边界范围，则会复制边缘颜色对超出范围的区域着色
        p.setShader(new LinearGradient(0, 0, width, height, c,pos, Shader.TileMode.CLAMP));
        // The rectangle covers the whole canvas; the child views draw after onDraw, so they appear
        // on top of it.
        canvas.drawRect(0, 0, width, height, p);
    }

}
