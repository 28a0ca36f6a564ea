/*
 * Wraps a context in the style named by materialThemeOverlay, then applies the view's own theme
 * attribute on top of that style.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import de.melledor.cop.zx1companion.googleplay.R;

public class ThemeOverlayHelper {

	private static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};

	private static final int[] styleAttrs = new int[]{R.attr.materialThemeOverlay};

	/**
	 * Prefers android:theme over the app theme attribute and returns 0 when neither is set.
	 */
	private static int resolveThemeOverlay(Context context, AttributeSet attrs) {
		int id, themeId;
		final TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
		id = ta.getResourceId(0, 0);
		themeId = ta.getResourceId(1, 0);
		ta.recycle();
		return id == 0 ? themeId : id;
	}

	/**
	 * Reads materialThemeOverlay from the attributes, falling back to defStyleAttr and then
	 * defStyleRes, and returns 0 if it is unset.
	 */
	private static int resolveStyleId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final TypedArray ta = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
		final int id = ta.getResourceId(0, 0);
		ta.recycle();
		return id;
	}

	public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		int styleId = resolveStyleId(context, attrs, defStyleAttr, defStyleRes);

		// Skips wrapping when the context already wraps this same overlay, so wrappers are not
		// nested twice.
		boolean shouldWrap = !(context instanceof ContextThemeWrapper) || ((ContextThemeWrapper) context).getThemeResId() != styleId;

		if (styleId == 0 || !shouldWrap) {
			return context;
		} else {
			Context themedContext = new ContextThemeWrapper(context, styleId);

			// The theme attributes are read from the original context
			int themeId = resolveThemeOverlay(context, attrs);
			if (themeId != 0) {
				// Passing force as true lets the theme attribute's values replace those already
				// set by the overlay.
				themedContext.getTheme().applyStyle(themeId, true);
			}

			return themedContext;
		}
	}

}
