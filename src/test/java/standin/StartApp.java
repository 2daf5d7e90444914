package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.history.HistoryEntry;
import com.belnodex.platform.history.HistoryManager;
import com.belnodex.platform.model.dto.structure.section.SectionDto;

import it.rcs.gazzettabar.GazzettaBarActivity;
import it.rcs.gazzettabar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command, not a test (surefire runs it only when named: mvn test -Dtest=StartApp).
 * Starts the stand-in server on port 18080 and the launcher under Robolectric, which stands for the
 * device: it runs the services and the activities the app starts and its main looper, lets the sync
 * finish, prints the title, the drawer entries and the shown section (the cover of an opening section
 * shows in its own activity), and writes target/screenshot.png of the launcher with its drawer open.
 * It fails when no section shows in time. With -Dstandin.log=true the app's log is printed too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private static final long TIMEOUT_MILLIS = 120000;
    /** How long the screen is left to settle once a section shows. */
    private static final long SETTLE_MILLIS = 3000;

    /**
     * One controller per service class, so a repeated start reaches the same instance, as on a
     * device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        // The same port as the tests' StandIn, without its retry: a BindException here means
        // another run holds 18080.
        StandInServer server = StandInServer.start(18080, new File("stubs/standin/data"));
        try {
            if (Boolean.getBoolean("standin.log")) {
                // The app's own log switch, and Robolectric's log to the console
                ConfigTypes.Flags.debugEnabled = true;
                ShadowLog.stream = System.out;
            }
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            GazzettaBarActivity launcher = Robolectric.buildActivity(GazzettaBarActivity.class).setup().get();
            Activity front = launcher;
            long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
            long shownAt = 0;
            // Ends at the deadline or SETTLE_MILLIS after a section first shows: shown at 10 s,
            // the loop stops near 13 s.
            while (System.currentTimeMillis() < deadline
                    && (shownAt == 0 || System.currentTimeMillis() < shownAt + SETTLE_MILLIS)) {
                // Services started during the last turn get their start command before the looper
                // runs again.
                runStartedServices();
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                // The looper clock is advanced, then real time passes so the sync's background
                // threads can progress.
                Thread.sleep(100);
                // An activity the launcher starts (the cover of an opening section) comes to the front
                Intent started = shadowOf(launcher).getNextStartedActivity();
                if (started != null) {
                    // Built with the started intent, so its extras are there for report.
                    front = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup().get();
                }
                if (shownAt == 0 && (front != launcher || HistoryManager.getInstance().getCurrent() != null)) {
                    shownAt = System.currentTimeMillis();
                }
            }
            // Printed even on timeout, before the failure is thrown, so the state reached shows.
            report(launcher, front);
            if (shownAt == 0) {
                throw new AssertionError("No section shown within " + TIMEOUT_MILLIS / 1000 + " s");
            }
        } finally {
            server.stop();
        }
    }

    /** Starts each service the app asked for, as the system would, on its own instance. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }

    private void report(Activity launcher, Activity front) throws Exception {
        System.out.println("Title: " + launcher.getTitle());
        System.out.println("Drawer:");
        ListView drawer = (ListView) launcher.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            System.out.println("  " + String.join(" ", texts(adapter.getView(i, null, drawer), new ArrayList<String>())));
        }
        HistoryEntry current = HistoryManager.getInstance().getCurrent();
        // When the front activity's intent has no section_dto, the history's current entry is
        // named instead.
        SectionDto cover = (SectionDto) front.getIntent().getSerializableExtra("section_dto");
        System.out.println("Section: " + (cover != null ? cover.getSectionId() + " (cover, " + front.getClass().getSimpleName() + ")"
                : current != null ? current.getSectionId() : "none shown"));
        for (WebView webView : webViews(front.getWindow().getDecorView(), new ArrayList<WebView>())) {
            String url = shadowOf(webView).getLastLoadedUrl();
            System.out.println("  page: " + url);
            // file:/data/a.html becomes /data/a.html; a URL of another scheme is kept as is and
            // read only if that names an existing file.
            File page = url == null ? null : new File(url.replaceFirst("^file:", ""));
            if (page != null && page.isFile()) {
                String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
                // (?s) lets .*? span lines; \1 closes script or style with the same name, removing
                // their content; other tags become spaces.
                String text = html.replaceAll("(?s)<(script|style).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                System.out.println("  text: " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
            }
        }

        // Web content does not draw under Robolectric: the picture is the launcher with its drawer
        // opened by the home button, the way a user lists the sections.
        shadowOf(launcher).clickMenuItem(android.R.id.home);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = launcher.getWindow().getDecorView();
        // The decor view's size comes from the w360dp-h640dp qualifiers; a zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; target must already exist.
        File file = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot (launcher, drawer open): " + file.getPath());
    }

    /**
     * Depth first; visibility is checked only on the TextView itself, so a visible TextView inside
     * a hidden group is still collected.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Only shown WebViews, isShown requiring every ancestor visible; nothing inside a WebView is
     * searched.
     */
    private static List<WebView> webViews(View view, List<WebView> out) {
        if (view instanceof WebView) {
            if (view.isShown()) {
                out.add((WebView) view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
