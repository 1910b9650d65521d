// Replacement for Firebase Remote Config, which no registry serves: only the members that Admob
// calls. The values that the console would serve are read from the .properties file that the
// system property "remoteconfig.file" names.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private Properties fetched = new Properties();
    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Fails when the property is unset or the file can't be read.
     */
    public Task<Void> fetch() {
        String file = System.getProperty("remoteconfig.file");
        if (file == null) {
            return Tasks.forException(new IOException("remoteconfig.file is not set"));
        }
        try (Reader reader = new FileReader(file)) {
            Properties values = new Properties();
            values.load(reader);
            fetched = values;
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Makes the last fetched values the active ones.
     */
    public void activateFetched() {
        active = fetched;
    }

    /**
     * The active value, or "" when there is none.
     */
    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
