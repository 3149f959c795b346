/*
 * One end-to-end test of the entertainment gallery. It installs YouTube on the test tablet, saves
 * a cached update that lists a "youtube" app, and builds EntertainmentActivity. It then lays out
 * the list by hand and collects the title of every banner shown. Finally it calls the banner click
 * handler for "youtube" and checks four results: the launched intent, the started foreground
 * service, the workout type and that the gallery is finishing.
 */
package de.zalnenia.frontend.activities.videoGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.AppConsole;
import de.zalnenia.ConsoleTablet;
import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.cache.EntertainmentCacheManager;
import de.zalnenia.backend.workout.WorkoutIntervalConfig;
import de.zalnenia.model.AppInfo;
import de.zalnenia.model.EntertainmentUpdates;
import de.zalnenia.services.EntertainmentForegroundService;
import de.zalnenia.FreshStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** E1: the gallery lists the apps as banners and a pick launches the app with the rowing overlay. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {AppConsole.ShadowPlayServices.class, AppConsole.ShadowMapView.class}, qualifiers = "w1280dp-h800dp-land-mdpi")
public class EntertainmentGalleryTest {

    @Test
    public void galleryShowsBannersAndPickLaunchesAppWithOverlay() throws Exception {
        Application app = FreshStart.app();
        ConsoleTablet.installYouTube(app);
        EntertainmentUpdates updates = new EntertainmentUpdates();
        updates.setApps(Collections.singletonMap("youtube", new AppInfo("https://example.invalid/yt.apk", "1", "0")));
        // The cache is saved before the activity is built, so it is already there when the gallery
        // starts.
        EntertainmentCacheManager.INSTANCE.saveCache(app, updates);

        EntertainmentActivity gallery = Robolectric.buildActivity(EntertainmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = gallery.findViewById(R.id.rvEntertainment);
        // RecyclerView creates its item views only during layout. Measuring with unspecified specs
        // (0) and laying out to the 1280×800 screen from the test qualifiers binds the visible
        // items, so getChildCount covers only those items.
        list.measure(0, 0);
        list.layout(0, 0, 1280, 800);
        List<String> banners = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            banners.add(((TextView) list.getChildAt(i).findViewById(R.id.in_bar_text)).getText().toString());
        }
        // The collected list is passed as the failure message, so a missing banner shows which
        // titles were present.
        assertTrue(banners.toString(), banners.contains(app.getString(R.string.videofeature_banner_chrome_title)));
        assertTrue(banners.toString(), banners.contains(app.getString(R.string.videofeature_banner_youtube_title)));

        EntertainmentExtensionsKt.entertainmentBannerClicked(gallery, true, "youtube");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        // The launch intent must resolve against the package manager to the YouTube package
        // installed earlier.
        assertEquals("com.google.android.youtube", opened.resolveActivity(app.getPackageManager()).getPackageName());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(EntertainmentForegroundService.class.getName(), service.getComponent().getClassName());
        // Picking an app must leave a standard (free) workout as the current interval, and the
        // gallery must finish.
        assertTrue(ErgoApplication.getWorkout().getCurrentInterval().getConfig() instanceof WorkoutIntervalConfig.Standard);
        assertTrue(gallery.isFinishing());
    }
}
