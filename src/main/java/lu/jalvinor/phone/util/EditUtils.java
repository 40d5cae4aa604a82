package lu.jalvinor.phone.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Input length limit with a counter of the characters left.
 */
public class EditUtils {

	/**
	 * Limits edit to max characters and keeps counter showing how many are left.
	 */
	public static void editChange(EditText edit, final TextView counter, final int max) {
		InputFilter[] old = edit.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter.LengthFilter(max);
		edit.setFilters(filters);

		counter.setText((max - edit.length()) + "");
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				counter.setText((max - s.length()) + "");
			}
		});
	}
}
