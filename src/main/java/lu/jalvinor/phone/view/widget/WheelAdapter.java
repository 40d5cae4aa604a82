/*
 * Supplies a wheel's items as strings, along with their count and a maximum length.
 */
package lu.jalvinor.phone.view.widget;

public abstract interface WheelAdapter
{
  public abstract String getItem(int index);
  
  public abstract int getItemsCount();
  
  public abstract int getMaximumLength();
}
