/*
 * Top bar built from a fixed layout that holds a status-bar spacer, a left area, a title with an
 * optional image and a remark line, and a right area. The two-argument constructor reads the XML
 * attributes into fields, and initView then inflates the layout and applies those fields to the
 * child views. Public setters change text, colors and visibility afterwards. Clicks on the left
 * area, the title text and the right area are routed to a single TopOnClickListener.
 */
package com.meltadex.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltadex.R;

public class CustomTopNavigation extends LinearLayout implements View.OnClickListener {
    /**
     * Colors left unset in XML keep the Java default of 0, which is fully transparent.
     */
    private int status_empty_color;
    private boolean status_empty_isv = false;
    private int bg_color;
    private Drawable leftImage;
    private boolean LeftButtonIsV = false;
    private String left_str;
    private int left_color;
    private Drawable rightImage;
    private boolean RightButtonIsV = false;
    private String right_str;
    private int right_color;
    private Drawable titleImage;
    private boolean TitleImageIsV = false;
    private String title_str;
    private int title_color;

    View view;
    private View status_empty;
    private ImageView LeftButton;
    private ImageView RightButton;
    private ImageView TitleImage;
    private TextView LeftText;
    private TextView Title;
    private TextView remark_title;
    private TextView RightText;
    private RelativeLayout left_l;
    private RelativeLayout right_l;

    Context context;

    /**
     * Reads no attributes and inflates nothing, so the child-view fields stay null and the setters
     * cannot be used on an instance built this way.
     */
    public CustomTopNavigation(Context context) {
        super(context);
    }

    public CustomTopNavigation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read first and initView runs at the end of getConfig, since it applies
        // the stored fields.
        getConfig(context, attrs);
    }

    public CustomTopNavigation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //获取相关的配置
    private void getConfig(Context context, @Nullable AttributeSet attrs) {
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTopNavigation);
        // Only attributes present in the XML are visited, so an absent one leaves its field at its
        // initial value rather than the default in the getter call; for example, with no
        // title_text_color, title_color stays 0.
        int indexCount = typedArray.getIndexCount();
        for(int i = 0; i < indexCount; i ++) {
            switch (typedArray.getIndex(i)) {
                //状态栏的高度的色彩
                case R.styleable.CustomTopNavigation_status_empty_color:
                    status_empty_color = typedArray.getColor(R.styleable.CustomTopNavigation_status_empty_color, 0xFFFFFFFF);
                    break;
                case R.styleable.CustomTopNavigation_status_empty_isv:
                    // A true value later hides the spacer as GONE; false, the field's initial
                    // value, shows it.
                    status_empty_isv = typedArray.getBoolean(R.styleable.CustomTopNavigation_status_empty_isv, true);
                    break;

                //导航栏的色彩配置
                case R.styleable.CustomTopNavigation_bg_color:
                    bg_color = typedArray.getColor(
                            R.styleable.CustomTopNavigation_bg_color, context.getResources().getColor(R.color.colorPrimary));
                    break;

                //导航栏左侧的区域
                case R.styleable.CustomTopNavigation_left_image:
                    leftImage = typedArray.getDrawable(R.styleable.CustomTopNavigation_left_image);
                    break;
                case R.styleable.CustomTopNavigation_left_image_isv:
                    LeftButtonIsV = typedArray.getBoolean(R.styleable.CustomTopNavigation_left_image_isv, false);
                    break;
                case R.styleable.CustomTopNavigation_left_text:
                    left_str = typedArray.getString(R.styleable.CustomTopNavigation_left_text);
                    break;
                case R.styleable.CustomTopNavigation_left_text_color:
                    left_color = typedArray.getColor(R.styleable.CustomTopNavigation_left_text_color, 0xFFFFFFFF);
                    break;

                //导航栏右侧的区域
                case R.styleable.CustomTopNavigation_right_image:
                    rightImage = typedArray.getDrawable(R.styleable.CustomTopNavigation_right_image);
                    break;
                case R.styleable.CustomTopNavigation_right_image_isv:
                    RightButtonIsV = typedArray.getBoolean(R.styleable.CustomTopNavigation_right_image_isv, false);
                    break;
                case R.styleable.CustomTopNavigation_right_text:
                    right_str = typedArray.getString(R.styleable.CustomTopNavigation_right_text);
                    break;
                case R.styleable.CustomTopNavigation_right_text_color:
                    right_color = typedArray.getColor(R.styleable.CustomTopNavigation_right_text_color, 0xFFFFFFFF);
                    break;

                //导航栏中间的区域
                case R.styleable.CustomTopNavigation_title_image:
                    titleImage = typedArray.getDrawable(R.styleable.CustomTopNavigation_title_image);
                    break;
                case R.styleable.CustomTopNavigation_title_image_isv:
                    TitleImageIsV = typedArray.getBoolean(R.styleable.CustomTopNavigation_title_image_isv, false);
                    break;
                case R.styleable.CustomTopNavigation_title_text:
                    title_str = typedArray.getString(R.styleable.CustomTopNavigation_title_text);
                    break;
                case R.styleable.CustomTopNavigation_title_text_color:
                    title_color = typedArray.getColor(R.styleable.CustomTopNavigation_title_text_color, 0xFFFFFFFF);
                    break;
            }
        }
        // Recycled before initView, which uses only the fields copied out above.
        typedArray.recycle();
        //创建界面效果
        initView(context);
    }

    /**
     * 设置中间的文字
     * */
    public void setTitleText(String setTitle) {
        // title_color is reapplied each time, so text set here uses the configured title color.
        this.Title.setText(setTitle);
        this.Title.setTextColor(title_color);
    }

    /**
     * 设置备注标题的文字和可见性
     * */
    public void setRemarkTitle(int isv, String re) {
        // An empty string keeps the current text while still applying the visibility, and re must
        // not be null; isv takes a View visibility constant such as VISIBLE or GONE.
        if(!re.isEmpty()) this.remark_title.setText(re);
        this.remark_title.setVisibility(isv);
    }
    /**
     * 获取title的文字
     * @return
     * */
    public String getTitle() {
        return this.Title.getText().toString();
    }

    /**
     * Shows or hides the whole clickable area, both image and text.
     */
    public void setRightVisibility(int isv) {
        this.right_l.setVisibility(isv);
    }
    public void setLeftVisibility(int isv) {
        this.left_l.setVisibility(isv);
    }
    public void setTopBgColor(int color) {
        // view is this widget itself, so this colors the whole bar; the spacer keeps its own color
        // on top.
        this.view.setBackgroundColor(color);
    }
    public void setStatusEmptyColor(int color) {
        this.status_empty.setBackgroundColor(color);
    }

    private void initView(Context context) {
        //加载整体的视图布局
        view = LayoutInflater.from(context).inflate(R.layout.custom_top_navigation, this, true);
        //设置整体的背景色

        view.setBackgroundColor(bg_color);
        // inflate with attachToRoot true returns the root, so view is this LinearLayout and the
        // inflated children are its descendants.
        status_empty = view.findViewById(R.id.status_empty);
        status_empty.setBackgroundColor(status_empty_color);
        status_empty.setVisibility(status_empty_isv ? View.GONE : View.VISIBLE);

        LeftButton = (ImageView) view.findViewById(R.id.left_image);
        LeftText = (TextView) view.findViewById(R.id.left_text);

        remark_title = (TextView) view.findViewById(R.id.remark_title);
        TitleImage = (ImageView) view.findViewById(R.id.title_image);
        Title = (TextView) view.findViewById(R.id.top_title);

        RightButton = (ImageView) view.findViewById(R.id.right_image);
        RightText = (TextView) view.findViewById(R.id.right_text);

        left_l = (RelativeLayout) view.findViewById(R.id.left_l);
        right_l = (RelativeLayout) view.findViewById(R.id.right_l);
        // Listeners go on the left and right containers and on the title text, but not the title
        // image, matching the ids checked in onClick.
        left_l.setOnClickListener(this);
        Title.setOnClickListener(this);
        right_l.setOnClickListener(this);

        //各个部分的设置
        if (leftImage != null) {
            // Each image's visibility flag is applied only when that image is given, so an image
            // without its flag is hidden by the flag's initial false; the drawable is set as the
            // background and fills the view's bounds.
            LeftButton.setBackground(leftImage);
            LeftButton.setVisibility(LeftButtonIsV ? VISIBLE : GONE);
        }

        if (rightImage != null) {
            RightButton.setBackground(rightImage);
            RightButton.setVisibility(RightButtonIsV ? VISIBLE : GONE);
        }

        if (titleImage != null) {
            TitleImage.setBackground(titleImage);
            TitleImage.setVisibility(TitleImageIsV ? VISIBLE : GONE);
        }

        if (left_str != null) {
            // Each text color is applied only together with its text.
            LeftText.setText(left_str);
            LeftText.setTextColor(left_color);
        }

        if(title_str != null) {
            Title.setText(title_str);
            Title.setTextColor(title_color);
        }

        if (right_str != null) {
            RightText.setText(right_str);
            RightText.setTextColor(right_color);
        }
    }


    //额外的方便调用
    @Override
    public void onClick(View view) {
        // With no listener registered, clicks on all three areas are ignored.
        if (topOnClickListener != null) {
            switch (view.getId()) {
                case R.id.left_l:
                    topOnClickListener.LeftOnClick();
                    break;
                case R.id.right_l:
                    topOnClickListener.RightOnClick();
                    break;
                case R.id.top_title:
                    topOnClickListener.TitleOnClick();
                    break;
            }
        }
    }

    /**
     * One listener serves all three areas; setting a new one replaces the old one.
     */
    TopOnClickListener topOnClickListener;
    public void setTopOnClickListener(TopOnClickListener topOnClickListener) {
        this.topOnClickListener = topOnClickListener;
    }

    /**
     * Methods take no view argument; the method that is called tells which area was tapped.
     */
    public interface TopOnClickListener {
        //左边区域被点击了
        public void LeftOnClick();
        //右边区域被点击了
        public void RightOnClick();
        //中间文字区域被点击了
        public void TitleOnClick();
    }
}
