package valdarel;

/** Gets called by the page panel when the page changes */
public interface PageChangeListener {
  /** Go to the given page */
  public void gotoPage(int pageno);
}
