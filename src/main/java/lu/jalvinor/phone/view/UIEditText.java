/*
 * Subclass of EditText that adds no behaviour; each constructor passes its arguments straight to
 * the matching EditText constructor.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 应用统一的输入框（布局中使用），行为与 EditText 相同
 */
public class UIEditText extends EditText {

    public UIEditText(Context context) {
        super(context);
    }

    public UIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
