package de.melledor.cop.zx1companion.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.j_2;
import androidx.recyclerview.widget.RecyclerView;

import de.melledor.cop.zx1companion.googleplay.R;

import java.util.List;

/**
 * Adapter over a fixed list of MenuItem. A change to one item leads to k for that item's position
 * only.
 */
class MenuAdapter extends RecyclerView.g_2<MenuAdapter.ViewHolder> {

    private final List<MenuItem> items;
    private MenuListener listener;

    public static class ViewHolder extends RecyclerView.d0_2 {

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
        for (MenuItem mi : items) {
            // Java runs field initialisers before this body, so childObserver is not null here
            // even though it is declared further down.
            mi.b(childObserver);
        }
    }

    @Override
    public int e() {
        return items.size();
    }

    private final j_2.a_2 childObserver = new j_2.a_2() {

        @Override
        public void c(j_2 sender, int propertyId) {
            if (sender instanceof MenuItem) {
                MenuItem item = (MenuItem) sender;
                // A sender that is not in items gives -1 and is ignored.
                int pos = items.indexOf(item);
                if (pos >= 0) {
                    k(pos);
                }
            }
        }
    };

    @Override
    public void p(ViewHolder holder, int position) {
        MenuItem item = items.get(position);
        holder.getLabel().setText(item.titleRes);
        holder.getLabel().setEnabled(item.isEnabled());
        holder.getLabel().setOnClickListener(v -> onItemClick(item, v));
    }

    @Override
    public ViewHolder r(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_view_menu_item, parent, false);
        return new ViewHolder(v);
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    private void onItemClick(MenuItem item, View view) {
        // Only the destination is passed on, not the item.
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
