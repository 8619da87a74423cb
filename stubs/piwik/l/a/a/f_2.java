package l.a.a;

/** Stand-in for the Piwik SDK's TrackerConfig (minified name l.a.a.f_2): the tracker's address, site id and name. */
public final class f_2 {
    final String apiUrl;
    final int siteId;
    final String name;

    public f_2(String apiUrl, int siteId, String name) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
        this.name = name;
    }
}
