/*
 * Plain public-field holder for a token, a WFST flag and a dictionary id.
 */
package dk.le34.gismo3.data;

public class UploadInfo {

    public String Token;
    public boolean IsWFST;
    public int DataDictionaryId;

}
