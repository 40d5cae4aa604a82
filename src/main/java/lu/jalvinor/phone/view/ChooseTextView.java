/*
 * A TextView that carries an integer id and an integer click flag; getId and setId override the
 * View methods to read and write this class's own field.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChooseTextView extends TextView {
    private int id;//唯一性标示
    /**
     * Starts at 0; this class gives no meaning to any other value.
     */
    private int isClick = 0;

    public ChooseTextView(Context context) {
        super(context);
    }

    public ChooseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }
}
