/*
 * Shows a list of notices, each with yes and no radio buttons, and keeps each answer in its
 * backing item, with 1 for yes and 2 for no. getView builds each row and writes the stored value
 * into the radio group. The group's listener writes the user's choice back into the same item, so
 * the list itself holds the answers.
 */
package app.ui.notice;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.ScreenUtils;
import validatedid.android.customViews.LabeledValue;
import validatedid.android.vidsignerdroid.R;

public class UserNoticeAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The list is held by reference, so answers set here are seen by whoever passed it in.
     */
    private final ArrayList<LabeledValue> items;

    public UserNoticeAdapter(Activity activity, ArrayList<LabeledValue> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are just positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and convertView is ignored, so no row state is
        // reused between positions.
        View rowView = inflater.inflate(R.layout.user_notice_checkbox_item_list, null, true);

        TextView title = (TextView) rowView.findViewById(R.id.txtUserNotice);
        title.setText(items.get(position).getText());

        try {
            // If the dimension lookup throws, the text keeps the size it had after inflation.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(activity.getApplicationContext(), R.dimen.textsize_normal));
        } catch (Exception exception) {
        }
        title.setTextColor(activity.getResources().getColor(R.color.color_vid_text));

        // Values other than 1 or 2 leave both buttons unchecked.
        if (items.get(position).getValue() == 1)
            ((RadioButton) rowView.findViewById(R.id.rbYes)).setChecked(true);
        else if (items.get(position).getValue() == 2)
            ((RadioButton) rowView.findViewById(R.id.rbNo)).setChecked(true);

        ((RadioButton) rowView.findViewById(R.id.rbYes)).setButtonDrawable(activity.getResources().getDrawable(R.drawable.radiobutton_custom));
        try {
            ((RadioButton) rowView.findViewById(R.id.rbYes)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(activity.getApplicationContext(), R.dimen.textsize_normal));
        } catch (Exception exception) {
        }
        ((RadioButton) rowView.findViewById(R.id.rbYes)).setTextColor(activity.getResources().getColor(R.color.color_vid_text));
        ((RadioButton) rowView.findViewById(R.id.rbNo)).setButtonDrawable(activity.getResources().getDrawable(R.drawable.radiobutton_custom));
        try {
            ((RadioButton) rowView.findViewById(R.id.rbNo)).setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(activity.getApplicationContext(), R.dimen.textsize_normal));
        } catch (Exception exception) {
        }
        ((RadioButton) rowView.findViewById(R.id.rbNo)).setTextColor(activity.getResources().getColor(R.color.color_vid_text));

        ((RadioGroup) rowView.findViewById(R.id.rbYesNo)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // The listener is attached after the initial check above, so restoring a
                        // stored value does not fire it; any id other than rbYes stores 2.
                        if (checkedId == R.id.rbYes) { //yes
                            items.get(position).setValue(1);
                        } else { //no
                            items.get(position).setValue(2);
                        }

                    }
                });

        return rowView;
    }
}
