package make.more.r2d2.cellular_z.base;

/**
 * wcdma基站信息类
 */
public class WcdmaBase extends Base {
    /**
     * -1 marks unknown. A ci above 65536 is shown split into 16-bit halves.
     */
    public int lac = -1;//区域码
    public int ci = -1;//小区id
    public int uarfcn = -1;//频点号
    public int psc = -1;//主扰码
}
