/*
 * Text view that centres its text and draws it with an icon font from the app assets, so glyph
 * characters set as text appear as icons. All three constructors run the same init.
 */
package hu.welvirel.onlineradioapplication.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class IconMoon extends AppCompatTextView {
   public IconMoon(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
       super(context, attrs, defStyleAttr);
       init();
   }

    public IconMoon(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconMoon(final Context context) {
        super(context);
        init();
    }

    private void init() {
       this.setGravity(Gravity.CENTER);
       // The font is read from the assets each time a view is created.
       Typeface iconFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "fontawesome-webfont.ttf");
       this.setTypeface(iconFont);
    }
}
