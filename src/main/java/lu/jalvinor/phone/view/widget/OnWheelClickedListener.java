/*
 * Callback told which item index was clicked on a WheelView.
 */
package lu.jalvinor.phone.view.widget;

public abstract interface OnWheelClickedListener
{
  public abstract void onItemClicked(WheelView wheel, int itemIndex);
}
