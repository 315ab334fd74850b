/*
 * Holds three int view identifiers, each assigned once in the static initializer below.
 */
package app.ids;

public final class ViewIds {
    public static final int idFirst;
    public static final int idSecond;
    public static final int idThird;

    static {
        idFirst = 2131230785;
        idSecond = 2131230806;
        idThird = 2131230828;
    }
}
