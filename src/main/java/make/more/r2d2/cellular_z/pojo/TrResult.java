package make.more.r2d2.cellular_z.pojo;

/**
 * Plain holder with public fields and no logic; unset fields stay null.
 */
public class TrResult {

    public String code;
    public TrResultData data;
    public String tipMsg;
}
