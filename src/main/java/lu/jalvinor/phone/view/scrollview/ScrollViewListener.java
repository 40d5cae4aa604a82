/*
 * Callback that receives an ObservableScrollView's new and previous scroll offsets.
 */
package lu.jalvinor.phone.view.scrollview;

public abstract interface ScrollViewListener
{
  public abstract void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
