/*
 * Extends LinearLayout without adding behavior; both constructors run the shared initView step
 * after the superclass constructor.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PointLayout extends LinearLayout {

    public PointLayout(Context context) {
        super(context);
        initView();
    }

    public PointLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {


    }
}
