/*
 * Pairs a display name with a ContentField. Both values are set only through the constructor and
 * read back through getters, and the pair is Serializable so it can be stored or passed whole.
 */
package ro.dornevik.main.actions;

import java.io.Serializable;

import ro.dornevik.main.model.ContentField;

public class ActionItem implements Serializable {

    private static final long serialVersionUID = 213999018878470108L;
    private String name;

    private ContentField action = null;


    public ActionItem(String name, ContentField action) {
        this.name = name;
        this.action = action;
    }


    public ContentField getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

}
