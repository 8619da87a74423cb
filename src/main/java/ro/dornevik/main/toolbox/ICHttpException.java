package ro.dornevik.main.toolbox;

import okhttp3.Response;

public class ICHttpException extends Exception {

    /**
     * The message format is "Code:<response.code()>, Url:<testUrl>".
     */
    public ICHttpException(Response response, String testUrl) {
        super("Code:"+response.code()+", Url:"+testUrl);
    }
}
