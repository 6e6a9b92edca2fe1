package make.more.r2d2.cellular_z.base;

/**
 * lte基站信息类
 */
public class LteBase extends Base {
    /**
     * -1 marks unknown. ECI appears only in verbose descriptions, split by 256.
     */
    public int eci = -1; //小区id
    public int tac = -1;//追踪区域码
    public int pci = -1;//物理小区编号
    public int earfcn = -1;//频点号
}
