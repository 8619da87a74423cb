/*
 * Runs the collection jobs through AppHost against its ApiServer. It adds a place to an existing
 * collection and to a new one, has the owner edit and share a collection, and browses all
 * collections. Each test opens a screen by controller name and value and acts on views found by
 * text, id or class. It then checks the requests the server recorded, with their query and form
 * fields.
 */
package ro.dornevik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dornevik.android.tablesoccer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.dornevik.apiserver.ApiServer;
import ro.dornevik.main.controllers.boards.BoardFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;
import ro.dornevik.start.AppHost;

/** Collections: adding to one and creating one, a collection's page, all collections. */
@RunWith(RobolectricTestRunner.class)
public class BoardsJobsTest {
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
    public void addAPlaceToACollectionThenToANewOne() {
        // Opens place 102 by deep link while signed out.
        host.launch("place", "102");
        tapAddToCollection();
        // Collections need an account: the login popup comes instead of them.
        assertNull(boardsRequest());
        // This fills in the login popup that the first tap brought up.
        logIn("radu@example.com", "secret2");

        tapAddToCollection();
        // The collections request names the place through profile_uid.
        assertEquals("102", host.awaitRequest("GET", "/boards.json", 5000).query.get("profile_uid"));
        assertTrue(host.runUntil(() -> host.findText("Weekend plan") != null, 5000, false));
        host.click(host.findText("Weekend plan"));
        // Adding to collection 601 is a POST under that collection's board_items path, with its id
        // repeated in the form.
        ApiServer.Request added = host.awaitRequest("POST", "/boards/601/board_items.json", 5000);
        assertEquals("601", added.form.get("board_item[board_id]"));
        assertEquals("102", added.form.get("profile_uid"));
        assertTrue(host.runUntil(() -> host.findText("Foosball Arena was added to Weekend plan") != null, 5000, false));

        tapAddToCollection();
        assertTrue(host.runUntil(() -> host.findText("My collections") != null, 5000, false));
        View popup = host.popup().getContentView();
        // The title's right icon opens the form for a new collection.
        host.click(popup.findViewById(R.id.title_right_icon));
        ((EditText) popup.findViewById(R.id.add_name)).setText("Club night");
        ((EditText) popup.findViewById(R.id.add_description)).setText("Fridays after work");
        host.click(popup.findViewById(R.id.add_button));
        ApiServer.Request created = host.awaitRequest("POST", "/boards.json", 5000);
        assertEquals("Club night", created.form.get("board[name]"));
        assertEquals("Fridays after work", created.form.get("board[description]"));
        // The place's id goes along with the create request.
        assertEquals("102", created.form.get("profile_uid"));
    }

    @Test
    public void theOwnerEditsHerCollectionSharesItAndOpensAnItem() {
        // Signs in before the deep link, so the collection opens for its owner, with the edit
        // button.
        host.launchLoggedIn("radu@example.com", "secret2");
        assertTrue(EVAppController.getInstance().getSessionManager().isLoggedIn());
        host.launch("board", "601");
        assertTrue(host.contentFragment() instanceof BoardFragment);
        assertNotNull(host.findText("Where to play this weekend"));
        // done stays hidden until editing starts.
        assertFalse(host.activity().findViewById(R.id.done).isShown());

        host.click(host.activity().findViewById(R.id.edit));
        EditText name = host.activity().findViewById(R.id.edit_view_title);
        // A collection without a name is not saved.
        name.setText("");
        // With an empty name, done must send no PUT; the idle gives any request time to go out
        // before the check.
        host.activity().findViewById(R.id.done).performClick();
        host.idle(300);
        assertFalse(host.server.requests().stream().anyMatch(r -> r.path.equals("/boards/601.json") && r.method.equals("PUT")));

        name.setText("Weekend games");
        // Climbs from the item's text to the nearest ancestor that holds a remove button, which is
        // that item's row.
        View spring = host.findText("Spring Cup");
        while (spring.findViewById(R.id.remove_button) == null) {
            spring = (View) spring.getParent();
        }
        host.click(spring.findViewById(R.id.remove_button));
        // Removing deletes item 2 right away, before done saves the new name.
        assertNotNull(host.awaitRequest("DELETE", "/boards/601/board_items/2.json", 5000));
        host.click(host.activity().findViewById(R.id.done));
        ApiServer.Request saved = host.awaitRequest("PUT", "/boards/601.json", 5000);
        assertEquals("Weekend games", saved.form.get("board[name]"));
        assertNotNull(host.findText("Weekend games"));
        assertNull(host.findText("Spring Cup"));

        // Sharing opens a popup listing targets; it is dismissed before the next step.
        host.click(host.activity().findViewById(R.id.send_button));
        assertTrue(host.popup().isShowing());
        assertNotNull(host.findText("Facebook"));
        host.popup().dismiss();

        host.click(host.findText("Happy hour tables"));
        assertTrue(host.runUntil(() -> host.findText("Half price on tables") != null, 5000, false));
    }

    @Test
    public void allCollectionsLeadToACollectionAndItsOwner() {
        host.launch("boards", null);
        assertNotNull(host.awaitRequest("GET", "/boards/all.json", 1000));
        assertNotNull(host.findText("Weekend plan"));
        // "3 items" is the item count shown for a collection in the list.
        assertNotNull(host.findText("3 items"));
        host.click(host.findText("Best clubs"));

        assertTrue(host.contentFragment() instanceof BoardFragment);
        assertNotNull(host.findText("My favourite clubs"));
        assertNotNull(host.findText("Foosball Arena"));
        // The owner's name on the collection page opens her profile, which loads user 1.
        host.click(host.findText("Ana Popescu"));
        assertTrue(host.contentFragment() instanceof ProfileFragment);
        assertNotNull(host.awaitRequest("GET", "/users/1.json", 5000));
    }

    private ApiServer.Request boardsRequest() {
        // The first request to /boards.json, of any method, or null. It is used to show that none
        // went out while signed out.
        return host.server.requests().stream().filter(r -> r.path.equals("/boards.json")).findFirst().orElse(null);
    }

    /** Taps the add-to-collection button in the title bar. */
    private void tapAddToCollection() {
        // findView searches by class: first the title view in the window, then its action bar
        // button.
        EVAddToCollectionTitleView title = AppHost.findView(host.activity().getWindow().getDecorView(), EVAddToCollectionTitleView.class);
        host.click(AppHost.findView(title, EVActionBarButton.class));
    }

    /** Logs in by e-mail on the login popup the app shows. */
    private void logIn(String email, String password) {
        // Fills in whatever login popup the app is showing.
        host.logIn(email, password);
        assertTrue(host.runUntil(() -> EVAppController.getInstance().getSessionManager().isLoggedIn(), 5000, false));
    }
}
