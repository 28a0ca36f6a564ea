package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * A saved state that additionally persists named {@link Bundle} states.
 */
public class ExtendableSavedState extends AbsSavedState {

    @SuppressWarnings("unused")
    @NonNull
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

        @NonNull
        @Override
        @SuppressWarnings("NullableProblems")
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @NonNull
        @Override
        @SuppressWarnings("NullableProblems")
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader classLoader) {
            return new ExtendableSavedState(in, classLoader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    /**
     * A map of persisted states.
     */
    public final SimpleArrayMap<String, Bundle> states;

    /**
     * Constructs a new state from a {@link Parcel}.
     *
     * @param source      the source parcel from which the content is to be read
     * @param classLoader the classloader to be applied when deserializing parcelables
     */
    @SuppressWarnings("ConstantConditions")
    private ExtendableSavedState(Parcel source, ClassLoader classLoader) {
        // The read order must mirror writeToParcel exactly: super state, count, key array, then
        // bundle array.
        super(source, classLoader);
        // Both arrays are presized from this count so their lengths match the arrays written; an
        // empty map writes 0 and reads back empty arrays.
        int size = source.readInt();
        String[] keys = new String[size];
        source.readStringArray(keys);
        Bundle[] values = new Bundle[size];
        source.readTypedArray(values, Bundle.CREATOR);
        states = new SimpleArrayMap<>(size);
        // Keys and values are paired by index; a repeated key would keep only the last bundle.
        for (int i = 0; i < size; i++) {
            states.put(keys[i], values[i]);
        }
    }

    /**
     * Constructs a new state wrapping the given super state.
     */
    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        // The identity hash tells instances apart, since this class's toString is otherwise based
        // only on content.
        return "ExtendableSavedState{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " states=" + states +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int size = states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];
        // Keys and values are copied into parallel arrays in the same index order, so the reading
        // constructor can pair them by position.
        for (int i = 0; i < size; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        // Flag 0 is passed to the bundles, not the caller's flags.
        dest.writeTypedArray(values, 0);
    }
}
