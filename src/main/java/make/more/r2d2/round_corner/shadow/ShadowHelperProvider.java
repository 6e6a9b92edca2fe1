package make.more.r2d2.round_corner.shadow;

/**
 * Implemented by views that expose their ShadowHelper to callers.
 */
public interface ShadowHelperProvider {
    ShadowHelper getShadowHelper();
}
