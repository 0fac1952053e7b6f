package unnamed;

import android.content.Context;
import android.widget.CheckBox;

/**
 * The check box of one day in the days-of-week dialog.
 */
public class DayCheckBox extends CheckBox {
    /**
     * Only the code constructor exists; inflating from XML needs an AttributeSet one.
     */
    public DayCheckBox(Context context) {
        super(context);
    }
}
