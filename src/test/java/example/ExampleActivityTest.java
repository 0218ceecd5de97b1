/*
 * Drives ExampleActivity under Robolectric at xhdpi: checks the countdown button's size, place,
 * text and timing, its hiding after a market install, going on to the meta-data's next activity,
 * and how the padded image draws.
 */
package example;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas.RectPaintHistoryEvent;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ExampleActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<ExampleActivity> controller;

    @Before
    public void setUp() {
        // As an app's manifest names its next activity.
        Bundle metaData = new Bundle();
        metaData.putString("SCA", "example.NextActivity");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // The default locale is process-wide, so each test sets the one it expects; CHINA gives
        // the 跳过 label.
        Locale.setDefault(Locale.CHINA);
    }

    /** Starts the page and returns its image (0) or its countdown button (1). */
    private View start(int index) {
        // setup() runs create, start and resume, so the countdown is already running.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private static void assertAfter(int seconds, View view, String text) {
        // Advances the main looper's clock by seconds and runs everything due, so countdown ticks
        // happen without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertEquals(text, ((TextView) view).getText().toString());
    }

    private void assertWentOn() {
        // Going on both finishes this page and starts the class named by SCA.
        assertTrue(controller.get().isFinishing());
        assertEquals("example.NextActivity",
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countdownGoesOnAfterThreeSecondsPausingBetween() {
        View button = start(1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        // 70 px is 35 dp at density 2, and the 50 px margins are 25 dp.
        assertEquals(70, params.width);
        assertEquals(70, params.height);
        assertEquals(50, params.topMargin);
        assertEquals(50, params.rightMargin);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The label counts 3, 2, 1, 0 one second apart; the ten paused seconds leave it at 2, and
        // the page only goes on once it shows 0.
        assertAfter(0, button, "跳过3s");
        assertAfter(1, button, "跳过2s");
        controller.pause();
        assertAfter(10, button, "跳过2s");
        controller.resume();
        assertAfter(1, button, "跳过1s");
        assertFalse(controller.get().isFinishing());
        assertAfter(1, button, "跳过0s");
        assertWentOn();
    }

    @Test
    public void tapGoesOnAtOnce() {
        // A tap goes on without waiting for the countdown.
        start(1).performClick();
        assertWentOn();
    }

    @Test
    public void marketInstallHidesTheButtonButKeepsCounting() {
        Locale.setDefault(Locale.US);
        // Recording an installer makes MarketChecker report a market install.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "market.app");
        View button = start(1);
        // INVISIBLE rather than GONE, and the countdown still runs to the same end.
        assertEquals(View.INVISIBLE, button.getVisibility());
        // The US locale gives the English prefix with its trailing space.
        assertAfter(0, button, "Skip 3s");
        assertAfter(3, button, "Skip 0s");
        assertWentOn();
    }

    @Test
    public void paddedImageDrawsBackgroundOverAllAndDrawableInsidePadding() {
        View image = start(0);
        Canvas canvas = new Canvas();
        image.draw(canvas);

        // The first rect drawn is the background over the whole view in blue.
        RectPaintHistoryEvent background = shadowOf(canvas).getDrawnRect(0);
        assertEquals(new RectF(0, 0, image.getWidth(), image.getHeight()), background.rect);
        assertEquals(Color.BLUE, background.paint.getColor());
        RectPaintHistoryEvent drawable = shadowOf(canvas).getLastDrawnRect();
        // The drawable's rect is inset by the 20, 30, 40, 50 padding, e.g. its right edge at width
        // minus 40.
        assertEquals(new RectF(20, 30, image.getWidth() - 40, image.getHeight() - 50), drawable.rect);
        assertEquals(Color.YELLOW, drawable.paint.getColor());
    }
}
