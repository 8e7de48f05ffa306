/*
 * An immutable, parcelable menu entry with a default value, a name and a display name.
 */
package dk.le34.gismo3.data;

import android.text.TextUtils;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

@Parcel
public class MenuItem {
    public final String Default;
    public final String Name;

    public final String displayName;

    @ParcelConstructor
    public MenuItem(String Default, String Name, String displayName) {
        this.Default = Default;
        this.Name = Name;

        this.displayName = displayName;
    }


    @Override
    public String toString() {
        // When displayName is null or empty, this falls back to Name, so ("x", "road", "") shows
        // "road".
        if (TextUtils.isEmpty(displayName))
            return Name;
        return displayName;

    }
}
