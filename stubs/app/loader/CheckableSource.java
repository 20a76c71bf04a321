/*
 * Stand-in for the outside library's CheckableSource switch: a framework Switch, used in layouts.
 */
package app.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class CheckableSource extends Switch {
    public CheckableSource(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
