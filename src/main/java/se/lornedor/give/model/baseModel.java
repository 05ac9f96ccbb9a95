package se.lornedor.give.model;

/**
 * Base of the server's models: the id that Product reads and Option sets.
 */
public class baseModel {

    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
