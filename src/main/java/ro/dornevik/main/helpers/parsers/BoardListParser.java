/*
 * Builds Board objects from a "boards" array in the constructor, accepting each entry either as a
 * bare board object or wrapped under a "board" key.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.board.Board;

public class BoardListParser {

    private ArrayList<Board> boards;

    public BoardListParser(JSONObject jsonObject) {
        boards = new ArrayList<>();
        JSONArray bList = jsonObject.optJSONArray("boards");
        if (bList != null && bList.length() > 0) {
            for (int b = 0; b < bList.length(); b++){
                JSONObject bObj = bList.optJSONObject(b);
                // An entry without a "name" string is treated as a wrapper, for example
                // {"board":{...}}, and its inner object is used instead.
                if (bObj.optString("name", null) == null) {
                    bObj = bObj.optJSONObject("board");
                }
                Board theBoard = new Board(bObj);
                boards.add(theBoard);
            }
        }
    }

    public ArrayList<Board> getBoards() {
        return boards;
    }
}
