/*
 * Upload result that starts not OK, with an empty, non-null list of group ids.
 */
package dk.le34.gismo3.data;

import java.util.ArrayList;

public class UploadStatusInfo {
    public boolean IsOK;
    public ArrayList<String> GroupIds;

    public UploadStatusInfo(){
        GroupIds = new ArrayList<>();
        IsOK = false;
    }

}
