/*
 * Robolectric checks of the splash and home screens. Splash fills GameSettings with the board and
 * stone bitmaps and opens home. Home's start, settings, share, rate and back buttons are driven,
 * and their effects are checked through launched intents, PrefranceManager flags, switch images in
 * the settings dialog, and the shadowed sound pool and music.
 */
package com.dalmelia.baduk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import board.gofree.baduk.gridmaster.R;

import com.dalmelia.baduk.Utils.Sounds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    /**
     * Runs splash first so its bitmaps are loaded, and clears its launch so that only home's
     * launches stay queued.
     */
    Activity_Homescreen home() {
        splash();
        return Robolectric.buildActivity(Activity_Homescreen.class).setup().get();
    }

    /**
     * Resource id that the switch's background was created from, which tells swith_on from
     * switch_off.
     */
    static int switchImage(Dialog dialog, int id) {
        return shadowOf(dialog.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void splashLoadsTheArtAndOpensHome() {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        await(() -> splash.isFinishing());
        GameSettings settings = GameSettings.getInstance();
        // The board bitmap must be 64 pixels wide, and both stone bitmaps must exist before home
        // opens.
        assertEquals(64, settings.panBitmap.getWidth());
        assertNotNull(settings.stoneBitmaps[0]);
        assertNotNull(settings.stoneBitmaps[1]);
        assertOpened(splash, Activity_Homescreen.class);
    }

    @Test
    public void startTypesTheWaitTextThenOpensTheGame() {
        Activity_Homescreen home = home();
        home.findViewById(R.id.btn_start).performClick();
        // A second click must not queue a second launch; the last assertion checks that only one
        // GameActivity was started.
        home.findViewById(R.id.btn_start).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.relviews).getVisibility());
        TextView text = home.findViewById(R.id.typeWriterView);
        // 850 ms of looper time must leave the sentence partly typed, between 6 and 14 characters.
        idle(85 * 10);
        int typed = text.length();
        assertTrue(typed > 5 && typed < 15);
        // After 4750 ms in all, the whole 50-character sentence shows but nothing has opened yet;
        // GameActivity starts after another 100 ms.
        idle(3900);
        assertEquals("Please be patient your playing board is ready now.", text.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        idle(100);
        assertOpened(home, GameActivity.class);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void settingsSwitchesShowAndFlipTheStoredState() {
        Activity_Homescreen home = home();
        // Vibration is turned off before the dialog opens, so its switch shows switch_off while
        // sound shows its default swith_on.
        PrefranceManager.setVibration(false);
        assertTrue(Sounds.music().isPlaying());
        home.findViewById(R.id.btn_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.swith_on, switchImage(dialog, R.id.btn_sound));
        assertEquals(R.drawable.switch_off, switchImage(dialog, R.id.btn_vibration));

        // Each click flips the stored flag and the switch image. The music pauses when turned off
        // and plays again when turned back on.
        dialog.findViewById(R.id.btn_music).performClick();
        assertFalse(PrefranceManager.getGameMusic());
        assertEquals(R.drawable.switch_off, switchImage(dialog, R.id.btn_music));
        assertFalse(Sounds.music().isPlaying());
        dialog.findViewById(R.id.btn_music).performClick();
        assertTrue(Sounds.music().isPlaying());

        dialog.findViewById(R.id.btn_sound).performClick();
        assertFalse(PrefranceManager.getGameSound());
        assertEquals(R.drawable.switch_off, switchImage(dialog, R.id.btn_sound));
        // Vibration was off, so one click turns it on.
        dialog.findViewById(R.id.btn_vibration).performClick();
        assertTrue(PrefranceManager.getVibration());
        assertEquals(R.drawable.swith_on, switchImage(dialog, R.id.btn_vibration));
    }

    @Test
    public void shareOffersTheStoreLink() {
        Activity_Homescreen home = home();
        home.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must carry the Play Store page for the app's package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=board.gofree.baduk.gridmaster"));
    }

    /**
     * Registers a fake activity for ACTION_VIEW on this URI; with checkActivities on, only
     * registered URIs can be started.
     */
    static void handles(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Page";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void rateOpensTheMarketOrElseTheStorePage() {
        Activity_Homescreen home = home();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String page = "https://play.google.com/store/apps/details?id=board.gofree.baduk.gridmaster";
        handles(page);
        home.findViewById(R.id.btn_rate).performClick();
        assertEquals(page, shadowOf(home).getNextStartedActivity().getDataString());

        handles("market://details?id=board.gofree.baduk.gridmaster");
        home.findViewById(R.id.btn_rate).performClick();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=board.gofree.baduk.gridmaster", market.getDataString());
    }

    @Test
    public void backAsksForARatingUntilRated() {
        // Built without splash. Its back dialog's exit button sends a HOME-category intent and
        // finishes the screen, while the ratings flag stays true.
        ActivityController<Activity_Homescreen> first = Robolectric.buildActivity(Activity_Homescreen.class).setup();
        first.get().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(shadowOf(first.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(first.get().isFinishing());
        assertTrue(PrefranceManager.getRatings());

        Activity_Homescreen home = Robolectric.buildActivity(Activity_Homescreen.class).setup().get();
        home.onBackPressed();
        // Rate us clears the ratings flag and opens the store page, but the screen stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rateus).performClick();
        assertFalse(PrefranceManager.getRatings());
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("details?id="));
        assertFalse(home.isFinishing());

        // With the flag cleared, back goes straight to the launcher and finishes without any
        // dialog button being pressed.
        home.onBackPressed();
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }

    @Test
    public void soundsAndMusicObeyTheSettings() {
        ActivityController<Activity_Homescreen> controller = Robolectric.buildActivity(Activity_Homescreen.class).setup();
        assertTrue(Sounds.music().isPlaying());
        // Pausing home pauses the music; resume restarts it only while the music setting is on.
        controller.pause();
        assertFalse(Sounds.music().isPlaying());
        PrefranceManager.setGameMusic(false);
        controller.resume();
        assertFalse(Sounds.music().isPlaying());

        // Share serves as a button that plays the click sound; once the sound setting is off, the
        // same click is silent.
        controller.get().findViewById(R.id.btn_share).performClick();
        assertTrue(Sounds.pool().wasResourcePlayed(R.raw.click));
        Sounds.pool().clearPlayed();
        PrefranceManager.setGameSound(false);
        controller.get().findViewById(R.id.btn_share).performClick();
        assertFalse(Sounds.pool().wasResourcePlayed(R.raw.click));
    }
}
