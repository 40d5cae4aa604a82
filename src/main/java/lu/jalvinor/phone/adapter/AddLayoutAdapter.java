package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;

/**
 * Shows one row of age, job and experience fields per list entry. Only the list's size matters;
 * its values are never read.
 */
public class AddLayoutAdapter extends BaseAdapter {
    private List<Integer> list;
    private Context context;
    /**
     * This list is static, so every adapter instance shares it. A new adapter empties it, and
     * getMessage() returns this same list: one entry per row whose three fields are all filled.
     */
    private static List<Map<String, String>> result_list = new ArrayList<>();

    public AddLayoutAdapter(Context context, List<Integer> list) {
        super();
        this.context = context;
        this.list = list;
        result_list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is filled and attached only when a new view is inflated. A recycled
        // convertView keeps the holder and watcher it was created with.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_add_layout, null);
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.add_layout);
            viewHolder.age = (EditText) convertView.findViewById(R.id.add_age);
            viewHolder.job = (EditText) convertView.findViewById(R.id.add_job);
            viewHolder.experience = (EditText) convertView.findViewById(R.id.add_layout_bottom);
            // One watcher is shared by all three fields of a row, so an edit in any field re-reads
            // all three.
            viewHolder.addTextChangedListener(new MyTextWatcher(viewHolder));
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout relativeLayout;
        EditText age;
        EditText job;
        EditText experience;

        public void addTextChangedListener(MyTextWatcher myTextWatcher) {
            age.addTextChangedListener(myTextWatcher);
            job.addTextChangedListener(myTextWatcher);
            experience.addTextChangedListener(myTextWatcher);
        }
    }

    public class MyTextWatcher implements TextWatcher {

        ViewHolder myHolder;
        // This row's entry in result_list, updated in place as its fields change.
        Map<String, String> map = new HashMap<>();
        boolean added = false;

        public MyTextWatcher(ViewHolder holder) {
            this.myHolder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String age = myHolder.age.getText().toString();
            String job = myHolder.job.getText().toString();
            String experience = myHolder.experience.getText().toString();
            // The row's map is updated only when all three fields are non-empty, and is added to
            // the list once. For example, typing "2" then "5" into age, with job and experience
            // already filled, leaves one entry with age=25.
            if (!TextUtils.isEmpty(age) && !TextUtils.isEmpty(job) && !TextUtils.isEmpty(experience)) {
                map.put("age", age);
                map.put("job", job);
                map.put("experience", experience);
                if (!added) {
                    result_list.add(map);
                    added = true;
                }
            }
        }
    }

    public static List<Map<String, String>> getMessage() {
        return result_list;
    }
}
