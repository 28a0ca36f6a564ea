/*
 * Shows each MenuItem as a clickable label in a RecyclerView and reports a click as that item's
 * MenuDestination to the one registered MenuListener. The constructor subscribes childObserver to
 * every item, so a change announced by an item makes the adapter rebind only that row, which picks
 * up the new enabled state.
 */
package de.melledor.cop.zx1companion.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.RecyclerView;

import de.melledor.cop.zx1companion.googleplay.R;

import java.util.List;

/**
 * Adapter over a fixed list of MenuItem. A change to one item leads to notifyItemChanged for that item's position
 * only.
 */
class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, and positions from indexOf refer to it, so changing
     * it without telling the adapter would leave rows out of step.
     */
    private final List<MenuItem> items;
    private MenuListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;

        public ViewHolder(View convertView) {
            super(convertView);
            label = convertView.findViewById(R.id.menuItem);
        }

        public TextView getLabel() {
            return label;
        }
    }

    public MenuAdapter(List<MenuItem> items) {
        this.items = items;
        // childObserver is a field initializer, and Java runs those before the constructor body,
        // so it is already set here although it is declared further down.
        for (MenuItem mi : items) {
            mi.addOnPropertyChangedCallback(childObserver);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private final Observable.OnPropertyChangedCallback childObserver = new Observable.OnPropertyChangedCallback() {

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender instanceof MenuItem) {
                MenuItem item = (MenuItem) sender;
                // indexOf gives the first matching position; an item that is no longer in the list
                // gives -1 and is ignored.
                int pos = items.indexOf(item);
                if (pos >= 0) {
                    notifyItemChanged(pos);
                }
            }
        }
    };

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenuItem item = items.get(position);
        holder.getLabel().setText(item.titleRes);
        // The label's enabled state follows the item, so a setEnabled call on the item shows here
        // once childObserver has triggered the rebind.
        holder.getLabel().setEnabled(item.isEnabled());
        holder.getLabel().setOnClickListener(v -> onItemClick(item, v));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_view_menu_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Only one listener is held; a new call replaces it, and null silences clicks.
     */
    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * The clicked view is not used; only the item's destination is passed on.
     */
    private void onItemClick(MenuItem item, View view) {
        notifyItemClick(item.destination);
    }

    private void notifyItemClick(MenuItem.MenuDestination destination) {
        if (listener != null) {
            listener.onMenuItemClick(destination);
        }
    }

    public interface MenuListener {
        void onMenuItemClick(MenuItem.MenuDestination destination);
    }
}
