/*
 * Builds a dialog body in code: a white rounded card stacked vertically with a bold title, a
 * message and a row of buttons. The constructor fixes the button setup, so only the views for the
 * chosen ButtonType exist, and callers read them through the getters. Sizes are given in dp and
 * converted through dpToPx. createDialogParams supplies the card's fixed width for setContentView.
 */
package com.vivo.sdkplugin.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogContentView extends LinearLayout {

    public enum ButtonType {
        /**
         * NO_BUTTON still adds an empty row with both buttons null. ONE_BUTTON creates only the
         * positive button. TWO_BUTTON creates both.
         */
        TYPE_NO_BUTTON, TYPE_ONE_BUTTON, TYPE_TWO_BUTTON
    }

    /**
     * The card and both button shapes use this in pixels, not dp, so the corners look smaller on
     * dense screens.
     */
    private int cornerRadius = 20;

    private ButtonType buttonType;

    private Context context;

    private TextView titleView;

    private TextView messageView;

    private TextView positiveButton;

    private TextView negativeButton;

    public DialogContentView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // The one-argument form gives the two-button layout.
        buttonType = ButtonType.TYPE_TWO_BUTTON;
        initLayout();
    }

    public DialogContentView(Context context, ButtonType buttonType) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        this.buttonType = buttonType;
        initLayout();
    }

    private void initLayout() {
        // The call order fixes the vertical order of the children: title, then message, then
        // buttons.
        setupBackground();
        addTitleView();
        addMessageView();
        addButtons();
    }

    private void setupBackground() {
        // Eight values give an x and a y radius for each of the four corners. With no inner shape,
        // the card is filled.
        float[] outerRadii = new float[]{cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius};

        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.WHITE);
        setBackgroundDrawable(shapeDrawable);
    }

    public LayoutParams createDialogParams() {
        // 324 dp wide, e.g. 972 px at density 3.0; the height follows the content.
        float dialogWidth = dpToPx(324);
        LayoutParams layoutParams = new LayoutParams((int) dialogWidth,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    private void addTitleView() {
        TextView textView = new TextView(context);
        float textSize = dpToPx(16);
        // The size is given in pixels converted from dp, so unlike sp it ignores the user's font
        // scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(Color.BLACK);
        Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        textView.setTypeface(boldTypeface);

        LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = (int) dpToPx(20);
        addView(textView, layoutParams);
        this.titleView = textView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void addMessageView() {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14));
        textView.setTextColor(Color.BLACK);

        LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = (int) dpToPx(12);
        layoutParams.bottomMargin = (int) dpToPx(19);
        addView(textView, layoutParams);
        this.messageView = textView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    private void addButtons() {
        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) dpToPx(20);
        // Two buttons take 16 dp plus 140 dp each, so 312 dp of the 324 dp card, leaving 12 dp on
        // the right.
        if (buttonType == ButtonType.TYPE_TWO_BUTTON) {
            addOutlineButton(buttonsLayout);
            addSolidButton(buttonsLayout);
        } else if (buttonType == ButtonType.TYPE_ONE_BUTTON) {
            addSolidButton(buttonsLayout);
            // With one button the row is centered, but the button still carries the 16 dp left
            // margin from the one-argument overload.
            buttonsLayout.setGravity(Gravity.CENTER);
        }
        addView(buttonsLayout, layoutParams);
    }

    private void addOutlineButton(LinearLayout parentLayout) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        float textSize = dpToPx(16);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(Color.parseColor("#5C81FF"));

        int width = (int) dpToPx(140);
        int height = (int) dpToPx(40);
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.leftMargin = (int) dpToPx(16);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        Drawable background = outlineBackground();
        textView.setBackgroundDrawable(background);
        parentLayout.addView(textView, layoutParams);
        // The outline button is always the negative one.
        this.negativeButton = textView;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    private void addSolidButton(LinearLayout parentLayout) {
        addSolidButton(parentLayout, true);
    }

    private void addSolidButton(LinearLayout parentLayout, boolean needLeftMargin) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));

        int width = (int) dpToPx(140);
        int height = (int) dpToPx(40);
        LayoutParams layoutParams = new LayoutParams(width, height);
        if (needLeftMargin) {
            layoutParams.leftMargin = (int) dpToPx(16);
        }
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        Drawable solidBackground = solidBackground();
        textView.setBackgroundDrawable(solidBackground);
        parentLayout.addView(textView, layoutParams);
        // The solid button is always the positive one.
        this.positiveButton = textView;
    }

    private Drawable outlineBackground() {
        GradientDrawable drawable = createBaseDrawable();
        // 1 dp stroke in the same blue as the text. No fill color is set, so the inside stays
        // transparent.
        int strokeWidth = (int) dpToPx(1);
        drawable.setStroke(strokeWidth, Color.parseColor("#5C81FF"));
        return drawable;
    }

    private Drawable solidBackground() {
        GradientDrawable drawable = createBaseDrawable();
        drawable.setColor(Color.parseColor("#5C81FF"));
        return drawable;
    }

    private GradientDrawable createBaseDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        // Raw pixels, as in setupBackground.
        drawable.setCornerRadius(cornerRadius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * Scales by screen density, e.g. 16 dp at density 2.75 is 44 px. Callers cast to int, which
     * drops any fraction.
     */
    public float dpToPx(int dp) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

}
