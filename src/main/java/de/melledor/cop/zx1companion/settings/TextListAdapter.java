/*
 * Lists saved Wi-Fi networks from a WifiList in a RecyclerView, draws at most one selected network
 * in the link color and passes clicks and long clicks to one ItemListener. While the adapter is
 * attached to a RecyclerView, the WifiList listens and reloads from preferences, and each of its
 * list change events is relayed to the matching RecyclerView notification. Detaching stops both.
 * select changes only which rows are redrawn, not the list.
 */
package de.melledor.cop.zx1companion.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import app.connectivity.WifiList;
import app.connectivity.WifiNetwork;

import de.melledor.cop.zx1companion.googleplay.R;

import java.util.Objects;

class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.ViewHolder> {

    /**
     * Created by the adapter itself from the context, so every change to it goes through this
     * class.
     */
    private final WifiList items;
    /**
     * Both colors are resolved once in the constructor and stored as plain ints.
     */
    private final int normalColor;
    private final int selectedColor;
    /**
     * Kept by reference even when it is not in items, so a selection that is not in the list
     * simply highlights no row.
     */
    private WifiNetwork selectedItem;
    private ItemListener listener;

    TextListAdapter(Context context) {
        this.items = new WifiList(context);
        this.normalColor = ContextCompat.getColor(context, R.color.textColor);
        this.selectedColor = ContextCompat.getColor(context, R.color.linkTextColor);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;

        public ViewHolder(View convertView) {
            super(convertView);
            label = convertView.findViewById(R.id.text);
        }

        public TextView getLabel() {
            return label;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id follows WifiNetwork's hashCode, not the position, so it stays with a network when
        // rows shift.
        return items.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Does nothing if the item is already selected. Otherwise notifyItemChanged runs only for the old and the new
     * position. Passing null clears the highlight, since indexOf(null) is -1.
     */
    void select(WifiNetwork item) {
        if (!isSelected(item)) {
            // Both positions are looked up before selectedItem changes, so the old row can still
            // be found and redrawn unhighlighted; for example, going from the network at 2 to the
            // one at 5 rebinds row 2 in normalColor and row 5 in selectedColor.
            int oldSelectedIndex = indexOf(selectedItem);
            int newSelectedIndex = indexOf(item);
            this.selectedItem = item;
            if (oldSelectedIndex >= 0) {
                notifyItemChanged(oldSelectedIndex);
            }
            if (newSelectedIndex >= 0) {
                notifyItemChanged(newSelectedIndex);
            }
        }
    }

    /**
     * selectedItem is left as it is, so if an equal network later shows up in the list, it is
     * highlighted again.
     */
    void removeItem(WifiNetwork item) {
        items.remove(item);
    }

    private int indexOf(WifiNetwork item) {
        // The null guard keeps WifiList.indexOf from being asked for null.
        return item != null ? items.indexOf(item) : -1;
    }

    private boolean isSelected(WifiNetwork item) {
        // Objects.equals counts two nulls as equal, so select(null) while nothing is selected does
        // nothing.
        return Objects.equals(item, selectedItem);
    }

    private final ObservableList.OnListChangedCallback<WifiList> itemsObserver = new ObservableList.OnListChangedCallback<WifiList>() {

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onChanged(WifiList sender) {
            // All items changed.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(WifiList sender, int positionStart, int itemCount) {
            // Positions and counts are passed on unchanged, so the rows match the WifiList one to
            // one.
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(WifiList sender, int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onItemRangeMoved(WifiList sender, int srcPosition, int dstPosition, int itemCount) {
            // Moved items are handled as a full refresh.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(WifiList sender, int fromPosition, int itemCount) {
            // Removed rows are reported as a range, so the RecyclerView can animate them instead
            // of redrawing everything.
            notifyItemRangeRemoved(fromPosition, itemCount);
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The list is refreshed before itemsObserver is added. onDetachedFromRecyclerView reverses
        // both steps.
        items.startListening();
        items.reloadFromPreferences();
        items.addOnListChangedCallback(itemsObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Each attach adds the callback and each detach removes it, so as long as the two
        // alternate it is registered at most once.
        items.stopListening();
        items.removeOnListChangedCallback(itemsObserver);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WifiNetwork item = items.get(position);
        holder.getLabel().setText(item.name);
        // The text color alone marks the selected row.
        holder.getLabel().setTextColor(isSelected(item) ? selectedColor : normalColor);
        // The lambdas capture the item bound here, so a reused holder reports the network from its
        // most recent onBindViewHolder call.
        holder.getLabel().setOnClickListener(v -> onItemClick(item, v));
        // The return value tells Android whether the long click was consumed.
        holder.getLabel().setOnLongClickListener(v -> onItemLongClick(item, v));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_view_list, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Only one listener is held; each call replaces it.
     */
    void setListener(ItemListener listener) {
        this.listener = listener;
    }

    private void onItemClick(WifiNetwork item, View view) {
        notifyItemClick(item);
    }

    private boolean onItemLongClick(WifiNetwork item, View view) {
        return notifyItemLongClick(item);
    }

    private void notifyItemClick(WifiNetwork item) {
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    private boolean notifyItemLongClick(WifiNetwork item) {
        if (listener != null) {
            return listener.onItemLongClick(item);
        }
        // Without a listener, the long click is reported as not consumed.
        return false;
    }

    public interface ItemListener {
        void onItemClick(WifiNetwork item);
        boolean onItemLongClick(WifiNetwork item);
    }
}
