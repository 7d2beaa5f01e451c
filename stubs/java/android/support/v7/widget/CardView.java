// Stand-in for android.support.v7.widget.CardView (Android support library): a FrameLayout.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CardView extends android.widget.FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
