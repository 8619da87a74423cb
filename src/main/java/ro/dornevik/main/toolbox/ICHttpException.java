package ro.dornevik.main.toolbox;

import j.b0;

public class ICHttpException extends Exception {

    /**
     * The message format is "Code:<response.k()>, Url:<testUrl>".
     */
    public ICHttpException(b0 response, String testUrl) {
        super("Code:"+response.k()+", Url:"+testUrl);
    }
}
