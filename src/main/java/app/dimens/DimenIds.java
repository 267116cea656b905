/*
 * Three fixed int constants grouped as resource ids.
 */
package app.dimens;

/** Resource ids. */
public final class DimenIds {
  public static final int dimenOne = 2131165341;
  public static final int dimenTwo = 2131165342;
  public static final int dimenThree = 2131165343;
}
