package de.zalnenia.frontend.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.time.Duration;

import de.zalnenia.R;
import de.zalnenia.backend.logging.database.Database;
import de.zalnenia.frontend.activities.startmenu.HistoryActivity;

/**
 * T8: a workout rowed before is listed from the local database and its details open.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HistoryFragmentTest {

    /** Each test starts the app anew; the app installs its own default event bus on start. */
    @Before
    public void freshEventBus() throws Exception {
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void rowedWorkoutIsListedAndOpensItsDetails() throws Exception {
        ContentValues row = new ContentValues();
        row.put("w_distance", 2000f);
        row.put("duration", 480000L);
        row.put("calories", 120);
        row.put("begin", System.currentTimeMillis() - 3600000L);
        row.put("workout_name", "2000 m");
        long id = Database.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tbl_summary", null, row);
        assertTrue(id > 0);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = null;
        for (int i = 0; i < 50 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            list = history.findViewById(R.id.backgroundListView);
        }
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 1280, 800);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = history.getSupportFragmentManager().findFragmentByTag("temp");
        assertTrue(detail instanceof HistoryDetailFragment);
    }
}
