package com.welrilia.activity.invite;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilia.activity.FacebookActionBarActivity;
import com.welrilia.welrilia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list screen shared by the contacts and Facebook friends screens: a list of friends, a
 * progress bar until it is filled, an empty text and an action container with the invite button.
 */
public abstract class ViewFriendsActivity<T extends FriendItemDataSource> extends FacebookActionBarActivity {

    protected ListView listView;
    protected FriendsAdapter adapter;
    protected List<T> items = new ArrayList<>();
    protected View actionContainer;
    protected View progressBar;
    protected TextView noContactTextView;

    private boolean showSelectAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_friends);
        listView = (ListView) findViewById(R.id.friends_list);
        actionContainer = findViewById(R.id.friends_action_container);
        progressBar = findViewById(R.id.friends_progress);
        noContactTextView = (TextView) findViewById(R.id.friends_empty_text);
        findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * With showSelectAll the adapter gets a placeholder at position 0, which FriendsAdapter draws
     * as the select-all row; items themselves hold only the friends.
     */
    protected void fillView(List<T> items, boolean showSelectAll) {
        this.items = items;
        this.showSelectAll = showSelectAll;
        List<FriendItemDataSource> rows = new ArrayList<FriendItemDataSource>(items);
        if (showSelectAll) {
            rows.add(0, new FriendItemDataSource(null, null, null) {
                @Override
                public Bitmap getPicture() {
                    return null;
                }
            });
        }
        adapter = new FriendsAdapter(this, rows, showSelectAll);
        listView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        noContactTextView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts the select-all row too, so it equals the adapter's count when every friend is
     * selected.
     */
    public int getSelectedCount() {
        int count = showSelectAll ? 1 : 0;
        for (T item : items) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (T item : items) {
            if (item.isSelected()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    public abstract void share();
}
