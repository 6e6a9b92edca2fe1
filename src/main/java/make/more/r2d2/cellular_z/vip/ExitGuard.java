package make.more.r2d2.cellular_z.vip;

public class ExitGuard {
    public static GuardHolder holder = new GuardHolder();
    void exit2() {
        Runtime.getRuntime().exit(0);
    }
}
