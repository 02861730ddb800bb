/*
 * Plain holder for one row: a title, a year shown beside it, and an integer key that the adapter
 * uses as the row id.
 */
package app.astro.ui;

public class AgeEntry {
    public String title;
    public int year;
    public int key;

    public AgeEntry(int year, String title, int key) {
        super();
        this.title = title;
        this.year = year;
        this.key = key;
    }
}
