package ro.dornevik.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.toolbox.EVFormTextField;

/**
 * The device and its user, for the app run under Robolectric: starts the API stand-in and points
 * the app at it, launches the manifest's launcher activity (the manifest's Application runs
 * first), starts each activity the app starts that the manifest resolves (the app's own and the
 * stand-ins'), hands the result of one started for a result back to the activity that asked, and
 * does what a user does on the screens the app shows before its main screen (skips the intro,
 * accepts the terms once the page has loaded, picks the first location, enters without logging
 * in). It holds no app logic.
 */
public final class AppHost {
    private static final long STEP_MS = 15;
    /** The API stand-in the app talks to. */
    public final ApiServer server;
    private ActivityController<? extends Activity> current;
    /** The activity that started the current one for a result, and the intent it started. */
    private ActivityController<? extends Activity> asker;
    private Intent askedFor;

    private AppHost(ApiServer server) {
        this.server = server;
    }

    /**
     * Starts the API stand-in and points the app's API, geocode and web host settings at it. The location permission is
     * granted, as on a device where the user allowed it. Fresco's pipeline is set up for the JVM:
     * its default keeps encoded images in native memory, whose library does not load here, and
     * decodes into pooled bitmaps that the host's bitmap factory does not reuse; images go
     * through Java memory and plain decoding instead.
     */
    public static AppHost start() throws IOException {
        ApiServer server = ApiServer.start();
        System.setProperty("ro.dornevik.api.url", server.baseUrl());
        System.setProperty("ro.dornevik.maps.url", server.hostUrl());
        System.setProperty("ro.dornevik.web.url", server.hostUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), bitmap -> bitmap.recycle(), quality, 0))
                .experiment().setNativeCodeDisabled(true).build());
        return new AppHost(server);
    }

    public void stop() {
        server.stop();
    }

    /**
     * The launcher intent, or the VIEW intent of a deep link to the controller and value when a controller is
     * given, resolved to its activity by the package manager.
     */
    public Intent launcherIntent(String controller, String value) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        if (controller != null) {
            Uri.Builder link = Uri.parse("https://link.example/a").buildUpon().appendQueryParameter("controller", controller);
            if (value != null) {
                link.appendQueryParameter("objectID", value);
            }
            intent = new Intent(Intent.ACTION_VIEW, link.build()).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name);
        return intent;
    }

    /** Launches the app as its user does and waits until its main (or offline) screen is shown. */
    public Activity launch(String controller, String value) {
        open(launcherIntent(controller, value));
        return runUntilMainScreen();
    }

    /**
     * Starts the activity of the intent (the host's part of startActivity): as on a device, the shown one
     * pauses, the new one starts and resumes, then the one it covers stops.
     */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> covered = current != null && current.get().getClass() != type ? current : null;
            if (covered != null) {
                covered.pause();
            }
            current = Robolectric.buildActivity(type, intent).setup();
            if (covered != null) {
                covered.stop();
            }
            return current.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Recreates the shown activity from its saved state, as a rotation does. */
    public Activity recreate() {
        current.recreate();
        idle(500);
        return current.get();
    }

    public Activity activity() {
        return current == null ? null : current.get();
    }

    /** Runs the main looper and follows the activities the app starts, for ms milliseconds. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app (and its user, when user is true) until the condition holds; false on timeout. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs, boolean user) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (user) {
                actAsUser();
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the app and its user until the main or offline screen shows and the app is quiet. */
    public Activity runUntilMainScreen() {
        boolean reached = runUntil(() -> {
            Activity a = activity();
            String name = a == null ? "" : a.getClass().getSimpleName();
            return (name.equals("EVMainActivity") || name.equals("EVOfflineActivity")) && !a.isFinishing();
        }, 30000, true);
        if (!reached) {
            throw new IllegalStateException("the app did not reach its main screen; it shows:\n" + describe());
        }
        idle(1500);
        return activity();
    }

    private void step() {
        // The app's clock moves on with the host's, so delayed work and frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        Activity a = activity();
        if (a != null) {
            Intent next = shadowOf(a).getNextStartedActivity();
            ResolveInfo info = next == null ? null : a.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo.packageName.equals(a.getPackageName())) {
                ShadowActivity.IntentForResult request = shadowOf(a).peekNextStartedActivityForResult();
                ActivityController<? extends Activity> from = current;
                open(new Intent(next).setClassName(a, info.activityInfo.name));
                if (request != null && request.intent == next && request.requestCode >= 0) {
                    asker = from;
                    askedFor = next;
                }
            } else if (asker != null && a.isFinishing()) {
                returnResult();
            }
        }
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Closes the finished activity and hands its result to the one that asked for it, which comes back. */
    private void returnResult() {
        ActivityController<? extends Activity> done = current;
        current = asker;
        asker = null;
        done.pause();
        current.restart();
        shadowOf(current.get()).receiveResult(askedFor, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        current.resume();
        done.stop().destroy();
    }

    /** One step a user takes on the screens before the main one; true when one was taken. */
    private boolean actAsUser() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
            View button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            WebView page = findView(dialog.getWindow().getDecorView(), WebView.class);
            if (page != null && button != null && button.getVisibility() != View.VISIBLE) {
                // The page the dialog shows has loaded.
                shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
                return true;
            }
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                return true;
            }
        }
        PopupWindow popup = popup();
        if (popup != null && popup.isShowing()) {
            View content = popup.getContentView();
            if (loginPopupShown()) {
                content.findViewById(R.id.quick_login_button_just_enter).performClick();
                return true;
            }
            RecyclerView list = findView(content, RecyclerView.class);
            if (list != null) {
                layOut(content);
                RecyclerView.ViewHolder first = firstClickableRow(list);
                if (first != null) {
                    first.itemView.performClick();
                    return true;
                }
            }
            return false;
        }
        Activity a = activity();
        if (a != null) {
            View skip = a.findViewById(R.id.skip);
            if (skip != null && skip.isShown()) {
                skip.performClick();
                return true;
            }
        }
        return false;
    }

    private static RecyclerView.ViewHolder firstClickableRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder.itemView.hasOnClickListeners()) {
                return holder;
            }
        }
        return null;
    }

    /** The fragment shown in the main screen's content frame. */
    public Fragment contentFragment() {
        return ((FragmentActivity) activity()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The shown view whose text contains the given text: in the popup, the dialog, then the activity. */
    public View findText(String text) {
        PopupWindow popup = popup();
        View found = popup != null && popup.isShowing() ? findText(popup.getContentView(), text) : null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (found == null && dialog != null && dialog.isShowing()) {
            found = findText(dialog.getWindow().getDecorView(), text);
        }
        return found != null ? found : findText(activity().getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            layOutIfNeeded(view);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layOutIfNeeded(View view) {
        if (view.getRootView().getWidth() == 0) {
            layOut(view.getRootView());
        }
    }

    /** Taps the view (or the nearest clickable parent) and lets the app answer. */
    public void click(View view) {
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle(500);
    }

    /** Waits for the app to send a request whose method and path (after the API base) match. */
    public ApiServer.Request awaitRequest(String method, String path, long timeoutMs) {
        ApiServer.Request[] found = new ApiServer.Request[1];
        runUntil(() -> {
            for (ApiServer.Request request : server.requests()) {
                if (request.method.equals(method) && request.path.equals(path)) {
                    found[0] = request;
                    return true;
                }
            }
            return false;
        }, timeoutMs, false);
        return found[0];
    }

    /** The last request the app sent to the path (after the API base), or null. */
    public ApiServer.Request lastRequest(String path) {
        ApiServer.Request last = null;
        for (ApiServer.Request request : server.requests()) {
            if (request.path.equals(path)) {
                last = request;
            }
        }
        return last;
    }

    /** The popup window the app opened last. */
    public PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Whether the login popup shows its "just enter" choice. */
    public boolean loginPopupShown() {
        PopupWindow popup = popup();
        View justEnter = popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(R.id.quick_login_button_just_enter);
        return justEnter != null && justEnter.getVisibility() == View.VISIBLE;
    }

    /** On the login popup that shows: opens the e-mail form, fills it in and sends it. */
    public void logIn(String email, String password) {
        View content = popup().getContentView();
        click(content.findViewById(R.id.quick_login_button_user_pass));
        ((EVFormTextField) content.findViewById(R.id.user_pass_login_field_email)).setText(email);
        ((EVFormTextField) content.findViewById(R.id.user_pass_login_field_password)).setText(password);
        click(content.findViewById(R.id.user_pass_login_button_log_in));
    }

    /**
     * Launches the app and, on the login popup it shows before its main screen, logs in by e-mail
     * instead of entering without an account; waits until the main screen shows.
     */
    public Activity launchLoggedIn(String email, String password) {
        open(launcherIntent(null, null));
        if (!runUntil(this::loginPopupShown, 30000, true)) {
            throw new IllegalStateException("the app showed no login popup; it shows:\n" + describe());
        }
        PopupWindow popup = popup();
        logIn(email, password);
        runUntil(() -> !popup.isShowing(), 5000, false);
        return runUntilMainScreen();
    }

    /**
     * On the place search screen that shows: types the text, taps the suggestion with the given
     * text once it is listed, and waits until the screen has answered the app.
     */
    public void searchPlace(String typed, String suggestion) {
        Activity search = activity();
        findView(search.getWindow().getDecorView(), EditText.class).setText(typed);
        if (!runUntil(() -> findText(suggestion) != null, 5000, false)) {
            throw new AssertionError(suggestion);
        }
        ListView list = findView(search.getWindow().getDecorView(), ListView.class);
        View row = findText(suggestion);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        runUntil(() -> activity() != search, 5000, false);
        idle(500);
    }

    /** Opens the left menu and taps the row with the name. */
    public void openMenuItem(String name) {
        RecyclerView menu = activity().findViewById(R.id.menu_frame).findViewById(R.id.recycler);
        if (!menu.isShown()) {
            ((EVMainActivity) activity()).toggleSideMenu();
            idle(300);
        }
        click(findInList(menu, name));
    }

    /** Scrolls the list until a view with the text shows; fails when none does. */
    public View findInList(RecyclerView list, String text) {
        View found = findText(text);
        for (int i = 0; found == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layOut(activity().getWindow().getDecorView());
            found = findText(text);
        }
        if (found == null) {
            throw new AssertionError(text);
        }
        return found;
    }

    /** Scrolls the list row by row, once it has its adapter, until a view with the text shows; null when none does. */
    public View scrollTo(ListView list, String text) {
        runUntil(() -> list.getAdapter() != null, 5000, false);
        for (int row = 0; row < list.getCount(); row++) {
            list.setSelection(row);
            idle(100);
            View found = findText(text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Measures and lays out a view as a 1080x1920 screen would. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    public static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the screen shows: the visible view tree with ids and texts, the dialog or popup on top. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity a = activity();
        if (a != null) {
            out.append(a.getClass().getSimpleName()).append('\n');
            describe(a.getWindow().getDecorView(), "  ", out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog\n");
            describe(dialog.getWindow().getDecorView(), "  ", out);
        }
        PopupWindow popup = popup();
        if (popup != null && popup.isShowing()) {
            out.append("popup\n");
            describe(popup.getContentView(), "  ", out);
        }
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id set in code without a resource name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    /**
     * Draws the current screen into a PNG file: each shown view's box at its place, filled with its
     * background colour where it has a plain one, and each text in its colour. A plain picture
     * drawn by the host (Robolectric's own rendering needs a native library this machine may lack).
     */
    public void screenshot(File file) throws IOException {
        View root = activity().getWindow().getDecorView();
        layOut(root);
        BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        draw(root, 0, 0, graphics);
        graphics.dispose();
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    private static void draw(View view, int left, int top, Graphics2D graphics) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int x = left + view.getLeft();
        int y = top + view.getTop();
        if (view.getBackground() instanceof ColorDrawable) {
            graphics.setColor(new java.awt.Color(((ColorDrawable) view.getBackground()).getColor(), true));
            graphics.fillRect(x, y, view.getWidth(), view.getHeight());
        } else if (view instanceof ImageView) {
            graphics.setColor(new java.awt.Color(0xFFE0E0E0, true));
            graphics.fillRect(x, y, view.getWidth(), view.getHeight());
        }
        graphics.setColor(new java.awt.Color(0x30000000, true));
        graphics.drawRect(x, y, view.getWidth() - 1, view.getHeight() - 1);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            graphics.setColor(new java.awt.Color(text.getCurrentTextColor(), true));
            graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, Math.round(text.getTextSize()))));
            graphics.drawString(text.getText().toString(), x + text.getPaddingLeft(),
                    y + text.getPaddingTop() + Math.round(text.getTextSize()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                draw(((ViewGroup) view).getChildAt(i), x - view.getScrollX(), y - view.getScrollY(), graphics);
            }
        }
    }
}
