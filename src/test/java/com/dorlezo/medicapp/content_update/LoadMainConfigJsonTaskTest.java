/*
 * Checks the rule LoadMainConfigJsonTask.canUpdateContent applies to a server config, with the app
 * holding an e-guide at version 5. The rule is checked case by case: a missing version, an equal
 * version, a newer version, an out-of-date app and an update already running.
 */
package com.dorlezo.medicapp.content_update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.EguideConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMainConfigJsonTaskTest {

    private static EguideConfig config(String json) {
        return MedicApplication.getGson().fromJson(json, EguideConfig.class);
    }

    /** Content updates only for a new version, while the app is current and no update runs. */
    @Test
    public void canUpdateContent() {
        MedicApplication app = (MedicApplication) RuntimeEnvironment.getApplication();
        // The app gets an e-guide at version 5 and runs onDoUpdate, as TestSupport does after
        // loading one, so the task compares configs against 5.
        app.seteGuide(MedicApplication.getGson().fromJson("{version_number:5,sections:[]}", Eguide.class));
        app.onDoUpdate();
        LoadMainConfigJsonTask task = new LoadMainConfigJsonTask().setApplication(app);
        // A config with no version_number and one equal to the current version as the string '5'
        // both refuse; '6' allows.
        assertFalse(task.canUpdateContent(config("{}")));
        assertFalse(task.canUpdateContent(config("{version_number:'5'}")));
        assertTrue(task.canUpdateContent(config("{version_number:'6'}")));
        // The out-of-date flag is cleared after its check, so the last assertion blocks on the
        // running update alone.
        app.preferences.setAppOutOfDate(true);
        assertFalse(task.canUpdateContent(config("{version_number:'6'}")));
        app.preferences.setAppOutOfDate(false);
        app.getEguideManager().setIsUpdateInProgress(true);
        assertFalse(task.canUpdateContent(config("{version_number:'6'}")));
    }
}
