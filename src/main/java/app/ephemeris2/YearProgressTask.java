package app.ephemeris2;

import java.util.Locale;

public class YearProgressTask implements Runnable
{
    public final TransitThread search;

    public final int year;

    /**
     * Posted by TransitSearchTask to the main looper, so reject runs on the main thread.
     */
    public void run()
    {
        String progress = String.format(Locale.getDefault(), "Computing transits of year %d", year);
        search.callback.reject(progress);
    }

    public YearProgressTask(TransitThread _search, int _year)
    {
        search = _search;
        year = _year;
    }
}
