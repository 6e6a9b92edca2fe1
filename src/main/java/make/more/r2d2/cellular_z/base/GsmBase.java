package make.more.r2d2.cellular_z.base;

/**
 * gsm基站信息类
 */
public class GsmBase extends Base {
    /**
     * -1 marks unknown. LAC and CI appear only in verbose descriptions.
     */
    public int lac = -1;//区域码
    public int ci = -1;//小区id
    public int arfcn = -1;//频点号
    public int bsic = -1;//基站识别码
}
