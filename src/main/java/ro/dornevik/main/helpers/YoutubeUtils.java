package ro.dornevik.main.helpers;

public class YoutubeUtils
{
    public static String extractYoutubeId(String youtubeUrl)
    {
        if (youtubeUrl == null) return null;

        String id = null;
        // Keeps what follows the first marker up to any query or fragment, so "youtu.be/abc?t=5" gives "abc". Unknown
        // formats give null. A URL ending at the marker throws ArrayIndexOutOfBoundsException.
        if (youtubeUrl.contains("youtu.be/")) {
            id = youtubeUrl.split("youtu.be\\/")[1];
        } else if (youtubeUrl.contains("/watch?v=")) {
            id = youtubeUrl.split("/watch\\?v=")[1];
        } else if (youtubeUrl.contains("/v/")) {
            id = youtubeUrl.split("/v/")[1];
        } else if (youtubeUrl.contains("/embeded/")) {
            id = youtubeUrl.split("/embeded/")[1];
        } else if (youtubeUrl.contains("/embed/")) {
            id = youtubeUrl.split("/embed/")[1];
        }
        if (id != null) id = id.split("[?&#]", -1)[0];

        return id;
    }

    public static String getThumbnailUrl(String youtubeUrl)
    {
        final String youtubeId = extractYoutubeId(youtubeUrl);

        // Returns an empty string, never null, when no id is found.
        return (youtubeId == null ? "" : ("http://img.youtube.com/vi/" + youtubeId + "/mqdefault.jpg"));
    }

}
