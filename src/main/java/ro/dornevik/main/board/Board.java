/*
 * Turns a board JSON object into a serializable model holding its metadata, owner profile, image
 * gallery, parsed board items and an optional action. Everything is read once in the constructor.
 * After that, only the name, the description and two flags change, through setters. isProcessing
 * is never read from JSON, so it carries client-side state only.
 */
package ro.dornevik.main.board;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.FeedEntry;
import ro.dornevik.main.model.Gallery;
import ro.dornevik.main.model.UserProfile;

public class Board implements Serializable {
    private static final long serialVersionUID = 4197816752313099770L;

    private int     id;
    private String  name;
    private String  description;
    private String  dornevikPageUrl;
    private String  imageUrl;
    /**
     * optBoolean returns false for a missing key, and isProcessing starts false, so none of these
     * Boolean wrappers is null after construction unless a setter passes null.
     */
    private Boolean isMine;
    private UserProfile user;
    private Gallery imageGallery;
    /**
     * Read from the server separately from boardItems, so it can differ from boardItems.size()
     * when the JSON carries only some of the items.
     */
    private int     boardItemsCount;
    private ArrayList<FeedEntry> boardItems;
    private ContentField action;
    private Boolean itemInBoard;

    private Boolean isProcessing = false;

    public Board(JSONObject jobj) {
        boardItems = new ArrayList<>();

        id = jobj.optInt("id");
        name = jobj.optString("name");
        imageUrl = jobj.optString("image_url");
        boardItemsCount = jobj.optInt("board_items_count");

        // A missing or literal "null" description becomes empty
        description = jobj.optString("description");
        // Only the exact lowercase "null" is replaced here. Other strings such as name and
        // imageUrl keep whatever optString returns, for example "" when the key is missing.
        if (description == null || description.compareTo("null") == 0)
            description = "";

        dornevikPageUrl = jobj.optString("dornevik_page_url");
        isMine = jobj.optBoolean("is_mine");

        JSONObject juser = jobj.optJSONObject("user");
        if (juser != null) {
            user = new UserProfile(juser);
        }

        JSONArray jgallery = jobj.optJSONArray("image_gallery");
        // An empty gallery array leaves imageGallery null instead of holding an empty Gallery, so
        // callers must null-check it.
        if (jgallery != null && jgallery.length() > 0) {
            imageGallery = new Gallery(jgallery);
        }

        JSONArray jboardItems = jobj.optJSONArray("board_items");
        if (jboardItems != null) {
            for (int index = 0; index < jboardItems.length(); index++) {
                // Precondition: every element is an object that holds a "board_item" object. That
                // inner object goes to FeedEntry, and items keep their JSON order.
                JSONObject jitem = jboardItems.optJSONObject(index).optJSONObject("board_item");
                FeedEntry entry = new FeedEntry(jitem);
                boardItems.add(entry);
            }
        }

        itemInBoard = jobj.optBoolean("item_in_board");

        JSONObject jaction = jobj.optJSONObject("action");
        if (jaction != null) {
            // The action receives the board name as read just above, so a later setName does not
            // reach it.
            action = new ContentField(name, jaction);
        }
    }

    public ContentField getAction() {
        return action;
    }

    public ArrayList<FeedEntry> getBoardItems() {
        // Returns the live list, so changes made by callers show up in this board.
        return boardItems;
    }


    public int getBoardItemsCount() {
        return boardItemsCount;
    }

    public String getDescription() {
        return description;
    }

    public String getDornevikPageUrl() {
        return dornevikPageUrl;
    }

    public int getId() {
        return id;
    }

    public Gallery getImageGallery() {
        return imageGallery;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Boolean isMine() {
        return isMine;
    }

    public Boolean isProcessing() {
        return isProcessing;
    }

    public Boolean isItemInBoard() {
        return itemInBoard;
    }

    public String getName() {
        return name;
    }

    public UserProfile getUser() {
        return user;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProcessing(Boolean processing) {
        isProcessing = processing;
    }

    public void setItemInBoard(Boolean itemInBoard) {
        this.itemInBoard = itemInBoard;
    }
}
