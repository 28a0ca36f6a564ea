/*
 * Keeps a persisted, observable list of known Wi-Fi networks, backed by one string in the private
 * "WIFI_LIST" preferences file. Each change made through add, remove or clear updates the list,
 * rewrites the whole string, and then notifies the data-binding observers with the affected range.
 * Between startListening and stopListening, any change to the stored string reloads the list and
 * sends a general change notice. Inserting at an index, bulk adds, set and removeRange all throw,
 * so the list cannot change through those paths.
 */
package app.connectivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.databinding.ListChangeRegistry;
import androidx.databinding.ObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiList extends ArrayList<WifiNetwork> implements ObservableList<WifiNetwork> {
    private static final String WIFI_IDS_KEY = "wifiIds";
    /** One "id,name;" entry: the id up to the first comma, then the name with its ";" doubled. */
    private static final Pattern ENTRY = Pattern.compile("([^,;]*),((?:[^;]|;;)*);");
    /**
     * Data-binding observers; they get insert and remove ranges from local edits and a general
     * change after a reload.
     */
    private final ListChangeRegistry observers;
    private final SharedPreferences preferences;
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            (sharedPreferences, key) -> onPreferenceChanged(sharedPreferences, key);

    public WifiList(Context context) {
        preferences = context.getSharedPreferences("WIFI_LIST", Context.MODE_PRIVATE);
        observers = new ListChangeRegistry();
        // Calls super.addAll because this class's addAll throws. No observers can be registered
        // yet, so none are notified.
        super.addAll(loadFromPreferences());
    }

    private void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (WIFI_IDS_KEY.equals(key)) {
            reloadFromPreferences();
        }
    }

    private void notifyAdded(int start, int count) {
        observers.notifyInserted(this, start, count);
    }

    private void notifyChanged() {
        observers.notifyChanged(this);
    }

    private void notifyRemoved(int start, int count) {
        observers.notifyRemoved(this, start, count);
    }

    private List<WifiNetwork> loadFromPreferences() {
        List<WifiNetwork> list = new ArrayList<>();
        // Format is "id,name;" per network. For example, "a1,Home;b2,Office;" gives two networks.
        // The id holds no comma, and a ";" inside a name is stored doubled, so a name may hold
        // both: "a1,Caf;;e, 2nd;" is the network "Caf;e, 2nd".
        String stored = preferences.getString(WIFI_IDS_KEY, "");
        if (!TextUtils.isEmpty(stored)) {
            Matcher entry = ENTRY.matcher(stored);
            // Text without an id and a comma is skipped. An empty or missing value yields an
            // empty list.
            while (entry.find()) {
                // The constructor takes the SSID (name) first, then the BSSID (id).
                list.add(new WifiNetwork(entry.group(2).replace(";;", ";"), entry.group(1)));
            }
        }
        return list;
    }

    private void saveToPreferences() {
        StringBuilder stringBuilder = new StringBuilder();
        for (WifiNetwork network : this) {
            // Only ";" in a name is escaped, by doubling, so the reader can tell it apart from the
            // entry terminator. The whole list is written again on every change.
            stringBuilder.append(network.id).append(",").append(network.name.replace(";", ";;")).append(";");
        }
        preferences.edit().putString(WIFI_IDS_KEY, stringBuilder.toString()).apply();
    }

    @Override
    public boolean addAll(int index, Collection<? extends WifiNetwork> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection<? extends WifiNetwork> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeOnListChangedCallback(ObservableList.OnListChangedCallback onChangedCallback) {
        observers.remove(onChangedCallback);
    }

    @Override
    public void clear() {
        int oldSize = size();
        super.clear();
        // Clearing an already empty list skips both the write and the notification.
        if (oldSize != 0) {
            saveToPreferences();
            notifyRemoved(0, oldSize);
        }
    }

    @Override
    public void add(int index, WifiNetwork element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addOnListChangedCallback(ObservableList.OnListChangedCallback onChangedCallback) {
        observers.add(onChangedCallback);
    }

    @Override
    public boolean add(WifiNetwork element) {
        // A network already in the list, as judged by contains, is refused: false is returned and
        // nothing is saved. A new network goes to the end, which is the position reported to
        // observers.
        if (!contains(element)) {
            super.add(element);
            saveToPreferences();
            notifyAdded(this.size() - 1, 1);
            return true;
        }
        return false;
    }

    /**
     * Linear scan by id that returns -1 when the id is absent. The argument must be non-null,
     * since equals is called on it.
     */
    public int indexOfId(String wifiNetworkId) {
        for (int i = 0; i < size(); i++) {
            if (wifiNetworkId.equals(get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    public void startListening() {
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public void reloadFromPreferences() {
        List<WifiNetwork> loaded = loadFromPreferences();
        // The list is replaced and observers notified only when the stored list differs from the
        // current contents, judged element by element. The super calls bypass the overrides that
        // throw or save.
        if (!loaded.equals(this)) {
            super.clear();
            super.addAll(loaded);
            notifyChanged();
        }
    }

    @Override
    public boolean remove(Object obj) {
        // Accepts either a network, matched with indexOf, or a String id, matched with indexOfId.
        // Any other type returns false.
        int index = (obj instanceof WifiNetwork) ? indexOf(obj) : obj instanceof String ? indexOfId((String) obj) : -1;
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WifiNetwork remove(int index) {
        // An invalid index throws here, before anything is saved or notified.
        WifiNetwork removed = super.remove(index);
        saveToPreferences();
        notifyRemoved(index, 1);
        return removed;
    }

    @Override
    public WifiNetwork set(int index, WifiNetwork element) {
        throw new UnsupportedOperationException();
    }

    public void stopListening() {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }
}
