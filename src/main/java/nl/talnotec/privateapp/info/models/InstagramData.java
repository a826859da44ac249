package nl.talnotec.privateapp.info.models;

import java.io.Serializable;

/**
 * An Instagram post from info/instagram/posts; the database fills the fields by name.
 */
public class InstagramData implements Serializable {

    public String id;
    public String text;
    public String image;
    public String url;

    public InstagramData() {
    }
}
