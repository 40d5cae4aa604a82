/*
 * Callback told that a WheelView's value changed, with the old and new values.
 */
package lu.jalvinor.phone.view.widget;

public abstract interface OnWheelChangedListener
{
  public abstract void onChanged(WheelView wheel, int oldValue, int newValue);
}
