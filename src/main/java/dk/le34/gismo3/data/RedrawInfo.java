/*
 * Pairs two int ids, Wfst and MetaDataId, set through the constructor.
 */
package dk.le34.gismo3.data;

public class RedrawInfo{

    public int Wfst;

    public int MetaDataId;

    public RedrawInfo(int wfst, int metaDataId)
    {
        Wfst = wfst;
        MetaDataId = metaDataId;

    }
}
