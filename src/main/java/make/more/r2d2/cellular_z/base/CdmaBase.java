package make.more.r2d2.cellular_z.base;

/**
 * cdma基站信息类
 */
public class CdmaBase extends Base {
    /**
     * -1 marks unknown. These three appear in getBaseDesc only when verbose.
     */
    public int nid = -1;//网络编号
    public int bid = -1;//基站编号
    public int sid = -1;//系统编号
}
