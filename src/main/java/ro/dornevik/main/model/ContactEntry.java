/*
 * Holds one contact item: a kind (web, phone or app link), a display name and a value.
 * ContactGroup builds these from JSON.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

public class ContactEntry implements Serializable{

    private static final long serialVersionUID = -2243640411283300449L;

    public static enum ContactKind {
        WEB,PHONE,APP_LINK
    }

    private ContactKind type;
    private String value, name;

    /**
     * The arguments come in the order type, name, value. ContactGroup passes the same string as
     * both name and value for phone and web entries.
     */
    public ContactEntry(ContactKind type, String name, String value) {
        this.type = type;
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ContactKind getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
