/*
 * Plain holder for the session id, auth token and logged-in flag, with no validation.
 */
package ro.dornevik.main.data;

/**
 *    Holds the logged in user's session data
 */
public class UserSession {

    private String sessionId;
    private String authToken;
    /**
     * A Boolean, so it stays null until setLoggedIn is called.
     */
    private Boolean loggedIn;


    //Setter
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    //Getters
    public String getSessionId() {
        return sessionId;
    }

    public String getAuthToken() {
        return authToken;

    }

    public Boolean getLoggedIn() {
        return loggedIn;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
