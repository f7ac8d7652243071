/*
 * Binds a list of CountryItem to rows that show a name and a radio button, and reports taps
 * through one optional listener. The adapter never changes the selection itself. For the checks to
 * move, the listener has to update the items' selected flags and notify the adapter.
 */
package com.obmevio.luxuryvpn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.luxuryvpn.R;
import com.obmevio.luxuryvpn.models.app.CountryItem;

import java.util.List;

/**
 * Rows of countries: each shows its name and whether it is selected. A tap on a row is handed to
 * the listener with the row's country and position.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    public interface OnItemSelected {
        void onSelected(View view, CountryItem country, int position);
    }

    private final Context context;
    /**
     * The list is held by reference, not copied, so changes the caller makes to it show up after a
     * notify.
     */
    private final List<CountryItem> items;
    private OnItemSelected onItemSelected;

    public CountryAdapter(Context context, List<CountryItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CountryItem item = items.get(position);
        holder.lblCountry.setText(item.getCountry());
        holder.rbtnSelected.setChecked(item.isSelected());
        // Each bind sets a new listener, which replaces the one left from the row's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at tap time, so one set after binding still receives
                // taps.
                if (onItemSelected != null) {
                    // The position is read at click time rather than taken from the bind, because
                    // the bound position may be stale once items move.
                    int position = holder.getAdapterPosition();
                    onItemSelected.onSelected(v, items.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView lblCountry;
        RadioButton rbtnSelected;

        ViewHolder(View itemView) {
            super(itemView);
            lblCountry = itemView.findViewById(R.id.lblCountry);
            rbtnSelected = itemView.findViewById(R.id.rbtnSelected);
        }
    }
}
