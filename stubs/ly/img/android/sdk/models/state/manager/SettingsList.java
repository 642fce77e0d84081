// Stand-in for the photo SDK's SettingsList: one settings object per type, handed to the camera and
// editor stand-ins in their intent.
package ly.img.android.sdk.models.state.manager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SettingsList implements Serializable {
    private final Map<Class<?>, Settings> settings = new HashMap<>();

    /** The settings of {@code type}, made with their defaults on first use. */
    public <T extends Settings> T getSettingsModel(Class<T> type) {
        Settings s = settings.get(type);
        if (s == null) {
            try {
                s = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type.getName(), e);
            }
            s.list = this;
            settings.put(type, s);
        }
        return type.cast(s);
    }
}
