/*
 * Callbacks marking when a WheelView starts and finishes scrolling.
 */
package lu.jalvinor.phone.view.widget;

public abstract interface OnWheelScrollListener
{
  public abstract void onScrollingFinished(WheelView wheel);
  
  public abstract void onScrollingStarted(WheelView wheel);
}
