/*
 * Binds each ServerItem to the item_server layout, asking MainActivity for the flag and the
 * country name of its code. The adapter holds one selected position, and each bind marks a row
 * selected only when its position matches that one.
 */
package serverlist;

import android.content.Context;
import android.view.ViewGroup;

import com.alvania.app.speedhot.MainActivity;
import com.alvania.app.speedhot.R;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;

import java.util.List;

/**
 * Rows of the server list: each shows its country's flag and name; the selected row is marked
 * selected, which its background shows.
 */
public class ServerListAdapter extends BaseQuickAdapter<ServerItem, QuickViewHolder> {

    /**
     * -1 matches no position, so no row shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public ServerListAdapter(List<ServerItem> items) {
        super(items);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every row is rebound, so the old selected row is cleared in the same pass that marks the
        // new one.
        notifyDataSetChanged();
    }

    @Override
    protected QuickViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        return new QuickViewHolder(R.layout.item_server, parent);
    }

    @Override
    protected void onBindViewHolder(QuickViewHolder holder, int position, ServerItem item) {
        holder.setImageDrawable(R.id.item_flag, MainActivity.getCountryFlag(getContext(), item.countryCode));
        holder.setText(R.id.item_name, MainActivity.getCountryName(item.countryCode));
        holder.itemView.setSelected(position == selectedPosition);
    }
}
