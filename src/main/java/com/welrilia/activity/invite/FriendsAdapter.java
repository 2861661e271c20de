/*
 * ArrayAdapter that draws friend items as ContactItemView rows. When showSelectAll is set it draws
 * position 0 as a select-all row instead. Two view types stop the list from recycling a select-all
 * view into a contact row, or the other way round.
 */
package com.welrilia.activity.invite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.welrilia.welrilia.R;

import java.util.List;

public class FriendsAdapter extends ArrayAdapter<FriendItemDataSource>{

    private ViewFriendsActivity<? extends FriendItemDataSource> activity;
    private boolean showSelectAll;

    public FriendsAdapter(ViewFriendsActivity<? extends FriendItemDataSource> activity, List<? extends FriendItemDataSource> objects, boolean showSelectAll) {
        super(activity, 0, (List<FriendItemDataSource>) objects);
        this.activity = activity;
        this.showSelectAll =showSelectAll;

    }

  @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The select-all checkbox is checked only when the selected count equals getCount; for
        // example, 5 selected of 5 rows checks it and 4 of 5 leaves it unchecked.
        if (showSelectAll && position == 0) {
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_contact_item_select_all, parent, false);
            CheckBox check = (CheckBox) view.findViewById(R.id.chSelected);
            check.setChecked(activity.getSelectedCount() == getCount());
        } else {
            // A recycled view is reused as a ContactItemView, which is safe because
            // getItemViewType keeps the two row kinds apart.
            if (view == null)
                view = new ContactItemView(getContext());
            ((ContactItemView) view).setItem(getItem(position));
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return showSelectAll && position == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return showSelectAll ? 2 : 1;
    }

}
