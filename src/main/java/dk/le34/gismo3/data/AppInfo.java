/*
 * Plain holder for a code version number and a download link, defaulting to 0 and an empty string.
 */
package dk.le34.gismo3.data;

public class AppInfo {
    public int CodeVersion = 0;
    public String DownloadLink = "";

    public AppInfo(){}
}
