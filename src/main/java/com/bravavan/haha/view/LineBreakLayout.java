/*
 * A ViewGroup that fills itself with tag TextViews built from several kinds of data and flows them
 * left to right, wrapping when the next tag would pass the available width. The setters create the
 * tags, onMeasure runs placeLables without laying out to get the content size, and onLayout runs
 * it again with the final width to place each child. placeLables hands the widest row width to
 * onMeasure through a field, and one spacing value separates tags both across a row and between
 * rows.
 */
package com.bravavan.haha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.response.ChildResponse;
import com.bravavan.haha.response.TagsResponse;
import com.bravavan.haha.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签布局：标签从左到右排，一行放不下就换行。
 */
public class LineBreakLayout extends ViewGroup {

    public interface OnClickListener {
        void onClick(String keyWord);
    }

    /**
     * setLables2 里选中的标签，按点选的先后
     */
    public List<TagsResponse> lableSelected = new ArrayList<>();
    private OnClickListener onClickListener;
    /**
     * Gap in pixels between tags and between rows, also used as the side padding inside each tag;
     * 8dp at the screen density.
     */
    private final int space;
    /**
     * Widest row width from the most recent placeLables run; onMeasure reads it right after
     * calling it.
     */
    private int widest;

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        space = Utils.dip2px(context, 8);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * 评价标签：名称(次数)。add 为 false 时先清掉旧标签。
     */
    public void setLables(List<TagsResponse> lables, boolean add) {
        if (!add) {
            removeAllViews();
        }
        for (TagsResponse lable : lables) {
            addLable(lable.NAME + "(" + lable.NUMBER + ")");
        }
    }

    /**
     * 可选的评价标签：点一下选中，再点一下取消。add 为 false 时先清掉旧标签和选中。
     */
    public void setLables2(List<TagsResponse> lables, boolean add) {
        if (!add) {
            removeAllViews();
            lableSelected.clear();
        }
        for (final TagsResponse lable : lables) {
            addLable(lable.NAME).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection lives on the view; the list mirrors it, appending on each pick so
                    // the order follows the taps and removing the first equal entry on a second
                    // tap.
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        lableSelected.add(lable);
                    } else {
                        lableSelected.remove(lable);
                    }
                }
            });
        }
    }

    /**
     * Always replaces existing tags and shows the strings as given, with no count suffix.
     */
    public void setLablesProduct(String[] lables) {
        removeAllViews();
        for (String lable : lables) {
            addLable(lable);
        }
    }

    /**
     * 孩子：性别和年龄，如“男 5岁”。
     */
    public void setLablesChild(List<ChildResponse> children) {
        removeAllViews();
        for (ChildResponse child : children) {
            addLable(Utils.getSex(child.SEX) + " " + Utils.getCurrentAgeByBirthdate(child.BIRTHDAY) + "岁");
        }
    }

    /**
     * 搜索历史：点一个关键词回调 onClick。
     */
    public void setHistory(String[] history) {
        removeAllViews();
        for (final String keyWord : history) {
            addLable(keyWord).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the history string the tag was built from.
                    onClickListener.onClick(keyWord);
                }
            });
        }
    }

    /**
     * Builds one styled tag and appends it as the last child, so tags appear in the order the
     * setters add them; it is returned so callers can attach click handling.
     */
    private TextView addLable(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(12);
        tv.setTextColor(getResources().getColor(R.color.six));
        tv.setBackgroundResource(R.drawable.lable_bg);
        // Side padding is the full spacing and vertical padding half of it, e.g. 8dp left and
        // right and 4dp top and bottom.
        tv.setPadding(space, space / 2, space, space / 2);
        addView(tv);
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Tags are measured at natural size with no width limit, so a tag wider than a row is not
        // shrunk.
        measureChildren(unspecified, unspecified);
        // An unspecified width means no limit, putting every tag on one row; otherwise the row
        // width is the given size less horizontal padding.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = placeLables(maxWidth, false);
        // resolveSize keeps the content size under an AT_MOST limit and takes the given size when
        // EXACTLY.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are recomputed from the final bounds less padding rather than reused from
        // onMeasure.
        placeLables(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * 按宽度 maxWidth 排标签，layout 为 true 时摆放子控件。返回内容高度，并记下最宽一行的宽度。
     */
    private int placeLables(int maxWidth, boolean layout) {
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps only when the row already holds a tag, so an over-wide tag sits alone on its
            // row; with maxWidth 300, x 250 and w 80 the tag starts a new row.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                // The next row starts one spacing below the tallest tag of the current row.
                y += lineHeight + space;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            // x + w leaves out the trailing spacing, so widest is the right edge of the furthest
            // tag.
            widest = Math.max(widest, x + w);
            x += w + space;
            lineHeight = Math.max(lineHeight, h);
        }
        // Top of the last row plus its tallest tag; 0 with no children.
        return y + lineHeight;
    }
}
