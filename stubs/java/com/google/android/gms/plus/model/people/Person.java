/* Stand-in for Google Play services' Person: a device account's owner, known by its name alone. */
package com.google.android.gms.plus.model.people;

public final class Person {
    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** A device account has no image. */
    public String getImage() {
        // Returns a String here; the library's getImage returns a Person.Image.
        return null;
    }

    /** A device account has no profile url. */
    public String getUrl() {
        return null;
    }
}
