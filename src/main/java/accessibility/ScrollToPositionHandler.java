package accessibility;

/**
 * Names the kind of arguments an action takes; AccessibilityActionCompat keeps it as a class token.
 */
public final class ScrollToPositionHandler {
}
