/*
 * Drives the quiz screens of tab B under Robolectric and checks what they show and play. setUp
 * maps every bundled mp3 asset to its file name, so played() can name the sound a quiz's media
 * player holds. checkRound reads the prompt from that sound and checks the round's pictures and
 * cards. tapRight answers the round and returns the dialog. Word and picture resources are named
 * from a per-category base number, and base(), image() and the sound-name arithmetic all have to
 * agree on it.
 */
package com.galmeto.children.main.test;

import static com.galmeto.children.main.lean.LearnWordsTest.assertTitleBarOnTopWithRoomBelow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galmeto.children.R;
import com.galmeto.children.main.GradeActivity;
import com.galmeto.children.main.MainActivity;
import com.galmeto.children.struct.WordCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Tab B's quizzes: from the category grid through GradeActivity to the three kinds of rounds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class QuizTest {
    /**
     * Extra key that GradeActivity and the quiz activities use to pass the category index.
     */
    private static final String CAT = "lookwordfindpictestactivity.from.category.type";
    /**
     * Maps the data source of each mp3 asset to its file name; filled once per test in setUp and
     * read only by played().
     */
    private final Map<DataSource, String> assets = new HashMap<>();
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Gives every data source a 100 ms duration with no preparation delay, so a started player
        // reaches STARTED at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Keys each file-descriptor source by its start offset only. The loop below builds the
        // same "apk@" + offset key for each asset, so a player fed an asset descriptor maps back
        // to that asset's name.
        DataSource.setFileDescriptorTransform((fd, off) -> "apk@" + off);
        for (String name : ctx.getAssets().list("")) {
            if (name.endsWith(".mp3")) {
                try (AssetFileDescriptor fd = ctx.getAssets().openFd(name)) {
                    assets.put(DataSource.toDataSource("apk@" + fd.getStartOffset()), name);
                }
            }
        }
    }

    @Test
    public void tabBCategoryOpensGradeWhichOpensLookWordFindPic() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_layout).findViewById(R.id.tabb).performClick();
        // Runs the queued fragment transaction so that tab B's fragment has a view before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View tabB = main.getSupportFragmentManager().findFragmentByTag("navigation_tab_b").getView();
        assertEquals(ctx.getString(R.string.kk_title_tab_b), text(tabB, R.id.kk_title_text));
        GridView grid = tabB.findViewById(R.id.world_gridview);
        assertEquals(Arrays.asList(ctx.getResources().getStringArray(R.array.kk_category_list)), cards(grid));

        // Clicks position 2, the third category. GradeActivity should receive that index
        // unchanged.
        grid.performItemClick(null, 2, 2);
        Intent grade = shadowOf(main).getNextStartedActivity();
        assertEquals(GradeActivity.class.getName(), grade.getComponent().getClassName());
        assertEquals(2, grade.getIntExtra("gradeactivity.from.category.type", -1));
        Activity gradeActivity = Robolectric.buildActivity(GradeActivity.class, grade).setup().get();
        // Setting up GradeActivity is enough for it to start the look-word quiz with the same
        // category, and it finishes itself afterwards.
        Intent quiz = shadowOf(gradeActivity).getNextStartedActivity();
        assertEquals(LookWordFindPicTestActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(2, quiz.getIntExtra(CAT, -1));
        assertTrue(gradeActivity.isFinishing());
    }

    @Test
    public void lookWordFindPicRound() throws Exception {
        Activity quiz = quiz(LookWordFindPicTestActivity.class, 2);
        assertEquals(ctx.getString(R.string.kk_look_word_find_pic), text(quiz, R.id.kk_title_text));
        assertTitleBarOnTopWithRoomBelow(quiz, R.id.world_gridview, R.id.bottom_image);
        // In this quiz the prompt picture comes from the "name" series and the cards show "b"
        // pictures.
        int prompt = checkRound(quiz, 2, "name", "b");
        GridView grid = quiz.findViewById(R.id.world_gridview);
        List<String> names = cards(grid);
        String[] words = words(2);

        // Picks a card that is surely wrong: position 0, unless position 0 holds the prompt word,
        // in which case position 1.
        int wrong = names.indexOf(words[prompt]) == 0 ? 1 : 0;
        grid.performItemClick(null, wrong, wrong);
        // A wrong tap plays the tapped word's own sound. Category 2 has base 40, so word index 3
        // plays a44_en.mp3.
        assertEquals("a" + (41 + Arrays.asList(words).indexOf(names.get(wrong))) + "_en.mp3", played(quiz));
        // A wrong answer shows no dialog; only tapRight's right answer does.
        assertNull(ShadowDialog.getLatestDialog());

        Dialog dialog = tapRight(quiz, 2, prompt);
        assertEquals(ctx.getString(R.string.app_name), text(dialog.getWindow().getDecorView(), R.id.title));
        assertEquals(ctx.getString(R.string.kk_right_answer), text(dialog.getWindow().getDecorView(), R.id.text));
        ListAdapter before = grid.getAdapter();
        TextView next = dialog.findViewById(R.id.negative_button);
        assertEquals(ctx.getString(R.string.kk_continue), next.getText().toString());
        next.performClick();
        assertFalse(dialog.isShowing());
        // Continue builds a new adapter, and that is how the next round shows.
        assertNotSame(before, grid.getAdapter());
        checkRound(quiz, 2, "name", "b");

        View close = quiz.findViewById(R.id.left_bt);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void gradeButtonsOpenLookPicFindWordAndListenWordFindPic() throws Exception {
        Intent in = new Intent().putExtra("gradeactivity.from.category.type", 2);
        Activity grade = Robolectric.buildActivity(GradeActivity.class, in).setup().get();
        // Drops the intent that GradeActivity starts by itself, so the next read returns the one
        // the button starts.
        shadowOf(grade).getNextStartedActivity();

        grade.findViewById(R.id.middling).performClick();
        Activity lookPic = started(grade, LookPicFindWordTestActivity.class);
        assertEquals(ctx.getString(R.string.kk_look_pic_find_word), text(lookPic, R.id.kk_title_text));
        assertTitleBarOnTopWithRoomBelow(lookPic, R.id.world_gridview, R.id.bottom_image);
        // Look-pic rounds reverse the series: the prompt picture is an "a" image and the cards
        // show "name" images.
        tapRight(lookPic, 2, checkRound(lookPic, 2, "a", "name"));

        grade.findViewById(R.id.higher).performClick();
        Activity listen = started(grade, ListenWordFindPicTestActivity.class);
        assertEquals(ctx.getString(R.string.kk_listen_word_find_pic), text(listen, R.id.kk_title_text));
        assertTitleBarOnTopWithRoomBelow(listen, R.id.world_gridview, R.id.bottom_image);
        ImageView bottom = listen.findViewById(R.id.bottom_image);
        // In the listen quiz the bottom image is a replay icon and not a word picture, so
        // checkRound skips it (null series).
        assertEquals(R.mipmap.kk_icon_right, shadowOf(bottom.getDrawable()).getCreatedFromResId());
        int prompt = checkRound(listen, 2, null, "b");
        tapRight(listen, 2, prompt);
        bottom.performClick();
        // Tapping the icon replays the prompt: 41 + prompt, because category 2 has base 40 and
        // sounds count from base + 1.
        assertEquals("a" + (41 + prompt) + "_en.mp3", played(listen));
    }

    @Test
    public void everyRoundHasFourDistinctCardsInRangeWithThePromptOnce() throws Exception {
        for (int category : new int[] {4, 5}) { // 20 and 10 words
            Activity quiz = quiz(LookWordFindPicTestActivity.class, category);
            List<Integer> seen = new ArrayList<>();
            // Fifty rounds per category, each answered right and continued with the dialog's
            // button.
            for (int round = 0; round < 50; round++) {
                int prompt = checkRound(quiz, category, "name", "b");
                for (String name : cards(quiz.findViewById(R.id.world_gridview))) {
                    seen.add(Arrays.asList(words(category)).indexOf(name));
                }
                tapRight(quiz, category, prompt).findViewById(R.id.negative_button).performClick();
            }
            if (category == 4) {
                // Category 4 has 20 words. Seeing an index of 10 or more within 50 rounds shows
                // that the cards are not drawn only from the first half.
                assertTrue("cards come from the whole category", Collections.max(seen) >= 10);
            }
        }
    }

    /**
     * Checks the current round and returns the prompt's position: its sound played, the bottom image
     * of promptSeries (none when null), and four distinct cards of the category showing their
     * pictures of cardSeries, the prompt among them exactly once.
     */
    private int checkRound(Activity quiz, int category, String promptSeries, String cardSeries) throws Exception {
        List<String> words = Arrays.asList(words(category));
        String sound = played(quiz);
        assertTrue(sound, sound.matches("a\\d+_en\\.mp3"));
        // Turns the sound name back into a word index. In category 5 (base 100), a103_en.mp3 gives
        // 103 - 100 - 1 = 2.
        int prompt = Integer.parseInt(sound.substring(1, sound.indexOf('_'))) - base(category) - 1;
        assertTrue(sound, prompt >= 0 && prompt < words.size());
        if (promptSeries != null) {
            ImageView bottom = quiz.findViewById(R.id.bottom_image);
            assertEquals(image(promptSeries, category, prompt), shadowOf(bottom.getDrawable()).getCreatedFromResId());
        }
        GridView grid = quiz.findViewById(R.id.world_gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds each card with no recycled view, so all adapter items are read even if the
            // grid has not laid them out.
            View card = grid.getAdapter().getView(i, null, grid);
            names.add(text(card, R.id.image_des_textview));
            int index = words.indexOf(names.get(i));
            // Every card's text must be a word of this category.
            assertTrue(names.toString(), index >= 0);
            ImageView picture = card.findViewById(R.id.image_view);
            assertEquals(image(cardSeries, category, index), shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
        // Four distinct names means there are no duplicate cards and at least four cards.
        assertEquals(names.toString(), 4, new HashSet<>(names).size());
        assertEquals(names.toString(), 1, Collections.frequency(names, words.get(prompt)));
        return prompt;
    }

    /** Taps the prompt's card; checks the chime and returns the dialog it shows. */
    private Dialog tapRight(Activity quiz, int category, int prompt) throws Exception {
        GridView grid = quiz.findViewById(R.id.world_gridview);
        int pos = 0;
        // Scans the adapter for the card whose word matches the prompt. There is no bound on the
        // scan, so callers first confirm the prompt is present with checkRound.
        while (!((WordCard) grid.getAdapter().getItem(pos)).name.equals(words(category)[prompt])) {
            pos++;
        }
        grid.performItemClick(null, pos, pos);
        // A right tap replaces the word sound with the chime.
        assertEquals("right5.mp3", played(quiz));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Starts the quiz activity with the category extra and runs it through create, start and
     * resume.
     */
    private Activity quiz(Class<? extends Activity> cls, int category) {
        return Robolectric.buildActivity(cls, new Intent(ctx, cls).putExtra(CAT, category)).setup().get();
    }

    /**
     * Takes the next intent started from the given activity and checks its class and category.
     * Every caller's GradeActivity was opened with category 2.
     */
    private Activity started(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(CAT, -1));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private String played(Activity quiz) throws Exception {
        // The private field is looked up on LookWordFindPicTestActivity. Field.get accepts the
        // other quiz activities only if they extend that class.
        Field f = LookWordFindPicTestActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) f.get(quiz));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Returns null when the player's source is not one of the mapped mp3 assets.
        return assets.get(player.getDataSource());
    }

    private static List<String> cards(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(text(grid.getAdapter().getView(i, null, grid), R.id.image_des_textview));
        }
        return names;
    }

    private String[] words(int category) {
        int[] arrays = {R.array.kk_category_a, R.array.kk_category_b, R.array.kk_category_c, R.array.kk_category_d,
                R.array.kk_category_e, R.array.kk_category_f, R.array.kk_category_g};
        // The category index selects one of seven arrays; any index outside 0 to 6 throws.
        return ctx.getResources().getStringArray(arrays[category]);
    }

    private static int base(int category) {
        // Categories 0 to 4 step by 20 (0, 20, … 80), and later ones step by 10 from 100, so
        // category 6 has base 110.
        return category < 5 ? category * 20 : 100 + (category - 5) * 10;
    }

    /** Picture of a word: series name counts from the category's base, series a and b from base + 1. */
    private int image(String series, int category, int index) {
        // For example, category 2, index 0 gives b41 for series "b" and name40 for series "name".
        String name = series + (base(category) + index + (series.equals("name") ? 0 : 1));
        int id = ctx.getResources().getIdentifier(name, "mipmap", ctx.getPackageName());
        // getIdentifier returns 0 for an unknown name, so a missing picture fails here with its
        // name.
        assertTrue(name, id != 0);
        return id;
    }

    private static String text(Object parent, int id) {
        // Accepts an Activity or a View; any other type throws ClassCastException.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
