/*
 * An EditText that shows an X icon at its right end whenever it holds text, and clears the text
 * when that icon is tapped. The constructor loads the icon and calls setup, which sizes the icon,
 * sets its first state and installs the touch and text listeners. After that, every text change
 * re-runs updateClearIcon, and a tap in the icon area empties the field and hides the icon.
 */
package com.mivalix.trafmon.singapore.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

public final class ClearableEditText extends AppCompatEditText {
    private final String placeholder;
    private final Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The text is compared with this value, so the icon is hidden exactly when the field is
        // empty.
        this.placeholder = "";

        // Set the X icon
        clearIcon  = ContextCompat.getDrawable(this.getContext(), android.R.drawable.presence_offline);
        setup();
    }

    /**
     * Refresh and display the X icon when text shows up
     */
    public static void refreshClearIcon(ClearableEditText v) {
        v.updateClearIcon();
    }

    /**
     * Keeps the left, top and bottom drawables and replaces only the right slot.
     */
    private void showClearIcon() {
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                clearIcon,
                getCompoundDrawables()[3]);
    }

    /**
     * Setup appearance and onTouchListener
     */
    private void setup() {
        // Bounds must be set before updateClearIcon runs, because setCompoundDrawables draws
        // nothing for a drawable without bounds; getDrawable may return null, hence the check.
        if (clearIcon != null) {
            clearIcon.setBounds(
                    0,
                    0,
                    clearIcon.getIntrinsicWidth(),
                    clearIcon.getIntrinsicHeight()
            );
        }

        updateClearIcon();

        this.setOnTouchListener(
                (view, event) -> handleTouch(this, view, event));

        // Add on text change listener
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshClearIcon(ClearableEditText.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Helper static method to handle touch events
     */
    private static boolean handleTouch(ClearableEditText clearableEditText, View v, MotionEvent event) {
        // The icon counts as visible only when the right compound drawable is set.
        boolean isUpWithIcon = clearableEditText.getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP;
        if (isUpWithIcon) {
            clearableEditText.performClick();
        }

        if (isUpWithIcon) {
            // Check if the icon click event is inside the Drawable
            final float xTapped = event.getX();
            final int xRightEdge = clearableEditText.getWidth() - clearableEditText.getPaddingRight();
            // The field is cleared only when the tap falls within the icon's width to the left of
            // the right padding edge; for example, with width 500, padding 20 and an icon 48 wide,
            // a tap clears it for x above 432.
            if (xTapped > xRightEdge - clearableEditText.clearIcon.getIntrinsicWidth()) {
                clearableEditText.setText("");
                clearableEditText.hideClearIcon();
            }
        }

        // Returning false lets the EditText still handle the touch, so cursor placement keeps
        // working.
        return false;
    }

    /**
     * Update display of the X icon depending on whether the current text is empty
     */
    private void updateClearIcon() {
        if (String.valueOf(this.getText()).equals(this.placeholder)) {
            hideClearIcon();
        } else {
            showClearIcon();
        }
    }

    private void hideClearIcon() {
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                null,
                getCompoundDrawables()[3]);
    }

    /**
     * Property for the X drawable icon
     */
    public final Drawable getClearIcon() {
        return clearIcon;
    }

    @Override
    public boolean performClick()   {
        return super.performClick();
    }
}
