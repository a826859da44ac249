package nl.talnotec.privateapp.firebase;

/**
 * The app's entry to the database; all of it lives in BaseFB.
 */
public class FB extends BaseFB {
}
