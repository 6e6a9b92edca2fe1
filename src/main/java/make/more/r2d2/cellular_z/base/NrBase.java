package make.more.r2d2.cellular_z.base;

/**
 * nr基站信息类
 */
public class NrBase extends Base {
    /**
     * nci is a long, unlike the int ids elsewhere. -1 marks unknown.
     */
    public long nci = -1;//小区id
    public int tac = -1;//追踪区域码
    public int pci = -1; //物理小区编号
    public int narfcn = -1;//频点号
}
