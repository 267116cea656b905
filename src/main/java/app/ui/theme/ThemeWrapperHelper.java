/*
 * Builds the Context a view should inflate with: it wraps the given context in the
 * materialThemeOverlay style found through the view's attributes or default style. It then layers
 * an android:theme or app:theme from the same attributes on top. When no overlay is set, or the
 * context already carries that overlay, the original context comes back unchanged.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeWrapperHelper {
	private static final int[] WRAPPER_ATTRS = {R.attr.materialThemeOverlay};
	private static final int[]
		THEME_ATTRS = {android.R.attr.theme, R.attr.theme};

	/**
	 * When both attributes are set, android:theme wins over app:theme; 0 means neither is present.
	 */
	private static int resolveThemeResId(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, THEME_ATTRS);
		int androidThemeId = ta.getResourceId(0, 0);
		int appThemeId = ta.getResourceId(1, 0);
		ta.recycle();
		return androidThemeId != 0 ? androidThemeId : appThemeId;
	}

	/**
	 * Reading through defStyleAttr and defStyleRes lets the overlay come from the view's default
	 * style as well as from its XML attributes.
	 */
	private static int resolveStyleResId(
		Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes
	) {
		TypedArray ta = context.obtainStyledAttributes(
			attrs, WRAPPER_ATTRS, defStyleAttr, defStyleRes
		);
		int wrapperStyleId = ta.getResourceId(0, 0);
		ta.recycle();
		return wrapperStyleId;
	}

	public static Context wrap(
		Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes
	) {
		int styleResId = resolveStyleResId(context, attrs, defStyleAttr, defStyleRes);
		// Reusing a ContextThemeWrapper that already carries this style avoids nesting a second wrapper.
		boolean wrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == styleResId;
		if (styleResId == 0 || wrapped) {
			return context;
		}
		Context wrappedContext = new ContextThemeWrapper(context, styleResId);
		// The theme attributes are read from the original, unwrapped context
		int themeResId = resolveThemeResId(context, attrs);
		if (themeResId != 0) {
			// Applied with force set to true, so the explicit theme's values override those of the
			// overlay.
			wrappedContext.getTheme().applyStyle(themeResId, true);
		}
		return wrappedContext;
	}
}
