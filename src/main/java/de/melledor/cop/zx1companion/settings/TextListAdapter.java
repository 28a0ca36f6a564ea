package de.melledor.cop.zx1companion.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.n_2;
import androidx.recyclerview.widget.RecyclerView;

import app.connectivity.WifiList;
import app.connectivity.WifiNetwork;

import de.melledor.cop.zx1companion.googleplay.R;

import java.util.Objects;

/**
 * Shows the names of a WifiList with at most one entry drawn in the highlight colour. Clicks and
 * long clicks go to an optional ItemListener.
 */
class TextListAdapter extends RecyclerView.g_2<TextListAdapter.ViewHolder> {

    private final WifiList items;
    private final int normalColor;
    private final int selectedColor;
    /**
     * May be null, or a network no longer in the list. It is compared with Objects.equals, so an
     * equal network counts as the selected one.
     */
    private WifiNetwork selectedItem;
    private ItemListener listener;

    TextListAdapter(Context context) {
        this.items = new WifiList(context);
        this.normalColor = androidx.core.content.a_2.b(context, R.color.textColor);
        this.selectedColor = androidx.core.content.a_2.b(context, R.color.linkTextColor);
    }

    public static class ViewHolder extends RecyclerView.d0_2 {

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
    public long f(int position) {
        // The row id is the item's hashCode, so equal networks get the same id.
        return items.get(position).hashCode();
    }

    @Override
    public int e() {
        return items.size();
    }

    /**
     * Does nothing if the item is already selected. Otherwise k runs only for the old and the new
     * position. Passing null clears the highlight, since indexOf(null) is -1.
     */
    void select(WifiNetwork item) {
        if (!isSelected(item)) {
            int oldSelectedIndex = indexOf(selectedItem);
            int newSelectedIndex = indexOf(item);
            this.selectedItem = item;
            if (oldSelectedIndex >= 0) {
                k(oldSelectedIndex);
            }
            if (newSelectedIndex >= 0) {
                k(newSelectedIndex);
            }
        }
    }

    /**
     * The selection is not cleared here. A removed network stays in selectedItem and is
     * highlighted again if an equal one comes back.
     */
    void removeItem(WifiNetwork item) {
        items.remove(item);
    }

    private int indexOf(WifiNetwork item) {
        // null maps to -1 without a list lookup, so there is no selection to redraw.
        return item != null ? items.indexOf(item) : -1;
    }

    private boolean isSelected(WifiNetwork item) {
        return Objects.equals(item, selectedItem);
    }

    private final n_2.a_2<WifiList> itemsObserver = new n_2.a_2<WifiList>() {

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void c(WifiList sender) {
            // All items changed.
            j();
        }

        @Override
        public void e(WifiList sender, int positionStart, int itemCount) {
            l(positionStart, itemCount);
        }

        @Override
        public void f(WifiList sender, int positionStart, int itemCount) {
            m(positionStart, itemCount);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void g(WifiList sender, int srcPosition, int dstPosition, int itemCount) {
            // Moved items are handled as a full refresh.
            j();
        }

        @Override
        public void h(WifiList sender, int fromPosition, int itemCount) {
            n(fromPosition, itemCount);
        }
    };

    @Override
    public void o(RecyclerView recyclerView) {
        // The list is refreshed before itemsObserver is passed to f. s reverses both steps.
        items.startListening();
        items.refresh();
        items.f(itemsObserver);
    }

    @Override
    public void s(RecyclerView recyclerView) {
        items.stopListening();
        items.b(itemsObserver);
    }

    @Override
    public void p(ViewHolder holder, int position) {
        WifiNetwork item = items.get(position);
        holder.getLabel().setText(item.name);
        holder.getLabel().setTextColor(isSelected(item) ? selectedColor : normalColor);
        // The lambdas capture the item bound here, so a reused holder reports the network from its
        // most recent p call.
        holder.getLabel().setOnClickListener(v -> onItemClick(item, v));
        holder.getLabel().setOnLongClickListener(v -> onItemLongClick(item, v));
    }

    @Override
    public ViewHolder r(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_view_list, parent, false);
        return new ViewHolder(v);
    }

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
        // With no listener, a long click returns false.
        return false;
    }

    public interface ItemListener {
        void onItemClick(WifiNetwork item);
        boolean onItemLongClick(WifiNetwork item);
    }
}
