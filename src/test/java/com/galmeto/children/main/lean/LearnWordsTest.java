/*
 * Walks tab A's learning path under Robolectric on a 480x800 dp screen: the category grid, a
 * category's cards, and the word detail screen with its arrows, replay and close buttons. Taps go
 * through the grid's item click and the recorded start intent, since Robolectric does not start
 * activities by itself. Sound is checked through the shadow media player, and the Util mappings
 * from category and position to names, pictures, sounds and next position are checked directly
 * with worked numbers.
 */
package com.galmeto.children.main.lean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.children.R;
import com.galmeto.children.main.MainActivity;
import com.galmeto.children.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tab A's learning path: categories, a category's cards, and the word detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LearnWordsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Every clip reports a 100 ms duration and starts with no preparation delay, and asset file
     * descriptors become apk@ plus their offset, which assertShows rebuilds to recognise the
     * playing asset.
     */
    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        DataSource.setFileDescriptorTransform((fd, off) -> "apk@" + off);
    }

    @Test
    public void tabAOpensACategoryWithItsCards() {
        MainActivity main = startMain();
        GridView grid = main.findViewById(R.id.world_gridview);
        assertEquals(Arrays.asList(strings(R.array.kk_category_list)), names(grid));
        // One z picture per category, in category order.
        assertEquals(List.of(R.mipmap.z1, R.mipmap.z22, R.mipmap.z48, R.mipmap.z61, R.mipmap.z88,
                R.mipmap.z103, R.mipmap.z119), pictures(grid));

        Activity cards = tap(main, 1, WordleanShowCategoryActivity.class).get();
        assertEquals("Fruits", title(cards));
        GridView cardGrid = cards.findViewById(R.id.world_gridview);
        assertEquals(Arrays.asList(strings(R.array.kk_category_b)), names(cardGrid));
        List<Integer> expected = new ArrayList<>();
        // Fruits is category 1 with base 20, so its pictures run from b21 to b40.
        for (int n = 21; n <= 40; n++) expected.add(mipmap("b" + n));
        assertEquals(expected, pictures(cardGrid));
        assertEquals(R.mipmap.b21, (int) expected.get(0));
        assertTitleBarOnTopWithRoomBelow(cards, R.id.world_gridview);
    }

    @Test
    public void detailStepsThroughTheCategoryPlayingEachWord() throws Exception {
        Activity cards = tap(startMain(), 1, WordleanShowCategoryActivity.class).get();
        WordleanDetailActivity detail = tap(cards, 2, WordleanDetailActivity.class).get();
        MediaPlayer player = player(detail);
        // Position 2 in Fruits is picture number 20 + 2 + 1 = 23.
        assertShows(detail, player, "orange", R.mipmap.a23, "a23_en.mp3");
        assertTitleBarOnTopWithRoomBelow(detail, R.id.image_view, R.id.left_image, R.id.right_image);

        View right = detail.findViewById(R.id.right_image);
        right.performClick();
        assertShows(detail, player, "pear", R.mipmap.a24, "a24_en.mp3");
        // From position 3, twenty more steps would pass the end; the position stops at 19, the a40
        // word, rather than wrapping.
        for (int i = 0; i < 20; i++) right.performClick();
        assertShows(detail, player, "blueberry", R.mipmap.a40, "a40_en.mp3");

        View left = detail.findViewById(R.id.left_image);
        left.performClick();
        assertShows(detail, player, "papaya", R.mipmap.a39, "a39_en.mp3");
        // Likewise, twenty-five steps back stop at position 0, which is a21.
        for (int i = 0; i < 25; i++) left.performClick();
        assertShows(detail, player, "apple", R.mipmap.a21, "a21_en.mp3");

        // Once the clip has played out, the middle button plays the current word again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
        // The replay button is taken as the child at index 1 of the arrows' common parent.
        View middle = ((ViewGroup) left.getParent()).getChildAt(1);
        middle.performClick();
        assertShows(detail, player, "apple", R.mipmap.a21, "a21_en.mp3");

        View close = detail.findViewById(R.id.left_bt);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void backReturnsAndAnotherCategoryShowsOnlyItsOwnCards() {
        MainActivity main = startMain();
        ActivityController<WordleanShowCategoryActivity> cards = tap(main, 1, WordleanShowCategoryActivity.class);
        ActivityController<WordleanDetailActivity> detail = tap(cards.get(), 0, WordleanDetailActivity.class);

        // Back finishes the detail screen; driving the rest of its lifecycle returns to the card
        // screen, whose grid still holds all 20 cards.
        detail.get().onBackPressed();
        assertTrue(detail.get().isFinishing());
        detail.pause().stop().destroy();
        GridView cardGrid = cards.get().findViewById(R.id.world_gridview);
        assertEquals(20, cardGrid.getAdapter().getCount());

        cards.get().onBackPressed();
        assertTrue(cards.get().isFinishing());
        cards.pause().stop().destroy();
        // Main's grid keeps its seven categories after both screens close.
        assertEquals(7, ((GridView) main.findViewById(R.id.world_gridview)).getAdapter().getCount());

        // Position 3 is category d, titled Home, which must show its own words and not those of
        // the category opened before.
        Activity home = tap(main, 3, WordleanShowCategoryActivity.class).get();
        assertEquals("Home", title(home));
        assertEquals(Arrays.asList(strings(R.array.kk_category_d)),
                names(home.findViewById(R.id.world_gridview)));
    }

    @Test
    public void namesPicturesAndSoundsFollowTheCategoryBases() {
        // The starting number for each category: five categories of 20 words and then two of 10,
        // so the last two bases step by 10.
        int[] bases = {0, 20, 40, 60, 80, 100, 110};
        int[] arrays = {R.array.kk_category_a, R.array.kk_category_b, R.array.kk_category_c,
                R.array.kk_category_d, R.array.kk_category_e, R.array.kk_category_f, R.array.kk_category_g};
        for (int c = 0; c < 7; c++) {
            String[] words = strings(arrays[c]);
            assertEquals(c < 5 ? 20 : 10, words.length);
            // Only the first and last word of each category are checked.
            for (int p : new int[] {0, words.length - 1}) {
                // Example: category 2 at position 3 gives 40 + 3 + 1 = 44, hence a44 below;
                // category 5 at position 9 gives 110, hence b110.
                int n = bases[c] + p + 1;
                String at = "category " + c + " position " + p;
                assertEquals(at, words[p], Util.getCategoryName(ctx, c, p));
                assertEquals(at, mipmap("a" + n), Util.getCategoryImageRes(1, ctx, c, p));
                assertEquals(at, mipmap("b" + n), Util.getCategoryImageRes(2, ctx, c, p));
                // Kind 0 is numbered one lower than kinds 1 and 2, and the sound file uses the a
                // picture's number followed by _en.mp3.
                assertEquals(at, mipmap("name" + (n - 1)), Util.getCategoryImageRes(0, ctx, c, p));
                assertEquals(at, "a" + n + "_en.mp3", Util.getCategoryAudioName(c, p));
            }
        }
        assertEquals(R.mipmap.a44, Util.getCategoryImageRes(1, ctx, 2, 3));
        assertEquals(R.mipmap.b110, Util.getCategoryImageRes(2, ctx, 5, 9));
    }

    @Test
    public void positionStaysWithinTheCategory() {
        // 20-word categories: 0..19
        assertEquals(19, Util.getCurrentPosition(18, 4, 1));
        assertEquals(19, Util.getCurrentPosition(19, 4, 1));
        assertEquals(0, Util.getCurrentPosition(1, 0, -1));
        assertEquals(0, Util.getCurrentPosition(0, 0, -1));
        // Category 2 has 20 words, so 9 steps on to 10 instead of stopping.
        assertEquals(10, Util.getCurrentPosition(9, 2, 1));
        // 10-word categories: 0..9
        assertEquals(9, Util.getCurrentPosition(8, 5, 1));
        // Categories 5 and 6 stop at 9 going forward and at 0 going back.
        assertEquals(9, Util.getCurrentPosition(9, 6, 1));
        assertEquals(0, Util.getCurrentPosition(1, 5, -1));
        assertEquals(0, Util.getCurrentPosition(0, 6, -1));
    }

    /** Laid out, the title bar keeps its 48dp at the top and each view named gets room below it. */
    public static void assertTitleBarOnTopWithRoomBelow(Activity screen, int... ids) {
        // Idling lets layout run, so sizes and positions are real.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = screen.findViewById(R.id.title_bar);
        assertEquals(Util.dip2px(screen, 48), bar.getHeight());
        int[] barAt = new int[2];
        bar.getLocationInWindow(barAt);
        assertEquals(0, barAt[1]);
        for (int id : ids) {
            View view = screen.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The view's resource name labels a failing check.
            String name = screen.getResources().getResourceEntryName(id);
            // Each view must have a nonzero size and start at or below the bar's bottom, which
            // equals the bar's height since the bar sits at 0.
            assertTrue(name, view.getWidth() > 0 && view.getHeight() > 0 && at[1] >= bar.getHeight());
        }
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work the start posted, so the views the tests read exist before use.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a grid item as the user does and starts the activity it asked for. */
    private <T extends Activity> ActivityController<T> tap(Activity from, int position, Class<T> cls) {
        GridView grid = from.findViewById(R.id.world_gridview);
        // The cell comes from getView with no recycled view, and the position also serves as the
        // item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Robolectric records the intent instead of starting the activity, so the test builds and
        // sets up the requested class from that intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void assertShows(Activity detail, MediaPlayer player, String word, int picture, String asset)
            throws Exception {
        assertEquals(word, title(detail));
        assertEquals(picture, resOf(detail.findViewById(R.id.image_view)));
        // The expected source is rebuilt from the asset's start offset through the transform set
        // in setUp.
        assertEquals(DataSource.toDataSource("apk@" + ctx.getAssets().openFd(asset).getStartOffset()),
                shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    private static MediaPlayer player(WordleanDetailActivity detail) throws Exception {
        // Reads the private mediaPlayer field, so every step checks the same player instance the
        // screen uses.
        java.lang.reflect.Field f = WordleanDetailActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(detail);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.kk_title_text)).getText().toString();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) item.findViewById(R.id.image_des_textview)).getText().toString());
        }
        return names;
    }

    private static List<Integer> pictures(GridView grid) {
        List<Integer> res = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            res.add(resOf(grid.getAdapter().getView(i, null, grid).findViewById(R.id.image_view)));
        }
        return res;
    }

    private static int resOf(ImageView image) {
        // The shadow remembers which resource id the drawable was created from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private String[] strings(int arrayId) {
        return ctx.getResources().getStringArray(arrayId);
    }

    private int mipmap(String name) {
        // getIdentifier returns 0 for an unknown name, which fails here with that name as the
        // message.
        int id = ctx.getResources().getIdentifier(name, "mipmap", ctx.getPackageName());
        assertNotEquals(name, 0, id);
        return id;
    }
}
