/*
 * Robolectric tests for reviews of places and articles. They check the full review lists, rating
 * and changing a rating, owner replies and the latest reviews. startHost only starts the host, and
 * each test launches its own screen by type and id, such as "place" with "104", "article" with
 * "503" or "latest_reviews". The tests follow the content fragment as it switches between
 * RatingsFragment, PlaceFragment and ReviewsFragment, and they check the rating requests the
 * ApiServer records. The scroll helpers step through list positions one by one, since only rows
 * that are laid out can be found by id or text.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.controllers.addplace.PlaceFragment;
import ro.dornevik.main.controllers.ratings.RatingsFragment;
import ro.dornevik.start.AppHost;

/** Reviews of places and articles: the full lists, rating, replies and the latest reviews. */
@RunWith(RobolectricTestRunner.class)
public class RatingsJobsTest {
    private AppHost host;

    @Before
    public void startHost() throws Exception {
        host = AppHost.start();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    @Test
    public void allReviewsOfAPlaceAndOfAnArticle() {
        host.launch("place", "104");
        // The rating header is found by scrolling, and arrow_count sits in the same parent, which
        // opens the full list.
        View header = scrollTo(R.id.rating_average_stars);
        host.click(((View) header.getParent()).findViewById(R.id.arrow_count));
        assertTrue(host.contentFragment() instanceof RatingsFragment);
        // The full list asks for newest first, with order "created_at DESC".
        assertEquals("created_at DESC", host.awaitRequest("GET", "/profiles/104/ratings.json", 5000).query.get("order"));
        assertNotNull(host.findText("Best league in Cluj"));
        // The oldest review, beyond the three the place page shows.
        assertNotNull(scrollToText("Too few tables on opening night."));
        // After the activity is recreated, the ratings list must come back and load its reviews
        // again.
        host.recreate();
        assertTrue(host.contentFragment() instanceof RatingsFragment);
        assertTrue(host.runUntil(() -> host.findText("Best league in Cluj") != null, 5000, false));

        host.launch("article", "503");
        // On the article page the review text is absent until the full list is opened.
        assertNull(host.findText("Our team is ready."));
        // On an article, arrow_count is looked up in the activity directly instead of by
        // scrolling.
        host.click(host.activity().findViewById(R.id.arrow_count));
        assertTrue(host.contentFragment() instanceof RatingsFragment);
        assertNotNull(host.awaitRequest("GET", "/articles/503/ratings.json", 5000));
        assertNotNull(scrollToText("Our team is ready."));
    }

    @Test
    public void rateAPlaceAfterLoggingInThenChangeTheRating() {
        host.launch("place", "102");
        host.click(scrollToText("Write a review"));
        // Rating needs an account: the login popup comes first.
        logIn("ana@example.com", "secret1");

        host.click(scrollToText("Write a review"));
        // After login, the review form opens in a dialog, and its fields are read from the
        // dialog's window.
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.comment_title)).setText("Nice hall");
        ((EditText) form.findViewById(R.id.comment_text)).setText("Good coaches.");
        // Without stars nothing is sent and the form stays open.
        host.click(host.findText("Post"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // ratingPost returns null because no POST to the place's ratings was recorded.
        assertNull(ratingPost("/profiles/102/ratings.json"));

        ((RatingBar) form.findViewById(R.id.item_rating)).setRating(4);
        host.click(host.findText("Post"));
        ApiServer.Request rated = host.awaitRequest("POST", "/profiles/102/ratings.json", 5000);
        // Form values arrive as strings, so four stars is sent as "4".
        assertEquals("4", rated.form.get("rating[rating]"));
        assertEquals("Nice hall", rated.form.get("rating[title]"));
        assertEquals("Good coaches.", rated.form.get("rating[comment]"));

        // The page comes back with the new review: changing it opens the form filled in.
        host.click(scrollToText("Change your review"));
        form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Nice hall", ((EditText) form.findViewById(R.id.comment_title)).getText().toString());
        ((EditText) form.findViewById(R.id.comment_text)).setText("Good coaches, busy on Fridays.");
        host.click(host.findText("Post"));
        // A change is a POST to ratings/patch.json with _method "put", carrying the new comment.
        ApiServer.Request changed = host.awaitRequest("POST", "/profiles/102/ratings/patch.json", 5000);
        assertEquals("put", changed.form.get("_method"));
        assertEquals("Good coaches, busy on Fridays.", changed.form.get("rating[comment]"));
    }

    @Test
    public void theOwnerRepliesToAReviewAndDeletesHerReply() {
        host.launchLoggedIn("ana@example.com", "secret1");
        assertTrue(EVAppController.getInstance().getSessionManager().isLoggedIn());
        host.launch("latest_reviews", null);
        // Tapping a latest review opens its place page.
        host.click(scrollToText("Well kept tables"));
        assertTrue(host.contentFragment() instanceof PlaceFragment);

        // reviewIcon returns the review's own reply icon, not an icon inside its replies.
        host.click(reviewIcon(scrollToText("Well kept tables")));
        PopupWindow popup = host.popup();
        ((EditText) popup.getContentView().findViewById(R.id.edit_text)).setText("Welcome back!");
        host.click(popup.getContentView().findViewById(R.id.send_button));
        ApiServer.Request reply = host.awaitRequest("POST", "/profiles/101/ratings.json", 5000);
        // The reply names the reviewed rating, 701, as rating[parent_id] and posts it to place
        // 101's ratings.
        assertEquals("701", reply.form.get("rating[parent_id]"));
        assertEquals("Welcome back!", reply.form.get("rating[comment]"));
        // The place page closes once the reply is in.
        assertTrue(host.runUntil(() -> host.contentFragment() instanceof ReviewsFragment, 5000, false));

        host.click(scrollToText("Well kept tables"));
        View ownReply = scrollToText("Thank you, see you at the Spring Cup!");
        // Her reply's delete icon sits two levels above its text; after "Yes", the server gets a
        // DELETE for rating 702.
        host.click(((ViewGroup) ownReply.getParent().getParent()).findViewById(R.id.right_icon));
        host.click(host.findText("Yes"));
        assertNotNull(host.awaitRequest("DELETE", "/profiles/101/ratings/702.json", 5000));
        assertTrue(host.runUntil(() -> host.contentFragment() instanceof ReviewsFragment, 5000, false));

        // Her own review changed from a place's full review list: the place screen goes with the list.
        host.click(scrollToText("Best league in Cluj"));
        // Opens place 104's full review list from the rating header, as in the first test.
        host.click(((View) scrollTo(R.id.rating_average_stars).getParent()).findViewById(R.id.arrow_count));
        host.click(scrollToText("Change your review"));
        host.click(host.findText("Post"));
        assertNotNull(host.awaitRequest("POST", "/profiles/104/ratings/patch.json", 5000));
        // After changing her review from that list, the content returns to ReviewsFragment instead
        // of the place or the list.
        assertTrue(host.runUntil(() -> host.contentFragment() instanceof ReviewsFragment, 5000, false));
    }

    @Test
    public void latestReviewsOpenTheirPlace() {
        host.launch("latest_reviews", null);
        // The latest reviews are loaded from /ratings/all.json within 1000 ms.
        assertNotNull(host.awaitRequest("GET", "/ratings/all.json", 1000));
        assertNotNull(host.findText("Best league in Cluj"));
        assertNotNull(scrollToText("Great tables"));

        host.click(scrollToText("Good for training"));
        assertTrue(host.contentFragment() instanceof PlaceFragment);
        // Opening the review's place fetches place 102, and the page shows its name once loaded.
        assertNotNull(host.awaitRequest("GET", "/places/102.json", 5000));
        assertTrue(host.runUntil(() -> host.findText("Foosball Arena") != null, 5000, false));
    }

    /** Logs in by e-mail on the login popup the app shows. */
    private void logIn(String email, String password) {
        host.logIn(email, password);
        // Polls the session until it is logged in, up to 5000 ms.
        assertTrue(host.runUntil(() -> EVAppController.getInstance().getSessionManager().isLoggedIn(), 5000, false));
    }

    private ApiServer.Request ratingPost(String path) {
        // Returns the first recorded POST on the path, or null when none was sent.
        return host.server.requests().stream().filter(r -> r.method.equals("POST") && r.path.equals(path)).findFirst().orElse(null);
    }

    /** Scrolls the screen's list until a view with the id shows. */
    private View scrollTo(int id) {
        ListView list = AppHost.findView(host.contentFragment().getView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            // Idling 60 ms lets the list lay out the newly selected row before the lookup.
            host.idle(60);
            View found = list.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        // This message shows the raw id number, unlike the resource name in ProfileJobsTest.
        throw new AssertionError("nothing with id " + id + " in the list");
    }

    /** Scrolls the screen's list (a ListView or a RecyclerView) until the text shows. */
    private View scrollToText(String text) {
        View content = host.contentFragment().getView();
        ListView list = AppHost.findView(content, ListView.class);
        // The screen's ListView is used when present, and otherwise its RecyclerView; the item
        // count comes from whichever one is used.
        RecyclerView recycler = list == null ? AppHost.findView(content, RecyclerView.class) : null;
        int count = list != null ? list.getCount() : recycler.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            if (list != null) {
                list.setSelection(i);
            } else {
                recycler.scrollToPosition(i);
            }
            host.idle(60);
            // findText searches the screen after each step, so the first position at which the
            // text is laid out ends the scan.
            View found = host.findText(text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("\"" + text + "\" is not in the list");
    }

    /** The reply icon of the review showing the text (not the icons of its replies). */
    private static View reviewIcon(View text) {
        View row = text;
        // Climbs from the text to the first ancestor holding a replies_wrapper, which is the
        // review's row.
        while (row.findViewById(R.id.replies_wrapper) == null) {
            row = (View) row.getParent();
        }
        View replies = row.findViewById(R.id.replies_wrapper);
        // Reply icons sit inside replies_wrapper, so only the row's direct children are checked,
        // last to first, and the wrapper itself is skipped.
        for (int i = ((ViewGroup) row).getChildCount() - 1; i >= 0; i--) {
            View child = ((ViewGroup) row).getChildAt(i);
            if (child != replies && child.getId() == R.id.right_icon) {
                return child;
            }
        }
        throw new AssertionError("no reply icon");
    }
}
