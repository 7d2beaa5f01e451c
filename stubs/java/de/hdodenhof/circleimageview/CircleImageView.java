// Stand-in for de.hdodenhof.circleimageview.CircleImageView (CircleImageView): a plain ImageView (the image is not clipped to a circle).
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
