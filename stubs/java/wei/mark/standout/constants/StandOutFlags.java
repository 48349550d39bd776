// Stand-in for the StandOut floating-window library (wei.mark.standout), NOT the real library.
// Written for this project: it holds only the flags the app's overlay windows use.
package wei.mark.standout.constants;

/**
 * Bit flags a {@link wei.mark.standout.StandOutWindow} returns from {@code getFlags(int)}.
 */
public final class StandOutFlags {

    /** The window can be dragged by touching its body. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;

    /** A dragged window is kept inside the display. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 1;

    /** The window never takes input focus (FLAG_NOT_FOCUSABLE stays set). */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 2;

    /**
     * No focus border is drawn. This stand-in draws no decorations at all, so the flag is accepted
     * and has no effect.
     */
    public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1 << 3;

    private StandOutFlags() {
    }
}
