/*
 * A LinearLayout that inflates the nav_bar_layout resource, found by name through EUExUtil, and
 * fills itself with it. It then marks one item as selected by giving it the select text style and
 * the item background. Both constructors run the same init, so the bar is built the same way with
 * or without a default style.
 */
package com.velvotec.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

public class NavBar extends LinearLayout {

    private LinearLayout rootLayout;

    public NavBar(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NavBar(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        rootLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                EUExUtil.getResLayoutID("nav_bar_layout"), null);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(rootLayout, params);

        // The child at index 4 must exist and be a TextView, or the cast or the following calls
        // throw.
        int selection = 4;
        TextView selectedTV = (TextView) rootLayout.getChildAt(selection);
        selectedTV.setTextAppearance(getContext(), EUExUtil.getResStyleID("nav_bar_textstyle_select"));
        selectedTV.setBackgroundResource(EUExUtil.getResDrawableID("nav_bar_item_bg"));

    }

}
