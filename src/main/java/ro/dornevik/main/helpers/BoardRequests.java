/*
 * Deletes a board on the server by building the relative path /boards/<id>.json, resolving it
 * through ApiUrls, and submitting an authenticated DELETE request with no listener attached.
 */
package ro.dornevik.main.helpers;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;

public class BoardRequests
{
    public static void deleteBoard(final Board board)
    {
        final String relativeUrl = "/boards/" + board.getId() + ".json";
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.delete(ApiUrls.getInstance().buildUrl(relativeUrl));
        builder.requireAuth();
        ApiRequest boardRequest = builder.build();
        boardRequest.submit();
    }
}
