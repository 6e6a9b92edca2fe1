package make.more.r2d2.cellular_z.vip;

public class ExitGuard {
    public static GuardHolder holder = new GuardHolder();
    void exit2() {
        Runtime.getRuntime().exit(0);
    }

    /**
     * Entry point for the screens: runs the guard's checks, which exit only when they fail.
     */
    public static class Holder {
        public static final Holder INSTANCE = new Holder();

        public void exit2() {
            holder.guard.enforce();
        }
    }
}
