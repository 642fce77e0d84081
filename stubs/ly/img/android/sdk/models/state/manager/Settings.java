// Stand-in for the photo SDK's settings model base: each part of a SettingsList reaches the others.
package ly.img.android.sdk.models.state.manager;

import java.io.Serializable;

public abstract class Settings implements Serializable {
    SettingsList list;

    /** The list's settings of {@code type}. */
    public <T extends Settings> T getSettingsModel(Class<T> type) {
        return list.getSettingsModel(type);
    }
}
